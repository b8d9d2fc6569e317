/*
 * Runs one level of the hunting game as a screen module. initGame builds the map, hunter and
 * targets from the difficulty and the carried-over health, ammo and score. onTouchEvent turns taps
 * into shots or walking orders, onProcess advances the logic once per frame, and onPaint draws the
 * layers back to front. When a level ends, the hunter's values are copied back into the carry-over
 * fields so the next initGame starts from them. A single int in mode.sav records whether a saved
 * state exists: exitGame writes 1, while newGame and loadGame write 0.
 */
package ru.telbemex.hunt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import ru.telbemex.crazyhunterlite.R;

import alriren.gfx.AppModule;
import alriren.gfx.Screen;
import alriren.telbemex.zone.Presence;

public class GamePlay  implements AppModule {
    
	/**
	 * Set to the most recently constructed instance by the constructor.
	 */
	public static GamePlay inst;
	
    /**
     * Read once when the object is built, so Main.inst must already be assigned before a GamePlay
     * is constructed.
     */
    Main m = Main.inst;
    Hunter hunter;
    GameRes res;
    Target target = null;
    TargetManager targetManager;
    int targetIndex = -1;
    boolean showFlash = false;
    boolean flashAlreadyShowing = false;
    String fileName = "mode.sav";
    boolean Frame = false;
    /**
     * continues, weapons and scores carry over between levels: initGame copies them into the new
     * hunter, and onProcess copies them back when the level is left through nextPressed.
     */
    int continues = 100;
    int weapons = 24;
    int scores = 0;
    int killedMonsters = 0;
    boolean isLoad = false;
    boolean gameExit = false;
    boolean isDone = false;
    Counter exit;
    boolean DoneComplete = false;
    boolean showStatistics = false;
    int logoCount = 50;
    int difficult = 0;
    boolean playStarted = false;
    private int frameCount = 0;
    private int exitCnt = 5;
    public float dropBonus = 50;
    public float shotsPerDrop = 6;
    public int shotCount = 0;
	
	GameRepo gameRepo;
	
	SurfaceHolder surfaceHolder;
	Resources resources;
	
	/**
	 * Fades the overlay paint as health drops: continues 100 gives h 255 and alpha 0, while
	 * continues 40 gives h 102 and alpha 153.
	 */
	public void setHealthTransparency() {
		int h = (int)(2.55f*hunter.continues);
		paint.setAlpha(255 - h);
	}
	
	boolean findout = false;
	
	int msgstate;
	int msgcnt;
	
	public GamePlay() {
		res = GameRes.getInstance();
		gameRepo = new GameRepo(this);
		
		isDone = false;
		paint = new Paint();
		
		inst = this;
		
		prof = new Profiler(10);
	}
	
	boolean nextPressed;
	
