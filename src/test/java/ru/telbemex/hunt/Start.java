package ru.telbemex.hunt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * The start command (see README): runs each of the four activities in Robolectric as a device
 * would, with the stand-in server behind the proxy setting, waits for the main menu, writes the
 * last frame to target/start-NAME.png and prints what it reached. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static StubServer server;

	@BeforeClass
	public static void serve() throws Exception {
		server = StubServer.start(0, System.getProperty("start.vername"),
				System.getProperty("start.vercode"), System.getProperty("start.verdate"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void crazyhunterlite() throws Exception {
		start(ru.telbemex.crazyhunterlite.Hunter.class);
	}

	@Test
	public void crazyhunter() throws Exception {
		start(ru.telbemex.crazyhunter.Hunter.class);
	}

	@Test
	public void monstershooterFull() throws Exception {
		start(ru.telbemex.monstershooter.full.Hunter.class);
	}

	@Test
	public void monstershooterLite() throws Exception {
		start(ru.telbemex.monstershooter.lite.Hunter.class);
	}

	static void start(Class<? extends Main> activity) throws Exception {
		Device.host(server.getPort());
		Main main = Device.start(activity);
		// The six items fly in and settle before the picture is taken.
		Device.waitFor(() -> main.menu.AnimState == 3, 10000);
		Device.frames(5);
		System.out.println(activity.getName() + " reached "
				+ Device.module().getClass().getSimpleName() + "; frame: "
				+ Device.png("start-" + activity.getName().replace('.', '-')).getAbsolutePath());
		Device.close(main);
	}
}
