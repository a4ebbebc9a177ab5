// Stand-in of Google Play services (not served here), for SafetyNetChecker. It vouches for nothing.
package com.google.android.gms.safetynet;

import android.app.Activity;

public class SafetyNet {
	public static SafetyNetClient getClient(Activity activity) {
		return new SafetyNetClient(activity);
	}
}
