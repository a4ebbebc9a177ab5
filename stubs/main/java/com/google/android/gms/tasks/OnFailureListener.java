// Stand-in of Google Play services (not served here), for SafetyNetChecker. It vouches for nothing.
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
