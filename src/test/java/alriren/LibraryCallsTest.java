/*
 * Checks, under Robolectric, library calls the game relies on: device info, hashing, time
 * formatting, downloads, logging, bitmap, sprite and font drawing, and the screen's choice of
 * display table. Before each test a local HTTP server starts on a free port, and url builds
 * addresses for it. The server's handler and load share the volatile task field: load stores the
 * TaskThread it starts, and the /abort path calls doAbort on that task while the body is half
 * sent.
 */
package alriren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import alriren.gfx.RasterFont;
import alriren.gfx.Screen;
import alriren.gfx.Sprite;
import alriren.telbemex.zone.Tools;
import alriren.tools.Fast;
import alriren.tools.Log;
import alriren.tools.TaskThread;
import ru.telbemex.crazyhunterlite.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
	/**
	 * Opaque ARGB colours, compared exactly with what getPixel returns.
	 */
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00;
	Context app = RuntimeEnvironment.getApplication();
	HttpServer server;
	/**
	 * Filled below with the byte pattern of i * 7, so a lost or shifted byte makes
	 * assertArrayEquals fail.
	 */
	byte[] body = new byte[40000];
	/**
	 * Written by the test thread in load and read by the server's handler thread.
	 */
	volatile TaskThread task;

	/** /len answers with a Content-Length, /chunked without one, /empty chunked with no body,
	 * /abort chunked with the task aborted between its two halves. */
	@Before
	public void serve() throws Exception {
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) (i * 7);
		// Port 0 lets the system pick a free port; url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			// A length of 0 makes the JDK server send a chunked body, so only /len carries a
			// Content-Length.
			ex.sendResponseHeaders(200, p.equals("/len") ? body.length : 0);
			OutputStream os = ex.getResponseBody();
			if (!p.equals("/empty"))
				os.write(body, 0, p.equals("/abort") ? 20000 : body.length);
			if (p.equals("/abort")) {
				// Flushes the first 20000 bytes to the client before the abort, so the abort lands
				// while loadFile is still reading.
				os.flush();
				task.doAbort();
				// The second half is still sent; the test expects an exception, so loadFile must
				// stop on the abort, not just on the end of the data.
				os.write(body, 20000, 20000);
			}
			os.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs loadFile on a TaskThread, as a caller's download task does; the result or the error. */
	Object load(String path) throws Exception {
		// A one-slot array, because the anonymous class can only capture effectively final locals.
		Object[] out = new Object[1];
		task = new TaskThread() {
			public void run() {
				try {
					out[0] = loadFile(url(path), 5000, 5000);
				} catch (Exception e) {
					// Returned rather than thrown, so the test can check what kind of result came
					// back.
					out[0] = e;
				}
			}
		};
		task.start();
		// A bounded wait; if the thread is still running, the result can still be null.
		task.join(20000);
		return out[0];
	}

	@Test
	public void devIdAndDeviceInfoHashTheDeviceId() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// The expected id is the MD5 of the fake device id set above.
		String did = Fast.md5("356938035643809");
		assertEquals(did, Tools.getDevId(app));
		HashMap<String, String> info = Tools.getDeviceInfo(app);
		assertEquals(did, info.get("device_id"));
		assertEquals("GSM", info.get("phone_type"));
		assertEquals("n/a", info.get("software_version"));
		assertEquals("35", info.get("build_version_sdk_int"));
		assertTrue(Long.parseLong(info.get("memoryinfo_availmem")) >= 0);
		shadowOf(tm).setPhoneType(3);
		assertEquals("UNKNOWN", Tools.getDeviceInfo(app).get("phone_type"));
		// Without the permission (a newer device) the id is not readable: null, as callers expect.
		shadowOf(tm).setReadPhoneStatePermission(false);
		// With the permission gone, getDevId answers null.
		assertNull(Tools.getDevId(app));
	}

	@Test
	public void md5IsLowerHexWithLeadingZeros() {
		// A 32-character lowercase hex digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Fast.md5("abc"));
		// d4 1d .. 8f 00 b2 04 e9 80 09: single-digit bytes keep their zero.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Fast.md5(null));
	}

	@Test
	public void formatTimeFillsTheTemplateAndKeepsEscapedLetters() {
		// The stamp is read as year, month, day, hour, minute, second: 20201231235959 gives Y
		// 2020, M 12, D 31, h 23, i 59, s 59.
		assertEquals("31.12.2020 23:59:59", Tools.formatTime("20201231235959", "D.M.Y h:i:s"));
		// A backslash keeps the next letter as written.
		assertEquals("Y=2020, D", Tools.formatTime("20201231235959", "\\Y=Y, \\D"));
		// A template of one space gives the raw stamp back.
		assertEquals("20201231235959", Tools.formatTime("20201231235959", " "));
	}

	@Test
	public void getUrlReadsBodiesWithAndWithoutALength() throws Exception {
		assertArrayEquals(body, Tools.getUrl(url("/len"), 5000, 5000));
		assertArrayEquals(body, Tools.getUrl(url("/chunked"), 5000, 5000));
		// A body with no bytes gives null, not an empty array.
		assertNull(Tools.getUrl(url("/empty"), 5000, 5000));
	}

	@Test
	public void loadFileReadsBothWaysAndStopsWhenAborted() throws Exception {
		assertArrayEquals(body, (byte[]) load("/len"));
		assertArrayEquals(body, (byte[]) load("/chunked"));
		Object aborted = load("/abort");
		// The message shows the result, so a failure says what came back.
		assertTrue("" + aborted, aborted instanceof Exception);
	}

	@Test
	public void versionComesFromTheManifest() {
		assertEquals("1.0", Fast.getVersionName(app));
		assertEquals("1", Fast.getVersionCode(app));
	}

	@Test
	public void logWritesUnderTheSection() {
		// Log.section is static and shared, so the finally block restores it for other tests.
		String old = Log.section;
		Log.section = "hunt";
		try {
			Log.it("started");
			Exception ex = new IllegalStateException("broken");
			Log.it(ex, true);
			// The first two entries under the tag: the plain message at DEBUG, then the exception
			// at ERROR.
			ShadowLog.LogItem d = ShadowLog.getLogsForTag("hunt").get(0), e = ShadowLog.getLogsForTag("hunt").get(1);
			assertEquals(android.util.Log.DEBUG, d.type);
			assertEquals("started", d.msg);
			assertEquals(android.util.Log.ERROR, e.type);
			assertEquals(ex, e.throwable);
		} finally {
			Log.section = old;
		}
	}

	/** An 8x4 bitmap: red left half, blue right half. */
	static Bitmap halves() {
		Bitmap b = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 4; y++)
				b.setPixel(x, y, x < 4 ? RED : BLUE);
		return b;
	}

	@Test
	public void drawBitmapRotatesAndScalesAboutThePivot() {
		Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		// Pivot (4, 2) lands on (20, 20); turned 90 degrees the red half is above, 8x8 each.
		Fast.drawBitmap(c, halves(), 20, 20, 4, 2, 90f, 2f, 2f, 255);
		// An offset (dx, dy) from the pivot lands at (20 - 2dy, 20 + 2dx): red covers x 16..24, y
		// 12..20 and blue y 20..28, so (12, 20) and (20, 30) stay empty.
		assertEquals(RED, out.getPixel(20, 16));
		assertEquals(BLUE, out.getPixel(20, 24));
		assertEquals(0, out.getPixel(12, 20));
		assertEquals(0, out.getPixel(20, 30));
		out.eraseColor(0);
		Fast.drawBitmap(c, halves(), 5, 5, 128);
		// Full red with alpha near 128, within 2; (4, 4) stays empty, so the top left corner is at
		// (5, 5).
		assertEquals(0xff, out.getPixel(6, 6) >>> 16 & 0xff);
		assertEquals(128, out.getPixel(6, 6) >>> 24, 2);
		assertEquals(0, out.getPixel(4, 4));
	}

	@Test
	public void spriteTrimsCellsAndDrawsFromTheUntrimmedPivot() {
		// 2 frames x 2 directions of 10x10; cell (0,0) holds red at 3..6 x 2..4, cell (1,1) green
		// at 5..8 x 6..8, cells (1,0) and (0,1) are empty.
		Bitmap sheet = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		for (int x = 3; x < 7; x++)
			for (int y = 2; y < 5; y++)
				sheet.setPixel(x, y, RED);
		for (int x = 15; x < 19; x++)
			for (int y = 16; y < 19; y++)
				sheet.setPixel(x, y, GREEN);
		// Cut into 2 by 2 cells; frame 0 is the red cell, frame 3 the green one, frames 1 and 2
		// are empty.
		Sprite s = Sprite.createFromBitmap(sheet, 2, 2);
		Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		s.setFrame(0);
		s.paint(c, 0, 0);
		// The red pixels land at their place in the untrimmed cell, (3, 2) to (6, 4), with nothing
		// beside them.
		assertEquals(RED, out.getPixel(3, 2));
		assertEquals(RED, out.getPixel(6, 4));
		assertEquals(0, out.getPixel(2, 2));
		assertEquals(0, out.getPixel(7, 5));
		out.eraseColor(0);
		s.setFrame(1);
		s.paint(c, 0, 0);
		s.setFrame(2);
		s.paint(c, 0, 0);
		// Empty frames draw nothing at all; the output still equals a blank bitmap.
		assertTrue(out.sameAs(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// Frame 3 about the cell centre (5, 5), turned 90 and doubled, at (50, 50): cell point p
		// lands on (50 - 2(py - 5), 50 + 2(px - 5)), so green covers x 42..48, y 50..58.
		s.setPivot(5, 5);
		s.setAngle(90);
		s.setScale(2f, 2f);
		s.setFrame(3);
		s.paint(c, 50, 50);
		// (45, 54) is inside the green box; (45, 60), (51, 54) and (45, 48) lie just below it,
		// right of it and above it.
		assertEquals(GREEN, out.getPixel(45, 54));
		assertEquals(0, out.getPixel(45, 60));
		assertEquals(0, out.getPixel(51, 54));
		assertEquals(0, out.getPixel(45, 48));
	}

	@Test
	public void rasterFontDrawsAtTheCallersAlpha() {
		Resources res = app.getResources();
		RasterFont rf = RasterFont.fromRes(res, R.drawable.font, res.getString(R.string.fntmask));
		// The mode messages are drawn at 200: the opaque ink comes out at 200, none above.
		Bitmap b = rf.bitmapString("HUNT", 200, true, true);
		int max = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				max = Math.max(max, b.getPixel(x, y) >>> 24);
		// The highest alpha over all pixels must be 200, within 2.
		assertEquals(200, max, 2);
	}

	Screen screen(int orientation, int w, int h) {
		// A real Activity, run through its lifecycle by setup.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Screen s = new Screen(a, orientation);
		// A width of 0 skips surfaceChanged, so the Screen keeps the size it starts with.
		if (w > 0)
			s.surfaceChanged(s.getHolder(), 0, w, h);
		return s;
	}

	/**
	 * Checks the chosen table entry and stage, and whether the surface matched that entry's size
	 * exactly.
	 */
	void assertTable(Screen s, int index, int stage, boolean trueSize) {
		assertEquals(index, s.getDisplayIndex());
		assertEquals(stage, s.getDisplayStage());
		assertEquals(trueSize, s.isDisplayTrueAndroidSize());
	}

	@Test
	public void displayTablesPickTheLargestFittingSize() {
		Screen s = screen(Screen.ORIENTATION_PORTRAIT, 0, 0);
		assertEquals(480, s.getDisplayWidth());
		assertTable(s, 4, 3, true);
		s.surfaceChanged(s.getHolder(), 0, 320, 480);
		// 320 by 480 matches an entry exactly, so trueSize is true.
		assertTable(s, 3, 2, true);
		// No exact size: the last entry fitting both sides that is wider and taller than the one kept.
		s.surfaceChanged(s.getHolder(), 0, 600, 1024);
		assertTable(s, 4, 3, false);
		s.surfaceChanged(s.getHolder(), 0, 300, 500);
		// 300 by 500 and 200 by 300 both fall back to entry 0.
		assertTable(s, 0, 1, false);
		s.surfaceChanged(s.getHolder(), 0, 200, 300);
		assertTable(s, 0, 1, false);
		// Landscape sizes are turned to the portrait tables.
		assertTable(screen(Screen.ORIENTATION_LANDSCAPE, 800, 480), 4, 3, true);
		assertTable(screen(Screen.ORIENTATION_LANDSCAPE, 480, 800), 3, 2, false);
	}
}
