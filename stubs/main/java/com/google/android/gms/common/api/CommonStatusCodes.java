// Stand-in of Google Play services (not served here), for SafetyNetChecker. It vouches for nothing.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int DEVELOPER_ERROR = 10;

	public static String getStatusCodeString(int statusCode) {
		return statusCode == DEVELOPER_ERROR ? "DEVELOPER_ERROR" : "unknown status code: " + statusCode;
	}
}
