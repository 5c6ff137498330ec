/*
 * bind makes this single callback at its end, whether or not scanning started.
 */
package com.ralnevan.sdk.ibeacon;

/** Told by IBeaconManager.bind when beacon scanning is ready. */
public interface IBeaconConsumer {
	void onIBeaconServiceConnect();
}
