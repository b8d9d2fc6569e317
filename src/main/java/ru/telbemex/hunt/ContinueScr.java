/*
 * Shows how many continues remain and offers two corner buttons along the bottom edge. Init
 * renders the message once into a centred bitmap and returns whether any continues are left, and
 * onPaint draws the background, message and buttons. A touch on the bottom-left button ends the
 * run through high-score entry or the menu. A touch on the bottom-right one spends a continue and
 * restarts the current difficulty through the loader.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import alriren.gfx.AppModule;
import alriren.gfx.Screen;

public class ContinueScr implements AppModule {
    Main main = Main.inst;
    GameRes res = GameRes.getInstance();
    Bitmap binfo;
    int x_info;
    int y_info;

    public boolean Init() {
        String count = String.valueOf(main.getContinueCount());
        String info = res.CS.replaceFirst("(continue)", count);
        ArrayList<String> ptxt = res.rf.prepareParagraph(info, GameConstant.GameFieldWidth - 10, true);
        binfo = res.rf.bitmapParagraph(ptxt, 255, true, true, (byte) 1);
        // Centring: a 300-pixel-wide bitmap on a 320-pixel field gets x = 10.
        x_info = (GameConstant.GameFieldWidth - binfo.getWidth()) / 2;
        y_info = (GameConstant.GameFieldHeight - binfo.getHeight()) / 2;
        return (main.getContinueCount() > 0);
    }

    public boolean onKeyDown(Screen scr, int keyCode, KeyEvent msg) {
        return false;
    }

    public boolean onKeyUp(Screen scr, int keyCode, KeyEvent msg) {
        return false;
    }

    public final void drawMenuItems(Canvas c) {
        int l = GameConstant.GameFieldWidth - res.mItemSize;
        int t = GameConstant.GameFieldHeight - res.mItemSize;
        c.drawBitmap(res.itemframes[7], l, t, null);
        c.drawBitmap(res.itemframes[6], 0, t, null);
    }

    private void drawInfo(Canvas c) {
        c.drawBitmap(binfo, x_info, y_info, null);
    }

    public void onDisplaySizeChanged(int width, int height) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        if (y > GameConstant.GameFieldHeight - res.mItemSize) {
            if (x < res.mItemSize) {
                // High-score entry is offered only for a positive score the table accepts;
                // otherwise play returns to the menu.
                if (res.highScores.isInHiscores(main.game.hunter.scores) && (main.game.hunter.scores > 0))
                    res.HighScores(main.game.hunter.scores);
                else
                    Main.screen.getThread().setCurrentModule(main.menu);
            }
            if (x > GameConstant.GameFieldWidth - res.mItemSize) {
                main.decContinueCount();
                // Even difficulty maps to level type 1 and odd to 2; difficulty 3 gives type 2.
                int levtype = main.game.difficult % 2 == 0 ? 1 : 2;
                main.loader.prepareLoader(levtype, main.game.difficult);
                main.loader.RestartGame();
                Main.screen.getThread().setCurrentModule(main.loader);
            }
        }
        // Every touch, including ones outside both buttons, is reported as consumed.
        return true;
    }

    public void onAccelerometer(float x, float y, float z) {
    }

    public void onWindowFocusChanged(Screen scr, boolean hasWindowFocus) {
    }

    public void onProcess(Screen scr) {
    }

    public void onPause(Screen scr, boolean paused) {
    }

    public void onPaint(Screen scr, Canvas c) {
        c.drawBitmap(res.back, 0, 0, null);
        drawInfo(c);
        drawMenuItems(c);
    }
}
