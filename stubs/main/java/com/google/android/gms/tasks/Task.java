// Stand-in of Google Play services (not served here), for SafetyNetChecker. It vouches for nothing.
// The result is handed to the listeners that are added before it is set.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
	private OnSuccessListener<? super TResult> successListener;
	private OnFailureListener failureListener;

	public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
		successListener = listener;
		return this;
	}

	public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
		failureListener = listener;
		return this;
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
