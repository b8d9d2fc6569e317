/*
 * Holds the hunter's position, walking, shooting, damage and animation state, and draws him
 * together with the fog sprite, the blood on the target being fired at and his footprints. initWay
 * runs pathfinding on a new thread, and makeWay turns the result into tile waypoints. Each tick,
 * HunterProcessor lets wayProcessing pick the next waypoint and goTo step toward it. fireTo halts
 * the walk and starts the fire, fog and blood animations, which HunterProcessor plays out before
 * walking resumes. setCatch and setSpitHit lower continues and set isComplete once it reaches
 * zero.
 */
package ru.telbemex.hunt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import alriren.gfx.Sprite;

public class Hunter {

	Main m = Main.inst;
	GameLocation map;
	Target target = null;
	Target fireto = null;

	/**
	 * Pixel position in the world; drawing subtracts the map camera.
	 */
	int X, Y;
	int stepl = 0;
	int way[];

	/**
	 * goX and goY hold the current waypoint's pixel centre; AngleX and AngleY hold the point
	 * setAngle faces, which is the waypoint while walking or the touch point when firing.
	 */
	int goX = 0, goY = 0;;
	int AngleX = 0, AngleY = 0;
	int distance;
	float dx, dy;
	float slw;
	float slh;
	float nextw;
	float nexth;
	int stepLeft;
	int stepTop;
	/**
	 * stepIndex == stepCount means the current segment is done, which wayProcessing, goTo and
	 * fireTo all rely on.
	 */
	int stepCount, stepIndex;

	boolean showTraces = false;
	int tracesX;
	int tracesY;
	int hunterState = 0;

	// images
	private int frameHalfWidth, frameHalfHeight;

	Sprite ms;
	Sprite traces;

	boolean isShow = true;
	boolean isCatch = false;
	boolean showBattle = false;
	boolean isComplete = false;
	int stateCount = 0;
	boolean needWay = false;
	boolean needFire = false;
	int wayStep = 1;
	int maxContinues = 100;
	/**
	 * Lowered by bites and spit hits; isComplete is set when it reaches 0 or below.
	 */
	int continues = 100;
	/**
	 * Shots left; fireTo fires only while this is positive.
	 */
	int firstweapons = 24;
	int secondweapons = 0;
	int thirdweapons = 0;
	int scores = 0;

	int fogx, fogy, fogsw, fogsh, fogofs, blds, bldofs;

	GameRes res;
	PaintFlagsDrawFilter PFDF;

