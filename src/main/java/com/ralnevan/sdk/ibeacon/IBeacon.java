/*
 * Parses one BLE scan record into an iBeacon and estimates its distance. fromScanData searches for
 * the iBeacon prefix and reads UUID, major, minor and tx power; calculateAccuracy turns tx power
 * and RSSI into metres. IBeaconManager calls fromScanData once per advertisement, and
 * Region.matchesIBeacon tests the result.
 */
package com.ralnevan.sdk.ibeacon;

import java.io.Serializable;
import java.util.Locale;

/**
 * One iBeacon: proximity UUID, major, minor, and its distance estimate in metres (accuracy, -1
 * when unknown) from the received signal and the calibrated 1 m power that it sends.
 */
public class IBeacon implements Serializable {
	private final String proximityUuid;
	private final Integer major;
	private final Integer minor;
	private double accuracy = -1;

	public IBeacon(String proximityUuid, Integer major, Integer minor) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Reads an iBeacon advertisement (manufacturer data 02 15, UUID, major, minor, tx power);
	 * null when the scan record is no iBeacon.
	 */
	public static IBeacon fromScanData(byte[] scanData, int rssi) {
		if (scanData == null) {
			return null;
		}
		// The prefix may sit at any offset. start+25 <= length guarantees that bytes
		// start..start+24 exist, so a record too short for a full beacon returns null.
		for (int start = 0; start + 25 <= scanData.length; start++) {
			if ((scanData[start + 2] & 0xff) == 0x02 && (scanData[start + 3] & 0xff) == 0x15) {
				StringBuilder hex = new StringBuilder();
				for (int i = start + 4; i < start + 20; i++) {
					hex.append(String.format(Locale.US, "%02x", scanData[i] & 0xff));
				}
				// The UUID text is lowercase hex in 8-4-4-4-12 groups, and Region compares it
				// ignoring case.
				String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
						+ hex.substring(16, 20) + "-" + hex.substring(20, 32);
				// Big-endian unsigned 16 bits: bytes 0x01 0x02 give 258, so the range is 0..65535.
				int major = ((scanData[start + 20] & 0xff) << 8) | (scanData[start + 21] & 0xff);
				int minor = ((scanData[start + 22] & 0xff) << 8) | (scanData[start + 23] & 0xff);
				// The byte keeps its sign, so 0xC5 gives -59.
				int txPower = scanData[start + 24];
				IBeacon beacon = new IBeacon(uuid, major, minor);
				beacon.accuracy = calculateAccuracy(txPower, rssi);
				return beacon;
			}
		}
		return null;
	}

	static double calculateAccuracy(int txPower, double rssi) {
		if (rssi == 0 || txPower == 0) {
			return -1;
		}
		// RSSI and tx power are both negative, so the ratio is positive and grows as the signal
		// weakens. With tx -59, rssi -50 gives 0.847^10 ≈ 0.19 m, and rssi -65 gives ratio 1.10,
		// about 2.0 m. A zero on either side returns -1.
		double ratio = rssi / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		}
		return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	public double getAccuracy() {
		return accuracy;
	}
}
