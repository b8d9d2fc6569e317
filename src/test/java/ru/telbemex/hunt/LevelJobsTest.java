/*
 * Drives the game in Robolectric as a player would, using GameTest's start, menu choice and level
 * entry, then checks level progress, exit levels with gate and timer, pause, continuing from a
 * save, the rucksack inventory, game over, and the save, options and map rules. Tests write the
 * game's fields directly to set up a case quickly, such as moving a monster onto the hunter or
 * cutting the timer, and then poll with Device.waitFor while the main looper idles. Pictures of
 * the main screens go to target through Device.png.
 */
package ru.telbemex.hunt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.telbemex.crazyhunterlite.R;

/** Jobs 7-12 (level done, exit levels, pause, continue, inventory, game over) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class LevelJobsTest extends GameTest {
	GamePlay g;

	/**
	 * Keeps the GamePlay of this start in g; after a Device.close a new start gives a new main, so
	 * g is taken again here.
	 */
	@Override void start() {
		super.start();
		g = main.game;
	}

	/**
	 * Fails the test with the message when the condition does not hold within ms milliseconds of
	 * idling.
	 */
	private static void until(String what, BooleanSupplier c, long ms) { assertTrue(what, Device.waitFor(c, ms)); }

	/** until, with the hunter kept alive. */
	private void alive(String what, BooleanSupplier c, long ms) { until(what, () -> { g.hunter.continues = 100; return c.getAsBoolean(); }, ms); }

	/**
	 * Reads an int field declared on the object's own class by reflection; a field declared only
	 * on a superclass throws NoSuchFieldException.
	 */
	private static int f(Object o, String name) throws Exception {
		Field x = o.getClass().getDeclaredField(name);
		x.setAccessible(true);
		return x.getInt(o);
	}

	/**
	 * Reads n ints as DataOutputStream writes them; a missing or too-short file gives n zeros, not
	 * an error or a partial array, so polls can wait for a file to appear.
	 */
	private static int[] ints(String file, int n) {
		try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput(file))) {
			int[] r = new int[n];
			for (int i = 0; i < n; i++) r[i] = in.readInt();
			return r;
		} catch (Exception e) {
			return new int[n];
		}
	}

	/**
	 * Taps the centre of an item-sized square in the lower right or lower left of the field; with
	 * mItemSize 80, s is 40 and the tap lands 40 pixels in from both edges.
	 */
	private static void corner(boolean right) {
		int s = GameRes.inst.mItemSize / 2;
		Device.tap(right ? GameConstant.GameFieldWidth - s : s, GameConstant.GameFieldHeight - s);
	}

	/** Each monster is put on the hunter's tile and shot there. */
	private void shootAll() {
		// Each poll moves a living monster onto the hunter and taps the hunter's screen point,
		// which is map coordinates minus the camera; a dead monster is left alone, and each
		// monster gets 20 seconds.
		for (Target t : g.targetManager.target)
			until("monster shot", () -> {
				if (!t.isDead) {
					t.X = g.hunter.X; t.Y = g.hunter.Y;
					Device.tap(g.hunter.X - main.map.camX, g.hunter.Y - main.map.camY);
				}
				return t.isDead;
			}, 20000);
	}

	/** Puts the hunter next to the exit tile posf; returns posf's screen point. */
	private int[] besideGate() {
		GameLocation map = main.map;
		// in is the index step from the exit tile one tile inward, picked by the gate's side gA /
		// 90: 0 gives +Width, 1 gives -1, 2 gives -Width, 3 gives +1;
		// gateAndStartAreWalkableOnEachSide ties these sides to the top row, right column, bottom
		// row and left column.
		int ts = GameConstant.TileSize, in = new int[] { map.Width, -1, -map.Width, 1 }[map.gA / 90];
		// Index to pixels: column is index mod Width, row is index div Width, each times TileSize
		// plus half a tile for the centre; with Width 20, posf 3 and side 0 the tile is 23, column
		// 3 row 1, so with TileSize 32 the hunter stands at 112,48.
		g.hunter.goX = g.hunter.X = (map.posf + in) % map.Width * ts + ts / 2;
		g.hunter.goY = g.hunter.Y = (map.posf + in) / map.Width * ts + ts / 2;
		Device.frames(3);
		// The exit tile's centre minus the camera offset, in screen pixels, ready for Device.tap.
		return new int[] { map.posf % map.Width * ts + ts / 2 - map.camX, map.posf / map.Width * ts + ts / 2 - map.camY };
	}

	/**
	 * AngleTraces is sampled before and after some frames; an unchanged value is taken to show
	 * that the game did not move on, as in pause and in the inventory.
	 */
	private int angle() { return g.hunter.AngleTraces; }

	@Test public void job7_levelDoneShowsStatisticsThenNextLevel() throws Exception {
		start();
		choose(0);
		play();
		shootAll();
		until("next button", () -> g.nextShow, 5000);
		// The statistics screen must come no sooner than four seconds after the next button shows.
		long shown = System.currentTimeMillis();
		Device.frames(5);
		Device.png("job-7-next");
		until("statistics at the count's end", () -> Device.module() instanceof Statistics, 10000);
		assertTrue(System.currentTimeMillis() - shown >= 4000 && g.killedMonsters > 0);
		Device.frames(5);
		Device.png("job-7-statistics");
		// A tap on the statistics screen starts the next level, so the loader's level number is 2
		// at once.
		Device.tap(240, 400);
		assertEquals(2, main.loader._level_num);
		play();
		// The second level is again a hunt: no exit search, no next button and living monsters.
		assertTrue(g.difficult == 2 && !g.findout && !g.nextShow && g.targetManager.liveCount() > 0);
	}

	@Test public void job8_exitLevelHasGateTimerHintsAndTimesOut() throws Exception {
		start();
		choose(0);
		play();
		// With difficulty 2 before the level is cleared, the next level is the third, which is
		// expected to be an exit level with gate, timer and fury.
		g.difficult = 2;
		shootAll();
		until("next button", () -> g.nextShow, 5000);
		corner(true);
		until("statistics on the tap", () -> Device.module() instanceof Statistics, 3000);
		// Back on the statistics screen leads to the loader, which play() waits for.
		Device.key(KeyEvent.KEYCODE_BACK);
		play();
		assertTrue(g.difficult == 3 && g.findout && main.map.includeGate && g.targetManager.Fury);
		// A timer text starting with 01:5 shows the countdown is running.
		until("timer runs", () -> main.tt.value.startsWith("01:5"), 5000);
		Target t = g.targetManager.target[0];
		t.Kill(0, 1000);
		g.targetManager.killMsg();
		// On an exit level a killed monster still counts as living, so liveCount equals
		// targetCount right after the kill.
		assertEquals(g.targetManager.targetCount, g.targetManager.liveCount());
		besideGate();
		// Presetting msgcnt, and below the timer, brings each of the three hints within the waits
		// that follow.
		g.msgcnt = 245;
		alive("first hint", () -> g.show_fo, 5000);
		Device.png("job-8-exit-hint");
		g.msgcnt = 1124;
		main.tt.min = 0;
		main.tt.sec = 20;
		alive("second hint", () -> g.show_fo1, 5000);
		alive("third hint", () -> g.show_fo2, 15000);
		// On an exit level the killed monster comes back, and the next button stays hidden.
		alive("the dead monster comes back", () -> !t.isDead, 20000);
		assertFalse(g.nextShow);
		// Two seconds left brings the timeout within the wait; a timeout goes to the continue
		// screen.
		main.tt.sec = 2;
		alive("time out ends the game", () -> Device.module() instanceof ContinueScr, 10000);
		// Continue in the lower right restarts the same exit level, with the timeout cleared.
		corner(true);
		play();
		assertTrue(g.difficult == 3 && main.map.includeGate && !main.tt.timeout);
		int[] gate = besideGate();
		alive("statistics after the gate", () -> {
			// Each poll taps the gate while the game is in front and lets ten frames run, until
			// the hunter walks through it to statistics.
			if (Device.module() instanceof GamePlay) Device.tap(gate[0], gate[1]);
			Device.frames(10);
			return Device.module() instanceof Statistics;
		}, 30000);
		assertEquals(3, main.map.difficult);
	}

	@Test public void job9_pauseTogglesOptionsAndLeavesSaving() throws Exception {
		start();
		choose(0);
		play();
		InMenu im = main.im;
		// Back in the game pauses it; an unchanged angle over ten frames shows nothing moved.
		Device.key(KeyEvent.KEYCODE_BACK);
		int a = angle();
		Device.frames(10);
		assertTrue(im.isPaused() && a == angle());
		Device.png("job-9-pause");
		// The first pause button toggles an option and writes hunt.cfg at once, in the order
		// isCenz, isFX, isMusic, isVibr that optionsAndContinueFiles shows.
		Device.tap(im.buttonX[0] + im.buttonSize / 2, im.offsetY + im.buttonSize / 2);
		assertArrayEquals(new int[] { 0, 1, 1, 1 }, ints("hunt.cfg", 4));
		// Lower right resumes; Menu pauses again, and lower left leaves for the main menu.
		corner(true);
		assertFalse(im.isPaused());
		Device.key(KeyEvent.KEYCODE_MENU);
		corner(false);
		assertTrue(Device.module() instanceof GameMenu);
		// Leaving saves while the looper idles, so mode.sav is polled until it reads 1.
		until("mode.sav = 1", () -> ints("mode.sav", 1)[0] == 1, 10000);
		assertEquals(1, ints("hunt.sav", 2)[1]);
		Device.close(main);
		// A new start in the same process reads the options back from hunt.cfg: isCenz off and the
		// rest on.
		start();
		GameRes res = GameRes.inst;
		assertTrue(!res.isCenz && res.isFX && res.isMusic && res.isVibr);
	}

	/**
	 * The hunt as one string: difficulty, hunter position, health, ammo, score, live count and
	 * each monster's dead flag, lives and position, so two states compare with one assertEquals.
	 */
	private String played() {
		String s = g.difficult + " " + g.hunter.X + "," + g.hunter.Y + " " + g.hunter.continues + " " + g.hunter.firstweapons + " "
				+ g.hunter.scores + " " + g.targetManager.liveCount();
		for (Target t : g.targetManager.target) s += " " + t.isDead + t.lives + "," + t.X + "," + t.Y;
		return s;
	}

	@Test public void job10_continueLoadsTheSave() throws Exception {
		start();
		choose(1);
		// Continue with no save plays the error sound and stays in the menu.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(GameRes.inst.error).getState());
		Device.frames(10);
		assertTrue(Device.module() instanceof GameMenu && main.menu.AnimState == 3);
		choose(0);
		play();
		Device.key(KeyEvent.KEYCODE_BACK);
		// Changes made during the pause, a dead monster and set health, ammo and score, make this
		// state differ from a fresh level.
		g.targetManager.target[0].Kill(0, 1000);
		g.targetManager.killMsg();
		g.hunter.continues = 63; g.hunter.firstweapons = 17; g.hunter.scores = 42;
		String saved = played();
		corner(false);
		until("saved", () -> ints("mode.sav", 1)[0] == 1, 10000);
		choose(1);
		play();
		assertEquals(saved, played());
		// Loading the save resets mode.sav to 0.
		assertEquals(0, ints("mode.sav", 1)[0]);
	}

	/** The inventory of a second start in the same process: the first game ended with Back in the menu. */
	@Test public void job11_inventory() throws Exception {
		start();
		choose(0);
		play();
		// The first game ends with Back in the menu, so the second start runs on the game's static
		// state from the first.
		Device.key(KeyEvent.KEYCODE_BACK);
		corner(false);
		until("menu", () -> Device.module() instanceof GameMenu, 5000);
		Device.key(KeyEvent.KEYCODE_BACK);
		Device.close(main);
		start();
		choose(0);
		play();
		Inventory inv = main.inv;
		g.hunter.continues = 100;
		// Two medkits dropped on the hunter's tile are picked up; giList reaching four means both
		// are in, at indices 2 and 3.
		for (int i = 0; i < 2; i++) main.items.appendItemEx(g.hunter.X, g.hunter.Y, 50);
		until("medkits in the rucksack", () -> inv.giList.size() == 4, 5000);
		g.hunter.continues = 50;
		Device.frames(8);
		// A tap in the lower-left corner opens the inventory.
		Device.tap(5, GameConstant.GameFieldHeight - 5);
		until("inventory", () -> Device.module() == inv, 3000);
		int a = angle(), items = main.items.ItemList.size(), bs = f(inv, "blockSize");
		Inventory.GUIItem m1 = inv.giList.get(2), m2 = inv.giList.get(3), ammo = inv.firstWeapon;
		// x1,y1 lies one block in from the medkit's top-left corner.
		int x1 = f(m1, "x") + bs, y1 = f(m1, "y") + bs;
		Device.touch(MotionEvent.ACTION_DOWN, x1, y1);
		Device.frames(10);
		assertTrue(inv.current == m1 && a == angle());
		Device.png("job-11-inventory");
		Device.touch(MotionEvent.ACTION_UP, x1, y1);
		Thread.sleep(300);
		Device.tap(x1, y1);
		Device.tap(x1, y1);
		// Two taps in a row use the medkit: health goes from 50 to 60.
		assertEquals("double tap uses the medkit", 60, g.hunter.continues);
		// In rsmap true marks a free cell, so the used medkit's cell 0,0 is free again.
		assertFalse(inv.giList.contains(m1) || !inv.rsmap[0][0]);
		Thread.sleep(300);
		int cx = f(inv, "xrs") + 4 * bs, cy = f(inv, "y_all") + f(inv, "yrs") + 4 * bs;
		Device.touch(MotionEvent.ACTION_DOWN, f(m2, "x") + bs, f(m2, "y") + bs);
		Device.touch(MotionEvent.ACTION_MOVE, cx - bs, cy - bs);
		Device.touch(MotionEvent.ACTION_UP, cx, cy);
		// The dragged medkit now covers cell 4,4 and its old cell 2,0 is free.
		assertTrue(m2.Left == 3 && m2.Top == 3 && !inv.rsmap[4][4] && inv.rsmap[2][0]);
		// Each item dropped on the trash leaves the rucksack; trashing the ammo sets firstweapons
		// to 0.
		for (Inventory.GUIItem it : new Inventory.GUIItem[] { m2, ammo }) {
			Thread.sleep(300);
			Device.touch(MotionEvent.ACTION_DOWN, f(it, "x") + bs, f(it, "y") + bs);
			Device.touch(MotionEvent.ACTION_UP, f(inv, "x_trash") + 5, f(inv, "y_trash") + 5);
			assertFalse(inv.giList.contains(it));
		}
		assertEquals(0, g.hunter.firstweapons);
		// Trashed items go back onto the map; the last one carries the ammo's value.
		assertEquals(24, main.items.ItemList.getLast().ItemValue);
		int hx = g.hunter.X / GameConstant.TileSize, hy = g.hunter.Y / GameConstant.TileSize;
		for (Items.Item it : main.items.ItemList.subList(items, items + 2)) {
			int dx = it.pos % main.map.Width - hx, dy = it.pos / main.map.Width - hy;
			// Both lie near the hunter but off its tile: squared distance 1 or 2 is one tile away,
			// diagonals included.
			assertTrue(it.itemState && dx * dx + dy * dy > 0 && dx * dx + dy * dy <= 2);
		}
		// A tap at the top centre leaves the inventory.
		Device.tap(GameConstant.GameFieldWidth / 2, 5);
		until("back in the game", () -> Device.module() instanceof GamePlay, 3000);
	}

	/** Health 1 and a monster on the hunter's tile: its bite ends the game. */
	private void bitten() {
		g.hunter.continues = 1;
		Target t = g.targetManager.target[0];
		until("game over", () -> {
			t.X = g.hunter.X; t.Y = g.hunter.Y;
			// Ends when play leaves GamePlay or the high-score form is up.
			return !(Device.module() instanceof GamePlay) || GameRes.inst.hiScoresShow;
		}, 20000);
	}

	@Test public void job12_gameOverContinueThenHighScore() throws Exception {
		start();
		choose(0);
		play();
		bitten();
		// With one continue left, the first death shows the continue screen.
		assertTrue(Device.module() instanceof ContinueScr && main.getContinueCount() == 1);
		Device.frames(5);
		Device.png("job-12-continue");
		corner(true);
		assertEquals(0, main.getContinueCount());
		play();
		// Continuing restarts level 1 with full health 100.
		assertTrue(g.difficult == 1 && g.hunter.continues == 100 && !g.hunter.isComplete);
		g.hunter.scores = 50;
		bitten();
		// The second death, with no continues and a score of 50, opens the high-score form.
		until("high-score form", () -> main.findViewById(R.id.etName) != null, 5000);
		assertTrue(((TextView) main.findViewById(R.id.tvHSDesc)).getText().toString().contains("50"));
	}

	/**
	 * A fuller state for save and load: the map layout through array hashes, gate data, timer,
	 * message count, continues, map items and rucksack items; the rucksack goes through a TreeSet
	 * so its order does not matter.
	 */
	private String state() {
		GameLocation m = main.map;
		String s = played() + " " + g.hunter.Angle + " " + g.findout + " " + m.posf + " " + m.poss + " " + m.gA + " " + m.gX + " " + m.gY
				+ " " + main.tt.min + ":" + main.tt.sec + " " + g.msgcnt + " " + main.continueCount + " " + Arrays.hashCode(m.map)
				+ Arrays.hashCode(m.barrierMap) + Arrays.hashCode(m.treePlaces) + Arrays.hashCode(m.treeType) + " " + Arrays.hashCode(m.treeMap);
		for (Items.Item i : main.items.ItemList) s += " " + i.x + "," + i.y + "," + i.ItemType + "," + i.ItemValue + i.itemState;
		TreeSet<String> gi = new TreeSet<>();
		for (Inventory.GUIItem i : main.inv.giList) gi.add(i.getType() + "," + i.getValue() + "," + i.Left + "," + i.Top + "," + i.getPlace());
		return s + " " + gi + Arrays.deepToString(main.inv.rsmap);
	}

	/** The game before ended on an exit level (3), so its findout was still set. */
	@Test public void newGameAfterAnExitLevelIsAHuntAgain() throws Exception {
		start();
		g.newGame();
		g.difficult = 2;
		// nextLevel from difficulty 2 makes an exit level with findout set, as the game before
		// left it.
		g.nextLevel();
		assertTrue(g.findout);
		choose(0);
		play();
		assertTrue(g.difficult == 1 && !g.findout && !main.map.includeGate && !g.targetManager.Fury);
	}

	@Test public void saveAndLoadGiveTheSameState() throws Exception {
		start();
		g.newGame();
		g.difficult = 2;
		g.nextLevel();
		main.inv.prepareNewGame();
		g.targetManager.target[1].setDead();
		g.targetManager.killMsg();
		main.items.appendItemEx(g.hunter.X, g.hunter.Y, 50, 7);
		// getItem puts the first map item into the rucksack.
		main.inv.getItem(main.items.ItemList.getFirst());
		main.tt.min = 1; main.tt.sec = 7; g.msgcnt = 99; main.continueCount = 2;
		g.hunter.continues = 70; g.hunter.firstweapons = 5; g.hunter.scores = 9;
		String before = state();
		// saveState then loadGame must bring back every value state() reads.
		g.gameRepo.saveState();
		g.loadGame();
		assertEquals(before, state());
	}

	@Test public void rucksackPlacesWithinItsGrid() throws Exception {
		start();
		Inventory inv = main.inv;
		// makeFilled with false fills and with true frees: only the 2x2 block at 4,4 is free, so a
		// 2x2 item fits there and a 3x1 fits nowhere.
		inv.makeFilled(0, 0, 6, 6, false);
		inv.makeFilled(4, 4, 2, 2, true);
		assertEquals(new android.graphics.Rect(4, 4, 2, 2), inv.getFreePlace(2, 2));
		assertNull(inv.getFreePlace(3, 1));
		inv.prepareNewGame();
		Inventory.GUIItem m = inv.new GUIItem(5, 10, 0, 0, 2, 2, Inventory.ITEM_ON_RUCKSACK, Inventory.ITEM_SKIN_MEDPACK);
		inv.makeFilled(0, 0, 2, 2, false);
		// x0,y0 is one block and one pixel in from the rucksack's top-left corner.
		int bs = f(inv, "blockSize"), x0 = f(inv, "xrs") + bs + 1, y0 = f(inv, "y_all") + f(inv, "yrs") + bs + 1;
		// Dropped four blocks further on, the 2x2 medkit takes cells 4,4 to 5,5.
		inv.Replace(x0 + 4 * bs, y0 + 4 * bs, m);
		assertTrue(m.Left == 4 && m.Top == 4 && !inv.rsmap[5][5] && inv.rsmap[0][0]);
		// A drop that would run past the 6x6 grid at 5,5, or one onto the filled cell 1,1, leaves
		// the item at 4,4.
		inv.Replace(x0 + 5 * bs, y0 + 5 * bs, m);
		inv.makeFilled(1, 1, 1, 1, false);
		inv.Replace(x0, y0, m);
		assertTrue(m.Left == 4 && m.Top == 4 && !inv.rsmap[4][4]);
	}

	@Test public void optionsAndContinueFiles() throws Exception {
		// The options file holds four ints in order isCenz, isFX, isMusic, isVibr.
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("hunt.cfg", 0))) {
			for (int v : new int[] { 1, 0, 1, 0 }) out.writeInt(v);
		}
		start();
		GameRes res = GameRes.inst;
		assertTrue(res.isCenz && !res.isFX && res.isMusic && !res.isVibr);
		res.isCenz = false; res.isFX = true; res.isMusic = false; res.isVibr = true;
		res.saveOptions();
		assertArrayEquals(new int[] { 0, 1, 0, 1 }, ints("hunt.cfg", 4));
		main.continueCount = 1;
		// From 1, incContinueCount gives 2 and writes 1 to hunt.ad; decContinueCount writes 0
		// back.
		main.incContinueCount();
		assertTrue(main.getContinueCount() == 2 && ints("hunt.ad", 1)[0] == 1);
		main.decContinueCount();
		assertTrue(ints("hunt.ad", 1)[0] == 0 && main.continueCount == 1);
		// Two more decrements from 1 leave getContinueCount at 0, not below.
		main.decContinueCount();
		main.decContinueCount();
		assertEquals(0, main.getContinueCount());
	}

	/**
	 * Smallest getDistance from the tile to any monster; Integer.MAX_VALUE if there are none.
	 */
	private static int nearest(GameLocation map, TargetManager tm, int tile) {
		int d = Integer.MAX_VALUE;
		for (Target t : tm.target) d = Math.min(d, map.getDistance(tile, t));
		return d;
	}

	@Test public void gateAndStartAreWalkableOnEachSide() throws Exception {
		start();
		g.newGame();
		GameLocation map = main.map;
		int ts = GameConstant.TileSize;
		Set<Integer> sides = new HashSet<>();
		// Seeds 0 to 99 in turn, until the gate has been seen on all four sides.
		for (int seed = 0; seed < 100 && sides.size() < 4; seed++) {
			Main.r = new Random(seed);
			map.Init(3, true);
			int side = map.gA / 90, w = map.Width, in = new int[] { w, -1, -w, 1 }[side];
			sides.add(side);
			for (int p : new int[] { map.posf, map.poss }) {
				int x = p % w, y = p / w;
				// side picks the edge check: 0 top row, 1 right column, 2 bottom row, 3 left
				// column.
				assertTrue(side + ": " + x + "," + y, new boolean[] { y == 0, x == w - 1, y == map.Height - 1, x == 0 }[side]);
				// Both exit tiles lie inside the gate square at gX,gY of size gS pixels.
				assertTrue(x * ts >= map.gX && x * ts < map.gX + map.gS && y * ts >= map.gY && y * ts < map.gY + map.gS);
				assertTrue(map.barrierMap[p] == 0 && map.barrierMap[p + in] == 0);
				g.hunter.X = x * ts + ts / 2; g.hunter.Y = y * ts + ts / 2;
				assertTrue(map.checkExit(g.hunter));
			}
			// On an exit level the start tile is free.
			assertEquals(0, map.barrierMap[map.getStartPosition(new TargetManager(g.hunter, map, 2, 0, 0, 0, 1, 0, true))]);
			// On a hunt level the start must be the free tile whose nearest monster is farthest
			// away.
			map.Init(2, false);
			TargetManager tm = new TargetManager(g.hunter, map, 2, 0, 0, 0, 2, 1, false);
			int st = map.getStartPosition(tm), farthest = 0;
			assertEquals(0, map.barrierMap[st]);
			for (int i = 0; i < map.barrierMap.length; i++)
				if (map.barrierMap[i] == 0) farthest = Math.max(farthest, nearest(map, tm, i));
			assertEquals("the start is the tile farthest from the monsters", farthest, nearest(map, tm, st));
		}
		assertEquals(4, sides.size());
	}
}
