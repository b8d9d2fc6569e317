/*
 * Loads, scales and holds the game's shared bitmaps, sprites, sounds, strings and option flags
 * through one lazily created instance, and also acts as the screen module shown while loading.
 * Init starts a worker thread that prepares the high-score view, reads options, loads graphics,
 * sounds, strings and the raster font, renders the message bitmaps, then switches the screen
 * thread to the menu module. Until then onPaint draws the splash and the input handlers swallow
 * every event. A finished game goes through HighScores, setHighscoreScreen and hsrAutomate, which
 * records the score, saves it, may submit it and returns to the menu. Done releases everything and
 * clears the singleton.
 */
package ru.telbemex.hunt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import ru.telbemex.crazyhunterlite.R;

import alriren.gfx.AppModule;
import alriren.gfx.RasterFont;
import alriren.gfx.Screen;
import alriren.gfx.Sprite;
import alriren.tools.Log;
import alriren.telbemex.zone.HighScores;
import alriren.telbemex.zone.Presence;

/**
 * Implements AppModule so the screen thread can run it as the current module while Init's worker
 * thread loads, before the worker hands control to the menu module.
 */
public class GameRes implements AppModule {
	/**
	 * Set by getInstance on first use and cleared by Done, so the next getInstance after Done
	 * builds a fresh instance with a new splash and ratio.
	 */
	public static GameRes inst = null;
	/**
	 * Reference display width in pixels that every asset size is scaled against; a 720 px wide
	 * display gives ratio 720 / 480 = 1.5.
	 */
	public static final int DEFAULT_HDPI = 480;

	/**
	 * Scale factor applied to every sprite sheet in loadGraphics and to the font in Init; it is
	 * fixed in the constructor from the display width.
	 */
	public float ratio = 1;

	/**
	 * These four flags are persisted by saveOptions and loadOptions as ints in this order, nonzero
	 * meaning true, and stay true when no option file can be read.
	 */
	public boolean isCenz = true;
	public boolean isFX = true;
	public boolean isMusic = true;
	public boolean isVibr = true;

	/**
	 * Running pixel totals added by resizeImageEx, before and after scaling, and logged once
	 * loadGraphics has finished.
	 */
	int overall = 0;
	int overall1 = 0;

	/**
	 * Built on the loader thread only after loadStrings has set mask; prepareScoresPage and the
	 * message bitmaps depend on it, so using them earlier throws.
	 */
	RasterFont rf;
	Bitmap digits;

	Bitmap icons;

	Bitmap tileSet;
	Bitmap objectSet;
	Bitmap logo;
	Bitmap menuitems;
	Bitmap menudirt;

	Bitmap traces;
	Bitmap hunter;
	Bitmap arrow;
	Bitmap targ;
	Bitmap weap;
	Bitmap nmed;
	Bitmap back;

	Bitmap easy;
	Bitmap monsterp;
	Bitmap tsuper;
	Bitmap tsmall;
	Bitmap weapon;
	Bitmap shell;
	Bitmap fog;
	Bitmap blood;
	Bitmap health;
	Bitmap plevok;
	Bitmap vorota;
	Bitmap norm;
	Bitmap hard;
	Bitmap clip;

	Bitmap inv_ammo;
	Bitmap inv_back;
	Bitmap inv_block;
	Bitmap inv_gun;
	Bitmap inv_health;

	Bitmap inv_trash;
	Bitmap inv_open;

	Bitmap spl;

	Bitmap weaponFrame;
	Bitmap medFrame;
	Bitmap fSpriteFrames;
	Bitmap med;
	Bitmap inmenu;
	Bitmap[] inmenuframes;

	Bitmap[] digitframes;
	Bitmap[] iconframes;
	Bitmap[] itemframes;

	/**
	 * Side length of one menu item frame, half the width of the two-column menuitems sheet after
	 * scaling.
	 */
	int mItemSize;

	Bitmap z_a;
	Bitmap z_b;
	Bitmap z_c;
	Bitmap z_d;

	Bitmap[] tiles;
	Bitmap[] trees;
	Bitmap[] huntframes;
	Bitmap[] easyframes;
	Bitmap[] normframes;
	Bitmap[] hardframes;
	Bitmap[] superframes;
	Bitmap[] traceframes;
	Bitmap[] cloudframes;
	Bitmap[] clipframes;
	Bitmap[] bloodframes;
	Bitmap[] fogframes;
	Bitmap[] bloodspot;
	Bitmap[] bloodtrace;

	Bitmap msg_shootemall;
	Bitmap msg_fo;
	Bitmap msg_fo1;
	Bitmap msg_fo2;
	/**
	 * Top-left positions of the rendered find-out messages, computed in Init to centre each one
	 * horizontally in the game field.
	 */
	int fox, foy;
	int fo2x, fo2y, fo1x, fo1y;

	MediaPlayer menu;

	MediaPlayer fire;
	MediaPlayer m_weapon;
	MediaPlayer find;
	MediaPlayer scream;
	MediaPlayer dead;
	MediaPlayer m_back;
	MediaPlayer error;

