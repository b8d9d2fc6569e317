/*
 * Runs one enemy as a tick-driven state machine: each Processing call acts on targetState (find,
 * chase, walk home, walk a way, bite, spit) and advances the animation. After death it waits out a
 * corpse delay, then respawns at home in fury mode or sets isComplete. Chasing and homing call
 * initWay, which runs makeway on a background thread under the shared WAVEBUSY flag; makeway fills
 * way with tile waypoints and sets needWay. While walking, wayProcessing feeds the next waypoint
 * into goX, goY and goTo steps X and Y toward it.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import alriren.gfx.Sprite;

public class Target
{

    private static final int TARGET_BACKWAY = 100;
    private static final int TARGET_FIGHT = 598;
    private static final int TARGET_FIND = 22;
    private static final int TARGET_GO = 296;
    private static final int TARGET_HUNTERWAY = 50;
    private static final int TARGET_SPIT = 1298;

    public static boolean WAVEBUSY = false;
    /**
     * Type 5 spits rather than walks when the hunter is closer than this many pixels on both axes,
     * a square reaching three tiles out from the target.
     */
    private static final int SPIT_FIELD = GameConstant.TileSize * 3;
    int distance;
    /**
     * slw and slh are each axis's share of a leg per step, set by calculateSteps; nextw and nexth
     * carry leftover fractions from step to step.
     */
    float dx, dy, nexth, nextw, slh, slw;
    private int[] seq;
    int stepCount, stepIndex, stepLeft, stepTop;
    Main main = Main.inst;

    /**
     * Frame indexes into the sprite sheet, one entry per tick; a doubled index holds that frame
     * for two ticks.
     */
    int goAnim[] =
	{ 0, 1, 2, 3, 4, 5, 6, 7 };
    int stopAnim[] =
	{ 2, 2 };
    int deadAnim[] =
	{ 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 19, 19 };
    int fightAnim[] =
	{ 20, 20, 21, 21, 22, 22, 23, 23 };

    int goSmall[] =
	{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
    int deadSmall[] =
	{ 14, 15, 16, 17, 18, 19 };
    /**
     * Type 5 spit animation; its length sets how long TARGET_SPIT lasts, since Processing leaves
     * that state at the table's last entry.
     */
    int goSpit[] =
	{ 24, 24, 25, 25, 26, 26, 27, 27, 28, 28, 29, 29 };

    private int seqid = 0;

    /**
     * Start position in pixels; the homing walk heads back to its tile and a fury respawn resets
     * X, Y to it.
     */
    private int selfposx = 0;
    private int selfposy = 0;

    boolean isDead = false;
    boolean isComplete = false;
    boolean isFind = false;
    boolean isShow = true;

    int goX = 128;
    int goY = 128;

    boolean needWay = false;
    /**
     * Index into way: way[0] holds the last waypoint index, so a walk starts at 1 and ends once
     * wayStep passes way[0].
     */
    int wayStep = 1;
    int Angle = 0;
    /**
     * On a chase, EnemyGetWayCount counts waypoints against NewWaySteps: with NewWaySteps 1 it
     * goes from 0 to 1 at one waypoint, and the next waypoint triggers a new plan and resets it to
     * 0.
     */
    int EnemyGetWayCount = 0;
    int NewWaySteps = 0;

    int DeadHideCount = 0;
    int DeadTargetCount = 0;
    int scoresOfDead = 0;
    int biteCof = 1;
    boolean bitePossible = true;

    int steplbase = 0;
    int stepl = 0;
    int frm = 0;
    int targetState = TARGET_FIND;
    int priorState = TARGET_HUNTERWAY;
    GameRes res;
    GameLocation map;
    Hunter hunter;
    int Type;
    FindWay fw;
    int[] way;
    boolean Fury;
    int furytarget, furycnt;
    int X, Y, lives, fullLives;

    Sprite ms;

    Spit spit;

    /**
     * Type must be 0 to 5: it picks speed, lives, score, corpse delay and sprite, and any other
     * value leaves ms null for setPivot below; Type 5 also gets a Spit.
     */
    public Target(Hunter hunter, GameLocation map, Bitmap[] frames,
	    int Type, int frmw, int frmh, int TargetX, int TargetY,
	    boolean isFury)
    {

	res = GameRes.getInstance();
	this.map = map;
	this.hunter = hunter;
	this.Type = Type;
	fw = new FindWay();
	fw.Init(map.barrierMap, map.Width, map.Height);
	way = new int[main.map.Width * main.map.Height];

	switch (Type)
	{

	    case 0:
		this.steplbase = this.stepl = GameConstant.EasyStep;
		this.EnemyGetWayCount = 0;
		this.NewWaySteps = 1;
		this.scoresOfDead = 3;
		this.lives = this.fullLives = 100;
		this.biteCof = 1;
		this.DeadTargetCount = 20;
		ms = res.seasy;

		break;

	    case 1:
		this.steplbase = this.stepl = GameConstant.NormStep;
		this.EnemyGetWayCount = 0;
		this.NewWaySteps = 1;
		this.scoresOfDead = 7;
		this.lives = this.fullLives = 200;
		this.biteCof = 2;
		this.DeadTargetCount = 20;
		ms = res.snorm;

		break;

	    case 2:
		this.steplbase = this.stepl = GameConstant.HardStep;
		this.EnemyGetWayCount = 0;
		this.NewWaySteps = 1;
		this.scoresOfDead = 10;
		this.lives = this.fullLives = 300;
		this.biteCof = 3;
		this.DeadTargetCount = 20;
		ms = res.shard;

		break;

	    case 3:
		this.steplbase = this.stepl = GameConstant.SuperStep;
		this.EnemyGetWayCount = 0;
		this.NewWaySteps = 1;
		this.scoresOfDead = 14;
		this.lives = this.fullLives = 500;
		this.biteCof = 4;
		this.DeadTargetCount = 20;
		ms = res.ssuper;

		break;

	    case 4:
		this.steplbase = this.stepl = GameConstant.SmallStep / 2;
		this.EnemyGetWayCount = 0;
		this.NewWaySteps = 3;
		this.scoresOfDead = 1;
		this.lives = this.fullLives = 25;
		this.biteCof = 1;
		this.DeadTargetCount = 5;
		ms = res.ssmall;
		fightAnim = goSmall;
		stopAnim = goSmall;
		goAnim = goSmall;
		deadAnim = deadSmall;

		break;
	    case 5:
		this.steplbase = this.stepl = GameConstant.NormStep;
		this.EnemyGetWayCount = 0;
		this.NewWaySteps = 7;
		this.scoresOfDead = 2;
		this.lives = this.fullLives = 100;
		this.biteCof = 1;
		this.DeadTargetCount = 20;
		ms = res.smonsterp;
		spit = new Spit();
		break;

	}

	Fury = isFury;
	furytarget = Main.rnd(175) + 75;
	furycnt = 0;
	this.selfposx = this.X = TargetX;
	this.selfposy = this.Y = TargetY;

	setFrameSequence(stopAnim);

	// Pivot at the frame center, so rotation turns about the middle and X, Y mark the sprite's
	// center, which drawTargets relies on when culling.
	ms.setPivot(ms.getFrameWidth() / 2, ms.getFrameHeight() / 2);

    }

    public void setFrameSequence(int[] seq)
    {
	this.seq = seq;
	seqid = 0;

    }

    /**
     * True while seqid sits on the last index; for fightAnim's 8 entries that is once nextFrame
     * has moved seqid to 7.
     */
    public boolean sequenceComplete()
    {
	return seqid == seq.length - 1;
    }

    public void nextFrame()
    {
	// frm is read after the increment, so after setFrameSequence the first frame shown is entry 1,
	// and entry 0 appears only on a wrap.
	seqid++;
	if (seqid == seq.length)
	    seqid = 0;
	frm = seq[seqid];
    }

    /*
     * Процессинг противника
     */
    public final synchronized void Processing()
    {
	// Processing and makeway are both synchronized on this target, so a way is never written in
	// the middle of one of its ticks.
	if (!isDead)
	{

	    if (Type == 5)
	    {
		this.spit.Processing(this.hunter);
	    }

	    if (targetState == TARGET_FIND)
	    {
		setFrameSequence(stopAnim);
		boolean go = false;
		if (!Fury)
		{

		    // Without fury the hunter must be within one game field width and height of the target
		    // on both axes.
		    if (hunter.getX() > X - GameConstant.GameFieldWidth
			    && hunter.getX() < X + GameConstant.GameFieldWidth
			    && hunter.getY() > Y - GameConstant.GameFieldHeight
			    && hunter.getY() < Y + GameConstant.GameFieldHeight)
		    {
			go = true;
		    }

		}
		else
		{
		    go = true;
		}

		if (go)
		{
		    main.audio.playFind();
		    isShow = true;
		    targetState = TARGET_HUNTERWAY;
		    bitePossible = true;
		}
	    }
	    else if (targetState == TARGET_HUNTERWAY)
	    {

		// The hunter's tile index is column plus row times map width: with 32-pixel tiles and
		// width 20, a hunter at (100, 70) is 3 + 2 * 20 = 43.
		int hunterpos = hunter.getX() / GameConstant.TileSize + hunter.getY()
			/ GameConstant.TileSize
			* map.Width;

		boolean setGo = false;
		boolean setSpit = false;

		if (Type == 5)
		{

		    if (Math.abs(hunter.X - X) < SPIT_FIELD && Math.abs(hunter.Y - Y) < SPIT_FIELD)
		    {
			setSpit = true;
		    }
		    else
		    {
			setGo = true;
		    }

		}
		else
		{
		    setGo = true;
		}

		if (setGo)
		{
		    setFrameSequence(goAnim);
		    priorState = TARGET_HUNTERWAY;
		    // A request that another search keeps out is made again on the next tick.
		    targetState = initWay(hunterpos) ? TARGET_GO : TARGET_HUNTERWAY;
		}

		if (setSpit)
		{
		    goX = hunter.X;
		    goY = hunter.Y;
		    setAngle();
		    priorState = TARGET_HUNTERWAY;
		    targetState = TARGET_SPIT;
		    setFrameSequence(goSpit);
		    spit.SpitTo(X, Y, hunter.X, hunter.Y, Angle);
		}

	    }
	    else if (targetState == TARGET_BACKWAY)
	    {
		setFrameSequence(goAnim);
		priorState = TARGET_BACKWAY;
		targetState = initWay(selfposx / GameConstant.TileSize + selfposy
			/ GameConstant.TileSize * map.Width) ? TARGET_GO : TARGET_BACKWAY;
	    }
	    else if (targetState == TARGET_GO)
	    {
		wayProcessing();
		goTo();
	    }
	    else if (targetState == TARGET_FIGHT)
	    {
		// A bite and a spit both end in the homing walk, and only arriving home puts the target
		// back in the find state.
		if (sequenceComplete())
		    targetState = TARGET_BACKWAY;

	    }
	    else if (targetState == TARGET_SPIT)
	    {
		if (sequenceComplete())
		    targetState = TARGET_BACKWAY;
	    }

	}
	else
	{
	    // isDead == true
	    if (DeadHideCount < DeadTargetCount)
	    {
		// The corpse shows for DeadTargetCount ticks, one frame each: 20 of deadAnim's 24 entries,
		// or 5 of deadSmall's 6, so the death frames do not wrap before hiding.
		DeadHideCount++;
		if (Type == 5)
		{
		    this.spit.Processing(this.hunter);
		}
	    }
	    else
	    {
		isShow = false;
		if (Fury)
		{
		    if (furycnt < furytarget)
		    {
			furycnt++;
		    }
		    else
		    {
			furycnt = 0;
			X = selfposx;
			Y = selfposy;
			setFrameSequence(stopAnim);
			priorState = TARGET_HUNTERWAY;
			targetState = TARGET_FIND;
			DeadHideCount = 0;
			lives = fullLives;
			stepl = steplbase;
			isShow = true;
			isDead = false;
		    }

		}
		else
		{
		    isComplete = true;
		}
	    }
	}

	nextFrame();

    }

    /*
     * Отрисовка противника и плевка
     */
    public final void drawSprite(Canvas canvas, int camX, int camY)
    {

	if (isShow)
	{
	    ms.setAngle(Angle);
	    ms.setFrame(frm);
	    ms.paint(canvas, this.X - camX, this.Y - camY);

	}
	if (Type == 5)
	    this.spit.Paint(canvas);
    }

    /*
     * Перевести противника в состояние укуса
     */
    public final void setBite()
    {
	// Clearing bitePossible keeps later bites before the next find from restarting the fight
	// animation; the find state sets it again.
	targetState = TARGET_FIGHT;
	if (bitePossible)
	    setFrameSequence(fightAnim);

	bitePossible = false;

    }

    public final void goTo()
    {
	if (!isDead)
	{

	    if (stepIndex < stepCount)
	    {

		nextw += slw;
		nexth += slh;

		if (nextw > 0)
		{
		    stepLeft = (int) nextw;
		    nextw -= stepLeft;
		}

		if (nexth > 0)
		{
		    stepTop = (int) nexth;
		    nexth -= stepTop;
		}

		// Each axis moves stepl pixels toward goX, goY on its own, so a diagonal leg moves on both
		// at once; stepCount caps the steps in the leg.
		if (goX < X)
		{
		    X -= stepl;
		}
		else if (goX > X)
		{
		    X += stepl;
		}

		if (goY < Y)
		{
		    Y -= stepl;
		}
		else if (goY > Y)
		{
		    Y += stepl;
		}

		stepIndex++;
	    }

	}

    }

    /*
     * Ранить противника; урон ослабевает с расстоянием
     */

    public final void Kill(int distance, int fire_power)
    {
	// Each wound slows the target by one step, never below 1; respawn restores steplbase.
	if (lives > 0)
	{
	    int wound = fire_power;

	    // Damage falls by 10 for each distance unit past 3: fire_power 50 at distance 5 wounds 50
	    // - 2 * 10 = 30.
	    if (distance > 3)
		wound = fire_power - (distance - 3) * (100 / 10);
	    lives -= wound;
	    if (stepl > 1)
	    {
		stepl--;
	    }

	}
	if (lives <= 0)
	{
	    setFrameSequence(deadAnim);
	    isDead = true;
	    main.blood.appendSpot(X, Y);

	    if (main.game.shotCount >= main.game.shotsPerDrop)
	    {

		// The reward value is shotsPerDrop plus dropBonus percent of it: shotsPerDrop 40 and
		// dropBonus 5 give 40 + 2 = 42. shotCount is then reduced by shotsPerDrop, and dropBonus
		// drops by one but not below zero.
		int value = Math.round(main.game.shotsPerDrop
			+ main.game.shotsPerDrop
			/ 100f * main.game.dropBonus);
		main.items.appendItemEx(X, Y,
			Items.ITEM_TYPE_FIRSTWEAPONS,
			value);
		main.game.shotCount -= main.game.shotsPerDrop;

		if (main.game.dropBonus > 0)
		    main.game.dropBonus--;

	    }
	    else if (Main.rnd(10) > 7)
	    {
		main.items.appendItemEx(X, Y,
			Items.ITEM_TYPE_ENERGY);
	    }

	}
	else
	    main.audio.playDead();

    }

    /*
     * Убить скриптом
     */
    public final void setDead()
    {
	setFrameSequence(deadAnim);
	isDead = true;
	main.blood.appendSpot(X, Y);
    }

    /*
     * Создаем путь для перемещения
     */
    public boolean initWay(int finish)
    {
	// WAVEBUSY is shared by every target, so only one path search runs at a time. It is set here,
	// before the search starts, so a request made while another search runs is refused, and false
	// tells the caller to ask again. The old way is not followed while the new one is written.
	if (!WAVEBUSY && !isDead)
	{
	    WAVEBUSY = true;
	    needWay = false;
	    Thread wayThread = new Thread()
	    {
		@Override
		public void run()
		{
		    try {
			makeway(finish);
		    } finally {
			// Cleared in finally so a failing search does not keep the other targets from ever
			// planning again.
			WAVEBUSY = false;
		    }
		};
	    };
	    wayThread.start();
	    return true;
	}
	return false;
    }

    /*
     * Создаем путь для перемещения
     */
    public synchronized void makeway(int finish)
    {
	int start = X / GameConstant.TileSize + Y / GameConstant.TileSize
		* map.Width;

	System.arraycopy(fw.getWay(start, finish),
		0, way, 0, main.map.Width * main.map.Height);
	wayStep = 1;
	// Aim at the center of the first waypoint tile: tile 43 on width 20 with 32-pixel tiles is
	// column 3, row 2, giving (112, 80).
	goX = (way[wayStep] % map.Width) * GameConstant.TileSize
		+ GameConstant.HalfTileSize;
	goY = (way[wayStep] / map.Width) * GameConstant.TileSize
		+ GameConstant.HalfTileSize;

	setAngle();
	calculateSteps();
	needWay = true;
    }

    /*
     * Процессинг пути при перемещении
     */
    public final void wayProcessing()
    {
	if (!isDead && needWay)

	{
	    if (stepIndex == stepCount)
	    {
		wayStep++;

		// Past the last waypoint a homing walk returns to find, while a chase stops where it
		// stands and plans again toward the hunter's current tile.
		if (wayStep > way[0])
		{
		    if (priorState == TARGET_BACKWAY)
		    {
			targetState = TARGET_FIND;
		    }
		    else if (priorState == TARGET_HUNTERWAY)
		    {
			goX = X;
			goY = Y;
			targetState = TARGET_HUNTERWAY;
		    }

		    needWay = false;
		    wayStep = 1;

		}
		else
		{

		    goX = (way[wayStep] % map.Width) * GameConstant.TileSize
			    + GameConstant.HalfTileSize;
		    goY = (way[wayStep] / map.Width) * GameConstant.TileSize
			    + GameConstant.HalfTileSize;
		    if (priorState == TARGET_HUNTERWAY)
		    {
			if (EnemyGetWayCount < NewWaySteps)
			{
			    EnemyGetWayCount++;
			}
			else
			{
			    // Every NewWaySteps waypoints the chase plans a new way to the hunter.
			    EnemyGetWayCount = 0;
			    targetState = TARGET_HUNTERWAY;
			}

		    }
		    setAngle();
		    calculateSteps();
		}

	    }
	}

    }

    /*
     * Вычисление шага
     */
    public final void calculateSteps()
    {
	// The leg is split into whole steps of stepl pixels: dx 30 and dy 40 give distance 50, and
	// stepl 4 gives 12 steps with slw 2.5 and slh 3.33.
	dx = goX - X;
	dy = goY - Y;
	distance = (int) Math.sqrt(dx * dx + dy * dy);
	stepCount = distance / stepl;
	slw = Math.abs(dx / stepCount);
	slh = Math.abs(dy / stepCount);
	stepIndex = 0;
	nextw = 0;
	nexth = 0;

    }

    /*
     * Установка угла поворота по направлению к точке назначения
     */
    public final void setAngle()
    {

	double alpha;
	double x1 = goX - X;
	double y1 = goY - Y;
	// Angle is in degrees clockwise on screen from the positive x axis: a goal to the right gives
	// 0, below gives 90, to the left 180, and above -90.
	alpha = Math.atan2(Math.abs(x1), Math.abs(y1));
	if (x1 >= 0 && y1 > 0)
	    alpha = Math.PI - alpha;
	if (x1 < 0 && y1 >= 0)
	    alpha = Math.PI + alpha;
	if (x1 < 0 && y1 < 0)
	    alpha = 2 * Math.PI - alpha;

	this.Angle = (int) ((180 * alpha) / Math.PI) - 90;
    }

    /*
     * Установить координаты противника после респавна и.т.д
     */
    public final void setPosition(int x, int y)
    {
	// selfposx and selfposy are left alone, so homing and fury respawn still use the start point.
	this.X = x;
	this.Y = y;
    }

    public final int getX()
    {
	return X;
    }

    public final int getY()
    {
	return Y;
    }

    public final int getFrameHalfWidth()
    {
	return ms.getFrameWidth() / 2;
    }

    public final int getFrameHalfHeight()
    {
	return ms.getFrameHeight() / 2;
    }

}
