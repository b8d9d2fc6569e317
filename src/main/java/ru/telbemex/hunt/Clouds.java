/*
 * Drifts decorative clouds across the map from left to right. Init creates one Cloud per three
 * rows of map height and must run before Processing or Draw, since both walk the array it builds.
 * Each tick Processing moves every cloud by its own speed, and Draw renders only those overlapping
 * the camera window.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class Clouds {
    Main main = Main.inst;
    PaintFlagsDrawFilter PFDF;
    GameRes res;
    GameLocation map;
    int cldc;
    Cloud[] cld;

    public Clouds(GameLocation _m) {
        this.map = _m;
        res = GameRes.getInstance();
    }

    public final void Init() {
        PFDF = new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG);
        // A map 30 tiles high gets 10 clouds; fewer than 3 rows gives none.
        cldc = map.Height / 3;
        cld = new Cloud[cldc];
        for (int i = 0; i < cldc; i++) {
            cld[i] = new Cloud(map);
        }
    }

    public final void Processing() {
        for (int i = 0; i < cldc; i++) {
            cld[i].Processing();
        }
    }

    public final void Draw(Canvas c) {
        for (int i = 0; i < cldc; i++) {
            if (cld[i].x + cld[i].Width > map.camX && cld[i].y + cld[i].Height > map.camY
                    && cld[i].x < map.camX + GameConstant.GameFieldWidth
                    && cld[i].y < map.camY + GameConstant.GameFieldHeight) {
                cld[i].Draw(c);
            }
        }
    }

    public class Cloud {
        int Width;
        int Height;
        Bitmap skin;
        float x;
        float y;
        float step;
        float[] steps = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
        GameLocation map;

        public Cloud(GameLocation m) {
            this.map = m;
            remakeCloud();
            // Overrides the off-map x that remakeCloud set, so the first clouds start scattered
            // across the map instead of all at the left edge.
            this.x = Main.rnd(map.Width * GameConstant.TileSize);
        }

        public final void remakeCloud() {
            skin = res.cloudframes[Main.rnd(4)];
            Width = skin.getWidth();
            Height = skin.getHeight();
            // A respawned cloud starts fully left of the map, with a new picture, row and one of
            // the five speeds in steps.
            x = -skin.getWidth();
            y = Main.rnd(map.Height * GameConstant.TileSize);
            step = steps[Main.rnd(5)];
        }

        public final void Processing() {
            if (x < map.Width * GameConstant.TileSize) {
                x = x + step;
            } else {
                remakeCloud();
            }
        }

        public final void Draw(Canvas c) {
            // The filter clears dithering and sets bitmap filtering for this and later draws on
            // the canvas.
            c.setDrawFilter(PFDF);
            c.drawBitmap(skin, x - map.camX, y - map.camY, null);
        }
    }
}
