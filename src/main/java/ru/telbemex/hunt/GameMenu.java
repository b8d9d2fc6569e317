/*
 * Runs the game's main menu as a frame-driven module. Two randomly tiled background bitmaps scroll
 * downward and wrap, while six menu items follow an animation state machine: they fly in from the
 * left, spread to their resting layout, blink when one is touched, gather at the centre and fly
 * off to the right. onProcess drives each frame by calling init once, then backProcessing,
 * menuProcessing and menuResult. onTouchEvent sets selectedItem and jumps AnimState to 4, and
 * menuResult acts only after the final state sets menuComplete. mFlyX/mFlyY hold the positions
 * drawn by onPaint, and mItemX/mItemY hold the resting layout used for hit-testing.
 */
package ru.telbemex.hunt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.FileInputStream;

import alriren.gfx.AppModule;
import alriren.gfx.Screen;

public class GameMenu implements AppModule {
	Main main;
	GameRes res;
	int[] drawBackground;
	Rect rectDrawable, rectCanvas;
	Canvas cBack;
	Bitmap[] bBack;
	/**
	 * AnimStep is the per-frame speed for spreading and gathering, FlyStep the speed for flying in
	 * and out. mCenterX/mCenterY is the top-left corner that centres one item in the field.
	 */
	int tilesAtWidth, tilesAtHeight, mItemSize, mCenterX, mCenterY, AnimState,
			AnimStep, selectedItem, BlinkTimer, mFlyX[], mFlyY[], mItemX[],
			mItemY[], FlyStep, aOfs;
	/**
	 * onProcess calls init while this is false, so clearing it rebuilds the backgrounds and
	 * layout.
	 */
	public boolean MENU_INIT;
	int iBackTop[];
	boolean renderBackgroundInit, menuComplete, Blink;
	
	
	public GameMenu() {
		super();
		main = Main.inst;
		MENU_INIT = false;
		renderBackgroundInit = true;
		cBack = null;
		AnimState = 0;
		// For a 320-pixel-wide field, AnimStep is 10 and FlyStep is 32 pixels per frame.
		AnimStep = GameConstant.GameFieldWidth / 32;
		FlyStep = GameConstant.GameFieldWidth / 10;
		// A value of -1 means nothing is selected, so menuResult's switch matches no case.
		selectedItem = -1;
		BlinkTimer = 0;
		Blink = false;
		menuComplete = false;
		res = GameRes.getInstance();
	}

	public final void init() {		
		// Item size comes from the first item frame. aOfs is the gap between items, for example 64
		// / 20 = 3.
		mItemSize = res.itemframes[0].getWidth();
		aOfs = mItemSize / 20;

		bBack = new Bitmap[2];
		for (int i = 0; i < 2; i++) {
			bBack[i] = Bitmap.createBitmap(GameConstant.GameFieldWidth,
					GameConstant.GameFieldHeight, Bitmap.Config.ARGB_8888);
		}

		renderBack();
		
		// Shifts the whole menu layout and its fly path down by half an item.
		menuOffset = mItemSize/2;

		mCenterX = (GameConstant.GameFieldWidth - mItemSize) / 2;
		mCenterY = (GameConstant.GameFieldHeight - mItemSize) / 2 + menuOffset;

		mItemX = new int[6];
		mItemY = new int[6];
		mFlyX = new int[6];
		mFlyY = new int[6];

		for (int i = 0; i < 6; i++) {
			mFlyX[i] = -mItemSize;
			mFlyY[i] = GameConstant.GameFieldHeight / 2 - mItemSize / 2 + menuOffset;
		}

		// Builds three touching rows. With height 480, item 64 and offset 32, the rows start at y
		// = 176, 240 and 304. Items 0/4 sit just left of centre and 1/5 just right, separated by
		// aOfs; 2 and 3 are pinned to the left and right edges.
		mItemY[0] = mItemY[1] = GameConstant.GameFieldHeight / 2 - mItemSize
				- mItemSize / 2 + menuOffset;
		mItemY[2] = mItemY[3] = GameConstant.GameFieldHeight / 2 - mItemSize
				/ 2 + menuOffset;
		mItemY[4] = mItemY[5] = (GameConstant.GameFieldHeight + mItemSize) / 2
				+ menuOffset;

		mItemX[0] = mItemX[4] = GameConstant.GameFieldWidth / 2 - mItemSize
				- aOfs;
		mItemX[1] = mItemX[5] = GameConstant.GameFieldWidth / 2 + aOfs;
		mItemX[2] = aOfs;
		mItemX[3] = GameConstant.GameFieldWidth - mItemSize - aOfs;
	}

