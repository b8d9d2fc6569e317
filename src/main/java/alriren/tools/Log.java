package alriren.tools;

import java.util.HashMap;

public class Log {


	public static String section = "app";



	public static final void it(String txt) {
	}


	public static final void it(Throwable ex, boolean stackTrace) {
	}


	public static final void it(Object o) {
	}


	public static final void it(HashMap<?, ?> hm) {
	}


}
