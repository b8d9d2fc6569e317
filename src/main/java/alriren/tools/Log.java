/*
 * Wrappers over android.util.Log that tag every message with the shared section name, at debug
 * level for text and error level for throwables.
 */
package alriren.tools;

import java.util.HashMap;
import java.util.Map;

public class Log {


	public static String section = "app";



	public static final void it(String txt) {
		android.util.Log.d(section, "" + txt);
	}


	public static final void it(Throwable ex, boolean stackTrace) {
		if (stackTrace)
			android.util.Log.e(section, "" + ex, ex);
		else
			android.util.Log.e(section, "" + ex);
	}


	public static final void it(Object o) {
		it("" + o);
	}


	public static final void it(HashMap<?, ?> hm) {
		for (Map.Entry<?, ?> e : hm.entrySet())
			it(e.getKey() + " = " + e.getValue());
	}


}