	public final void renderBack() {
		// Bitmap 0 starts at y = 1 and bitmap 1 exactly one field height above it, so together
		// they cover the field.
		iBackTop = new int[2];
		iBackTop[0] = 1;
		iBackTop[1] = 1 - GameConstant.GameFieldHeight;

		for (int i = 0; i < 2; i++) {
			// The extra tile covers the remainder of the integer division; 320 / 32 gives 11
			// tiles.
			tilesAtWidth = GameConstant.GameFieldWidth / GameConstant.TileSize + 1;
			tilesAtHeight = GameConstant.GameFieldHeight / GameConstant.TileSize + 1;

			drawBackground = new int[tilesAtWidth * tilesAtHeight];

			int idx = 0;
			for (idx = 0; idx < tilesAtWidth * tilesAtHeight; idx++) {
				// Base tiles come from rnd(4). Cells where rnd(16) % 8 == 0 are then overwritten
				// with ids shifted by 4.
				drawBackground[idx] = Main.rnd(4);
			}

			for (idx = 0; idx < tilesAtWidth * tilesAtHeight; idx++) {
				if (Main.rnd(16) % 8 == 0) {
					drawBackground[idx] = Main.rnd(4) + 4;
				}
			}

			cBack = new Canvas(bBack[i]);
			// Centres the over-wide row. With 11 tiles of 32 on a width of 320, x starts at -16,
			// so half a tile hangs off each side.
			int y = 0, x = (GameConstant.GameFieldWidth - GameConstant.TileSize
					* tilesAtWidth) / 2;
			for (idx = 0; idx < tilesAtWidth * tilesAtHeight; idx++) {
				if (idx > 0 && idx % tilesAtWidth == 0) {
					x = (GameConstant.GameFieldWidth - GameConstant.TileSize
							* tilesAtWidth) / 2;
					y += GameConstant.TileSize;
				}
				drawTile(cBack, drawBackground[idx], x, y);
				x += GameConstant.TileSize;
			}

			// Places one tree per 3×3-tile cell, jittered by up to one tile, with columns starting
			// two tiles left of the edge (tx = -64, 32, 128 for tiles of 32). A cell gets no tree
			// when rnd(16) % 8 == 0.
			for (y = 0; y < tilesAtHeight / 3; y++)
				for (int j = 0; j < 3; j++) {
					int tx = GameConstant.TileSize * 3 * j - GameConstant.TileSize * 2;
					int ty = y * (GameConstant.TileSize * 3);

					int treeID = Main.rnd(4);

					if (Main.rnd(16) % 8 != 0) {
						drawTree(cBack, treeID, Main.rnd(GameConstant.TileSize) + tx,
								Main.rnd(GameConstant.TileSize) + ty);
					}
				}
		}
	}
	
	public final void drawTile(Canvas c, int tileID, int x, int y) {
		c.drawBitmap(res.tiles[tileID], x, y, null);
	}

	public final void drawMenuItem(Canvas c, int menuID, boolean highlighted, int x,
			int y) {
		// highlighted frames are stored 9 entries after the normal ones
		int off = 0;
		if (highlighted) {
			off += 9;
		}
		c.drawBitmap(res.itemframes[menuID + off], x, y, null);
	}
	
	public final void drawTree(Canvas c, int treeID, int x, int y) {
		c.drawBitmap(res.trees[treeID], x, y, null);
	}
	
	
	
	
	int menuOffset;

	/**
	 * Both bitmaps move down one pixel per frame. When one reaches the top, the other is moved a
	 * full field height above it. With height 480, bitmap 1 reaches 0 while bitmap 0 is at 480,
	 * then bitmap 0 jumps to -480 and both step to -479 and 1.
	 */
	public final void backProcessing() {
		if (iBackTop[0] == 0) {
			iBackTop[1] = -GameConstant.GameFieldHeight;
		}
		if (iBackTop[1] == 0) {
			iBackTop[0] = -GameConstant.GameFieldHeight;
		}

		for (int i = 0; i < 2; i++) {
			iBackTop[i]++;
		}
	}

