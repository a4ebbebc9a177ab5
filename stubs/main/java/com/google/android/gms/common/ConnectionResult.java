// Stand-in of Google Play services (not served here), for SafetyNetChecker. It vouches for nothing.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
