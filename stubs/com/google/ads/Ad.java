// A stand-in for the ad service's client library (not the real one): an ad as the listener sees it.
package com.google.ads;

public interface Ad {
}