	public boolean loadMode() {
		int mode = 0;
		try (FileInputStream fis = m.openFileInput(fileName)) {
			DataInputStream dis = new DataInputStream(fis);
			mode = dis.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True only when the file's first int is 1. A missing or unreadable file leaves mode at 0
		// and reports false.
		return mode == 1;
	}
	
	/**
	 * Writes a single int that loadMode reads back. Write errors are printed and swallowed, so the
	 * previous file contents may remain.
	 */
	public void saveMode(int mode) {
		try (FileOutputStream fos = m.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			DataOutputStream dos = new DataOutputStream(fos);
			
			dos.writeInt(mode);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Draws the "next" button in the bottom-right square of side mItemSize and centres the
	 * countdown digits in it: the x offset (mItemSize+digitWidth)/2 from the right edge puts the
	 * digits' left edge (mItemSize-digitWidth)/2 inside the square.
	 */
	public final void drawMenuItem(Canvas canvas) {
		
		int l = GameConstant.GameFieldWidth - res.mItemSize;
		int t = GameConstant.GameFieldHeight- res.mItemSize;
		
		canvas.drawBitmap(res.itemframes[1], l, t, null);
			
		exit.drawCounter(canvas, GameConstant.GameFieldWidth - (res.mItemSize+exit.digitWidth)/2 , GameConstant.GameFieldHeight - (res.mItemSize+exit.digitHeight)/2 );
			
	}
	
	/**
	 * Called every frame while nextShow is set, it ticks the countdown at most once per second
	 * using exitlast. Starting from 5, the counter reaches 0 after about five seconds, and the
	 * next call then forces nextPressed as if the button had been tapped.
	 */
	public final void exitCntProc() {
		
		if (exitCnt > 0) {
			
			if (System.currentTimeMillis() >= exitlast + 1000) {
				exitlast = System.currentTimeMillis();
				exit.setValue(--exitCnt);
			}
			
		} else {
			nextPressed = true;
		}
	}
	
	Bitmap bscr;
	
	
	/**
	 * Resets every per-level flag and counter first, because nextLevel, restartLevel, newGame and
	 * loadGame all rebuild the level through this method alone.
	 */
	public final void initGame() {
		
		dropBonus = 50;
		shotsPerDrop = 6;
		shotCount = 0;
		exitCnt = 5;
		killedMonsters = 0;
		show_fo2 = false;
		show_fo1 = false;
		show_fo = false;
		msgstate = 0;
		msgcnt = 0;
		
		exit = new Counter(false, false, 1);
		
		int amount = 0;
		// Extra difficulty tiers start at levels 3, 5 and 7. For example, difficult 7 gives
		// aggressive 5, invisible 3 and supra 1, and therefore TargetManager arguments 4, 2, 1, 0,
		// 7, 3.
		int dif_aggressive = difficult > 2? difficult - 2: 0;
		int dif_invisible = difficult > 4? difficult - 4: 0;
		int dif_supra = difficult > 6? difficult - 6: 0;
		
		m.map.Init(difficult, findout);
		
		m.findway.Init(m.map.barrierMap, m.map.Width,
				m.map.Height);
		
		m.im.Init();
		m.clds.Init();
		hunter = new Hunter(100, 100);
		hunter.Init(m.map);
		hunter.continues = continues;
		hunter.firstweapons = weapons;
		hunter.scores = scores;
		

		setHealthTransparency();
		
		amount = 1  +  (
				(difficult) * 1 +
				dif_aggressive * 2 +
				dif_invisible * 3)
				/ 5 + dif_supra;
		
		
		
		m.items.Init();
		
		
		targetManager = new TargetManager(hunter, m.map,
				((difficult/2) + 1), ((dif_aggressive)/2), ((dif_invisible)/2),
				((dif_supra)/2) ,difficult, difficult/2, findout);
		
		// The start position is a row-major tile index, converted to the pixel centre of that
		// tile. With Width 20, index 45 is column 5 and row 2.
		int startpos = m.map.getStartPosition(targetManager);
		int stx = startpos % m.map.Width * GameConstant.TileSize
				+ GameConstant.HalfTileSize;
		int sty = startpos / m.map.Width * GameConstant.TileSize
				+ GameConstant.HalfTileSize;
		
		hunter.X = stx;
		hunter.Y = sty;
		hunter.goX = stx;
		hunter.goY = sty;
		
		m.blood.Init();
		m.gface.Init();
		m.gface.setValues(hunter.continues, hunter.firstweapons,
				targetManager.liveCount(), hunter.scores);
		m.nav.Init(hunter, m.map, targetManager, this.m.items);
		logoHide = false;
		logoShow = false;
		nextPressed = false;
		nextShow = false;
		DoneComplete = false;
		
		// Raises every target's stepl by 1 for levels 3–5, by 2 for levels 10–19 and by 3 from
		// level 20. Levels below 3 and levels 6–9 keep the base value.
		if (difficult >= 3 && difficult < 6) {
			for (int c=0; c<targetManager.targetCount; c++) { targetManager.target[c].stepl += 1; }
		} else if (difficult >= 10 && difficult < 20) {
			for (int c=0; c<targetManager.targetCount; c++) { targetManager.target[c].stepl += 2; }
		} else if (difficult >= 20) {
			for (int c=0; c<targetManager.targetCount; c++) { targetManager.target[c].stepl += 3; }
		}
		
		playStarted = false;
		frameCount = 0;
		
		m.garb.Init();
		
		// The exit-search timer is only used in findout mode; for example, difficult 6 passes 3.
		if (findout) { m.tt.Init(difficult/3+1); }
		
	}
	
	/**
	 * The carry-over fields are reset before initGame because initGame copies them into the new
	 * hunter.
	 */
	public final void newGame() {
		
		m.continueCount = 1;
		difficult = 1;
		findout = false;
		continues = 100;
		weapons = 24;
		scores = 0;
		
		initGame();
		
		m.inv.prepareNewGame();
		
		saveMode(0);
	}
	
	/**
	 * Every third level is a findout level. initGame builds a fresh level first, then loadState
	 * overwrites it. After that, the carry-over fields and the HUD are refreshed from the restored
	 * hunter.
	 */
	public final void loadGame() {
		
		difficult = gameRepo.loadLastDifficult();
		findout = (difficult % 3) == 0;
		initGame();
		
		
		
		m.inv.prepareLoadGame();
		gameRepo.loadState();
		
		continues = hunter.continues;
		weapons = hunter.firstweapons;
		scores = hunter.scores;
		
		m.gface.setValues(hunter.continues, hunter.firstweapons, targetManager.liveCount(), hunter.scores);
		
		
		saveMode(0);
	}
	
	/**
	 * Relies on the carry-over fields that onProcess filled in when nextPressed fired.
	 */
	public final void nextLevel() {
		difficult++;
		findout = (difficult % 3) == 0;
		initGame();
	}
	
	public final void restartLevel() {
		initGame();
	}
	
	
	
	
	/**
	 * Back and Menu only open the pause overlay. Returning true consumes every key, including ones
	 * this method ignores.
	 */
	@Override public boolean onKeyDown(Screen screen, int keyCode, KeyEvent msg) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
			|| (keyCode == KeyEvent.KEYCODE_MENU)) {
			
			m.im.setPause();
			
		}
		return true;
	}
	
	/**
	 * Inside the save thread, the state is written before mode 1, so the flag appears only after
	 * saveState has returned. The module switch below does not wait for the save to finish.
	 */
	public void exitGame() {
		Thread save = new Thread() { @Override public void run() { gameRepo.saveState(); saveMode(1); } };
		save.start();
		
		if(res.isMusic) {
			res.m_back.pause();
			res.menu.seekTo(0);
			res.menu.start();
		}
		
		Presence.versionChangedToast(m,m.getString(R.string.toast_new_version),false);
		Main.screen.getThread().setCurrentModule(m.menu);
		
		
	}
	
	@Override public boolean onKeyUp(Screen screen, int keyCode, KeyEvent msg) {
		return false;
	}
	
	@Override public void onPause(Screen screen, boolean pause) {
	}
	
	@Override public void onAccelerometer(float alpha, float beta, float gamma) {
	}
	
	@Override public void onDisplaySizeChanged(int newWidth, int newHeight) {
	}
	
	@Override public void onWindowFocusChanged(Screen screen, boolean hasWindowFocus) {
	}
	
	/**
	 * Экземпляр профайлера для замеров.
	 */	
	Profiler prof;
	
	
	boolean logoShow;
	boolean logoHide;
	boolean nextShow;
	Rect rectDrawable = new Rect();
	Rect rectCanvas = new Rect();
	/**
	 * Only ACTION_DOWN inside the play field is handled, in priority order: the pause overlay, the
	 * bottom-left inventory button, the bottom-right next button (only while nextShow), and then
	 * the map.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getY() < GameConstant.GameFieldHeight) {
				if (m.im.isPaused()) {
					m.im.getClick((int)event.getX(), (int)event.getY());
				} else {
					if (event.getX() < res.inv_open.getWidth() && event.getY() > GameConstant.GameFieldHeight - res.inv_open.getHeight()) {
						m.inv.Show();
					} else {
						if (nextShow && (event.getX() > GameConstant.GameFieldWidth - res.mItemSize) && (event.getY() > GameConstant.GameFieldHeight - res.mItemSize)) {
							nextPressed = true;
						}
						
						if (!nextPressed) {
							// This labelled block lets a rejected tap break out before it fires or
							// moves the hunter.
							setValues: {
								
								// Screen coordinates plus the camera offset give world pixels,
								// which are then divided into a tile column and row.
								int checkX = (int)(event.getX()+m.map.camX) / GameConstant.TileSize;
								int checkY = (int)(event.getY()+m.map.camY) / GameConstant.TileSize;
								
								// A barrier tile (-1), or a hunter who is currently caught, makes
								// the tap only play the error sound.
								if (m.map.barrierMap[checkY * m.map.Width + checkX] == -1 || hunter.isCatch) {
									m.audio.playError();
									break setValues;
								}
								targetIndex = targetManager.findTarget((int) (event.getX()), (int)event.getY());
								if (targetIndex > -1) {
									target = targetManager.getTarget(targetIndex);
									// A shot counts only when fireTo accepts it. Its damage
									// depends on the distance in tiles and on the fire power left
									// after trees along the line of fire.
									if (hunter.fireTo(target.getX(), target.getY(), target)) {
										shotCount++;
										target.Kill(getDistance(target), shotAtTree(target));
										m.audio.playFire();
										m.garb.appendShell(hunter);
										m.gface.weaponCount.setValue(hunter.firstweapons);
										
										if (target.isDead) {
											hunter.scores += target.scoresOfDead;
											
											targetManager.killMsg();
											m.gface.liveCount.setValue(targetManager.liveCount);
											m.gface.scoreCount.setValue(hunter.scores);
											
											killedMonsters++;
										}
									}
									targetIndex = -1;
								} else {
									// The walk goal is the tile's top-left pixel, not its centre.
									// initWay then receives that tile's row-major index again.
									hunter.tracesX = hunter.goX = GameConstant.TileSize * checkX;
									hunter.tracesY = hunter.goY = GameConstant.TileSize * checkY;
									hunter.showTraces = true;
									hunter.setAngle();
									hunter.setGo();
									hunter.initWay(hunter.goX / GameConstant.TileSize + (hunter.goY / GameConstant.TileSize) * m.map.Width);
								}
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	Paint paint;
	boolean show_fo, show_fo1, show_fo2;
	
	
	
	/**
	 * Draw order sets the overlap: sprites go between the map's back and front layers so the
	 * foreground covers them, and the HUD, clouds and overlays go last. Any Throwable is printed
	 * so that a single bad frame does not end drawing.
	 */
	@Override public void onPaint(Screen screen, Canvas c) {
    	
    	try {
			// Рисуем задний план
			m.map.drawBack(c);
			if (res.isCenz) {
				m.blood.Draw(c); // кровь
			}
			m.garb.drawGarbage(c, false); // рисуем стреляные гильзы
			m.items.Draw(c, false); // рисуем предметы (грибы, трупы)
			hunter.drawHunter(c); // рисуем охотника
			targetManager.drawTargets(c); // рисуем движущихся домашних животных
			hunter.drawBlood(c); // рисуем брызги крови от ранения
			m.garb.drawGarbage(c, true); // рисуем опорные вешки
			// Перерисовываем передний план
			m.map.drawFront(c);

			if (Frame) {
				hunter.drawFrame(c);
			} // анимация сообщенигя о проходимости через лес или чащу
			
			m.items.Draw(c, true); // рисуем предметы (лампы, черепа)
			hunter.drawTraces(c); // трассер
			m.gface.drawInterface(c); // рисуем интерфейс
			m.nav.drawArrows(c); // стрелки, всегда указывают на ближайшую ЦЕЛь
			
			
			m.clds.Draw(c);
			if (findout) { m.tt.Draw(c); }
			if (show_fo) { c.drawBitmap(res.msg_fo, res.fox, res.foy, null); } // сообщения режима поиска выхода
			if (show_fo1) { c.drawBitmap(res.msg_fo1, res.fo1x, res.fo1y, null); }
			if (show_fo2) { c.drawBitmap(res.msg_fo2, res.fo2x, res.fo2y, null); }
			if (!m.im.isPaused()) { c.drawBitmap(res.inv_open, 0, GameConstant.GameFieldHeight - res.inv_open.getHeight(), null); }
			if (nextShow) { drawMenuItem(c); }
			if (m.im.isPaused()) {
				m.im.Draw(c);
			}
			
			
		} catch(Throwable e) { e.printStackTrace(); }
		
    }
	
	
	
	/**
	 * Returns the straight-line pixel distance, truncated to whole tiles. For example, offsets of
	 * 30 and 40 give 50 px divided by TileSize.
	 */
	public int getDistance(Target tgt) {
		int ix = Math.abs(hunter.getX() - tgt.getX());
		int iy = Math.abs(hunter.getY() - tgt.getY());
		return (int) Math.sqrt(ix * ix + iy * iy) / GameConstant.TileSize;
	}
	
	/**
	 * Steps tile by tile from the hunter's tile towards the target's tile. The start tile is
	 * included and the target tile is not. Each tree tile met halves the fire power, sets that
	 * tree's map value to 5 and spawns a chip. For dx 4 and dy 2, it checks offsets (0,0), (1,0),
	 * (2,1) and (3,1), and two trees leave 25. Targets on the same tile get the full 100.
	 */
	public final int shotAtTree(Target tgt) {
		int fire_power = 100;
		
		int x1, y1, x2, y2, dx, dy, dc;
		
		x1 = hunter.getX() / GameConstant.TileSize;
		y1 = hunter.getY() / GameConstant.TileSize;
		
		x2 = tgt.getX() / GameConstant.TileSize;
		y2 = tgt.getY() / GameConstant.TileSize;
		
		dx = x2 - x1;
		dy = y2 - y1;
		
		if (Math.abs(dx) > Math.abs(dy)) {
			dc = Math.abs(dx);
		} else {
			dc = Math.abs(dy);
		}
		
		
		int cx, cy;
		
		for (int c=0; c<dc; c++) {
			
			cx = x1 + (dx*c/dc); 
			cy = y1 + (dy*c/dc);
		
			if (m.map.treeMap[cy*m.map.Width+cx] > 0) {
				m.map.treeMap[cy*m.map.Width+cx] = 5;
				fire_power /= 2;
				
				m.garb.appendChip(cx, cy);
			}
		}
		
		return fire_power;
	}
	
	
	
	
	/**
	 * No game logic runs while paused. The first unpaused frame starts the background music and
	 * records playStart.
	 */
	@Override public void onProcess(Screen screen) {
		
		try {
			if (!m.im.isPaused()) {
				
				if (!playStarted) {
					if (res.isMusic) {
						res.m_back.seekTo(0);
						res.m_back.start();
					}
					playStart = System.currentTimeMillis();
					playStarted = true;
				}
				
				if (findout) { m.tt.Processing(); }
				
				if (findout) {
					// State 0 counts frames and shows the first hint in three windows (frames
					// 251–349, 601–699 and 951–1049), then moves to state 1 at frame 1126. State 1
					// counts only once a minute remains and shows the second hint for frames
					// 1–124. State 2 shows the last hint once a few seconds remain, and only
					// initGame clears it.
					if (msgstate == 0) {
						msgcnt++;
						
						if ((msgcnt > 250 && msgcnt < 350) || 
							(msgcnt > 600 && msgcnt < 700) || 
							(msgcnt > 950 && msgcnt < 1050)) {
							show_fo = true;
						} else {
							show_fo = false;
						}
						
						if (msgcnt > 1125) { msgstate = 1; msgcnt = 0; show_fo = false; }
					} else if (msgstate == 1) {
						if (m.tt.oneMinuteRemain()) {
							msgcnt++;
							if (msgcnt < 125) {
								show_fo1 = true;
							} else {
								msgstate = 2;
								show_fo1 = false;
							}
						}
					} else if (msgstate == 2) {
						if (m.tt.fewSecondsRemain()) {
							show_fo2 = true;
						}
					}
				}
				
				// The trace angle climbs by 4 up to 360, is set to 0 on the following frame, and
				// then climbs again.
				if (hunter.AngleTraces < 360) {
					hunter.AngleTraces += 4;
				} else {
					hunter.AngleTraces = 0;
				}
				
				m.garb.Processing();
				
				// frameCount cycles through 0–5, so each slot's task runs once every six frames
				// and slot 5 does nothing. Navigation is updated in slots 0, 2 and 4.
				switch (frameCount) {
					case 0: m.nav.Processing();
							   break;
					case 1: Frame = m.map.findTree(hunter.goX / GameConstant.TileSize + (hunter.goY / GameConstant.TileSize) * m.map.Width);
								break;
					case 2: m.items.checkTakeItem(hunter);
								m.gface.setValues(hunter.continues, hunter.firstweapons, targetManager.liveCount(), hunter.scores);
								m.nav.Processing();
								break; 
					case 3: targetIndex = targetManager.checkCatch();
								if (targetIndex > -1) { 
									hunter.setCatch(targetManager.getTarget(targetIndex));
									m.audio.playScream();
									m.gface.continueCount.setValue(hunter.continues); // изменение здоровья охотника
								}
								break;
					case 4: 
						
						// When all targets are complete outside findout mode, this starts the exit
						// countdown once; logoShow then keeps it from restarting.
						if (targetManager.AllTargetsComplete() && (!logoShow) && (!findout)){
							
							logoShow = true;
							exitlast = System.currentTimeMillis();
							exit.setValue(exitCnt);
						}
						m.nav.Processing();
						break;
				}
				
				if (frameCount < 5) { frameCount++; } else { frameCount = 0; }
				
				hunter.HunterProcessor();
				targetManager.TargetProcessor();
				
				m.map.positioningForSprite(hunter);
				
				m.blood.Process(hunter);
				m.clds.Processing();
				
				
				if (findout) { 
					if (m.tt.timeout) { hunter.isComplete = true; }
					if (m.map.checkExit(hunter)) { nextPressed = true; }
				}
				
				
				// All three flags cascade in the same frame, so the countdown starts processing as
				// soon as logoShow is set.
				if (logoShow) { logoHide = true; }
				
				if (logoHide) { nextShow = true; }
				if (nextShow) { exitCntProc(); }
				// Stays true until initGame clears it. Before switching to the statistics module,
				// it stores the hunter's values for the next level and precomputes findout for
				// difficult+1.
				if (nextPressed) {
					res.m_back.pause();
					playTime = System.currentTimeMillis() - playStart;
					weapons = hunter.firstweapons;
					continues = hunter.continues;
					findout = (difficult+1) % 3 == 0;
					m.stat.prepare();
					scores = hunter.scores;
					
					Main.screen.getThread().setCurrentModule(m.stat);
				}
				
				
				
				
				
				// Ends the run: it goes to the module cs when its Init returns true, otherwise to
				// high-score entry for a qualifying positive score, and otherwise to the menu.
				if (hunter.isComplete) {
					m.audio.stopAll();
					
					if (m.cs.Init()) {
						Main.screen.getThread().setCurrentModule(m.cs);
					} else if(res.highScores.isInHiscores(hunter.scores) && hunter.scores > 0) {
						res.HighScores(hunter.scores);
					} else {
						Main.screen.getThread().setCurrentModule(m.menu);
					}
				}
				
			}
		} catch(Throwable e) { e.printStackTrace(); }
		
	}
	
	/**
	 * Time of the last countdown tick, first set when the countdown starts in slot 4.
	 */
	long exitlast;
	/**
	 * Time from the first unpaused frame to nextPressed.
	 */
	long playTime;
	long playStart;
	
	
	
	
	
	
}