	public final void menuProcessing() {
		int i;
		switch (AnimState) {
		// Resets the selection and blink, and stacks all six items just off the left edge at the
		// vertical centre.
		case 0:
			selectedItem = -1;
			BlinkTimer = 0;
			Blink = false;
			menuComplete = false;
			for (i = 0; i < 6; i++) {
				mFlyX[i] = -mItemSize;
				mFlyY[i] = GameConstant.GameFieldHeight / 2 - mItemSize / 2
						+ menuOffset;
			}
			AnimState++;
			break;

		case 1:
			// Steps are not clamped, so item 0 may pass the centre by less than FlyStep before
			// state 2 takes over.
			if (mFlyX[0] < GameConstant.GameFieldWidth / 2 - mItemSize / 2) {
				for (i = 0; i < 6; i++) {
					mFlyX[i] += FlyStep;
				}
			} else {
				AnimState++;
			}
			break;

		case 2:
			// Each moving axis steps AnimStep toward its target and is clamped to land exactly on
			// it. Items 0, 1, 4 and 5 move on both axes and items 2 and 3 only horizontally,
			// giving 10 axes. An axis already at or past its target counts as settled.
			int settledAxes = 0;
			if (mFlyX[0] > mItemX[0]) {
				// For example, x = 100 with target 93 and step 10 would give 90, which is past the
				// target, so it subtracts 7 instead.
				mFlyX[0] -= mFlyX[0] - AnimStep > mItemX[0] ? AnimStep
						: (mFlyX[0] - mItemX[0]);
			} else {
				settledAxes++;
			}

			if (mFlyY[0] > mItemY[0]) {
				mFlyY[0] -= mFlyY[0] - AnimStep > mItemY[0] ? AnimStep
						: (mFlyY[0] - mItemY[0]);
			} else {
				settledAxes++;
			}

			if (mFlyX[1] < mItemX[1]) {
				mFlyX[1] += mFlyX[1] + AnimStep < mItemX[1] ? AnimStep
						: (mItemX[1] - mFlyX[1]);
			} else {
				settledAxes++;
			}

			if (mFlyY[1] > mItemY[1]) {
				mFlyY[1] -= mFlyY[1] - AnimStep > mItemY[1] ? AnimStep
						: (mFlyY[1] - mItemY[1]);
			} else {
				settledAxes++;
			}

			if (mFlyX[2] > mItemX[2]) {
				mFlyX[2] -= mFlyX[2] - AnimStep > mItemX[2] ? AnimStep
						: (mFlyX[2] - mItemX[2]);
			} else {
				settledAxes++;
			}

			if (mFlyX[3] < mItemX[3]) {
				mFlyX[3] += mFlyX[3] + AnimStep < mItemX[3] ? AnimStep
						: (mItemX[3] - mFlyX[3]);
			} else {
				settledAxes++;
			}

			if (mFlyX[4] > mItemX[4]) {
				mFlyX[4] -= mFlyX[4] - AnimStep > mItemX[4] ? AnimStep
						: (mFlyX[4] - mItemX[4]);
			} else {
				settledAxes++;
			}

			if (mFlyY[4] < mItemY[4]) {
				mFlyY[4] += mFlyY[4] + AnimStep < mItemY[4] ? AnimStep
						: mItemY[4] - mFlyY[4];
			} else {
				settledAxes++;
			}

			if (mFlyX[5] < mItemX[5]) {
				mFlyX[5] += mFlyX[5] + AnimStep < mItemX[5] ? AnimStep
						: (mItemX[5] - mFlyX[5]);
			} else {
				settledAxes++;
			}

			if (mFlyY[5] < mItemY[5]) {
				mFlyY[5] += mFlyY[5] + AnimStep < mItemY[5] ? AnimStep
						: (mItemY[5] - mFlyY[5]);
			} else {
				settledAxes++;
			}

			if (settledAxes == 10) {
				AnimState++;
			}
			break;

		// Holds every item at its resting spot. Nothing here advances the state; only a touch
		// setting AnimState to 4 leaves it.
		case 3:
			for (int j = 0; j < 6; j++) {
				mFlyX[j] = mItemX[j];
				mFlyY[j] = mItemY[j];
			}
			break;

		case 4:
			// Blink is set true by the touch and toggles at timer values 10, 20 and 30. After the
			// timer reaches 35, the next call moves on to gathering.
			if (BlinkTimer < 35) {
				BlinkTimer++;
			} else {
				AnimState++;
			}

			if (BlinkTimer % 10 == 0) {
				Blink = !Blink;
			}
			break;

		case 5:
			// Mirrors state 2 with the centre point as the target for the same 10 axes.
			int gatheredAxes = 0;
			if (mFlyX[0] < mCenterX) {
				mFlyX[0] += mFlyX[0] + AnimStep < mCenterX ? AnimStep
						: mCenterX - mFlyX[0];
			} else {
				gatheredAxes++;
			}

			if (mFlyY[0] < mCenterY) {
				mFlyY[0] += mFlyY[0] + AnimStep < mCenterY ? AnimStep
						: mCenterY - mFlyY[0];
			} else {
				gatheredAxes++;
			}

			if (mFlyX[1] > mCenterX) {
				mFlyX[1] -= mFlyX[1] - AnimStep > mCenterX ? AnimStep
						: mFlyX[1] - mCenterX;
			} else {
				gatheredAxes++;
			}

			if (mFlyY[1] < mCenterY) {
				mFlyY[1] += mFlyY[1] + AnimStep < mCenterY ? AnimStep
						: mCenterY - mFlyY[1];
			} else {
				gatheredAxes++;
			}

			if (mFlyX[2] < mCenterX) {
				mFlyX[2] += mFlyX[2] + AnimStep < mCenterX ? AnimStep
						: mCenterX - mFlyX[2];
			} else {
				gatheredAxes++;
			}

			if (mFlyX[3] > mCenterX) {
				mFlyX[3] -= mFlyX[3] - AnimStep > mCenterX ? AnimStep
						: mFlyX[3] - mCenterX;
			} else {
				gatheredAxes++;
			}

			if (mFlyX[4] < mCenterX) {
				mFlyX[4] += mFlyX[4] + AnimStep < mCenterX ? AnimStep
						: mCenterX - mFlyX[4];
			} else {
				gatheredAxes++;
			}

			if (mFlyY[4] > mCenterY) {
				mFlyY[4] -= mFlyY[4] - AnimStep > mCenterY ? AnimStep
						: mFlyY[4] - mCenterY;
			} else {
				gatheredAxes++;
			}

			if (mFlyX[5] > mCenterX) {
				mFlyX[5] -= mFlyX[5] - AnimStep > mCenterX ? AnimStep
						: mFlyX[5] - mCenterX;
			} else {
				gatheredAxes++;
			}

			if (mFlyY[5] > mCenterY) {
				mFlyY[5] -= mFlyY[5] - AnimStep > mCenterY ? AnimStep
						: mFlyY[5] - mCenterY;
			} else {
				gatheredAxes++;
			}

			if (gatheredAxes == 10) {
				AnimState++;
			}
			break;

		// Snaps all items to the centre. State 7 then flies them right until item 0 leaves the
		// field, returns to state 0 and raises menuComplete.
		case 6:
			for (i = 0; i < 6; i++) {
				mFlyX[i] = mCenterX;
				mFlyY[i] = mCenterY;
			}
			AnimState++;
			break;

		case 7:
			if (mFlyX[0] < GameConstant.GameFieldWidth) {
				for (i = 0; i < 6; i++) {
					mFlyX[i] += FlyStep;
				}
			} else {
				AnimState = 0;
				menuComplete = true;
			}
			break;
		}
	}
	
