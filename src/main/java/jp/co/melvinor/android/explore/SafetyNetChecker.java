/*
 * Requests a SafetyNet attestation through Google Play services and keeps the last JWS result and
 * error code for later reads. requestAttestation builds a fresh nonce, starts the attest task and
 * returns at once; the success or failure listener then stores the outcome, calls the
 * ResultCallback and marks the request finished. state is 0 before any request, 1 while one is
 * pending and 2 after it finishes, and only state 1 blocks a new request.
 */
package jp.co.melvinor.android.explore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class SafetyNetChecker {

	private byte[] nonce;
	private ResultCallback callback;

	private Activity activity = null;
	private final Random random = new SecureRandom();

	private int state = 0;
	private String jwsResult = "";
	private int errorCode = 0;

	public interface ResultCallback {
	    public void onResult(int result);
	}

	private String apiKey ="";

	private OnSuccessListener<SafetyNetApi.AttestationResponse> successListener = new
			OnSuccessListener<SafetyNetApi.AttestationResponse>() {
				@Override
				public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
					jwsResult = attestationResponse.getJwsResult();

					MTFPLog.debug("MTFPSafetyNet","Success! SafetyNet result:\n" + jwsResult + "\n");

					// Success reports the 0 that requestAttestation stored, and the callback runs
					// before state becomes 2, so a request made inside the callback is refused
					// with 1.
					callback.onResult(errorCode);
					state = 2;
				}
			};

	private OnFailureListener failureListener = new OnFailureListener() {
		@Override
		public void onFailure(Exception e) {
			if (e instanceof ApiException) {
				ApiException apiException = (ApiException) e;
				errorCode = apiException.getStatusCode();
				MTFPLog.error("MTFPSafetyNet", "Error: " + CommonStatusCodes.getStatusCodeString(errorCode) + ": " + apiException.getStatusMessage());
			} else {
				MTFPLog.error("MTFPSafetyNet","ERROR! " + e.getMessage() );
				// Every failure that is not an ApiException reports DEVELOPER_ERROR.
				errorCode = CommonStatusCodes.DEVELOPER_ERROR;
			}
			callback.onResult(errorCode);
			state = 2;
		}
	};

	public SafetyNetChecker(final Activity act, final Context ctx, String apikey) {
		MTFPLog.debug("MTFPSafetyNet","MTFPSafetyNet created.");

		this.activity = act;

		if (TextUtils.isEmpty(apikey)) {
			MTFPLog.warn("MTFPSafetyNet","Google Device Verification Api Key not defined, cannot properly validate safety net response without it. See https://developer.android.com/google/play/safetynet/start.html#verify-compat-check");
		}
		// An empty key only logs a warning; it is still passed to attest unchanged.
		this.apiKey = apikey;
	}

	private byte[] buildNonce(String data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Nonce layout: 24 random bytes, then the bytes of data in the platform default charset;
		// with a 13-digit millisecond value the data is 28 bytes, giving a 52-byte nonce.
		byte[] appendix = new byte[24];
		random.nextBytes(appendix);
		try {
			bytes.write(appendix);
			bytes.write(data.getBytes());
		} catch (IOException e) {
			return null;
		}
		return bytes.toByteArray();
	}

	public int requestAttestation(Context context, ResultCallback _callback) {
		MTFPLog.debug("MTFPSafetyNet","sendSafetyNetRequest called.");
		// Returns 1 while a request is pending, 3 when Play services is unavailable, and 0 once
		// the task has started.
		if(this.state == 1)
		{
			MTFPLog.error("MTFPSafetyNet","SafetyNetAPI request failed. state error.");
			return 1;
		}

		GoogleApiAvailability apiavail = GoogleApiAvailability.getInstance();
		if (apiavail.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			MTFPLog.error("MTFPSafetyNet","SafetyNetAPI request failed. GooglePlayServices update required.");
			// This path clears the stored result but leaves state unchanged and never calls the
			// callback.
			jwsResult = "";
			errorCode = 0;
			return 3;
		}
		state = 1;
		callback = _callback;
		nonce = buildNonce("SafetyNetNonce:" + System.currentTimeMillis());
		errorCode = 0;

		// The client is built from the constructor's activity, not from the context argument.
		SafetyNetClient client = SafetyNet.getClient(activity);
		Task<SafetyNetApi.AttestationResponse> task = client.attest(nonce, apiKey);
		task
		.addOnSuccessListener(successListener)
		.addOnFailureListener(failureListener);

		return 0;
	}

	public String getJwsResult()
	{
		return jwsResult;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
