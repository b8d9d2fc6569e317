/*
 * Tests HighScores on a table of at most three records: sorting, entry into a full table,
 * trimming, an XML save and load round trip, and web updates. The web tests start a stub server
 * and make it the HTTP proxy, so requests to URL reach the stub. update waits on a latch for the
 * callback that the worker thread makes, and returns its success flag and new-entry count.
 */
package alriren.telbemex.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
	/**
	 * Never reached directly; the proxy properties send each request to the stub server.
	 */
	static final String URL = "http://scores.example/services/hsapi1.php";

	HighScores hs = new HighScores(RuntimeEnvironment.getApplication(), "scores.xml", 3);
	StubServer server;

	void add(int... scores) {
		for (int s : scores)
			hs.addRecord("p" + s, s, new HashMap<String, String>(), false);
	}

	/**
	 * Each record as name:score:place, separated by spaces, best first.
	 */
	String table(HighScores h) {
		String s = "";
		for (HighScores.Record r : h.records)
			s += r.name + ":" + r.score + ":" + r.place + " ";
		return s.trim();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		// Cleared so later tests connect without the stub as proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void sortPutsTheBestFirst() {
		hs.records.add(new HighScores.Record("a", 10, "", false));
		hs.records.add(new HighScores.Record("b", 30, "", false));
		hs.records.add(new HighScores.Record("c", 20, "", false));
		hs.Sort();
		assertEquals("b:30:0 c:20:0 a:10:0", table(hs));
	}

	@Test
	public void anyScoreEntersUntilTheTableIsFullThenOnlyABetterOne() {
		add(10, 20);
		// With two of three slots filled, any score enters.
		assertTrue(hs.isInHiscores(1));
		add(30);
		// The table is full with 10, 20 and 30: 10 beats none of them, 11 beats 10.
		assertFalse(hs.isInHiscores(10));
		assertTrue(hs.isInHiscores(11));
	}

	@Test
	public void addRecordKeepsTheBestMaxCount() {
		add(10, 20, 30, 40);
		// The fourth record makes four, so trim drops the lowest, 10.
		assertEquals("p40:40:0 p30:30:0 p20:20:0", table(hs));
	}

	@Test
	public void saveAndLoadKeepRecordsPlacesAndExtras() {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("level", "3");
		hs.addRecord("Ann", 70, values, true);
		add(50);
		// After sorting, Ann (70) is first, so the place goes to p50.
		hs.records.get(1).place = 4;
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("lastname", "Ann");
		extras.put("submit", "yes");
		hs.saveToXml(extras);

		HighScores loaded = new HighScores(RuntimeEnvironment.getApplication(), "scores.xml", 3);
		HashMap<String, String> loadedExtras = new HashMap<String, String>();
		loaded.loadFromXml(loadedExtras);
		assertEquals(extras, loadedExtras);
		// Ann keeps place 0, p50 keeps place 4, and the order stays best first.
		assertEquals("Ann:70:0 p50:50:4", table(loaded));
		assertTrue(loaded.records.get(0).submit);
		assertEquals("3", loaded.records.get(0).values.get("level"));
	}

	int[] update() throws Exception {
		// Stays -1 if the callback never ran.
		final int[] result = { -1, -1 };
		final CountDownLatch done = new CountDownLatch(1);
		hs.updateFromTheWeb(URL, "G", new HighScores.AfterUpdateEvent() {
			public void onAfterUpdate(HighScores h, boolean successfull, int newScoresCount) {
				result[0] = successfull ? 1 : 0;
				result[1] = newScoresCount;
				done.countDown();
			}
		});
		// A bounded wait, so a lost callback fails the test instead of hanging it.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return result;
	}

	void startServer() throws Exception {
		server = StubServer.start(0, null, null, null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	@Test
	public void updateSendsTheRecordAndBringsInTheWorldTable() throws Exception {
		startServer();
		// Another device's entry goes to the server first, so the table the update gets holds one
		// entry the local table lacks.
		HashMap<String, String> other = HighScores.params("put", "G", "other-device");
		other.put("name[0]", "Zed");
		other.put("score[0]", "50");
		assertTrue(HighScores.isOk(Presence.executeWebRequest(URL, other)));
		hs.addRecord("Ann", 70, new HashMap<String, String>(), true);

		int[] r = update();
		assertEquals(1, r[0]);
		// Zed is the one new entry; Ann, matched by name, score and device id, takes place 1 from
		// the server.
		assertEquals(1, r[1]);
		assertEquals("Ann:70:1 Zed:50:2", table(hs));
		assertEquals(2, server.scores("G").size());
		// The put succeeded, so Ann is no longer waiting to be sent.
		assertFalse(hs.records.get(0).submit);
	}

	@Test
	public void updateFailsWhenTheServerIsGone() throws Exception {
		startServer();
		// The proxy now points at a stopped port, so the first request fails; the null keeps
		// tearDown from stopping the server again.
		server.stop();
		server = null;
		hs.addRecord("Ann", 70, new HashMap<String, String>(), true);
		assertEquals(0, update()[0]);
		// The failed update leaves submit set, so the next update sends the record again.
		assertTrue(hs.records.get(0).submit);
	}
}