	String fileName = "mode.sav";
	
	/**
	 * Returns true only if the file's first int equals 1. A missing file or read error is logged
	 * and leaves the result at 0. The try-with-resources block closes the file stream.
	 */
	public boolean saveExists() {
		int result = 0;
		
		
		try (FileInputStream sfile = main.openFileInput(fileName)) {
	
			DataInputStream sls = new DataInputStream(sfile);
			result = sls.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return result == 1;
	}

	/**
	 * Runs every frame but acts only once per completed animation, because menuComplete is cleared
	 * afterwards. Items 0 and 1 start or load a game through the loader, items 2 to 4 open info
	 * screens, and item 5 opens a web page with an ACTION_VIEW intent.
	 */
	public final void menuResult() {
		if (menuComplete) {
			switch (selectedItem) {
			case 0:
				res.menu.pause();
				main.loader.prepareLoader(1, 1);
				main.loader.NewGame();
				Main.screen.getThread().setCurrentModule(main.loader);
				break;
				
			case 1:
				res.menu.pause();
				main.loader.prepareLoader(1, main.game.gameRepo.loadLastDifficult());
				main.loader.LoadGame();
				Main.screen.getThread().setCurrentModule(main.loader);
				break;
				
			case 2:
				main.info.prepareScores();
				Main.screen.getThread().setCurrentModule(main.info);	
				break;
			
			case 3:
				main.info.prepareAbout();
				Main.screen.getThread().setCurrentModule(main.info);	
				break;
				
			case 4:
				main.info.prepareHelp();
				Main.screen.getThread().setCurrentModule(main.info);	
				break;				
				
			case 5:
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://gameforum.example/index.php?board=5.0;wap2"));
				main.startActivity(i);
				break;
			}
			menuComplete = false;
		}
	}
	
	@Override
	public void onAccelerometer(float x, float y, float z) {
		
	}

	@Override
	public boolean onKeyDown(Screen scr, int keyCode, KeyEvent msg) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			main.finish();
			result = true;
		}
		