	public String GAME_TYPE_SHOOT_ALL;
	public String GAME_TYPE_FIND_OUT;
	String Level;
	String Continue;
	String Stat;
	String mask;
	String HelpText;
	String CS;
	String AboutText;
	String NoScores;
	String txtLoading;

	Vibrator vibrator;

	Bitmap[] cenzframes;

	int loadingX, loadingY, logoX, logoY;

	Sprite splevok;

	Sprite seasy;
	Sprite smonsterp;
	Sprite ssmall;
	Sprite straces;
	Sprite shunter;
	Sprite snorm;
	Sprite shard;
	Sprite ssuper;
	Sprite sfog;
	Sprite sblood;

	/**
	 * Taken from Main.inst in the constructor, so the main activity must exist before the first
	 * getInstance call.
	 */
	Main activity = null;
	Resources resources = null;

	/**
	 * Fixes ratio and decodes the splash right away so onPaint has something to draw before Init's
	 * loader thread produces anything.
	 */
	public GameRes() {
		activity = Main.inst;
		resources = activity.getResources();
		ratio = activity.dwidth / (float) DEFAULT_HDPI;
		spl = resizeImage(
				BitmapFactory.decodeResource(resources, R.drawable.splash),
				ratio, 1);
	}

	/**
	 * Creates the instance on the first call, or on the first call after Done set inst back to
	 * null, and otherwise returns the same one.
	 */
	public static GameRes getInstance() {
		if (inst == null) {
			inst = new GameRes();
		}

		return inst;
	}

	public View vScreen;
	public View vHiscore;

