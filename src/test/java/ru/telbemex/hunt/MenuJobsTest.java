package ru.telbemex.hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alriren.gfx.RasterFont;
import alriren.telbemex.zone.HighScores;
import alriren.tools.SimpleXML;
import ru.telbemex.crazyhunterlite.R;

/** Jobs 13-17: the high-score form and the menu's Scores, About, Help, Forum and Back. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends GameTest {
	/**
	 * Waits up to 30 seconds for the current module to be an instance of c, and names the module
	 * shown on failure.
	 */
	static void waitModule(Class<?> c) {
		assertTrue("module " + Device.module(), Device.waitFor(() -> c.isInstance(Device.module()), 30000));
	}

	/** A new game from the menu, ended as a deadly bite ends it, with no continues left. */
	void gameOver(int score) {
		choose(0);
		play();
		// No continues left means the game over leads to the high-score check, not the continue
		// screen.
		main.continueCount = 0;
		main.game.hunter.scores = score;
		main.game.hunter.continues = 0;
		main.game.hunter.isComplete = true;
	}

	/** The form is no Screen: its views are drawn to target/NAME.png. */
	void formPng(String name) throws Exception {
		View v = main.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		Device.png(name, b);
	}

	/**
	 * loadFromXml fills the map with the extras saved with the records, here the last name and the
	 * submit choice.
	 */
	static HashMap<String, String> saved(HighScores into) {
		HashMap<String, String> extras = new HashMap<String, String>();
		into.loadFromXml(extras);
		return extras;
	}

	@Test
	public void highScoreForm() throws Exception {
		// Five records from 100 to 500 and a last name: 50 does not rank, and 250 lands at index
		// 3, after 500, 400 and 300.
		HighScores table = new HighScores(RuntimeEnvironment.getApplication(), "scores.xml", 5);
		for (int s = 100; s <= 500; s += 100)
			table.addRecord("P" + s, s, new HashMap<String, String>(), false);
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("lastname", "Ann");
		extras.put("submit", "yes");
		table.saveToXml(extras);
		start();
		GameRes res = main.res;
		gameOver(50); // does not rank
		waitModule(GameMenu.class);
		Device.frames(5);
		assertFalse(res.hiScoresShow);

		gameOver(250);
		assertTrue(Device.waitFor(() -> res.hiScoresShow, 30000));
		ViewGroup content = main.findViewById(android.R.id.content);
		assertSame(res.vHiscore, content.getChildAt(0));
		EditText name = res.vHiscore.findViewById(R.id.etName);
		CheckBox submit = res.vHiscore.findViewById(R.id.cbHSSubmit);
		assertTrue(((TextView) res.vHiscore.findViewById(R.id.tvHSDesc)).getText().toString().contains(" 250 "));
		assertEquals("Ann", name.getText().toString());
		assertTrue(submit.isChecked());
		formPng("job-13-form");
		// A blank name is refused: OK leaves the form up.
		name.setText("  ");
		res.vHiscore.findViewById(R.id.bHSOk).performClick();
		assertTrue(res.hiScoresShow);
		name.setText("Zed");
		res.vHiscore.findViewById(R.id.bHSOk).performClick();
		waitModule(GameMenu.class);
		// After the form the game's Screen is back in its layout.
		assertSame(Main.screen.getParent(), main.findViewById(R.id.rlMScreen));
		extras = saved(table);
		assertEquals("Zed", extras.get("lastname"));
		assertEquals("yes", extras.get("submit"));
		assertEquals(5, table.records.size());
		assertEquals("Zed", table.records.get(3).name);
		assertEquals(250, table.records.get(3).score);
		// the score reaches the world table, and its place comes back
		assertTrue(Device.waitFor(() -> server.scores("CRAZYHUNTER").stream().anyMatch(s -> s.name.equals("Zed") && s.score == 250), 30000));
		// The world place the server sends back is set on the game's own record.
		HighScores.Record zed = res.highScores.records.get(3);
		assertTrue(Device.waitFor(() -> zed.place > 0, 30000));

		gameOver(260); // the second OK clears the table first
		assertTrue(Device.waitFor(() -> res.hiScoresShow, 30000));
		assertEquals("Zed", name.getText().toString());
		name.setText("Kim");
		// OkClr with submit off clears the table first, so only 260 is left, and saves submit as
		// no; with music off the menu music stays stopped.
		submit.setChecked(false);
		res.isMusic = false;
		res.vHiscore.findViewById(R.id.bHSOkClr).performClick();
		waitModule(GameMenu.class);
		assertFalse("music is off", res.menu.isPlaying());
		extras = saved(table);
		assertEquals("Kim", extras.get("lastname"));
		assertEquals("no", extras.get("submit"));
		assertEquals(1, table.records.size());
		assertEquals(260, table.records.get(0).score);

		gameOver(270); // Back leaves the form for the menu
		assertTrue(Device.waitFor(() -> res.hiScoresShow, 30000));
		// Back on the form returns to the menu without finishing the activity and without adding
		// 270.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitModule(GameMenu.class);
		assertFalse(main.isFinishing());
		assertFalse(res.hiScoresShow);
		assertEquals(1, res.highScores.records.size());
		assertSame(Main.screen.getParent(), main.findViewById(R.id.rlMScreen));
	}

	/** Where the picture holds the small one pixel for pixel, or null. */
	static Point find(Bitmap big, Bitmap small) {
		// Tries every position and compares every pixel; the labelled continue moves to the next x
		// at the first mismatch, so the cost grows with both pictures' areas.
		int w = small.getWidth(), h = small.getHeight();
		int[] b = new int[big.getWidth() * big.getHeight()], s = new int[w * h];
		big.getPixels(b, 0, big.getWidth(), 0, 0, big.getWidth(), big.getHeight());
		small.getPixels(s, 0, w, 0, 0, w, h);
		for (int y = 0; y + h <= big.getHeight(); y++)
			next: for (int x = 0; x + w <= big.getWidth(); x++) {
				for (int j = 0; j < h; j++)
					for (int i = 0; i < w; i++)
						if (b[(y + j) * big.getWidth() + x + i] != s[j * w + i])
							continue next;
				return new Point(x, y);
			}
		return null;
	}

	@Test
	public void scoresTable() throws Exception {
		HighScores table = new HighScores(RuntimeEnvironment.getApplication(), "scores.xml", 5);
		table.addRecord("Bob", 300, new HashMap<String, String>(), false);
		table.addRecord("Ann", 500, new HashMap<String, String>(), false);
		// The 500 record sorts first, so it gets world place 7, and the 300 record has no place.
		table.records.get(0).place = 7;
		table.saveToXml(new HashMap<String, String>());
		start();
		choose(2);
		waitModule(Information.class);
		RasterFont rf = main.res.rf;
		Bitmap pic = main.info.textBitmap;
		// Each text is rendered with the same font settings and looked up in the screen's picture:
		// place, name and score of the 500 row sit left to right on one row, and the 300 row shows
		// a dash on a lower row.
		Point rank = find(pic, rf.bitmapString("7", 255, true, true)), name = find(pic, rf.bitmapString("ANN", 255, true, true)),
				score = find(pic, rf.bitmapString("500", 255, true, true)), noPlace = find(pic, rf.bitmapString("-", 255, true, true)),
				bob = find(pic, rf.bitmapString("BOB", 255, true, true));
		assertTrue(rank.x < name.x && name.x < score.x);
		assertTrue(rank.y == name.y && name.y == score.y);
		assertTrue(noPlace.y > rank.y && noPlace.y == bob.y && noPlace.x < bob.x);
		Device.frames(3);
		Device.png("job-14-scores");
		Device.key(KeyEvent.KEYCODE_BACK);
		waitModule(GameMenu.class);
	}

	static void drag(float y0, float y1) {
		Device.touch(MotionEvent.ACTION_DOWN, 240, y0);
		Device.touch(MotionEvent.ACTION_MOVE, 240, y1);
	}

	@Test
	public void noScoresAboutAndHelp() throws Exception {
		start();
		RasterFont rf = main.res.rf;
		int[] texts = { R.string.NoScores, R.string.about_text, R.string.help_text };
		String[] names = { "no-scores", "about", "help", "help-again" };
		for (int i = 0; i < 4; i++) {
			// i from 0 to 3 picks menu items 2, 3, 4 and 4 again; with no scores saved item 2
			// shows the no-scores text.
			choose(2 + Math.min(i, 2));
			waitModule(Information.class);
			Information info = main.info;
			// The expected picture is the text wrapped to the field width less 10 and rendered
			// with the same settings, compared with sameAs.
			Bitmap text = rf.bitmapParagraph(rf.prepareParagraph(main.getString(texts[Math.min(i, 2)]), GameConstant.GameFieldWidth - 10, true), 0xFF, true, true, (byte) 1);
			assertTrue(names[i], info.textBitmap.sameAs(text));
			Device.frames(3);
			Device.png("job-15-" + names[i]);
			if (i == 3) { // opened again, Help starts at its top and a drag moves it from there
				assertEquals(0, info.textTop);
				drag(400, 390);
				assertTrue(Device.waitFor(() -> info.textTop == -10, 5000));
				Device.touch(MotionEvent.ACTION_UP, 240, 390);
			}
			if (i == 2) { // Help is taller than the field: a drag scrolls it, within its bounds
				// bottom is the lowest textTop allowed: field height minus text height.
				int bottom = GameConstant.GameFieldHeight - text.getHeight();
				assertTrue(bottom < -200);
				// A drag of 200 up moves the text up by 200.
				drag(600, 400);
				assertTrue(Device.waitFor(() -> info.textTop == -200, 5000));
				Device.touch(MotionEvent.ACTION_UP, 240, 400);
				// A drag of 600 down stops at the top, 0.
				drag(100, 700);
				assertTrue(Device.waitFor(() -> info.textTop == 0, 5000));
				Device.touch(MotionEvent.ACTION_UP, 240, 700);
				Device.frames(2);
				// A long drag up stops at bottom; then 50 down gives bottom + 50.
				drag(700, -5000);
				assertTrue(Device.waitFor(() -> info.textTop == bottom, 5000));
				Device.touch(MotionEvent.ACTION_UP, 240, -5000);
				Device.frames(2);
				drag(300, 350);
				assertTrue(Device.waitFor(() -> info.textTop == bottom + 50, 5000));
				Device.touch(MotionEvent.ACTION_UP, 240, 350);
				Device.frames(3);
				Device.png("job-15-help-scrolled");
			}
			Device.key(KeyEvent.KEYCODE_BACK);
			waitModule(GameMenu.class);
		}
	}

	@Test
	public void forumOpensInTheBrowser() {
		start();
		choose(5);
		// The forum item starts a VIEW intent; the looper idles until it is seen.
		assertTrue(Device.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 30000));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://gameforum.example/index.php?board=5.0;wap2", i.getDataString());
	}

	@Test
	public void backInTheMenuEndsTheApp() throws Exception {
		start();
		Thread loop = Main.screen.getThread();
		// Back in the menu finishes the activity, clears GameRes.inst, ends the game thread and
		// writes one session with a duration to sessions.xml.
		Device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
		assertNull(GameRes.inst);
		loop.join(5000);
		assertFalse(loop.isAlive());
		SimpleXML xml = SimpleXML.loadXml(main.openFileInput("sessions.xml"));
		assertEquals(1, xml.getChildren("Session").size());
		assertNotNull(xml.getChildren("Session").get(0).getAttr("duration"));
	}
}
