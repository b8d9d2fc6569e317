/*
 * Draws an in-game options overlay and turns taps on it into option changes held in GameRes. A row
 * of four toggle buttons sits at mid-height, with one item in each bottom corner. Init must run
 * before Draw or getClick, because it sets the button size and positions from the width of the
 * first button frame. A tap on a row button flips its flag, starts or pauses the matching sound
 * and saves the options. A tap on a bottom corner clears the paused flag, and the left corner also
 * exits the game.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class InMenu {

	int buttonX[];
	int buttonSize;
	int offsetX;
	int offsetY;
	boolean paused;

    Main main = Main.inst;
	GameRes res = GameRes.getInstance();

    public void Init() {

    	buttonSize = res.inmenuframes[0].getWidth();
    	paused = false;
    	// The leftover width is split into five equal gaps around the four buttons. For example, a
    	// width of 480 and a button size of 100 give a gap of 16, so the buttons start at 16, 132,
    	// 248 and 364.
    	offsetX = (GameConstant.GameFieldWidth - 4 * buttonSize) / 5;
    	offsetY = (GameConstant.GameFieldHeight - buttonSize) / 2;
    	buttonX = new int[4];
    	for (int i = 0; i < 4; i++) {
	    	buttonX[i] = offsetX + (offsetX + buttonSize) * i;
	    }

   	}

	public final void drawMenuItems(Canvas c) {

        int x = GameConstant.GameFieldWidth - res.mItemSize;
        int y = GameConstant.GameFieldHeight - res.mItemSize;
		c.drawBitmap(res.itemframes[1], x, y, null);

        x = 0;
        c.drawBitmap(res.itemframes[6], x, y, null);

	}

	public final void drawInMenuItems(Canvas c) {
		// кадры 0-3 - опция включена, 4-7 - выключена
		int j = 0;
		// Each frame index is the button position plus 4 when its option is off.
		c.drawBitmap(res.inmenuframes[(res.isCenz ? 0 : 4) + 0], buttonX[j], offsetY, null);
		j++;
		c.drawBitmap(res.inmenuframes[(res.isFX ? 0 : 4) + 1], buttonX[j], offsetY, null);
		j++;
		c.drawBitmap(res.inmenuframes[(res.isMusic ? 0 : 4) + 2], buttonX[j], offsetY, null);
		j++;
		c.drawBitmap(res.inmenuframes[(res.isVibr ? 0 : 4) + 3], buttonX[j], offsetY, null);
	}

    public final void Draw(Canvas c) {
        c.drawBitmap(res.menudirt, 0, 0, null);
		drawInMenuItems(c);

		drawMenuItems(c);
    }

	public final void getClick(int x, int y) {

		// The comparisons are strict, so a tap on a button's edge pixel does not count as a hit.
		if (y > offsetY && y < offsetY + buttonSize) {

			int j = 0;
			if (x > buttonX[j] && x < buttonX[j] + buttonSize) {
				res.isCenz = !res.isCenz;
			}
			j++;
			if (x > buttonX[j] && x < buttonX[j] + buttonSize) {
				res.isFX = !res.isFX;
				if (res.isFX) {
					res.fire.seekTo(0);
					res.fire.start();
				}
			}

			j++;
			if (x > buttonX[j] && x < buttonX[j] + buttonSize) {
				res.isMusic = !res.isMusic;
				if (res.isMusic) {
					res.m_back.seekTo(0);
					res.m_back.start();
				} else res.m_back.pause();
			}
			j++;
			if (x > buttonX[j] && x < buttonX[j] + buttonSize) {
				res.isVibr = !res.isVibr;
				if (res.isVibr) res.vibrate();
			}

			// Options are saved after any tap inside the row's height, even one that lands between
			// buttons.
			res.saveOptions();

		}
		
    	if (y > GameConstant.GameFieldHeight - res.mItemSize) {
    		if (x < res.mItemSize) { paused = false; main.game.exitGame();}
    		if (x > GameConstant.GameFieldWidth - res.mItemSize) paused = false;
		}

	}

    public final void setPause() {
        paused = !paused;
    }

    public final boolean isPaused() {
		return paused;
	}

}
