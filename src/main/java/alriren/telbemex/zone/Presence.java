/*
 * Records app usage sessions and uncaught crashes in private XML files, then uploads both from a
 * background thread and reads back update information. endSession appends a Session entry to the
 * sessions file, using the start time and banner flag set by beginSession and bannerClick. The
 * next beginSession posts every stored session and, on an "ok" reply, deletes the file and
 * compares the returned version fields with the installed ones. initErrorHandling installs a
 * handler ahead of the previous default one that appends Error entries to the errors file, which
 * beginSession also posts and deletes on success. versionChangedToast shows the update notice once
 * that background check has set versionChanged.
 */
package alriren.telbemex.zone;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import alriren.tools.Base64Coder;
import alriren.tools.Log;
import alriren.tools.SimpleXML;

public class Presence {

	
	/**
	 * Filled from the server reply by the background thread in beginSession and reset to null at
	 * the start of every run, so they stay null until an upload succeeds.
	 */
	public static String versionName;
	public static String versionCode;
	public static String versionDate;
	/**
	 * True only when the server reports a higher version code whose release time has already
	 * passed.
	 */
	public static boolean versionChanged = false;

	
	/**
	 * Epoch milliseconds of the last beginSession; endSession measures the duration from it and
	 * also stores it as the session's start key.
	 */
	static long sessionStart;
	/**
	 * Limits versionChangedToast to one showing per run unless forced; each beginSession run
	 * clears it.
	 */
	static boolean toastShown = false;
	/**
	 * Set by bannerClick, cleared by beginSession, and saved by endSession as "1" or "0".
	 */
	static boolean banner = false;
	
	
	static final String sUrl = "http://presence.example/services/papi1.php";
	static final String xmlName = "sessions.xml";


	static final String sErrUrl = "http://presence.example/services/errapi1.php";
	static final String xmlErrorsName = "errors.xml";	
	/**
	 * Holds the default handler that was in place before initErrorHandling ran, so crashes can be
	 * passed on to it.
	 */
	static Thread.UncaughtExceptionHandler vmExceptionHandler = null;	
	static Context appContext = null;


