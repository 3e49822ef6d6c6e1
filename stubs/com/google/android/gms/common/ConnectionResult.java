/*
 * Stand-in for Google's map (Google Play services is served by no reachable registry). It
 * keeps what the app gives it so that a run can read it back; it draws no map.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
