/*
 * Maintains one edge-of-screen pointer per target, shown only for targets that are alive but
 * outside the camera view. Init must run first: it sizes every per-arrow array from the target
 * manager's count and places all arrows at a default corner. Processing hands the work to Update,
 * which writes each arrow's visibility, type, screen position and angle from the target and camera
 * positions. drawArrows then paints the visible entries through drawArrow, which rotates the
 * shared arrow image and overlays an unrotated icon for the arrow's type.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

// Класс для управления стрелочками, указывающими на цели.
public class Navigation {
    /**
     * Stays -1 until Init, so drawArrows draws nothing if it is called before Init.
     */
    int arrowCount = -1;
    /**
     * Advances in step with the target loop in Update, so arrow k always belongs to target k.
     */
    int arrowIndex = -1;

    int[] arrowX;
    int[] arrowY;
    int[] arrowAngle;
    boolean[] arrowState;
    /**
     * Update only ever writes 0 here; drawArrow also handles 1 and 2.
     */
    int[] arrowType; // 0 - target, 1 - weapon, 2 - nmed

    Bitmap currentBitmap = null;
    GameRes res = GameRes.getInstance();
    Matrix matrix = new Matrix();

    Hunter hunter;
    GameLocation map;
    TargetManager targetManager;
    Items wpn;
    PaintFlagsDrawFilter PFDF;
    /**
     * Half the arrow bitmap's height, used on both axes as the rotation pivot and to centre the
     * images on the arrow point.
     */
    int halfsize;

    // Подготавливаем к работе
    public final void Init(Hunter h, GameLocation m, TargetManager tm, Items weap) {
        hunter = h;
        map = m;
        targetManager = tm;
        wpn = weap;

        halfsize = res.arrow.getHeight() / 2;
        // Arrays are sized once from the target count at this moment, and Update later loops over
        // targetManager.targetCount, so that count must not grow after Init.
        arrowCount = tm.targetCount;
        arrowX = new int[arrowCount];
        arrowY = new int[arrowCount];
        arrowAngle = new int[arrowCount];
        arrowType = new int[arrowCount];
        arrowState = new boolean[arrowCount];

        PFDF = new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG);

        for (int i = 0; i < arrowCount; ++i) {
            // Default position is the bottom-right corner of the field, inset by half a tile.
            arrowX[i] = GameConstant.GameFieldWidth - GameConstant.HalfTileSize;
            arrowY[i] = GameConstant.GameFieldHeight - GameConstant.HalfTileSize;
            arrowState[i] = false;
        }
    }

    // Получаем угол в градусах, на который нужно повернуть картинку со стрелкой, чтобы она указывала на заданные координаты относительно охотника.
    public final int getAngle(int TargetX, int TargetY) {
        // Screen y grows downward, so dy < 0 means the target is above the hunter.
        double dx = TargetX - hunter.getX();
        double dy = TargetY - hunter.getY();
        // Angle between the vertical axis and the target, in the range 0 to π/2; the branches
        // below turn it into a clockwise angle from straight up, covering 0 to 2π.
        double Alpha = Math.atan2(Math.abs(dx), Math.abs(dy));
        if ((dx >= 0) && (dy > 0))
            Alpha = Math.PI - Alpha;
        if ((dx < 0) && (dy >= 0))
            Alpha += Math.PI;
        if ((dx < 0) && (dy < 0))
            Alpha = 2 * Math.PI - Alpha;
        // Subtracting 90 measures from the right instead: up gives -90, right 0, down 90, left
        // 180. For example, dx = 10 and dy = -10 give Alpha = π/4, so the result is 45 - 90 = -45.
        return ((int) ((Alpha * 180) / Math.PI)) - 90;
    }

    // Обработка навигации.
    public final void Processing() {
        // Each call starts a new thread, and the method returns before Update finishes. Updates run
        // one at a time, and never while the arrows are drawn.
        Thread navUpdate = new Thread() {
            public void run() {
                Update();
            }
        };

        navUpdate.start();
    }

    // Обновляем информацию о стрелках.
    public final synchronized void Update() {
        /* TARGET ARROWS */
        arrowIndex = -1;
        for (int i = 0; i < targetManager.targetCount; ++i) {
            ++arrowIndex;
            if (!targetManager.target[i].isDead) {
                // The bounds are strict, so a target lying exactly on the view's left or top edge
                // counts as off screen and gets an arrow.
                if ((targetManager.target[i].getX() > map.camX) && (targetManager.target[i].getY() > map.camY) &&
                    (targetManager.target[i].getX() < map.camX + GameConstant.GameFieldWidth) &&
                    (targetManager.target[i].getY() < map.camY + GameConstant.GameFieldHeight)) {
                    // Если цель на экране то убираем указатель
                    arrowState[arrowIndex] = false;
                } else {
                    // Если цель за экраном то включаем указатель и обрабатываем его координаты и угол.
                    arrowState[arrowIndex] = true;
                    arrowType[arrowIndex] = 0;
                    arrowAngle[arrowIndex] = getAngle(targetManager.target[i].getX(),
                            targetManager.target[i].getY());

                    // Left of the view pins the arrow to the left edge, and right of it pins it to
                    // the right edge. In between, the arrow follows the target's screen x. If x
                    // falls in the half-tile band next to either edge, no branch runs and arrowX
                    // keeps its previous value.
                    if (targetManager.target[i].getX() < map.camX) {
                        arrowX[arrowIndex] = GameConstant.HalfTileSize;
                    } else if ((targetManager.target[i].getX() > map.camX + GameConstant.HalfTileSize) &&
                            (targetManager.target[i].getX() < map.camX + GameConstant.GameFieldWidth -
                                    GameConstant.HalfTileSize)) {
                        arrowX[arrowIndex] = targetManager.target[i].getX() - map.camX;
                    } else if (targetManager.target[i].getX() > map.camX + GameConstant.GameFieldWidth) {
                        arrowX[arrowIndex] = GameConstant.GameFieldWidth - GameConstant.HalfTileSize;
                    }

                    // Same scheme vertically, but the top inset is one extra tile (HalfTileSize +
                    // TileSize). A y inside the bands not covered by any branch leaves arrowY
                    // unchanged.
                    if (targetManager.target[i].getY() < map.camY) {
                        arrowY[arrowIndex] = GameConstant.HalfTileSize + GameConstant.TileSize;
                    } else if ((targetManager.target[i].getY() > map.camY + GameConstant.HalfTileSize +
                            GameConstant.TileSize) && (targetManager.target[i].getY() <
                            map.camY + GameConstant.GameFieldHeight - GameConstant.HalfTileSize)) {
                        arrowY[arrowIndex] = targetManager.target[i].getY() - map.camY;
                    } else if (targetManager.target[i].getY() > map.camY + GameConstant.GameFieldHeight) {
                        arrowY[arrowIndex] = GameConstant.GameFieldHeight -
                                GameConstant.HalfTileSize;
                    }
                }
            } else {
                // Dead targets never show an arrow.
                arrowState[arrowIndex] = false;
            }
        }
    }

    // Рисуем одну стрелку по индексу
    public final void drawArrow(Canvas canvas, int Index) {
        // Picks the overlay icon. Any other type keeps whatever currentBitmap was last set to,
        // which is null before the first match.
        switch (arrowType[Index]) {
            case 0:
                currentBitmap = res.targ;
                break;
            case 1:
                currentBitmap = res.weap;
                break;
            case 2:
                currentBitmap = res.nmed;
                break;
        }

        // The matrix field is shared by all arrows, so it is reset to identity before each one.
        matrix.setTranslate(0, 0);
        if (arrowAngle[Index] != 0) {
            // Rotates about the image centre before translating, so the arrow spins in place.
            // Reversing the order would swing it around the screen origin.
            matrix.postRotate(arrowAngle[Index], halfsize, halfsize);
        }
        // Moves the image so its centre lands on the arrow point. With the point at (100, 50) and
        // halfsize 16, the top-left corner goes to (84, 34).
        matrix.postTranslate(arrowX[Index] - halfsize, arrowY[Index] - halfsize);
        canvas.drawBitmap(res.arrow, matrix, null);
        // The type icon is drawn unrotated at the same top-left corner, on top of the arrow.
        canvas.drawBitmap(currentBitmap, arrowX[Index] - halfsize, arrowY[Index] - halfsize, null);

    }

    // Рисуем все стрелки
    public final synchronized void drawArrows(Canvas canvas) {
        for (int i = 0; i < arrowCount; i++) {
            if (arrowState[i]) {
                drawArrow(canvas, i);
            }
        }
    }
}
