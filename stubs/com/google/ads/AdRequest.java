// A stand-in for the ad service's client library (not the real one): a request for one ad.
package com.google.ads;

public class AdRequest {
	/** why an ad failed to load; the stand-in never fails, so it names none */
	public enum ErrorCode {
	}
}