	/**
	 * Inflates the high-score layout once, opens the score store on "scores.xml" with a limit of
	 * 5, and restores the last entered name and the submit choice from the extras saved with it.
	 * Any Throwable is swallowed, which can leave highScores or vHiscore null.
	 */
	public void prepareHighscorePage() {
		try {
			vHiscore = activity.getLayoutInflater().inflate(
					R.layout.highscore,
					null);

			FrameLayout fl = (FrameLayout) vHiscore
					.findViewById(R.id.FrameLayout01);
			if (fl != null) {
				try {
					ViewGroup.LayoutParams vgParams = fl
							.getLayoutParams();
					// The header frame gets a quarter of the display height, for example 800 px
					// tall gives 200 px.
					vgParams.height = activity.dheight / 4;
					fl.setLayoutParams(vgParams);
				} catch (Exception e) {

				}
			}

			highScores = new HighScores(activity, "scores.xml", 5);
			HashMap<String, String> extras = new HashMap<String, String>();
			highScores.loadFromXml(extras);

			// An empty default keeps the name field from being filled with null when the page is
			// shown.
			lastName = extras.get("lastname");
			if (lastName == null)
				lastName = "";

			// Submission stays off unless the saved extras explicitly hold "yes".
			if (extras.containsKey("submit")) {
				doSubmit = "yes".equals(extras.get("submit"));
			} else {
				doSubmit = false;
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Shows the high-score page for a finished game; the work is posted to the UI thread because
	 * setContentView must run there, and it waits 10 ms before building the page.
	 */
	public void HighScores(final int scores) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}

				setHighscoreScreen(scores);
			}
		});
	}

	boolean doSubmit = false;
	boolean hiScoresShow = false;
	int lastScore = 0;

	/**
	 * Back on the high-score page leaves without recording the score: it rebuilds the game screen,
	 * makes the menu the current module and restarts menu music from the start when music is
	 * enabled.
	 */
	View.OnKeyListener oklHighscore = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode,
				KeyEvent event) {
			boolean returnValue = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				activity.createScreen();
				Main.screen.getThread().setCurrentModule(activity.menu);
				if (isMusic) {
					menu.seekTo(0);
					menu.start();
				}
				hiScoresShow = false;
				returnValue = true;
			}
			return returnValue;
		}
	};

	/**
	 * OK button: records the score on top of the existing table. If the trimmed name is empty
	 * nothing happens and the page stays open.
	 */
	View.OnClickListener oclBHighscore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox cbSubmit = (CheckBox) vHiscore
					.findViewById(R.id.cbHSSubmit);
			// Submission is taken only when the checkbox is both visible and checked.
			doSubmit = cbSubmit.getVisibility() == View.VISIBLE
					&& cbSubmit.isChecked();
			EditText etname = (EditText) vHiscore.findViewById(R.id.etName);
			if (etname != null) {
				String ettext = etname.getText().toString().trim();
				if (ettext != null && ettext.length() > 0) {
					lastName = ettext;
					hsrAutomate(false);
				}
			}
		}
	};

	/**
	 * Second OK button: same as the first, except hsrAutomate is told to clear the table before
	 * adding the new record.
	 */
	View.OnClickListener oclBHighscore2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox cbSubmit = (CheckBox) vHiscore
					.findViewById(R.id.cbHSSubmit);
			doSubmit = cbSubmit.getVisibility() == View.VISIBLE
					&& cbSubmit.isChecked();
			EditText etname = (EditText) vHiscore.findViewById(R.id.etName);
			if (etname != null) {
				String ettext = etname.getText().toString().trim();
				if (ettext != null && ettext.length() > 0) {
					lastName = ettext;
					hsrAutomate(true);
				}
			}
		}
	};

	/**
	 * Stores the score for hsrAutomate, fills in the description, buttons, checkbox and name from
	 * current state, then swaps the activity's content to the high-score view. Each widget step is
	 * guarded separately so a missing or failing widget does not stop the others.
	 */
	public void setHighscoreScreen(int score) {
		lastScore = score;

		TextView tvHSDesc = (TextView) vHiscore.findViewById(R.id.tvHSDesc);
		if (tvHSDesc != null) {
			try {
				// The string resource carries a literal "(points)" placeholder; with score 1200 it
				// is replaced by "1200".
				tvHSDesc.setText(activity.getString(R.string.tvHSDesc)
						.replace("(points)", "" + score));
			} catch (Exception e) {
			}
		}

		Button b = (Button) vHiscore.findViewById(R.id.bHSOk);
		if (b != null) {
			try {
				b.setOnClickListener(oclBHighscore);
			} catch (Exception e) {
			}
		}

		Button b1 = (Button) vHiscore.findViewById(R.id.bHSOkClr);
		if (b1 != null) {
			try {
				b1.setVisibility(View.VISIBLE);
				b1.setOnClickListener(oclBHighscore2);
			} catch (Exception e) {
			}
		}

		CheckBox cbSubmit = (CheckBox) vHiscore.findViewById(R.id.cbHSSubmit);
		if (cbSubmit != null) {
			try {
				cbSubmit.setChecked(doSubmit);
			} catch (Exception e) {
			}
		}

		EditText etname = (EditText) vHiscore.findViewById(R.id.etName);
		if (etname != null) {
			try {
				etname.setText(lastName);
			} catch (Exception e) {
			}
		}

		try {
			vHiscore.setOnKeyListener(oklHighscore);
			activity.setContentView(vHiscore);
		} catch (Exception ex) {
			Log.it("ex = " + ex.toString());
		}
		// Marks the page as showing; the back key and hsrAutomate set this back to false.
		hiScoresShow = true;
	}

	/**
	 * Adds lastName with lastScore to the store, optionally after clearing it, may start a web
	 * update, saves names and settings to XML, hides the keyboard, then returns to the menu the
	 * same way the back key does.
	 */
	public void hsrAutomate(boolean clearBefore) {
		if (clearBefore) {
			highScores.clear();
			highScores.nextKillAll = true;
		}
		HashMap<String, String> values = new HashMap<String, String>();
		highScores.addRecord(lastName, lastScore, values, doSubmit);
		if (doSubmit) {
			// Passes hsaue as the callback, so a successful update with new scores saves again and
			// rebuilds the scores bitmap.
			highScores.updateFromTheWeb(
					"http://scores.example/services/hsapi1.php", "CRAZYHUNTER",
					hsaue);
		}
		// Saving after addRecord persists the new record together with the last name and the
		// submit choice, which prepareHighscorePage reads back on the next start.
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("lastname", lastName);
		extras.put("submit", doSubmit ? "yes" : "no");
		highScores.saveToXml(extras);

		try {
			EditText etname = (EditText) vHiscore.findViewById(R.id.etName);
			if (etname != null) {
				// The soft keyboard is hidden while the name field's window token is still valid,
				// before the content view is replaced.
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etname.getWindowToken(), 0);
			}
		} catch (Exception ex) {
		}

		// The game screen is recreated before the menu module is set on its thread, because
		// setCurrentModule is called on Main.screen's thread.
		activity.createScreen();
		if (isMusic) {
			menu.seekTo(0);
			menu.start();
		}
		Main.screen.getThread().setCurrentModule(activity.menu);
		hiScoresShow = false;
	}

	/**
	 * Time in milliseconds at which the next poll is due; only the update callback writes it.
	 */
	long nextHsUpdate = 0;

	/**
	 * Receives the result of an update started from hsrAutomate and schedules the next poll from
	 * the outcome.
	 */
	public HighScores.AfterUpdateEvent hsaue = new HighScores.AfterUpdateEvent() {
		@Override
		public void onAfterUpdate(HighScores hs, boolean successful,
				int newScoresCount) {
			// Poll again in an hour after success, in a minute after failure
			nextHsUpdate = System.currentTimeMillis()
					+ (successful ? (60 * 60 * 1000) : (60 * 1000));

			// Only a successful update that brought new scores saves the merged table, rebuilds
			// bscores and asks the service to clean up.
			if (successful && newScoresCount > 0) {
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("lastname", lastName);
				extras.put("submit", doSubmit ? "yes" : "no");
				hs.saveToXml(extras);

				prepareScoresPage(-1);

				hs.cleanupWebScores("http://scores.example/services/hsapi1.php",
						"CRAZYHUNTER");
			}
		};
	};

	/**
	 * Renders the top five records after sorting into one transparent bitmap, stored in bscores: a
	 * centred title, a blank row, then rank, name and score columns side by side. Returns false
	 * and keeps the old bitmap when there are no records or anything throws, for example before rf
	 * is loaded.
	 */
	public boolean prepareScoresPage(int hlpos) {
		try {
			if (highScores.records.size() < 1) {
				Log.it("highScores.records.size() = "
						+ highScores.records.size());
				return false;
			}

			// Gap between columns, two space widths of the raster font.
			final int SSPACE = rf.getSpaceWidth() * 2;

			highScores.Sort();

			String ranks = activity.getString(R.string.hsrank) + "\n\n", names = activity
					.getString(R.string.hshname) + "\n\n", scores = activity
					.getString(R.string.hshscore) + "\n\n";
			int cnt = 0;
			int ranksw = 0, namesw = 0, scoresw = 0;

			// Each column's width starts as its header width and grows to the widest entry seen in
			// the loop.
			ranksw = rf.getStringWidth(activity.getString(R.string.hsrank));
			namesw = rf.getStringWidth(activity.getString(R.string.hshname));
			scoresw = rf.getStringWidth(activity.getString(R.string.hshscore));

			for (HighScores.Record hsr : highScores.records) {
				String hsrname = hsr.name;
				String hsrscore = "" + hsr.score;
				String s = "";
				// Records with a place above zero show that number; others show "-" in the rank
				// column.
				if (hsr.place > 0)
					s = "" + hsr.place;
				else
					s = "-";

				names += hsrname.toUpperCase() + "\n";
				scores += hsrscore + "\n";
				ranks += s + "\n";
				int w;

				w = rf.getStringWidth(s);
				if (w > ranksw)
					ranksw = w;

				w = rf.getStringWidth(hsrname);
				if (w > namesw)
					namesw = w;

				w = rf.getStringWidth(hsrscore);
				if (w > scoresw)
					scoresw = w;

				// Stops after the fifth record even if the store holds more.
				if (++cnt >= 5) {
					break;
				}
			}

			// Each column becomes its own paragraph bitmap, laid out at twice the widest entry in
			// that column.
			Bitmap bmpRanks = rf.bitmapParagraph(
					rf.prepareParagraph(ranks, 2 * ranksw, true), 255, true, true, (byte) 1);
			Bitmap bmpNames = rf.bitmapParagraph(
					rf.prepareParagraph(names, 2 * namesw, true), 255, true, true, (byte) 0);
			Bitmap bmpScores = rf.bitmapParagraph(
					rf.prepareParagraph(scores, 2 * scoresw, true), 255, true, true, (byte) 2);

			int bmpx = 0;

			// Total width is the three columns plus three gaps; columns of 40, 200 and 80 px with
			// a 16 px gap give 368 px. Height adds two font heights above the names column for the
			// title and the blank row.
			int commonw = bmpRanks.getWidth() + bmpNames.getWidth()
					+ bmpScores.getWidth() + SSPACE * 3;
			int commonh = bmpNames.getHeight() + rf.getFontHeight()
					+ rf.getFontHeight();

			Bitmap bscr = Bitmap
					.createBitmap(commonw, commonh, Bitmap.Config.ARGB_8888);

			Paint tpnt = new Paint();
			tpnt.setAntiAlias(true);

			Canvas c = new Canvas(bscr);

			// Fully transparent fill, so only the glyphs show when the bitmap is drawn over a
			// background.
			c.drawColor(Color.argb(0, 0, 0, 0));

			String th = activity.getString(R.string.txt_highscores);
			// The title is centred on the full width on the top row; the columns start two font
			// heights lower.
			rf.drawString(c, (commonw - rf.getStringWidth(th)) / 2, 0, th, 255, true, true);
			c.drawBitmap(bmpRanks, 0, rf.getFontHeight() + rf.getFontHeight(),
					tpnt);
			bmpx += bmpRanks.getWidth() + SSPACE;
			c.drawBitmap(bmpNames, bmpx, rf.getFontHeight() + rf.getFontHeight(),
					tpnt);
			bmpx += bmpNames.getWidth() + SSPACE;
			c.drawBitmap(bmpScores, bmpx,
					rf.getFontHeight() + rf.getFontHeight(), tpnt);
			bmpx += bmpScores.getWidth() + SSPACE;

			Log.it("Score bitmap height = " + bscr.getHeight());

			// Assigned only once the bitmap is complete, so a failure earlier never replaces the
			// previous table.
			bscores = bscr;

			return true;
		} catch (Exception e) {
			Log.it("prepareScoresPage e: " + e.toString());
			return false;
		}
	}

	Bitmap bscores = null;
	public HighScores highScores;
	String lastName;

	/**
	 * Creates one player per sound; every effect plays once, while the in-game background track
	 * and the menu track loop.
	 */
	public final void loadSounds() {
		fire = MediaPlayer.create(activity, R.raw.fire);
		fire.setLooping(false);

		scream = MediaPlayer.create(activity, R.raw.scream);
		scream.setLooping(false);

		m_weapon = MediaPlayer.create(activity, R.raw.weapon);
		m_weapon.setLooping(false);

		dead = MediaPlayer.create(activity, R.raw.dead);
		dead.setLooping(false);

		error = MediaPlayer.create(activity, R.raw.error);
		error.setLooping(false);

		find = MediaPlayer.create(activity, R.raw.find);
		find.setLooping(false);

		m_back = MediaPlayer.create(activity, R.raw.back);
		m_back.setLooping(true);

		menu = MediaPlayer.create(activity, R.raw.menu);
		menu.setLooping(true);
		Log.it("CrazyHunter: all sounds loaded.");
	}

	/**
	 * Decodes each drawable, scales it by ratio frame by frame through resizeImageEx, and forces a
	 * collection after each step to keep peak memory low. Sheets meant for animation become
	 * Sprites and their sheet field is dropped; the rest are cut into frame arrays by
	 * incisionBitmaps at the end.
	 */
	public final void loadGraphics() {
		digits = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.facedgts), ratio, 1, 12);
		System.gc();
		icons = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.faceicon), ratio, 3);
		System.gc();
		tileSet = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.tiles), ratio, 6, 4);
		// Tile size comes from the scaled sheet, which is six frames wide; 64 px frames at ratio
		// 1.5 give 96, and the half size 48.
		GameConstant.TileSize = tileSet.getWidth() / 6;
		GameConstant.HalfTileSize = GameConstant.TileSize / 2;
		System.gc();
		objectSet = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.objects), ratio, 2, 2);
		System.gc();
		logo = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.logo), ratio, 1);
		System.gc();
		menuitems = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.menuitems), ratio, 2, 9);
		System.gc();
		mItemSize = menuitems.getWidth() / 2;
		// The menu and game backgrounds are stretched to the exact display size instead of being
		// scaled by ratio.
		menudirt = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				resources, R.drawable.menudirt), activity.dwidth,
				activity.dheight, true);
		System.gc();
		fSpriteFrames = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.fhunter), ratio, 1);
		System.gc();
		traces = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.traces), ratio, 8);
		straces = Sprite.createFromBitmap(traces, 8);
		traces = null;
		System.gc();
		hunter = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.hunter), ratio, 5, 3);
		// Sprite side length for the game comes from the hunter sheet, one fifth of its scaled
		// width, and must be set before the sheet is dropped.
		GameConstant.SpriteSideSize = hunter.getWidth() / 5;
		shunter = Sprite.createFromBitmap(hunter, 5, 3);
		hunter = null;
		System.gc();
		arrow = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.nav), ratio, 1);
		System.gc();
		targ = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.navtarg), ratio, 1);
		System.gc();
		weap = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.navweap), ratio, 1);
		System.gc();
		nmed = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.navmed), ratio, 1);
		System.gc();
		back = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				resources, R.drawable.back), activity.dwidth, activity.dheight,
				true);
		System.gc();
		easy = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.teasy), ratio, 4, 6);
		seasy = Sprite.createFromBitmap(easy, 4, 6);
		easy = null;
		System.gc();
		norm = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.tnorm), ratio, 4, 6);
		snorm = Sprite.createFromBitmap(norm, 4, 6);
		norm = null;
		System.gc();
		hard = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.thard), ratio, 4, 6);
		shard = Sprite.createFromBitmap(hard, 4, 6);
		hard = null;
		System.gc();
		tsuper = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.tsuper), ratio, 4, 6);
		ssuper = Sprite.createFromBitmap(tsuper, 4, 6);
		tsuper = null;
		System.gc();
		tsmall = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.minim), ratio, 5, 4);
		ssmall = Sprite.createFromBitmap(tsmall, 5, 4);
		tsmall = null;
		System.gc();
		monsterp = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.pmonster), ratio, 4, 8);
		smonsterp = Sprite.createFromBitmap(monsterp, 4, 8);
		monsterp = null;
		System.gc();
		plevok = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.plevok), ratio, 3, 3);
		splevok = Sprite.createFromBitmap(plevok, 3, 3);
		// Pivot at the centre of one frame: the sheet is three frames wide, so width / 6 is half
		// of one frame.
		splevok.setPivot(plevok.getWidth() / 6, plevok.getHeight() / 6);
		plevok = null;
		System.gc();
		weapon = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.weapon), ratio, 1);
		System.gc();
		weaponFrame = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.fweapon), ratio, 1);
		System.gc();
		med = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.med), ratio, 1);
		System.gc();
		medFrame = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.fmed), ratio, 1);
		System.gc();
		shell = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.shell), ratio, 10);
		System.gc();
		fog = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.fog), ratio, 5, 3);
		sfog = Sprite.createFromBitmap(fog, 5, 3);
		fog = null;
		System.gc();
		blood = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.blood), ratio, 7);
		sblood = Sprite.createFromBitmap(blood, 7);
		blood = null;
		System.gc();
		health = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.health), ratio, 1);
		System.gc();
		clip = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.clip), ratio, 5);
		System.gc();
		cloudframes = new Bitmap[4];
		// Clouds are drawn at half the usual scale, so at ratio 1.5 they are scaled by 0.75.
		cloudframes[0] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.cloud1), ratio / 2, 1);
		cloudframes[1] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.cloud2), ratio / 2, 1);
		cloudframes[2] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.cloud3), ratio / 2, 1);
		cloudframes[3] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.cloud4), ratio / 2, 1);
		System.gc();
		bloodspot = new Bitmap[3];
		bloodtrace = new Bitmap[2];
		// Blood spots get an extra half step of scale, 2.0 at ratio 1.5, while the blood traces
		// use plain ratio.
		bloodspot[0] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.blood1), ratio + 0.5f, 1);
		bloodspot[1] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.blood2), ratio + 0.5f, 1);
		bloodspot[2] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.blood3), ratio + 0.5f, 1);
		bloodtrace[0] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.sled1), ratio, 1);
		bloodtrace[1] = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.sled2), ratio, 1);
		System.gc();
		vorota = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.vorota), ratio, 4, 3);
		System.gc();
		// The in-game menu sheet is scaled a quarter step smaller than ratio, 1.25 at ratio 1.5.
		inmenu = resizeImageEx(BitmapFactory.decodeResource(resources,
				R.drawable.inmenu), ratio - 0.25f, 2, 4);
		System.gc();
		z_a = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.z_a), ratio, 1);
		System.gc();
		z_b = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.z_b), ratio, 1);
		System.gc();
		z_c = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.z_c), ratio, 1);
		System.gc();
		z_d = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.z_d), ratio, 1);
		System.gc();
		inv_ammo = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.inv_ammo), ratio, 1);
		System.gc();
		inv_back = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.inv_back), ratio, 1);
		System.gc();
		inv_block = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.inv_block), ratio, 1);
		System.gc();
		inv_gun = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.inv_gun), ratio, 1);
		System.gc();
		inv_health = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.inv_health), ratio, 1);
		System.gc();

		inv_trash = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.inv_trash), ratio, 1);
		System.gc();
		inv_open = resizeImage(BitmapFactory.decodeResource(resources,
				R.drawable.inv_open), ratio, 1);
		System.gc();

		// Must come last because it reads tileSet, objectSet, menuitems, icons, digits, clip and
		// inmenu and sets each of them to null after cutting.
		incisionBitmaps();
		Log.it("CrazyHunter: all graphics loaded.");
	}

	/**
	 * Drops references so the collector can reclaim the bitmaps and sprites; nothing is recycled
	 * explicitly.
	 */
	public final void releaseGraphics() {
		inv_open = null;
		inv_trash = null;

		inv_back = inv_block = inv_ammo = inv_health = inv_gun = null;

		msg_shootemall = msg_fo2 = msg_fo1 = msg_fo = null;

		vorota = null;
		z_d = z_c = z_b = z_a = null;
		health = null;
		medFrame = null;
		med = null;
		fog = null;
		shell = null;
		weaponFrame = null;
		weapon = null;
		hard = norm = easy = null;
		back = null;
		nmed = weap = targ = arrow = null;
		hunter = null;
		traces = null;
		fSpriteFrames = null;
		menudirt = null;
		menuitems = null;
		logo = null;
		objectSet = null;
		tileSet = null;
		icons = null;
		digits = null;
		tiles = null;
		trees = null;
		huntframes = null;
		easyframes = null;
		normframes = null;
		hardframes = null;
		superframes = null;
		traceframes = null;
		iconframes = null;
		digitframes = clipframes = null;
		cloudframes = null;
		inmenuframes = null;
		bloodspot = bloodtrace = null;
		seasy = snorm = shard = ssuper = shunter = straces = sfog = sblood = null;
	}

	/**
	 * The players are stopped and released one after another in a single try block, so a throw
	 * from one leaves the later fields set.
	 */
	public final void releaseSounds() {
		try {
			fire.stop();
			fire.release();
			fire = null;
			m_back.stop();
			m_back.release();
			m_back = null;
			scream.stop();
			scream.release();
			scream = null;
			m_weapon.stop();
			m_weapon.release();
			m_weapon = null;
			dead.stop();
			dead.release();
			dead = null;
			menu.stop();
			menu.release();
			menu = null;
			error.stop();
			error.release();
			error = null;
			find.stop();
			find.release();
			find = null;
		} catch (Throwable e) {
			Log.it(e, true);
		}
	}

	// Cuts the loaded sprite sheets into individual frames and drops the sheets
	public final void incisionBitmaps() {
		int frameSize;
		int i, x, y;

		frameSize = GameConstant.TileSize;
		// Tile count is columns times rows of the sheet, 6 × 4 = 24; index 7 maps row-major to
		// column 1, row 1.
		i = (tileSet.getWidth() / frameSize) * (tileSet.getHeight() / frameSize);
		tiles = new Bitmap[i];
		for (i = 0; i < tiles.length; i++) {
			x = (i % (tileSet.getWidth() / frameSize)) * frameSize;
			y = (i / (tileSet.getWidth() / frameSize)) * frameSize;
			tiles[i] = Bitmap.createBitmap(tileSet, x, y, frameSize, frameSize);
		}
		tileSet = null;
		System.gc();

		// The objects sheet is a 2 × 2 grid, so exactly four frames are cut.
		frameSize = objectSet.getWidth() / 2;
		i = 4;
		trees = new Bitmap[i];
		for (i = 0; i < trees.length; i++) {
			x = (i % (objectSet.getWidth() / frameSize)) * frameSize;
			y = (i / (objectSet.getWidth() / frameSize)) * frameSize;
			trees[i] = Bitmap.createBitmap(objectSet, x, y, frameSize,
					frameSize);
		}
		objectSet = null;
		System.gc();

		// Menu items are cut column by column: a 2 × 9 sheet gives 18 frames, and index 9 is the
		// top frame of the second column.
		frameSize = menuitems.getWidth() / 2;
		int mitemw = menuitems.getWidth() / frameSize;
		int mitemh = menuitems.getHeight() / frameSize;
		i = mitemw * mitemh;
		itemframes = new Bitmap[i];

		int cntr = 0;
		for (int r = 0; r < mitemw; r++) {
			for (int k = 0; k < mitemh; k++) {
				x = r * frameSize;
				y = k * frameSize;
				itemframes[cntr++] = Bitmap.createBitmap(menuitems, x, y,
						frameSize, frameSize);
			}
		}
		menuitems = null;
		System.gc();

		// Icons form a single row of square frames whose side is the sheet height.
		frameSize = icons.getHeight();
		i = icons.getWidth() / frameSize;
		iconframes = new Bitmap[i];
		for (i = 0; i < iconframes.length; i++) {
			x = i * frameSize;
			y = 0;
			iconframes[i] = Bitmap.createBitmap(icons, x, y, frameSize, frameSize);
		}
		icons = null;
		System.gc();

		// Digits are twelve frames stacked vertically, each the full sheet width.
		frameSize = digits.getHeight() / 12;
		digitframes = new Bitmap[12];
		for (i = 0; i < digitframes.length; i++) {
			y = i * frameSize;
			x = 0;
			digitframes[i] = Bitmap.createBitmap(digits, x, y,
					digits.getWidth(), frameSize);
		}
		digits = null;
		System.gc();

		// Clip frames form one row of squares, like the icons.
		frameSize = clip.getHeight();
		i = clip.getWidth() / frameSize;
		clipframes = new Bitmap[i];

		for (i = 0; i < clipframes.length; i++) {
			x = i * frameSize;
			y = 0;
			clipframes[i] = Bitmap.createBitmap(clip, x, y, frameSize, frameSize);
		}
		clip = null;
		System.gc();
		// In-game menu frames are a 2 × 4 grid cut column by column into eight frames.
		frameSize = inmenu.getWidth() / 2;
		int frameIdx = 0;
		inmenuframes = new Bitmap[8];
		for (int xc = 0; xc < 2; xc++) {
			for (int k = 0; k < 4; k++) {
				x = xc * frameSize;
				y = k * frameSize;
				inmenuframes[frameIdx++] = Bitmap.createBitmap(inmenu, x, y, frameSize,
						frameSize);
			}
		}
		inmenu = null;
		System.gc();
	}

	/**
	 * Must run before the font is built in Init, because mask is the glyph string passed to
	 * RasterFont.fromRes.
	 */
	public final void loadStrings() {
		mask = activity.getString(R.string.fntmask);

		HelpText = activity.getString(R.string.help_text);
		AboutText = activity.getString(R.string.about_text);
		NoScores = activity.getString(R.string.NoScores);
		Level = activity.getString(R.string.LEVEL);
		Continue = activity.getString(R.string.CONTINUE);
		GAME_TYPE_SHOOT_ALL = activity.getString(R.string.GAME_TYPE_SHOOT_ALL);
		GAME_TYPE_FIND_OUT = activity.getString(R.string.GAME_TYPE_FIND_OUT);
		Stat = activity.getString(R.string.STAT);
		Log.it("CrazyHunter: all strings loaded.");
	}

	/**
	 * Fetches the vibrator service on demand if Init has not set it, and vibrates for 115 ms only
	 * when vibration is enabled.
	 */
	public final void vibrate() {
		if (this.isVibr) {
			if (vibrator == null)
				vibrator = (Vibrator) activity
						.getSystemService(Context.VIBRATOR_SERVICE);

			vibrator.vibrate(115);
		}
	}

	/**
	 * Releases graphics and sounds and clears inst, so any later getInstance starts over from the
	 * constructor.
	 */
	public void Done() {
		releaseGraphics();
		releaseSounds();

		inst = null;
		System.gc();
	}

	/**
	 * Reads the four flags in the order saveOptions writes them. A missing file throws on open and
	 * leaves every flag at its current value; a shorter file updates only the flags read before
	 * the failure.
	 */
	public void loadOptions() {
		try (FileInputStream fis = activity.openFileInput("hunt.cfg")) {
			DataInputStream dis = new DataInputStream(fis);
			if (dis.readInt() == 0)
				isCenz = false;
			else
				isCenz = true;
			if (dis.readInt() == 0)
				isFX = false;
			else
				isFX = true;
			if (dis.readInt() == 0)
				isMusic = false;
			else
				isMusic = true;
			if (dis.readInt() == 0)
				isVibr = false;
			else
				isVibr = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each flag as one int, 1 or 0, into private app storage, replacing the previous file.
	 */
	public void saveOptions() {
		try (FileOutputStream fos = activity.openFileOutput("hunt.cfg", Context.MODE_PRIVATE)) {
			DataOutputStream dos = new DataOutputStream(fos);
			if (isCenz)
				dos.writeInt(1);
			else
				dos.writeInt(0);
			if (isFX)
				dos.writeInt(1);
			else
				dos.writeInt(0);
			if (isMusic)
				dos.writeInt(1);
			else
				dos.writeInt(0);
			if (isVibr)
				dos.writeInt(1);
			else
				dos.writeInt(0);

			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the vibrator on the calling thread, then does all loading on a new thread so the screen
	 * keeps painting the splash. The order inside matters: strings before the font, the font
	 * before the message bitmaps, music and the menu switch last.
	 */
	public final void Init() {
		vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);

		Thread load = new Thread() {
			@Override
			public void run() {
				prepareHighscorePage();
				loadOptions();

				loadGraphics();
				Log.it(" overall (src) = " + overall + "; overall (resized) = "
						+ overall1);

				loadSounds();
				loadStrings();

				// The font sheet is scaled by the same ratio as the sprites so text matches the
				// graphics.
				rf = RasterFont.fromRes(activity.getResources(),
						R.drawable.font, mask);
				rf.scaleBitmap(ratio);

				System.gc();

				// The continue text is the concatenation of two string resources.
				CS = activity.getString(R.string.CONTINUESCR);
				CS += activity.getString(R.string.CONTINUESCRLITE);

				msg_shootemall = rf.bitmapString(
						activity.getString(R.string.GAME_TYPE_SHOOT_ALL), 200,
						true, true);
				msg_fo = rf.bitmapString(
						activity.getString(R.string.GAME_TYPE_FIND_OUT), 200,
						true, true);

				msg_fo1 = rf.bitmapString(
						activity.getString(R.string.GAME_TYPE_FIND_OUT1), 200,
						true, true);
				msg_fo2 = rf.bitmapString(
						activity.getString(R.string.GAME_TYPE_FIND_OUT2), 200,
						true, true);
				// Each message is centred horizontally in the game field; all three share one row
				// four message heights above the bottom, for example 800 − 4 × 30 = 680.
				fox = (GameConstant.GameFieldWidth - msg_fo.getWidth()) / 2;
				fo1x = (GameConstant.GameFieldWidth - msg_fo1.getWidth()) / 2;
				fo2x = (GameConstant.GameFieldWidth - msg_fo2.getWidth()) / 2;
				fo2y = fo1y = foy = GameConstant.GameFieldHeight
						- msg_fo.getHeight() * 4;

				if (isMusic) {
					menu.seekTo(0);
					menu.start();
				}

				// The splash is dropped before the module switch so onPaint stops drawing it and
				// its memory can be reclaimed.
				spl = null;
				System.gc();

				activity.inv = Inventory.getInstance();

				Main.screen.getThread().setCurrentModule(activity.menu);

				Presence.versionChangedToast(activity, activity.getString(R.string.toast_new_version), false);

				// The main view is invalidated on the UI thread so the first menu frame is drawn
				// without waiting for other input.
				Main.inst.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Main.inst.vScreen.invalidate();
					}
				});
			}
		};
		load.start();
	}

	/**
	 * Shorthand for a sheet that is a single row of frames.
	 */
	public Bitmap resizeImage(Bitmap src, float ffactor, int frames) {
		return resizeImageEx(src, ffactor, frames, 1);
	}

	// Scales each frame separately so the sheet stays evenly divisible into frames
	public Bitmap resizeImageEx(Bitmap src, float ffactor, int wframes,
			int hframes) {
		// Frame size is the integer quotient of the sheet size, so leftover edge pixels are cut
		// off; a 300 px sheet with 4 frames at ratio 1.5 gives 75 × 1.5 = 112.5, rounded to 113,
		// and a 452 px result.
		overall += src.getWidth() * src.getHeight();
		int framew = src.getWidth() / wframes;
		int frameh = src.getHeight() / hframes;
		long fw = Math.round(framew * ffactor);
		long fh = Math.round(frameh * ffactor);
		Bitmap newb = Bitmap.createScaledBitmap(src, (int) fw * wframes,
				(int) fh * hframes, true);
		overall1 += newb.getWidth() * newb.getHeight();
		return newb;
	}

	@Override
	public void onProcess(Screen scr) {
	}

	@Override
	public void onPaint(Screen scr, Canvas c) {
		// The loader thread drops the splash just before it switches to the menu.
		Bitmap s = spl;
		// Reading spl once into s keeps the null check and the draw on the same reference even if
		// the loader clears the field in between.
		if (s != null)
			c.drawBitmap(s, 0, 0, null);
	}

	@Override
	public void onPause(Screen scr, boolean paused) {
	}

	/**
	 * While loading, every touch and key event is reported as handled so nothing reaches other
	 * handlers.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onKeyDown(Screen scr, int keyCode, KeyEvent msg) {
		return true;
	}

	@Override
	public boolean onKeyUp(Screen scr, int keyCode, KeyEvent msg) {
		return true;
	}

	@Override
	public void onAccelerometer(float x, float y, float z) {
	}

	@Override
	public void onWindowFocusChanged(Screen scr, boolean hasWindowFocus) {
	}

	@Override
	public void onDisplaySizeChanged(int newWidth, int newHeight) {
	}
}
