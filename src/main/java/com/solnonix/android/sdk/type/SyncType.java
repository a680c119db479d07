/*
 * Sync flag values: SYNC is 1 and NO_SYNC is 0.
 */
package com.solnonix.android.sdk.type;

public class SyncType {
	public static final int SYNC = 1;
	public static final int NO_SYNC = 0;
}
