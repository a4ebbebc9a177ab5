// Stand-in of Google Play services (not served here), for SafetyNetChecker. It vouches for nothing.
// attest answers on the main thread with an unsigned JWS whose payload gives basicIntegrity and
// ctsProfileMatch false.
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyNetClient {
	private static final int BASE64URL = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
	private final Activity activity;

	SafetyNetClient(Activity activity) {
		this.activity = activity;
	}

	public Task<SafetyNetApi.AttestationResponse> attest(final byte[] nonce, final String apiKey) {
		final Task<SafetyNetApi.AttestationResponse> task = new Task<>();
		activity.getMainExecutor().execute(() -> {
			if (apiKey == null || apiKey.isEmpty()) {
				task.setException(new ApiException(CommonStatusCodes.DEVELOPER_ERROR, "API key is empty"));
				return;
			}
			try {
				// The real service's payload also carries APK and signing-certificate digests, and
				// it is signed remotely; this one omits those digests.
				String payload = new JSONObject()
						.put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
						.put("timestampMs", System.currentTimeMillis())
						.put("apkPackageName", activity.getPackageName())
						.put("ctsProfileMatch", false)
						.put("basicIntegrity", false)
						.toString();
				task.setResult(new SafetyNetApi.AttestationResponse(
						Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), BASE64URL) + "."
						+ Base64.encodeToString(payload.getBytes(), BASE64URL) + "."));
			} catch (JSONException e) {
				task.setException(e);
			}
		});
		return task;
	}
}
