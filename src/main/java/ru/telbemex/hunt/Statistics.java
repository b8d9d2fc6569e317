/*
 * End-of-level results screen, run as an app module. prepare renders the heading, stat labels and
 * values into one full-field bitmap, plus a separate continue prompt. onPaint blits the
 * background, that bitmap and the prompt. A touch-down or the Back key sets up the loader for the
 * next difficulty, makes the loader the current module, and releases both bitmaps. The remaining
 * callbacks do nothing.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import alriren.gfx.AppModule;
import alriren.gfx.Screen;

public class Statistics implements AppModule {
    Bitmap bscr;
    Bitmap bcont;
    int cont_x;
    int cont_y;
    Main main = Main.inst;
    GameRes res = GameRes.getInstance();

    public final void prepare() {
        // Requests a collection before allocating the full-field ARGB bitmap.
        System.gc();

        // генерируем битмапу для статистики
        bscr = Bitmap.createBitmap(GameConstant.GameFieldWidth, GameConstant.GameFieldHeight, Bitmap.Config.ARGB_8888);

        int strH = res.rf.getFontHeight();

        Paint tpnt = new Paint();
        tpnt.setAntiAlias(true);

        Canvas c = new Canvas(bscr);

        String s = new String();
        // рисуем заголовок
        s = res.Level;
        // The heading is the level text followed by the current difficulty number.
        s += " " + String.valueOf(main.map.difficult);

        ArrayList<String> ptxt = res.rf.prepareParagraph(s, GameConstant.GameFieldWidth, true);
        Bitmap head = res.rf.bitmapParagraph(ptxt, 255, true, true, (byte) 1);
        // Centred horizontally at the top of the bitmap.
        c.drawBitmap(head, (GameConstant.GameFieldWidth - head.getWidth()) / 2, 0, tpnt);

        // рисуем левую часть статы
        ptxt = res.rf.prepareParagraph(res.Stat, GameConstant.GameFieldWidth, true);
        Bitmap btxt = res.rf.bitmapParagraph(ptxt, 255, true, true, (byte) 0);
        int spos = 0;

        s = new String();
        // Whole seconds of play. For example, 125000 ms gives 125 s, shown as "2:5"; seconds are
        // not zero-padded.
        long totalSec = main.game.playTime / 1000;
        long min = totalSec / 60;
        long sec = totalSec - min * 60;

        // Five lines of values: monsters killed, items taken, play time, the difference between
        // hunter.scores and game.scores, and hunter.scores.
        String results = String.valueOf(main.game.killedMonsters) + "\n" +
                String.valueOf(main.items.takedCount()) + "\n" +
                String.valueOf(min) + ":" +
                String.valueOf(sec) + "\n" +
                String.valueOf(main.game.hunter.scores - main.game.scores) + "\n" +
                String.valueOf(main.game.hunter.scores);

        ptxt = res.rf.prepareParagraph(results, GameConstant.GameFieldWidth, true);
        Bitmap bres = res.rf.bitmapParagraph(ptxt, 255, true, true, (byte) 0);

        // Centres the label and value columns together, with the values placed right after the
        // labels. For example, a field width of 480, labels 200 wide and values 80 wide give spos
        // 100, so the values start at x = 300. Both columns start two font heights down, below the
        // heading.
        spos = (GameConstant.GameFieldWidth - (btxt.getWidth() + bres.getWidth())) / 2;
        // рисуем результаты
        c.drawBitmap(btxt, spos, strH * 2, tpnt);
        c.drawBitmap(bres, btxt.getWidth() + spos, strH * 2, tpnt);
        // рисуем "Продолжить..."
        ptxt = res.rf.prepareParagraph(res.Continue, GameConstant.GameFieldWidth - 10, true);
        bcont = res.rf.bitmapParagraph(ptxt, 255, true, true, (byte) 1);
        // The prompt is centred horizontally and sits against the bottom edge.
        cont_x = (GameConstant.GameFieldWidth - bcont.getWidth()) / 2;
        cont_y = GameConstant.GameFieldHeight - bcont.getHeight();
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // An even difficulty gives level type 1 and an odd one type 2. The loader gets the
                // next difficulty; for example, difficulty 3 gives type 2 and difficulty 4.
                int levtype = (main.game.difficult % 2 == 0) ? 1 : 2;
                main.loader.prepareLoader(levtype, main.game.difficult + 1);
                main.loader.NextLevel();
                Main.screen.getThread().setCurrentModule(main.loader);
                // Drops the rendered bitmaps once the loader module has taken over.
                bcont = null;
                bscr = null;
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean onKeyDown(Screen screen, int keyCode, KeyEvent event) {
        boolean result = false;
        // Back performs the same transition to the next level as a touch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int levtype = (main.game.difficult % 2 == 0) ? 1 : 2;
            main.loader.prepareLoader(levtype, main.game.difficult + 1);
            main.loader.NextLevel();
            Main.screen.getThread().setCurrentModule(main.loader);

            bcont = null;
            bscr = null;
            result = true;
        }

        return result;
    }


    public boolean onKeyUp(Screen screen, int keyCode, KeyEvent event) {
        // Key releases are not consumed.
        return false;
    }

    public void onAccelerometer(float x, float y, float z) {

    }

    public void onPause(Screen screen, boolean pause) {

    }

    public void onPaint(Screen screen, Canvas canvas) {
        // The background goes first, then the stats bitmap, then the prompt, each over the
        // previous one.
        canvas.drawBitmap(res.back, 0, 0, null);
        canvas.drawBitmap(bscr, 0, 0, null);
        canvas.drawBitmap(bcont, cont_x, cont_y, null);
    }

    public void onProcess(Screen screen) {

    }

    public void onWindowFocusChanged(Screen screen, boolean hasWindowFocus) {

    }

    public void onDisplaySizeChanged(int w, int h) {

    }

}
