/*
 * Tests the banner and Presence against a server started once for the class: the banner's layout
 * and its one-time click, the session and banner counts sent at start, the single new-version
 * toast, the writing and later sending of an uncaught thread error, and the version rule. Files in
 * the app's storage carry the state: sessions.xml and errors.xml must disappear once sent, and g
 * appears on the banner click and is gone after a restart. serve replaces the inherited server
 * before any test, while versionComparison starts a server of its own for each case.
 */
package ru.telbemex.hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.OutputStreamWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import alriren.telbemex.zone.Presence;
import alriren.tools.SimpleXML;
import ru.telbemex.crazyhunterlite.R;
import stub.StubServer;

/** Jobs 18-19: the banner and Presence (sessions, the new-version toast, error reports). */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobsTest extends GameTest {
	/**
	 * A past date in the yyyyMMddHHmmss form that StubServer passes on.
	 */
	static final String PAST = "20200101000000";

	/** the statistics stand-in names version 9.0 (code 99), out since 2020 */
	@BeforeClass
	public static void serve() throws Exception {
		server = StubServer.start(0, "9.0", "99", PAST);
	}

	/**
	 * Depth-first search for the first AdView; it returns null when there is none.
	 */
	static AdView findAd(View v) {
		if (v instanceof AdView)
			return (AdView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdView ad = findAd(((ViewGroup) v).getChildAt(i));
				if (ad != null)
					return ad;
			}
		return null;
	}

	static boolean saved(String file) {
		return RuntimeEnvironment.getApplication().getFileStreamPath(file).exists();
	}

	/** Writes FILE holding a ROOT element with one CHILD whose attributes are name, value pairs. */
	static void write(String file, String root, String child, String... attrs) throws Exception {
		SimpleXML xml = new SimpleXML(root);
		SimpleXML c = xml.createChild(child);
		// attrs is read in pairs, so an odd count throws on its last name.
		for (int i = 0; i < attrs.length; i += 2)
			c.setAttr(attrs[i], attrs[i + 1]);
		// Mode 0 is MODE_PRIVATE, which replaces any earlier file of that name.
		try (OutputStreamWriter w = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput(file, 0), "UTF-8")) {
			w.write(SimpleXML.saveXml(xml));
		}
	}

	@Test
	public void bannerShrinksTheFieldAndItsClickTurnsItOffOnce() throws Exception {
		start();
		AdView ad = findAd(main.getWindow().getDecorView());
		// The banner ends at the bottom of the screen, and the field height is the screen height
		// less the banner.
		assertEquals(GameConstant.ScreenHeight, ad.getBottom());
		assertEquals(AdSize.BANNER.getHeight(), ad.getHeight()); // mdpi: 1 dp = 1 px
		assertEquals(GameConstant.ScreenHeight - AdSize.BANNER.getHeight(), GameConstant.GameFieldHeight);
		long t = SystemClock.uptimeMillis();
		// A down touch and then an up touch; AdView reports leaving the application on the up
		// touch.
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(saved("g"));
		// The click must create g and give one continue.
		assertEquals(1, main.getContinueCountLite());

		Device.close(main);
		// After the restart there is no banner, the screen is the first content child, g is gone,
		// the continue stays, and the field takes the full height.
		start();
		ViewGroup content = main.findViewById(android.R.id.content);
		assertSame(Main.screen, content.getChildAt(0));
		assertNull(findAd(main.getWindow().getDecorView()));
		assertFalse(saved("g"));
		assertEquals(1, main.getContinueCountLite());
		Device.frames(5);
		assertEquals(GameConstant.ScreenHeight, GameConstant.GameFieldHeight);
	}

	@Test
	public void presenceSendsSessionsWarnsOfANewVersionAndReportsErrors() throws Exception {
		// A stored session with banner 1 must be sent at start: the session and banner counts each
		// rise by one, and the file is removed.
		write("sessions.xml", "Sessions", "Session", "start", "1000", "duration", "5", "banner", "1");
		int sessions = server.sessionCount(), banners = server.bannerCount();
		start();
		assertTrue(Device.waitFor(() -> server.sessionCount() == sessions + 1 && !saved("sessions.xml"), 30000));
		assertEquals(banners + 1, server.bannerCount());
		// The server names 9.0, code 99, out in the past, so exactly one toast must name it.
		assertTrue(Device.waitFor(() -> ShadowToast.shownToastCount() == 1, 30000));
		assertEquals("A new version is out: 9.0", ShadowToast.getTextOfLatestToast());
		// leaving a game asks again: no second toast
		Presence.versionChangedToast(main, main.getString(R.string.toast_new_version), false);
		Device.frames(5);
		assertEquals(1, ShadowToast.shownToastCount());

		// The uncaught exception must be in errors.xml by the time join returns; after a restart
		// the file is sent and the server decodes the report.
		Thread fault = new Thread(() -> {
			throw new IllegalStateException("job 19 fault");
		});
		fault.start();
		fault.join();
		assertTrue(new String(Files.readAllBytes(main.getFileStreamPath("errors.xml").toPath()), "UTF-8").contains("job 19 fault"));
		Device.close(main);
		start();
		assertTrue(Device.waitFor(() -> !saved("errors.xml")
				&& server.errors().stream().anyMatch(e -> e.contains("IllegalStateException") && e.contains("job 19 fault")), 30000));
	}

	/** A newer version is one with another name and a higher code, already out. */
	@Test
	public void versionComparison() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Each row gives name, code, release date and the expected versionChanged; only the first
		// row, with code 99 and a past date, is a new version.
		String[][] answers = { { "9.0", "99", PAST, "true" }, { "9.0", "99", "29990101000000", "false" },
				{ "9.0", "1", PAST, "false" }, { "1.0", "99", PAST, "false" } };
		for (String[] a : answers) {
			// A fresh server on a free port for each row, pointed at before the session begins and
			// stopped after.
			StubServer s = StubServer.start(0, a[0], a[1], a[2]);
			Device.host(s.getPort());
			write("sessions.xml", "Sessions", "Session", "start", "1000", "duration", "5", "banner", "0");
			// errors are sent after the version is read: their file going tells the check is done
			write("errors.xml", "Errors", "Error", "time", "1");
			Presence.beginSession(c);
			assertTrue(Device.waitFor(() -> !saved("errors.xml"), 20000));
			s.stop();
			// The message names the row that failed.
			assertEquals(a[0] + "/" + a[1] + "/" + a[2], a[3], "" + Presence.versionChanged);
		}
	}
}
