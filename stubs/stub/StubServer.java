// A stand-in for the game's score and statistics server (not the real one): one small local HTTP
// server, reached through the JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>),
// that answers any host by the request's path and keeps everything it is sent in memory.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class StubServer {

	/** how many entries of a game cleanup keeps */
	public static final int KEEP = 100;

	public static class Score {
		public final String name, did;
		public final int score;

		Score(String name, int score, String did) {
			this.name = name;
			this.score = score;
			this.did = did;
		}
	}

	final HttpServer http;
	final String versionName, versionCode, versionDate;
	final HashMap<String, Vector<Score>> scores = new HashMap<String, Vector<Score>>();
	final Vector<String> errors = new Vector<String>();
	int sessions = 0;
	int banners = 0;

	StubServer(HttpServer http, String versionName, String versionCode, String versionDate) {
		this.http = http;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.versionDate = versionDate;
	}

	/**
	 * Starts on 127.0.0.1:port (0 = any free port). The statistics answer names the given version
	 * (vername, vercode, verdate yyyyMMddHHmmss) when versionName is not null.
	 */
	public static StubServer start(int port, String versionName, String versionCode, String versionDate) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final StubServer s = new StubServer(http, versionName, versionCode, versionDate);
		http.createContext("/", ex -> s.handle(ex));
		http.start();
		return s;
	}

	/** Arguments: port [versionName versionCode versionDate] */
	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 3 ? args[1] : null, args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
		System.out.println("stub server on 127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Vector<Score> scores(String game) {
		return new Vector<Score>(table(game));
	}

	public synchronized int sessionCount() {
		return sessions;
	}

	public synchronized int bannerCount() {
		return banners;
	}

	/** the error reports received, Base64-decoded */
	public synchronized Vector<String> errors() {
		return new Vector<String>(errors);
	}

	void handle(HttpExchange ex) {
		try {
			HashMap<String, String> p = new HashMap<String, String>();
			for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			String path = ex.getRequestURI().getPath();
			StringBuilder answer = new StringBuilder();
			synchronized (this) {
				if (path.equals("/services/hsapi1.php"))
					scoresApi(p, answer);
				else if (path.equals("/services/papi1.php"))
					sessionsApi(p, answer);
				else if (path.equals("/services/errapi1.php"))
					errorsApi(p, answer);
			}
			byte[] b = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(b.length > 0 ? 200 : 404, b.length > 0 ? b.length : -1);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	Vector<Score> table(String game) {
		Vector<Score> t = scores.get(game);
		if (t == null)
			scores.put(game, t = new Vector<Score>());
		return t;
	}

	void scoresApi(HashMap<String, String> p, StringBuilder answer) {
		String act = p.get("act");
		String did = p.containsKey("did") ? p.get("did") : "";
		Vector<Score> t = table(p.get("game"));
		if ("killall".equals(act)) {
			t.removeIf(s -> s.did.equals(did));
		} else if ("put".equals(act)) {
			for (int i = 0; p.containsKey("name[" + i + "]"); i++) {
				Score n = new Score(p.get("name[" + i + "]").replace("\r", "").replace("\n", ""), Integer.parseInt(p.get("score[" + i + "]")), did);
				// a record sent again is not held twice
				if (t.stream().noneMatch(s -> s.did.equals(n.did) && s.name.equals(n.name) && s.score == n.score))
					t.add(n);
			}
			t.sort((a, b) -> b.score - a.score);
		} else if ("get".equals(act)) {
			answer.append("count=" + t.size() + "\n");
			for (int i = 0; i < t.size(); i++)
				answer.append("name" + i + "=" + t.get(i).name + "\nscore" + i + "=" + t.get(i).score
						+ "\nplace" + i + "=" + (i + 1) + "\ndid" + i + "=" + t.get(i).did + "\n");
		} else if ("cleanup".equals(act)) {
			while (t.size() > KEEP)
				t.remove(t.size() - 1);
		} else {
			answer.append("status=error\n");
			return;
		}
		answer.insert(0, "status=ok\n");
	}

	void sessionsApi(HashMap<String, String> p, StringBuilder answer) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().startsWith("session["))
				sessions++;
			if (e.getKey().startsWith("banner[") && e.getValue().equals("1"))
				banners++;
		}
		answer.append("status=ok\n");
		if (versionName != null)
			answer.append("vername=" + versionName + "\nvercode=" + versionCode + "\nverdate=" + versionDate + "\n");
	}

	void errorsApi(HashMap<String, String> p, StringBuilder answer) {
		for (Map.Entry<String, String> e : p.entrySet())
			if (e.getKey().startsWith("error["))
				errors.add(new String(Base64.getMimeDecoder().decode(e.getValue()), StandardCharsets.UTF_8));
		answer.append("status=ok\n");
	}
}
