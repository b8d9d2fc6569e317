// A stand-in for the ad service's client library (not the real one): the banner size.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}

	/** the height in dp */
	public int getHeight() {
		return height;
	}
}
