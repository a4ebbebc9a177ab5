// Stand-in of Google Play services (not served here), for SafetyNetChecker. It vouches for nothing.
// The result is handed to the listeners that are added before it is set. Listeners added with an
// activity are removed when it stops.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class Task<TResult> {
	private OnSuccessListener<? super TResult> successListener;
	private OnFailureListener failureListener;

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		successListener = listener;
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		failureListener = listener;
		return this;
	}

	public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
		removeOnStop(activity);
		return addOnSuccessListener(listener);
	}

	public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
		removeOnStop(activity);
		return addOnFailureListener(listener);
	}

	private void removeOnStop(Activity activity) {
		activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStopped(Activity a) {
				successListener = null;
				failureListener = null;
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	public void setResult(TResult result) {
		if (successListener != null) {
			successListener.onSuccess(result);
		}
	}

	public void setException(Exception e) {
		if (failureListener != null) {
			failureListener.onFailure(e);
		}
	}
}
