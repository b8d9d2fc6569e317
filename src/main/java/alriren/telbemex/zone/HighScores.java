package alriren.telbemex.zone;

import android.content.Context;

import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import alriren.tools.Log;
import alriren.tools.SimpleXML;

/**
 * The local table of at most maxCount records, kept in an XML file of the app together with the
 * caller's extras, and merged with a game's table on the score server.
 *
 * Server acts (POST through Presence.executeWebRequest, every answer has status=ok on success):
 * killall (game, did) drops this device's entries; put (game, did, name[i], score[i]) adds
 * entries; get (game, did) answers count=N and name{i}, score{i}, place{i}, did{i}, best first;
 * cleanup (game) drops the entries beyond the server's kept top.
 */
public class HighScores {


	public interface AfterUpdateEvent {
		void onAfterUpdate(HighScores hs, boolean successfull, int newScoresCount);
	}


	public static class Record {
		public String name;
		public int score;
		/** the world place the server gave, 0 when it gave none */
		public int place = 0;
		/** the device that made the record, "" when unknown */
		public String did;
		/** still to be sent to the server */
		public boolean submit;
		public HashMap<String, String> values = new HashMap<String, String>();

		Record(String name, int score, String did, boolean submit) {
			this.name = name;
			this.score = score;
			this.did = did;
			this.submit = submit;
		}
	}


	Context context;
	String fileName;
	int maxCount;
	public Vector<Record> records = new Vector<Record>();
	public boolean nextKillAll = false;


	public HighScores(Context context, String fileName, int maxCount) {
		this.context = context;
		this.fileName = fileName;
		this.maxCount = maxCount;
	}


	public synchronized void Sort() {
		Collections.sort(records, new Comparator<Record>() {
			public int compare(Record a, Record b) {
				return b.score - a.score;
			}
		});
	}


	public synchronized void clear() {
		records.clear();
	}


	public synchronized boolean isInHiscores(int score) {
		if (records.size() < maxCount)
			return true;
		for (Record r : records)
			if (score > r.score)
				return true;
		return false;
	}


	public synchronized void addRecord(String name, int score, HashMap<String, String> values, boolean submit) {
		Record r = new Record(name, score, devId(), submit);
		r.values.putAll(values);
		records.add(r);
		trim();
	}


	public synchronized void loadFromXml(HashMap<String, String> extras) {
		records.clear();
		try {
			SimpleXML xml = SimpleXML.loadXml(context.openFileInput(fileName));
			for (SimpleXML x : xml.getChildren("Extra"))
				extras.put(x.getAttr("key"), x.getAttr("value"));
			for (SimpleXML x : xml.getChildren("Record")) {
				Record r = new Record(x.getAttr("name"), Integer.parseInt(x.getAttr("score")), x.getAttr("did"), x.getAttr("submit").equals("1"));
				r.place = Integer.parseInt(x.getAttr("place"));
				for (SimpleXML v : x.getChildren("Value"))
					r.values.put(v.getAttr("key"), v.getAttr("value"));
				records.add(r);
			}
		} catch (Exception ex) {
			Log.it(ex, false);
		}
	}


	public synchronized void saveToXml(HashMap<String, String> extras) {
		SimpleXML xml = new SimpleXML("HighScores");
		for (Map.Entry<String, String> e : extras.entrySet())
			put(xml.createChild("Extra"), e.getKey(), e.getValue());
		for (Record r : records) {
			SimpleXML x = xml.createChild("Record");
			x.setAttr("name", r.name);
			x.setAttr("score", "" + r.score);
			x.setAttr("place", "" + r.place);
			x.setAttr("did", r.did);
			x.setAttr("submit", r.submit ? "1" : "0");
			for (Map.Entry<String, String> e : r.values.entrySet())
				put(x.createChild("Value"), e.getKey(), e.getValue());
		}
		try {
			OutputStreamWriter osr = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "Utf-8");
			osr.write(SimpleXML.saveXml(xml));
			osr.close();
		} catch (Exception ex) {
			Log.it(ex, true);
		}
	}


	public void updateFromTheWeb(final String url, final String gameId, final AfterUpdateEvent event) {
		final String did = devId();
		new Thread() {
			public void run() {
				boolean ok = false;
				int added = 0;
				try {
					if (nextKillAll) {
						if (!isOk(Presence.executeWebRequest(url, params("killall", gameId, did))))
							throw new Exception("killall failed");
						nextKillAll = false;
					}
					HashMap<String, String> put = params("put", gameId, did);
					Vector<Record> sent = new Vector<Record>();
					synchronized (HighScores.this) {
						for (Record r : records)
							if (r.submit) {
								put.put("name[" + sent.size() + "]", r.name);
								put.put("score[" + sent.size() + "]", "" + r.score);
								sent.add(r);
							}
					}
					if (sent.size() > 0) {
						if (!isOk(Presence.executeWebRequest(url, put)))
							throw new Exception("put failed");
						for (Record r : sent)
							r.submit = false;
					}
					HashMap<String, String> table = Presence.executeWebRequest(url, params("get", gameId, did));
					if (!isOk(table))
						throw new Exception("get failed");
					added = merge(table);
					ok = true;
				} catch (Exception ex) {
					Log.it(ex, false);
				}
				event.onAfterUpdate(HighScores.this, ok, added);
			}
		}.start();
	}


	public void cleanupWebScores(final String url, final String gameId) {
		new Thread() {
			public void run() {
				Presence.executeWebRequest(url, params("cleanup", gameId, devId()));
			}
		}.start();
	}


	/**
	 * Gives the records found in the server's table their place and adds the entries the table
	 * lacks; answers how many of those stay in the table.
	 */
	synchronized int merge(HashMap<String, String> table) {
		Vector<Record> unmatched = new Vector<Record>(records);
		Vector<Record> fresh = new Vector<Record>();
		for (Record r : records)
			r.place = 0;
		int count = Integer.parseInt(table.get("count"));
		for (int i = 0; i < count; i++) {
			Record w = new Record(table.get("name" + i), Integer.parseInt(table.get("score" + i)), table.get("did" + i), false);
			w.place = Integer.parseInt(table.get("place" + i));
			Record own = null;
			for (Record r : unmatched)
				if (r.name.equals(w.name) && (r.score == w.score) && r.did.equals(w.did))
					own = r;
			if (own != null) {
				own.place = w.place;
				unmatched.remove(own);
			} else {
				fresh.add(w);
			}
		}
		records.addAll(fresh);
		trim();
		fresh.retainAll(records);
		return fresh.size();
	}


	/** sorts the records and keeps the best maxCount */
	void trim() {
		Sort();
		while (records.size() > maxCount)
			records.remove(records.size() - 1);
	}


	String devId() {
		String did = Tools.getDevId(context);
		return did == null ? "" : did;
	}


	static HashMap<String, String> params(String act, String gameId, String did) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("act", act);
		p.put("game", gameId);
		p.put("did", did);
		return p;
	}


	static boolean isOk(HashMap<String, String> answer) {
		return "ok".equals(answer.get("status"));
	}


	static void put(SimpleXML x, String key, String value) {
		x.setAttr("key", key);
		x.setAttr("value", value);
	}


}
