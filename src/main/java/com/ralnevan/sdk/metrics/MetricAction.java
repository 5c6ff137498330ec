/*
 * Each constant's name() is what RalnevanMetricsManager stores and sends as the action, so
 * renaming a constant changes the reported string.
 */
package com.ralnevan.sdk.metrics;

/** The metric names the SDK reports to its server. */
public enum MetricAction {
	/** app installed with notifications enabled / disabled */
	AINE, AIND,
	APP_OPENED,
	OS_NOTIF_ENABLED, OS_NOTIF_DISABLED,
	/** simple notification acknowledged (received) / displayed */
	SN_ACK, SN_DISP
}
