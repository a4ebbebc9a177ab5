// Stand-in of Google Play services (not served here), for SafetyNetChecker. It vouches for nothing.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
	class AttestationResponse {
		private final String jwsResult;

		AttestationResponse(String jwsResult) {
			this.jwsResult = jwsResult;
		}

		public String getJwsResult() {
			return jwsResult;
		}
	}
}
