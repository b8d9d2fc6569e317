package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import alriren.gfx.AppModule;
import alriren.gfx.Screen;

public class Information implements AppModule {

    GameRes res;
    Main main;

    // вертикальная позиция текста на экране
    int textTop;

    Bitmap textBitmap;
    Bitmap scoresBitmap;
    Bitmap face;

    private int scrollBase;


    private int touchStartY;

    private int dragOffset;
    private int cur;
    private int textHeight;

    /*
     * основные элементы сохраняем в переменных.
     */

    public Information() {
        textTop = 0;
        main = Main.inst;
        res = GameRes.getInstance();
    }

    public void prepareAbout() {
		cur = 0;
        // The text is wrapped 10 pixels narrower than the field, and onPaint centres the bitmap
        // horizontally.
        ArrayList<String> ptxt = res.rf.prepareParagraph(res.AboutText, GameConstant.GameFieldWidth - 10, true);
        textBitmap = res.rf.bitmapParagraph(ptxt, 0xFF, true, true, (byte) 0x01);
        textHeight = textBitmap.getHeight();
    }

	public void prepareScores() {
		cur = 0;
        // если есть результаты
		if (res.prepareScoresPage(0))
            textBitmap = res.bscores;
		else {
            // иначе делаем битмап
			ArrayList<String> ptxt = res.rf.prepareParagraph(res.NoScores, GameConstant.GameFieldWidth - 10, true);
			textBitmap = res.rf.bitmapParagraph(ptxt, 0xFF, true, true, (byte) 0x01);
		}
		textHeight = textBitmap.getHeight();
	}

    public void prepareHelp() {
		cur = 0;
		ArrayList<String> ptxt = res.rf.prepareParagraph(res.HelpText, GameConstant.GameFieldWidth - 10, true);
		textBitmap = res.rf.bitmapParagraph(ptxt, 0xFF, true, true, (byte) 0x01);
		textHeight = textBitmap.getHeight();
	}

    public void onAccelerometer(float x, float y, float z) {
    }

    public boolean onKeyDown(Screen scr, int keyCode, KeyEvent msg) {
		boolean result = false;
		
		// если нажали кнопку "Назад"
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// задаем, что нужно теперь отобразить
			textBitmap = null;
			// The next text opens at its top, so its first drag starts from there.
			scrollBase = 0;
			// Dropping the reference lets the text bitmap be reclaimed before returning to the
			// menu.
			System.gc();
			Main.screen.getThread().setCurrentModule(main.menu);
			result = true;
		}
		
		return result;
	}

    public boolean onKeyUp(Screen scr, int keyCode, KeyEvent msg) {
		return false;
	}

    public void onPaint(Screen scr, Canvas canvas) {
		canvas.drawBitmap(res.back, 0, 0, null);
		
		// отображаем битмапку
        canvas.drawBitmap(textBitmap, (GameConstant.GameFieldWidth - textBitmap.getWidth()) / 2, textTop, null);
	}

    public void onPause(Screen scr, boolean pause) {
	}

    public void onProcess(Screen scr) {
		// ничего особенно не делаем, просто проставляем пару переменных, необходимых для правильной прокрутки
        if (cur <= 0 && textHeight > GameConstant.GameFieldHeight) {
            // This stops the text bottom from rising above the field bottom. With a height of 800
            // and text of 1200, the top is held at -400 and the base is reset to match.
            if (cur + textHeight < GameConstant.GameFieldHeight) {
                scrollBase = GameConstant.GameFieldHeight - textHeight;
                textTop = scrollBase;
            } else textTop = cur;
        } else {
            scrollBase = 0;
            textTop = 0;
        }
    }


    public boolean onTouchEvent(MotionEvent me) {
		
		// если нажали на тач-монитор
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartY = (int) me.getY();
			dragOffset = 0;
		}
		
		// если оторвали палец от тач-монитора
		if (me.getAction() == MotionEvent.ACTION_UP) {
			// The finished drag is added to the base, so the next drag continues from here.
			scrollBase += dragOffset;
			dragOffset = 0;
		}
		
		// если ведут пальцем по экрану
		if (me.getAction() == MotionEvent.ACTION_MOVE) {
			dragOffset = ((int) me.getY() - touchStartY);

			// These two steps give cur = scrollBase + dragOffset. For example, a base of -100 and a
			// drag of 30 give -70. onProcess then limits it.
			cur = -scrollBase;
			cur = -(cur - dragOffset);

		}
		
		// Every touch event is reported as handled.
		return true;
	}

    public void onWindowFocusChanged(Screen scr, boolean hasFocus) {
	}

    public void onDisplaySizeChanged(int displayWidth, int displayHeight) {
	}

}