		return result;
	}

	@Override
	public boolean onKeyUp(Screen scr, int keyCode, KeyEvent msg) {
		return false;
	}

	@Override
	public void onPaint(Screen scr, Canvas c) {
		// Paints the whole screen black, then narrows the clip to the game field so the area
		// outside it stays black.
		c.clipRect(0, 0, GameConstant.ScreenWidth, GameConstant.ScreenHeight);
		c.drawColor(Color.BLACK);
		c.clipRect(0, 0, GameConstant.GameFieldWidth, GameConstant.GameFieldHeight);		
		
		int i = 0;
		for (i = 0; i < 2; i++) {
			c.drawBitmap(bBack[i], 0, iBackTop[i], null);			
		}
		c.drawBitmap(res.menudirt, 0, 0, null);
		c.drawBitmap(res.logo, (GameConstant.GameFieldWidth - res.logo.getWidth()) / 2, 0, null);
		// Draws in reverse so item 0 is painted last and appears on top while the items are
		// stacked. An item is highlighted only while it is selected and Blink is on.
		for (i = 5; i >= 0; i--) {
			drawMenuItem(c, i, selectedItem == i & Blink, mFlyX[i], mFlyY[i]);
		}
	}

	@Override
	public void onPause(Screen scr, boolean paused) {
		
	}

	@Override
	public void onProcess(Screen scr) {
		// Per frame, scrolling and animation run before menuResult, so a menuComplete raised by
		// state 7 is handled in the same frame.
		if (!MENU_INIT) {
			init();
			MENU_INIT = true;
		}
		backProcessing();			
		menuProcessing();			
		menuResult();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit-testing uses the resting layout, not the current fly positions, uses strict bounds,
		// and applies in any animation state. A hit on item 1 is accepted only when saveExists
		// reports a save; otherwise the error sound plays.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < 6; i++) {
				if (event.getX() > mItemX[i]
						&& event.getX() < mItemX[i] + mItemSize
						&& event.getY() > mItemY[i]
						&& event.getY() < mItemY[i] + mItemSize) {
					if (i != 1) {
						selectedItem = i;

						AnimState = 4;
						Blink = true;								
						GameAudio.inst.playFire();
						res.vibrate();
					} else {
						// "continue" is only selectable when a saved game exists
						if (saveExists()) {
							selectedItem = 1;
							AnimState = 4;
							Blink = true;
							GameAudio.inst.playFire();
							res.vibrate();
						}
						else{
							GameAudio.inst.playError();
						}
					}
				}
			}
		}
		
		return false;
	}

	@Override
	public void onWindowFocusChanged(Screen scr, boolean hasWindowFocus) {
		
	}

	@Override
	public void onDisplaySizeChanged(int width, int height) {
		
	}
}