	/**
	 * Both timeouts are in milliseconds and are used by executeWebRequest.
	 */
	static final int READ_TIMEOUT = 10000;
	static final int CONNECT_TIMEOUT = 10000;
	
	
	/**
	 * Does nothing unless versionChanged is set, and c must be an Activity because the toast is
	 * posted to its UI thread. The "(new-version)" token is replaced by the server version name,
	 * e.g. "Update (new-version)" with vername 2.1 becomes "Update 2.1".
	 */
	public static final void versionChangedToast(final Context c, final String ver_res_str, boolean forceShow) {
		if (versionChanged)
			if ((!toastShown) || forceShow) {
				((Activity)c).runOnUiThread(new Runnable() {
					public void run() {
						String txt = ver_res_str.replace("(new-version)", versionName);
						Toast t = Toast.makeText(c, txt, Toast.LENGTH_SHORT);
						t.setDuration(5000);
						t.show();
						toastShown = true;
					};
				});
			}
	}

	
	public static final void beginSession(android.content.Context c) {
		beginSession(c, null);
	}

	
	public static final void bannerClick() {
		banner = true;
	}
	
	
	/**
	 * The guard checks vmExceptionHandler, which stays null after installation when no default
	 * handler existed before, so in that case a later call installs again.
	 */
	public static final void initErrorHandling(final android.content.Context c) {
		if (vmExceptionHandler == null) {
			try {
				appContext = c;
				vmExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(new java.lang.Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						try {
							// Stored in seconds, unlike session start times, which are kept in
							// milliseconds.
							Long errorTime = System.currentTimeMillis() / 1000;
							SimpleXML xml = null;
							// A missing or unreadable errors file leaves xml null and a fresh
							// Errors root is started; otherwise the new Error is appended after
							// the earlier unsent ones.
							try {
								xml = SimpleXML.loadXml(c.openFileInput(xmlErrorsName));
							} catch (Exception ex) {
							}
							if (xml == null)
								xml = new SimpleXML("Errors");

							SimpleXML errorNode = xml.createChild("Error");
							errorNode.setAttr("time", "" + errorTime);
							errorNode.setAttr("class", e.getClass().getName());

							// The report holds the class, the message and each stack frame, then
							// the same for the direct cause; causes further down the chain are not
							// included.
							String descText = "Exception class: " + e.getClass().getName() + "\n" + "Message: " + e.getMessage() + "\n" + "Stack trace:\n";
							for (StackTraceElement ste : e.getStackTrace())
								descText += ste.toString() + "\n";

							Throwable ce = e.getCause();
							if (ce != null) {
								descText += "Caused by:\n";
								descText += "Exception class: " + ce.getClass().getName() + "\n" + "Message: " + ce.getMessage() + "\n" + "Stack trace:\n";
								for (StackTraceElement ste : ce.getStackTrace())
									descText += ste.toString() + "\n";
							}

							errorNode.createChild("Description").setText(descText);


							descText = "";
							// If getDeviceInfo returns null, the loop throws and the outer catch
							// skips writing the file, so that crash is not recorded.
							HashMap<String, String> si = Tools.getDeviceInfo(appContext);
							for (Map.Entry<String, String> ekv : si.entrySet())
								descText += ekv.getKey() + ": " + ekv.getValue() + "\n";
							errorNode.createChild("DeviceInfo").setText(descText);


							// The file is deleted and then rewritten in full with the whole tree,
							// in private mode 0.
							try {
								c.deleteFile(xmlErrorsName);
							} catch (Exception ex) {
							}
							try {
								FileOutputStream fos = c.openFileOutput(xmlErrorsName, 0);
								OutputStreamWriter osr = new OutputStreamWriter(fos, "Utf-8");
								osr.write(SimpleXML.saveXml(xml));
								osr.close();
							} catch (Exception ex) {
							}
							
							Log.it("Error logged");
							
						} catch (Exception ex) {
						}
						
						// Hands the crash on to the earlier handler, so the normal crash handling
						// still runs after the report is saved.
						try {
							if (vmExceptionHandler != null)
								vmExceptionHandler.uncaughtException(t, e);
						} catch (Exception ex) {
						}
						
						// The state is reset and the default handler cleared afterwards, so a
						// later crash is not recorded unless initErrorHandling runs again.
						vmExceptionHandler = null;
						appContext = null;
						
						Thread.setDefaultUncaughtExceptionHandler(null);
						
					}
				});

				Log.it("Error logging initialized");
				
			} catch (Exception ex) {
				Log.it(ex, true);
			}
		}
	}
	
	
	/**
	 * Sets the default handler to null rather than restoring the one kept in vmExceptionHandler.
	 */
	public static final void doneErrorHandling() {
		vmExceptionHandler = null;
		appContext = null;
		try {
			Thread.setDefaultUncaughtExceptionHandler(null);
		} catch (Exception ex) {
		}
	}

	
	/**
	 * Stores the start time and clears the banner flag on the calling thread, then does both
	 * uploads on a low-priority thread so the caller is not blocked. postParams are merged into
	 * the session upload only and can override the fixed keys. The two stages are independent: a
	 * failure in the first is caught there, and the second still runs.
	 */
	public static final void beginSession(final android.content.Context c, final HashMap<String, String> postParams) {
		try {
			Log.it("beginSession");
			sessionStart = System.currentTimeMillis();
			banner = false;
			final String appId = c.getPackageName();
			// If the package lookup throws, the outer catch logs it and no thread is started.
			final String appVer = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
			final int appVerCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
			final String did = Tools.getDevId(c);
			Thread th = new Thread() {
				public void run() {
					Log.it("beginSession 2");
					versionName = null;
					versionDate = null;
					versionCode = null;
					versionChanged = false;
					toastShown = false;
					////////////////// STAGE 1 - apps stats
					try {
						// With no sessions file, openFileInput throws and the catch skips the
						// whole stage.
						Vector<SimpleXML> vSess = SimpleXML.loadXml(c.openFileInput(xmlName)).getChildren("Session");
						if ((vSess != null) &&(vSess.size() > 0)) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("act", "put_sessions");
							params.put("appid", appId);
							params.put("appver", appVer);
							params.put("did", did);
							if (postParams != null)
								try {
									for (Map.Entry<String, String> ess : postParams.entrySet())
										params.put(ess.getKey(), ess.getValue());									
								} catch (Exception ex) {
								}
							for (SimpleXML ses : vSess) {
								try {
									// Each session adds session[start]=duration and
									// banner[start]=flag, e.g. start 5000 with duration 42 gives
									// session[5000]=42. Entries with a blank start or duration are
									// left out, and a session whose attributes throw is skipped
									// alone.
									String sessionStart = ses.getAttr("start").trim();
									String sessionDuration = ses.getAttr("duration").trim();
									String sessionBanner = ses.getAttr("banner").trim();
									if ((!sessionStart.equals("")) && (!sessionDuration.equals(""))) {
										params.put("session[" + sessionStart + "]", sessionDuration);
										params.put("banner[" + sessionStart + "]", sessionBanner);
									}
								} catch (Exception ex) {
								}
							}
							HashMap<String, String> result = executeWebRequest(sUrl, params);
							// Only an exact "ok" status deletes the stored sessions; any other
							// reply, including the error_message map of a failed request, keeps
							// them for the next run.
							if ((result != null) && (result.containsKey("status"))) {
								if (result.get("status").equals("ok")) {
									try {
										c.deleteFile(xmlName);
									} catch (Exception ex) {
									}
									if (result.containsKey("vername"))
										versionName = result.get("vername");
									if (result.containsKey("vercode"))
										versionCode = result.get("vercode");
									if (result.containsKey("verdate"))
										versionDate = result.get("verdate");
									// An update is flagged only when the name differs, the server
									// time in yyyyMMddHHmmss has passed and the server code is
									// higher, e.g. installed code 7 against vercode 8. A missing
									// or malformed time or code throws and leaves versionChanged
									// false.
									if ((versionName != null) && (!versionName.equals(appVer))) {
										SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
										Date srvdate = formatter.parse(versionDate);
										versionChanged = new Date().after(srvdate) && (Integer.parseInt(versionCode) > appVerCode);								
									}
								}
							}
						}
					} catch (Exception ex) {
					}
					Log.it("beginSession 3");
					////////////////// STAGE 2 - error reporting
					try {
						Log.it("Checking for errors logged");
						// Each Error element is serialized again and Base64-encoded as error[0],
						// error[1] and so on, in the order getChildren returns them.
						SimpleXML xml = SimpleXML.loadXml(c.openFileInput(xmlErrorsName));
						Log.it("Errors file found seems to be");
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("appid", appId);
						params.put("appver", appVer);
						params.put("did", did);
						Vector<SimpleXML> vErr = xml.getChildren("Error");
						int errNum = 0;
						for (SimpleXML errItem : vErr)
							params.put("error[" + (errNum++) + "]", Base64Coder.encodeString(SimpleXML.saveXml(errItem)));

						Log.it(params);
						HashMap<String, String> result = executeWebRequest(sErrUrl, params);
						Log.it(result);
						// The errors file is deleted only on an "ok" status, so failed uploads are
						// retried on the next beginSession.
						if ((result != null) && (result.containsKey("status"))) {
							if (result.get("status").equals("ok")) {
								try {
									c.deleteFile(xmlErrorsName);
								} catch (Exception ex) {
								}
							}
						}
					} catch (Exception ex) {
						Log.it(ex, true);
					}
				};
			};
			th.setPriority(Thread.MIN_PRIORITY);
			th.start();
		} catch (Exception ex) {
			Log.it(ex, true);
		}
	}



	/**
	 * Meant to follow beginSession; without one, sessionStart is 0 and the duration becomes the
	 * whole epoch time. The duration is in whole seconds, e.g. start 5000 ms and now 47000 ms give
	 * 42. The entry is appended to any unsent sessions and the file is rewritten, and write errors
	 * are swallowed.
	 */
	public static final void endSession(android.content.Context c) {

		Long sessionTime = (System.currentTimeMillis() - sessionStart) / 1000;

		SimpleXML xml = null;
		try {
			xml = SimpleXML.loadXml(c.openFileInput(xmlName));
		} catch (Exception ex) {
		}
		if (xml == null)
			xml = new SimpleXML("Sessions");

		SimpleXML node = xml.createChild("Session");
		node.setAttr("start", "" + sessionStart);
		node.setAttr("duration", "" + sessionTime);
		node.setAttr("banner", banner ? "1" : "0");

		try {
			c.deleteFile(xmlName);
		} catch (Exception ex) {
		}
		try {
			FileOutputStream fos = c.openFileOutput(xmlName, 0);
			OutputStreamWriter osr = new OutputStreamWriter(fos, "Utf-8");
			osr.write(SimpleXML.saveXml(xml));
			osr.close();
		} catch (Exception ex) {
		}
	}



	/**
	 * Posts params as a form body and parses the reply as one key=value per line. The result is
	 * never null: on any failure the map holds error_message with the exception text, plus any
	 * lines already parsed. Keys are sent as they are, only values are URL-encoded as UTF-8, and
	 * entries with a null key or value are left out.
	 */
	public static HashMap<String, String> executeWebRequest(String sUrl, HashMap<String, String> params) {
		HashMap<String, String> ret = new HashMap<String, String>();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(sUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			OutputStream os = conn.getOutputStream();
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> kvp : params.entrySet()) {
				String xkey = kvp.getKey();
				String xvalue = kvp.getValue();
				if ((xkey != null) && (xvalue != null)) {
					try {
						if (sb.length() > 0)
							sb.append("&");
						sb.append(xkey);
						sb.append("=");
						sb.append(URLEncoder.encode(xvalue, "Utf-8"));
					} catch (Exception ex) {
					}
				}
			}
			// getBytes uses the platform default charset.
			byte[] b = sb.toString().getBytes();
			os.write(b);
			os.flush();
			os.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String s;
			do {
				s = br.readLine();
				if (s != null) {
					s = s.replace("\r", "").replace("\n", "");
					String s2 = "";
					// Splits at the first '=', so "a=b=c" gives key a and value "b=c". A line
					// without '=' becomes a key with an empty value, and a repeated key overwrites
					// the earlier one.
					if (s.contains("=")) {
						s2 = s.substring(s.indexOf("=")+1);
						s = s.substring(0, s.indexOf("="));
					}
					ret.put(s, s2);
				}
			} while (s != null);
			br.close();
		} catch (Exception ex) {
			ret.put("error_message", ex.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return ret;
	}


}
