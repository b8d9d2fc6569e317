/*
 * Keeps blood marks on the map in one list: round spots from appendSpot and rotated traces from
 * appendTrace. Each tick Process fades every mark, tells the hunter when he stands inside a spot,
 * and drops expired marks. Draw renders the rest relative to the camera, and Init empties the list
 * for a new level.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Iterator;
import java.util.LinkedList;

public class Blood {
    Main main = Main.inst;
    GameRes res = GameRes.getInstance();
    LinkedList<BloodSpot> spots = new LinkedList<BloodSpot>();
    Matrix matrix = new Matrix();

    public final void Init() {
        spots.clear();
    }

    public final void appendSpot(int x, int y) {
        spots.add(new BloodSpot(x, y));
    }

    public final void appendTrace(int x, int y, int angle, int side, int alpha) {
        spots.add(new BloodSpot(x, y, angle, side, alpha));
    }

    public final void Draw(Canvas c) {
        // Draws from a snapshot array made by toArray instead of iterating the list itself.
        BloodSpot[] sp = spots.toArray(new BloodSpot[spots.size()]);
        for (int i = 0; i < sp.length; i++) {
            sp[i].Draw(c);
        }
    }

    public final void Process(Hunter hunter) {
        Iterator<BloodSpot> i = spots.iterator();
        synchronized (i) {
            while (i.hasNext()) {
                BloodSpot bs = i.next();
                if (bs.isSpot) {
                    // Square test of plus or minus halfsize around the centre, using the bitmap
                    // width for both axes: a 40-pixel spot at (100,100) catches hunter positions
                    // strictly between 80 and 120 on each axis, and the spot's current faded alpha
                    // is passed on.
                    if (hunter.getX() > bs.x - bs.halfsize && hunter.getY() > bs.y - bs.halfsize
                            && hunter.getX() < bs.x + bs.halfsize && hunter.getY() < bs.y + bs.halfsize) {
                        hunter.setStepOnBlood(bs.alpha);
                    }
                }
                if (!bs.Process()) {
                    i.remove();
                }
            }
        }
    }

    private class BloodSpot {
        protected int angle = 0;
        /**
         * Lifetime counter with one decrement per Process call, so a mark lasts 255 calls and is
         * removed on the 256th.
         */
        protected int hideCnt = 255;
        protected int alpha = 255;
        protected boolean isSpot = false;
        protected int x;
        protected int y;
        Bitmap skin;
        protected int w;
        protected int h;
        protected int halfsize;
        Paint paint;

        public BloodSpot(int xIn, int yIn) {
            x = xIn;
            y = yIn;
            skin = res.bloodspot[Main.rnd(3)];
            w = skin.getWidth();
            h = skin.getHeight();
            halfsize = w / 2;
            isSpot = true;
            paint = new Paint();
            paint.setAlpha(alpha);
        }

        public BloodSpot(int xIn, int yIn, int iAngle, int side, int iAlpha) {
            x = xIn;
            y = yIn;
            angle = iAngle;
            alpha = iAlpha;
            skin = res.bloodtrace[side];
            w = skin.getWidth();
            h = skin.getHeight();
            halfsize = w / 2;
            paint = new Paint();
            paint.setAlpha(iAlpha);
        }

        public final boolean Process() {
            boolean result = true;
            if (hideCnt > 0) {
                hideCnt--;
                // Alpha stops at 0 while hideCnt keeps counting, so a trace started at alpha 100
                // is invisible after 100 calls yet kept until its lifetime ends.
                if (alpha > 0) {
                    alpha--;
                }
                paint.setAlpha(alpha);
            } else {
                result = false;
            }
            return result;
        }

        public final void Draw(Canvas c) {
            // Skips spots whose box, drawn from halfsize left of and above x,y, lies entirely
            // outside the camera window.
            if (x - halfsize + w > main.map.camX && y - halfsize + h > main.map.camY
                    && x - halfsize < main.map.camX + GameConstant.GameFieldWidth
                    && y - halfsize < main.map.camY + GameConstant.GameFieldHeight) {
                int mx = x - main.map.camX;
                int my = y - main.map.camY;
                if (isSpot) {
                    c.drawBitmap(skin, mx - halfsize, my - halfsize, paint);
                } else {
                    // Rotates about the mark's screen point, draws, then rotates back so later
                    // drawing on the same canvas is not turned.
                    c.rotate(angle, mx, my);
                    c.drawBitmap(skin, mx - halfsize, my - halfsize, paint);
                    c.rotate(-angle, mx, my);
                }
            }
        }

    }
}
