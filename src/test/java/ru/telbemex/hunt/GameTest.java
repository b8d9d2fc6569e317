package ru.telbemex.hunt;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import stub.StubServer;

/**
 * What the game's tests share: the stand-in server behind the proxy setting, a start of the
 * launcher activity, the end of each test's activity, a tap on a menu item and the way into a level.
 */
public abstract class GameTest {
	static StubServer server;
	Main main;

	@BeforeClass
	public static void serve() throws Exception {
		server = StubServer.start(0, null, null, null);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@After
	public void close() throws Exception {
		if (main != null)
			Device.close(main);
	}

	void start() {
		Device.host(server.getPort());
		main = Device.start(ru.telbemex.crazyhunterlite.Hunter.class);
	}

	/** Taps the centre of menu item i once the items have settled. */
	void choose(int i) {
		GameMenu m = main.menu;
		assertTrue("the menu did not settle", Device.waitFor(() -> m.AnimState == 3 && Device.module() == m, 30000));
		Device.tap(m.mItemX[i] + m.mItemSize / 2, m.mItemY[i] + m.mItemSize / 2);
	}

	/** From the Loader into the game once it has loaded. */
	void play() {
		assertTrue("level loaded", Device.waitFor(() -> Device.module() instanceof Loader && main.loader._loadComplete, 60000));
		Device.tap(10, 10);
		assertTrue("in game", Device.waitFor(() -> Device.module() instanceof GamePlay, 5000));
	}
}
