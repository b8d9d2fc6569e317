/*
 * Drives the game under Robolectric as a player would: each job test starts the activity, taps its
 * way from the menu through the loader into a level, then stages scenes and checks the state of
 * the hunter, monsters, items and HUD. Taps are given as tile indexes and turned into screen
 * pixels by x, y and tap, which subtract the camera offset; find picks target tiles in widening
 * rings round the hunter. Scenes are staged inside setup, which pauses the game thread so the
 * changes land between frames, and Device.waitFor then polls for what the running loop brings
 * about. The game field is set only by play, so every helper that reads it needs play to have run
 * first.
 */
package ru.telbemex.hunt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.ViewGroup;

import java.util.function.IntPredicate;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;


/** Jobs 1-6 of JOBS.md (start, new game, walk, shoot, monsters, pick-ups) and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest extends GameTest {
	/**
	 * Codes compared with targetState and priorState: park sets FIND to put a monster to sleep,
	 * and job 5 waits for priorState to reach BACKWAY.
	 */
	static final int FIND = 22, BACKWAY = 100; // Target's states
	/**
	 * The level module, taken from main.game once play reaches it; it stays null in job1Start,
	 * which never calls play.
	 */
	GamePlay game;

	@Test
	public void job1Start() throws Exception {
		// Hands the inherited server's port to Device before the activity is created.
		Device.host(server.getPort());
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before start, so the screen has a sensor to register on; the
		// hasListener checks below rely on that registration.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		main = Device.start(ru.telbemex.crazyhunterlite.Hunter.class);
		GameRes res = main.res;
		assertTrue(res.tiles != null && res.rf != null && res.Level != null && main.inv != null);
		// The menu is polled for up to 20 s to reach state 3; the loop then checks that each of
		// the six items has settled on its place.
		assertTrue(Device.waitFor(() -> main.menu.AnimState == 3, 20000));
		for (int i = 0; i < 6; i++)
			assertTrue(main.menu.mFlyX[i] == main.menu.mItemX[i] && main.menu.mFlyY[i] == main.menu.mItemY[i]);
		assertTrue(res.menu.isPlaying());
		Device.frames(3);
		Device.png("job-1-menu");

		// The device takes the surface away and gives it back: the loop and the sensor go on.
		ViewGroup parent = (ViewGroup) Main.screen.getParent();
		// Taking the view out must drop the sensor listener, and putting it back must bring back
		// both the thread and the listener.
		parent.removeView(Main.screen);
		assertFalse(shadowOf(sensors).hasListener(Main.screen));
		parent.addView(Main.screen);
		assertTrue(Device.waitFor(() -> Main.screen.getThread().isAlive(), 5000));
		assertTrue(shadowOf(sensors).hasListener(Main.screen));
		choose(0);
		assertTrue(Device.waitFor(() -> Device.module() == main.loader, 20000));
	}

	@Test
	public void job2NewGame() throws Exception {
		play(true);
		assertTrue(game.difficult == 1 && game.hunter.continues == 100 && game.hunter.firstweapons == 24);
		assertTrue(!main.res.menu.isPlaying() && main.res.m_back.isPlaying());
	}

	@Test
	public void job3Walk() throws Exception {
		play(false);
		Hunter h = game.hunter;
		GameLocation m = main.map;
		int gx = h.goX, gy = h.goY, cx = m.camX, cy = m.camY, from = here();
		// A tap on a barrier tile (barrierMap -1) must play the error sound and, five frames
		// later, leave the goal, the way request and the traces unchanged.
		tap(find(1, t -> m.barrierMap[t] == -1));
		assertTrue(main.res.error.isPlaying());
		Device.frames(5);
		assertTrue(h.goX == gx && h.goY == gy && !h.needWay && !h.showTraces);

		int fw = GameConstant.GameFieldWidth, fh = GameConstant.GameFieldHeight;
		// The goal must be free, at least 3 tiles off, and must move the camera: cam gives where
		// the camera would sit with the hunter on that tile's centre, and it must differ on at
		// least one axis.
		int f = find(3, t -> free(t) && (cam(x(t), m.phisWidth, fw) != cx || cam(y(t), m.phisHeight, fh) != cy));
		tap(f);
		// The traces mark the tapped tile's top-left corner: for f = 2 * Width + 5, tracesX is 5 *
		// TileSize and tracesY is 2 * TileSize.
		assertTrue(h.showTraces && h.tracesX == f % m.Width * ts() && h.tracesY == f / m.Width * ts());
		assertTrue(Device.waitFor(() -> h.needWay, 5000));
		// Copied so the check reads a fixed snapshot while the game thread runs; way[0] is the
		// step count, so the last step must be f and each step must touch the one before.
		int[] way = h.way.clone();
		assertTrue(way[way[0]] == f && chain(way, from, m.barrierMap, m.Width, f));
		assertTrue(Device.waitFor(() -> here() == f && !h.needWay && !h.showTraces, 20000));
		Device.frames(2);
		// Two frames after arrival the camera must be where cam puts it for the hunter's point,
		// clamped to the map's edges.
		assertTrue(m.camX == cam(h.X, m.phisWidth, fw) && m.camY == cam(h.Y, m.phisHeight, fh));
		assertTrue(h.X == x(f) && h.Y == y(f));
		tap(from); // the way back goes the other way on each axis, and ends on the tile's centre too
		assertTrue(Device.waitFor(() -> here() == from && !h.needWay && !h.showTraces, 20000));
		assertTrue(h.X == x(from) && h.Y == y(from));
	}

	@Test
	public void job4Shoot() throws Exception {
		play(false);
		Hunter h = game.hunter;
		// t is the first monster; small is the first of type 4, which is parked during the first
		// shot and then used to test an empty gun.
		Target t = game.targetManager.target[0], small = byType(4);
		int spot = find(1, this::free); // next to the hunter: no tree between
		setup(() -> {
			park(small);
			t.setPosition(x(spot), y(spot));
			game.shotCount = (int) game.shotsPerDrop - 1; // this shot is the one that earns the ammo drop
		});
		int spots = main.blood.spots.size();
		// Reset so that the 115 ms reading belongs to this shot alone.
		ShadowVibrator.reset();
		tap(spot);
		// The shot uses one of the 24 rounds, drops one shell and asks for fog and blood; the kill
		// scores 3, leaves one monster alive and one new blood spot, and drops ammo of value 9 on
		// the spot.
		assertTrue(h.firstweapons == 23 && main.garb.shellCount == 1 && h.fogneed && h.bloodneed);
		assertTrue(main.res.fire.isPlaying() && vibrator().getMilliseconds() == 115);
		assertTrue(t.isDead && h.scores == 3 && game.targetManager.liveCount == 1 && main.blood.spots.size() == spots + 1);
		Items.Item drop = main.items.ItemList.getLast();
		assertTrue(drop.ItemType == Items.ITEM_TYPE_FIRSTWEAPONS && drop.pos == spot && drop.ItemValue == 9);
		Device.frames(3);
		Device.png("job-4-shot");

		// Waits for the fire sound to end, so the isPlaying check after the empty shot is about
		// that shot only.
		assertTrue(Device.waitFor(() -> !main.res.fire.isPlaying(), 5000));
		setup(() -> {
			small.setPosition(x(spot), y(spot));
			h.firstweapons = 0;
		});
		ShadowVibrator.reset();
		tap(spot);
		// With no ammo the tap does nothing: small keeps all its lives, no shell is added, and
		// there is no sound or vibration.
		assertTrue(small.lives == small.fullLives && main.garb.shellCount == 1);
		assertFalse(main.res.fire.isPlaying() || vibrator().isVibrating());
	}

	@Test
	public void job5Monsters() throws Exception {
		play(false);
		game.nextPressed = true; // as the next button does: Statistics, then the loader's next level
		// Statistics comes first; a tap there leads to the loader, and once it has loaded, a
		// second tap starts level 2.
		assertTrue(Device.waitFor(() -> Device.module() == main.stat, 10000));
		Device.tap(10, 10);
		assertTrue(Device.waitFor(() -> Device.module() == main.loader && main.loader._loadComplete, 30000));
		Device.tap(10, 10);
		assertTrue(Device.waitFor(() -> Device.module() == game && game.difficult == 2, 5000));
		Device.frames(5);
		Hunter h = game.hunter;
		TargetManager tm = game.targetManager;
		Target easy = tm.target[0], small = byType(4), spitter = byType(5);
		float cloud = main.clds.cld[0].x;
		// cloud is the first cloud's x now, to check at the end that the clouds move; hp is the
		// hunter's continues before any monster reaches him.
		int near = find(3, this::free), hp = h.continues;
		setup(() -> {
			for (Target t : tm.target)
				park(t);
			easy.setPosition(x(near), y(near));
			Target.WAVEBUSY = true; // another search runs while it wakes
		});
		// While WAVEBUSY holds, the woken monster must still show and leave FIND; once WAVEBUSY is
		// cleared it must ask for a way that ends on the hunter's tile.
		assertTrue(Device.waitFor(() -> easy.isShow && easy.targetState != FIND, 5000));
		Device.frames(5);
		Target.WAVEBUSY = false;
		assertTrue(Device.waitFor(() -> easy.needWay && easy.way[easy.way[0]] == here(), 5000));
		// It must hurt the hunter, and its previous state must then become BACKWAY.
		assertTrue(Device.waitFor(() -> h.continues < hp, 20000));
		assertTrue(Device.waitFor(() -> easy.priorState == BACKWAY, 20000));

		int live = tm.liveCount, hp2 = h.continues;
		// Placed half a tile right of the hunter, small must die by itself, cost him continues and
		// leave one fewer monster alive.
		setup(() -> small.setPosition(h.X + ts() / 2, h.Y));
		assertTrue(Device.waitFor(() -> small.isDead, 5000));
		assertTrue(h.continues < hp2 && tm.liveCount == live - 1);

		int hp3 = h.continues, sp = find(2, this::free);
		setup(() -> spitter.setPosition(x(sp), y(sp)));
		// The spit must be thrown at the hunter's position at that moment, then stop flying and
		// hurt him.
		assertTrue(Device.waitFor(() -> spitter.spit.spitState == Spit.SPIT_FLY, 5000));
		assertTrue(spitter.spit.finishX == h.X && spitter.spit.finishY == h.Y);
		Device.frames(2);
		Device.png("job-5-monsters");
		assertTrue(Device.waitFor(() -> spitter.spit.spitState != Spit.SPIT_FLY && h.continues < hp3, 5000));

		int marks = main.blood.spots.size(); // the small one's spot, under the hunter
		// The walk must add at least two spots; the first of them, at index marks, must fade, with
		// its alpha dropping over five frames.
		tap(find(2, this::free));
		assertTrue(Device.waitFor(() -> main.blood.spots.size() >= marks + 2, 10000));
		Object print = main.blood.spots.get(marks);
		int a = alpha(print);
		Device.frames(5);
		assertTrue(alpha(print) < a);

		GameInterface hud = main.gface;
		// Each HUD counter must come to show its value: continues, ammo, live monsters and score.
		assertTrue(Device.waitFor(() -> shown(hud.continueCount) == h.continues && shown(hud.weaponCount) == h.firstweapons
				&& shown(hud.liveCount) == tm.liveCount && shown(hud.scoreCount) == h.scores, 5000));
		assertTrue(Device.waitFor(this::arrowsPointOffScreen, 5000));
		// With a delta of 0.01, only a real move of the cloud passes.
		assertNotEquals(cloud, main.clds.cld[0].x, 0.01f);
	}

	@Test
	public void job6PickUps() throws Exception {
		play(false);
		Hunter h = game.hunter;
		int ammo = h.firstweapons, score = h.scores;
		pickUp(Items.ITEM_TYPE_FIRSTWEAPONS, null);
		// An ammo pick-up gives 5 rounds and 1 point.
		assertTrue(h.firstweapons == ammo + 5 && h.scores == score + 1);
		pickUp(Items.ITEM_TYPE_ENERGY, () -> h.continues = 95);
		// Energy taken at 95 continues brings them to 100 and adds 3 points, so the score is 4
		// above the start.
		assertTrue(h.continues == 100 && h.scores == score + 4);
		int bag = main.inv.giList.size();
		pickUp(Items.ITEM_TYPE_ENERGY, null);
		// At full continues the energy is not used: it goes into the bag as a med pack.
		assertTrue(h.continues == 100 && main.inv.giList.size() == bag + 1);
		assertEquals(Inventory.GUI_ITEM_TYPE_MEDPACK, main.inv.giList.getLast().getType());
	}

	@Test
	public void findWayGoesAroundAWallAndFindsNoWayToAClosedFinish() {
		// On the 7x6 grid, start is (1,1), finish (5,1) and gap (3,4); column 3 is walled from row
		// 0 to row 3, so the only way round passes below the wall, through gap.
		int W = 7, H = 6, start = W + 1, finish = W + 5, gap = 4 * W + 3;
		int[] m = new int[W * H]; // a border, and a wall down column 3 from the top to row 3
		for (int i = 0; i < m.length; i++)
			if (i % W == 0 || i % W == W - 1 || i / W == 0 || i / W == H - 1 || (i % W == 3 && i / W <= 3))
				m[i] = -1;
		FindWay fw = new FindWay();
		fw.Init(m, W, H);
		int[] way = fw.getWay(start, finish);
		assertEquals(finish, way[way[0]]);
		assertTrue(chain(way, start, m, W, gap));
		// With gap walled, finish is shut off and the returned count is 0.
		m[gap] = -1;
		assertEquals(0, fw.getWay(start, finish)[0]);
		fw.Init(new int[4], 4, 1); // a corridor: its end has one free neighbour
		// From cell 0 to cell 3 the way is 3 steps: 1, 2, 3; copyOf keeps the count and the steps.
		assertArrayEquals(new int[] { 3, 1, 2, 3 }, java.util.Arrays.copyOf(fw.getWay(0, 3), 4));
		fw.Init(new int[] { -1, -1, -1, -1, -1, -1, -1, 0, 0, -1, -1, -1 }, 4, 3); // two cells walled apart
		// Cells 7 and 8 are (3,1) and (0,2) on the 4-wide map; their indexes are next to each
		// other, but they lie on opposite edges.
		assertEquals("no step across the map's edge", 0, fw.getWay(7, 8)[0]);
	}

	@Test
	public void killDamageFallsWithDistanceAndHalvesThroughEachTree() throws Exception {
		play(false);
		Main.screen.getThread().setPaused(true); // the rules alone, the loop held still
		Device.frames(3);
		// The hunter stands on column 2 of row 2 and the monster on column 7, with columns 2 to 6
		// cleared of trees.
		int row = 2 * main.map.Width;
		Target t = game.targetManager.target[0]; // type 0, 100 lives
		game.hunter.X = x(row + 2);
		game.hunter.Y = y(row + 2);
		t.setPosition(x(row + 7), y(row + 7)); // five tiles to the right
		for (int c = 2; c < 7; c++)
			main.map.treeMap[row + c] = 0;
		assertEquals(5, game.getDistance(t));
		t.Kill(game.getDistance(t), game.shotAtTree(t));
		// With no tree between them, a shot at distance 5 must take 80 lives, leaving 20.
		assertEquals(100 - (100 - 2 * 10), t.lives);
		t.lives = 100;
		main.map.treeMap[row + 4] = 1;
		int power = game.shotAtTree(t);
		// One tree at column 4 halves the power to 50; the shot also changes that tree's value
		// from 1 to 5 and throws chips.
		assertTrue(power == 50 && main.map.treeMap[row + 4] == 5 && main.garb.chipCount > 0);
		t.Kill(5, power);
		// Power 50 at distance 5 takes 30 lives, leaving 70; with one life left, the same shot
		// kills.
		assertEquals(100 - (50 - 2 * 10), t.lives);
		t.lives = 1;
		t.Kill(5, power);
		assertTrue(t.isDead);
	}

	/** Starts the game and plays job 2's taps to the level; with look, takes its pictures. */
	private void play(boolean look) throws Exception {
		start();
		GameMenu menu = main.menu;
		choose(0);
		// Choosing item 0 selects it and puts the menu in state 4 with Blink on; state 7 must come
		// before the switch to the loader.
		assertTrue(menu.selectedItem == 0 && menu.AnimState == 4 && menu.Blink);
		assertTrue(Device.waitFor(() -> menu.AnimState == 7, 20000));
		assertTrue(Device.waitFor(() -> Device.module() == main.loader, 20000));
		Loader l = main.loader;
		// Loading is over when _index has reached _count and _loadComplete is set.
		assertTrue(Device.waitFor(() -> l._index >= l._count && l._loadComplete, 30000));
		assertTrue(l._x_a == 0 && l._level_num == 1); // the pictures slid in; "level 1"
		if (look) {
			Device.frames(3);
			Device.png("job-2-loader");
		}
		Device.tap(10, 10);
		assertTrue(Device.waitFor(() -> Device.module() == main.game, 5000));
		game = main.game;
		Device.frames(5);
		if (look)
			Device.png("job-2-level");
	}

	/** Puts an item two tiles off (monsters asleep far off), walks onto it, waits till it is taken. */
	private void pickUp(int type, Runnable also) {
		// Every monster is parked and also runs in the same paused step, before the item is added.
		int t = find(2, this::free);
		setup(() -> {
			for (Target m : game.targetManager.target)
				park(m);
			if (also != null)
				also.run();
			main.items.appendItemEx(x(t), y(t), type);
		});
		Items.Item item = main.items.ItemList.getLast();
		tap(t);
		// The item counts as taken when its itemState turns false and the hunter stands on its
		// tile.
		assertTrue(Device.waitFor(() -> !item.itemState && here() == t, 20000));
	}

	private static int ts() {
		return GameConstant.TileSize;
	}

	private int x(int tile) {
		// Tile to pixel, at the centre of its column: for Width 20 and TileSize 32, tile 45 is in
		// column 5, so x = 5 * 32 + 16 = 176.
		return tile % main.map.Width * ts() + ts() / 2;
	}

	private int y(int tile) {
		return tile / main.map.Width * ts() + ts() / 2;
	}

	private int here() {
		// Pixel to tile by integer division, the inverse of x and y: any point inside a tile gives
		// that tile.
		return game.hunter.X / ts() + game.hunter.Y / ts() * main.map.Width;
	}

	/** Where positioningForSprite puts the camera (x or y) for a hunter at p on a map phis long. */
	private static int cam(int p, int phis, int field) {
		// The left or top edge that puts p mid-field, clamped to the range 0 to phis - field: with
		// field 480 and phis 1000, p = 100 gives 0, p = 600 gives 360 and p = 900 gives 520.
		return Math.max(0, Math.min(p - field / 2, phis - field));
	}

	/** Each step is a free cell beside the one before; tells whether the way passes cell. */
	private static boolean chain(int[] way, int start, int[] map, int W, int cell) {
		boolean via = false;
		// prev starts at start and then takes each step in turn; a step may be diagonal, since
		// only a gap of at most one column and one row is checked.
		for (int k = 1, prev = start; k <= way[0]; prev = way[k++]) {
			assertTrue(map[way[k]] == 0 && Math.abs(way[k] % W - prev % W) <= 1 && Math.abs(way[k] / W - prev / W) <= 1);
			via |= way[k] == cell;
		}
		return via;
	}

	/** A free tile the hunter can reach. */
	private boolean free(int t) {
		FindWay fw = new FindWay();
		fw.Init(main.map.barrierMap, main.map.Width, main.map.Height);
		return main.map.barrierMap[t] == 0 && fw.getWay(here(), t)[0] > 0;
	}

	/** The nearest tile r or more from the hunter that ok takes, on screen between HUD and bag, no monster at it. */
	private int find(int r, IntPredicate ok) {
		GameLocation m = main.map;
		int hx = here() % m.Width, hy = here() / m.Width, ts = ts();
		// Six rings, r to r + 5, are tried in order, each scanned by index, so the first hit is on
		// the nearest ring and, within it, the topmost and then leftmost. A ring's distance is the
		// larger of the column and row gaps.
		for (int end = r + 6; r < end; r++)
			for (int t = 0; t < m.map.length; t++) {
				int sx = x(t) - m.camX, sy = y(t) - m.camY;
				// On screen means half a tile in from the left and right, more than a tile below
				// the top, and a tile above the open bag image; findTarget < 0 means no monster at
				// the tile's screen point.
				if (Math.max(Math.abs(t % m.Width - hx), Math.abs(t / m.Width - hy)) == r && sx > ts / 2 && sy > ts
						&& sx < GameConstant.GameFieldWidth - ts / 2 && sy < GameConstant.GameFieldHeight - main.res.inv_open.getHeight() - ts
						&& game.targetManager.findTarget(sx, sy) < 0 && ok.test(t))
					return t;
			}
		throw new AssertionError("no tile fits");
	}

	private void tap(int tile) {
		// Screen coordinates are map pixels minus the camera.
		Device.tap(x(tile) - main.map.camX, y(tile) - main.map.camY);
	}

	private Target byType(int type) {
		for (Target t : game.targetManager.target)
			if (t.Type == type)
				return t;
		throw new AssertionError("no monster of type " + type);
	}

	/** Sends a monster to sleep on the free tile farthest across from the hunter. */
	private void park(Target t) {
		// best is the free tile whose centre lies farthest from the hunter in x alone; on a tie,
		// the lower index is kept.
		int best = 0;
		for (int i = 0; i < main.map.barrierMap.length; i++)
			if (main.map.barrierMap[i] == 0 && Math.abs(x(i) - game.hunter.X) > Math.abs(x(best) - game.hunter.X))
				best = i;
		t.setPosition(x(best), y(best));
		// Hidden, in FIND and with no way request: job 5 shows that a monster left like this wakes
		// when placed near the hunter.
		t.targetState = FIND;
		t.needWay = false;
		t.isShow = false;
	}

	/** Sets a scenario up while the game loop holds still. */
	private void setup(Runnable r) {
		// The loop is held and three frames are let pass before r runs, so the game thread does
		// not act on half-made changes.
		Main.screen.getThread().setPaused(true);
		Device.frames(3);
		r.run();
		Main.screen.getThread().setPaused(false);
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));
	}

	private static int shown(Counter c) {
		// One digit per place, ones first: digits 3, 2, 0, 0, 0 read as 23.
		return c.tensDigit[0] + 10 * c.tensDigit[1] + 100 * c.tensDigit[2] + 1000 * c.tensDigit[3] + 10000 * c.tensDigit[4];
	}

	private static int alpha(Object bloodSpot) throws Exception {
		// alpha is declared on the spot's own class, which is why the spot is passed as an Object
		// and read by reflection.
		java.lang.reflect.Field f = bloodSpot.getClass().getDeclaredField("alpha");
		f.setAccessible(true);
		return f.getInt(bloodSpot);
	}

	/** Each live monster off the screen has its arrow, the others none, and some arrow shows. */
	private boolean arrowsPointOffScreen() {
		int dx, dy, arrows = 0;
		for (int i = 0; i < game.targetManager.targetCount; i++) {
			Target t = game.targetManager.target[i];
			// Off screen means at or beyond a field edge, relative to the camera; because of
			// short-circuiting, dy is set only when dx is inside. A dead monster counts as not
			// off, so it must have no arrow.
			boolean off = !t.isDead && ((dx = t.X - main.map.camX) <= 0 || (dy = t.Y - main.map.camY) <= 0
					|| dx >= GameConstant.GameFieldWidth || dy >= GameConstant.GameFieldHeight);
			if (main.nav.arrowState[i] != off)
				return false;
			arrows += off ? 1 : 0;
		}
		return arrows > 0;
	}
}