	/**
	 * Each sequence lists sprite frame indexes, and a repeated entry holds that frame for two
	 * ticks.
	 */
	int[] goAnim = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	int[] stopAnim = { 10, 10 };
	int[] fireAnim = { 10, 10, 11, 11, 12, 12 };
	int[] deadAnim = { 8, 8 };
	int[] tracesAnim = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7 };
	int[] battleAnim = { 0, 1, 2, 3, 4, 5, 6, 7 };
	int[] fogAnim = { 0, 1, 2, 2, 3, 4, 4, 5, 6, 6, 7, 8, 8, 9, 9 };
	int[] bloodAnim = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6 };
	int[] blockAnim = { 12, 14, 14, 13, 13, 14, 14, 12 };
	int fireFrameCount = 0;

	int Angle = 0;
	int AngleTraces = 0;
	int AngleFog = 0;
	boolean fogneed = false;
	boolean bloodneed = false;
	int blcnt = 0;
	float traceAlpha = 0;

	/**
	 * Only res and the position are set here; Init must bind the map and sprites before any tick
	 * or draw.
	 */
	public Hunter(int x, int y) {
		res = GameRes.inst;
		X = x;
		Y = y;
		stepl = GameConstant.HuntStep;
		PFDF = new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG);

	}

	public void Init(GameLocation location) {
		map = location;
		setStop();
		isBlock = false;
		fogneed = false;
		// Sprite pivots go to frame centres so rotations turn about the middle; the fog uses its
		// frame height on both axes.
		res.sfog.setPivot(res.sfog.getFrameHeight() / 2,
				res.sfog.getFrameHeight() / 2);
		res.straces.setPivot(res.straces.getFrameWidth() / 2,
				res.straces.getFrameHeight() / 2);
		res.sblood.setPivot(res.sblood.getFrameWidth() / 2,
				res.sblood.getFrameHeight() / 2);
		frameHalfWidth = res.shunter.getFrameWidth() / 2;
		frameHalfHeight = res.shunter.getFrameHeight() / 2;
		res.shunter.setPivot(frameHalfWidth, frameHalfHeight);
		ms = res.shunter;
	}

	/**
	 * seqid indexes seq and frm is the frame shown; nextFrame advances seqid before reading it, so
	 * a new sequence shows from the next tick.
	 */
	private int seq[];
	private int seqid;
	private int frm;

	public void setFrameSequence(int seq[]) {
		this.seq = seq;
		seqid = 0;
	}

	/**
	 * True on the last entry, which is how the fire and block animations are known to have played
	 * once.
	 */
	public boolean sequenceComplete() {
		if (seqid == seq.length - 1)
			return true;
		else
			return false;
	}

	public void nextFrame() {
		seqid++;
		if (seqid == seq.length)
			seqid = 0;
		frm = seq[seqid];
	}

	private int fseq[];
	private int fseqid;
	private int ffrm;

	public void setFogFrameSequence(int seq[]) {
		fseq = seq;
		fseqid = 0;
	}

	public boolean fogSequenceComplete() {
		if (fseqid == fseq.length - 1)
			return true;
		else
			return false;
	}

	public void nextFogFrame() {
		fseqid++;
		if (fseqid == fseq.length)
			fseqid = 0;
		ffrm = fseq[fseqid];
	}

	boolean isBlock;

	public final void setCatch(Target t) {
		target = t;
		// A bite lands only if the target allows it: continues drops by Main.rnd(10*biteCof)+5, a
		// type 4 target dies and leaves the live count unless Fury, any other target switches to
		// biting, and the hunter plays blockAnim.
		if (target.bitePossible) {
			continues -= (Main.rnd(10 * target.biteCof) + 5);

			if (target.Type == 4) {
				target.setDead();
				if (!target.Fury)
					m.game.targetManager.liveCount--;

			} else
				target.setBite();
			isBlock = true;
			setFrameSequence(blockAnim);
		}

		if (continues <= 0)
			isComplete = true;
	}

	public final void setSpitHit() {
		continues -= (Main.rnd(2) + 3);
		isBlock = true;
		setFrameSequence(blockAnim);
		if (continues <= 0)
			isComplete = true;
	}

	private boolean isStepOnBlood = false;
	private int bloodStepCount = 0;
	private int traceSkip = 0;

	public final synchronized void HunterProcessor() {
		if (!isCatch) {
			nextFrame();
			// While firing, walking waits until fireAnim reaches its last frame, then resumes with
			// goAnim or stopAnim depending on whether a path is pending.
			if (needFire) {
				if (sequenceComplete()) {
					if (needWay)
						setFrameSequence(goAnim);
					else
						setFrameSequence(stopAnim);
					needFire = false;
				}
			} else {
				// wayProcessing runs first, so a finished segment is replaced by the next one and
				// goTo steps along it in the same tick.
				wayProcessing();
				goTo();
			}
		} else {
			// Once caught, the hunter stops moving and the run completes after 50 more ticks.
			if (stateCount < 50)
				stateCount++;
			else
				isComplete = true;
		}

		if (fogneed) {
			if (fogSequenceComplete())
				fogneed = false;
			else
				nextFogFrame();
		}
		if (bloodneed) {
			res.sblood.nextFrame(true);
			blcnt++;
			// The blood sprite plays through its frame count once per shot.
			if (blcnt >= res.sblood.getFrameCount()) {
				bloodneed = false;
				blcnt = 0;
			}
		}
		if (isBlock) {
			// blockAnim plays once, then the hunter returns to standing.
			if (sequenceComplete()) {
				isBlock = false;
				setFrameSequence(stopAnim);
			}
		}
		res.straces.nextFrame(true);
	}

	public final void setGo() {
		setFrameSequence(goAnim);
	}

	public final void setStop() {
		setFrameSequence(stopAnim);
	}

	public final void setFire() {
		setFrameSequence(fireAnim);
	}

	public final void goTo() {
		if (!needFire) {
			if (stepIndex < stepCount) {
				nextw += slw;
				nexth += slh;
				// The float step splits into an int move and a carried fraction, so 2.5 px per
				// step moves 2, 3, 2, 3 and so on.
				if (nextw > 0) {
					stepLeft = (int) nextw;
					nextw -= stepLeft;
				}
				if (nexth > 0) {
					stepTop = (int) nexth;
					nexth -= stepTop;
				}
				if (goX < X)
					X -= stepLeft;
				else if (goX > X)
					X += stepLeft;

				if (goY < Y)
					Y -= stepTop;
				else if (goY > Y)
					Y += stepTop;
				stepIndex++;
				// After stepping in blood, a print is left on steps 4, 8, 12 and onward until ten
				// have been made.
				if (isStepOnBlood) {
					traceSkip++;
					if (traceSkip % 4 == 0) {

						// Every fourth step leaves a print whose alpha fades with bloodStepCount:
						// traceAlpha 200 gives 200, 180 ... 20 over ten prints. The parity alternates the
						// foot index.
						int alpha = (int) ((traceAlpha / 10f) * bloodStepCount);
						m.blood.appendTrace(X, Y, Angle,
								bloodStepCount % 2 == 0 ? 0 : 1, alpha);
						bloodStepCount--;
					}
					if (bloodStepCount == 0) {
						isStepOnBlood = false;
						traceSkip = 0;
					}
				}

			} else {
				// When the segment is finished, the traces are hidden and, unless the hunter is
				// caught or firing, he stands.
				showTraces = false;
				if (!isCatch && !needFire)
					setStop();
			}

		}

	}

	/**
	 * Pathfinding runs on a new thread; makeWay and the game tick hold the hunter in turn, so way,
	 * goX, goY and the step fields do not change within a tick.
	 */
	public final void initWay(final int finish) {
		if (!needFire) {
			Thread wayThread = new Thread() {
				@Override
				public void run() {
					makeWay(finish);
				}
			};
			wayThread.start();
		}

	}

	public final synchronized void makeWay(int finish) {
		// start is the hunter's tile as a row-major index, column + row * Width; each way entry
		// converts back to its tile centre the same way, so Width 20 and index 45 give column 5,
		// row 2.
		int start = X / GameConstant.TileSize + (Y / GameConstant.TileSize)
				* map.Width;
		way = m.findway.getWay(start, finish);
		needWay = true;
		wayStep = 1;
		AngleX = goX = (way[wayStep] % map.Width) * GameConstant.TileSize
				+ GameConstant.HalfTileSize;
		AngleY = goY = (way[wayStep] / map.Width) * GameConstant.TileSize
				+ GameConstant.HalfTileSize;
		setAngle();
		calculateSteps();
	}

	public final void setStepOnBlood(int alpha) {
		if (!isStepOnBlood) {
			isStepOnBlood = true;
			bloodStepCount = 10;
			traceAlpha = alpha;
		}
	}

	public final void wayProcessing() {
		if (needWay && !needFire) {
			if (stepIndex == stepCount) {
				wayStep++;
				// way[0] is the last waypoint index; past it the path ends and the goal becomes
				// the current position.
				if (wayStep > way[0]) {
					needWay = false;
					wayStep = 1;
					goX = X;
					goY = Y;
				} else {
					AngleX = goX = (way[wayStep] % map.Width)
							* GameConstant.TileSize + GameConstant.HalfTileSize;
					AngleY = goY = (way[wayStep] / map.Width)
							* GameConstant.TileSize + GameConstant.HalfTileSize;
					setAngle();
					calculateSteps();
				}
			}
		}
	}

	/**
	 * For example, from (0,0) to (30,40) the distance is 50; with stepl 5 that is 10 steps of 3 px
	 * across and 4 px down.
	 */
	public final void calculateSteps() {
		dx = goX - X;// tx
		dy = goY - Y;// ty
		distance = (int) Math.sqrt((dx * dx) + (dy * dy));
		stepCount = distance / stepl;// hstep
		slw = Math.abs(dx / stepCount);// stepLength (w)
		slh = Math.abs(dy / stepCount);// stepLength (h)
		stepIndex = 0;
		nextw = 0;
		nexth = 0;
		// A straight segment never sets the step of the axis it keeps, so none is left from the last.
		stepLeft = 0;
		stepTop = 0;
	}

	public final boolean fireTo(int TouchX, int TouchY, Target fireto) {
		boolean fire = false;
		if (firstweapons > 0) {
			this.fireto = fireto;
			needFire = true;
			// Setting stepIndex to stepCount ends the current segment, and needFire blocks
			// wayProcessing and goTo until fireAnim completes.
			stepIndex = stepCount;
			setFire();
			res.vibrate();
			fogneed = true;
			fogc = 0;
			setFogFrameSequence(fogAnim);
			bloodneed = true;
			firstweapons--;
			fire = true;
		}
		// The facing turns to the touch point even with no shots left; the return value tells
		// whether a shot was made.
		AngleX = TouchX;
		AngleY = TouchY;
		setAngle();
		// The fog is anchored at the hunter's screen position and heading at the moment of firing,
		// and is drawn there without the camera offset.
		fogx = X - map.camX;
		fogy = Y - map.camY;
		AngleFog = Angle;
		return fire;
	}

	int fogc = 0;

	/**
	 * Gives a heading in degrees for Canvas rotation with y pointing down: 0 faces right, 90 down,
	 * 180 left and -90 up. atan2(|dx|,|dy|) measures from the vertical axis, and the branches move
	 * it into the right quadrant; a target straight left gives π/2, then 3π/2, which is 270, minus
	 * 90 gives 180.
	 */
	public final void setAngle() {
		double Alpha;
		double distx = AngleX - X;
		double disty = AngleY - Y;
		Alpha = Math.atan2(Math.abs(distx), Math.abs(disty));
		if ((distx >= 0) && (disty > 0)) {
			Alpha = Math.PI - Alpha;
		}
		if ((distx < 0) && (disty >= 0)) {
			Alpha = Math.PI + Alpha;
		}
		if ((distx < 0) && (disty < 0)) {
			Alpha = 2 * Math.PI - Alpha;
		}
		Angle = (int) (180 * Alpha / Math.PI) - 90;
	}

	// ************************DRAW**************************************/
	public void drawSpriteEx(Canvas g, int x, int y, int ang, boolean Frame) {

		// With Frame set, the res.fSpriteFrames image is drawn rotated about the hunter, and the
		// canvas rotation is undone afterwards so later draws are unaffected; otherwise the hunter
		// sprite is drawn with frame frm.
		g.setDrawFilter(PFDF);
		if (Frame)

		{
			g.rotate(ang, x, y);
			g.drawBitmap(res.fSpriteFrames, x - frameHalfWidth, y
					- frameHalfHeight, null);
			g.rotate(-ang, x, y);
		} else {
			ms.setAngle(ang);
			ms.setFrame(frm);
			ms.paint(g, x, y);
		}
		// The fog is drawn on either path while its animation runs.
		if (fogneed) {
			res.sfog.setAngle(AngleFog);
			res.sfog.setFrame(ffrm);
			res.sfog.paint(g, fogx, fogy);
		}
	}

	public void drawBlood(Canvas g) {
		// Drawn only while the blood animation runs and the target is alive, at the target's
		// screen position.
		if (bloodneed && fireto != null && !fireto.isDead) {
			res.sblood.setAngle(Angle);
			res.sblood.paint(g, fireto.getX() - map.camX,
					fireto.getY() - map.camY);
		}
	}

	public void drawTraces(Canvas g) {
		if (showTraces) {
			res.straces.setAngle(AngleTraces);
			res.straces.paint(g, tracesX - map.camX + GameConstant.HalfTileSize,
					tracesY - map.camY + GameConstant.HalfTileSize  );
		}
	}

	public final void drawHunter(Canvas g) {
		if (isShow) {
			drawSpriteEx(g, X - map.camX, Y - map.camY, Angle, false);
		}
	}

	public final void drawFrame(Canvas g) {

		// The frame image is hidden while showBattle is set.
		if (!showBattle)
			drawSpriteEx(g, X - map.camX, Y - map.camY, Angle, true);
	}

	public int getX() {
		return X;
	}

	public int getY() {
		return Y;
	}
}
