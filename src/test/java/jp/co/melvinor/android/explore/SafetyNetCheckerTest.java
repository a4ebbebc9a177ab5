/*
 * Tests SafetyNetChecker under Robolectric. Each test builds a checker on an activity, calls
 * requestAttestation, then idles the main looper so the queued attestation answer runs, and checks
 * the codes the callback got along with getJwsResult and getErrorCode. The return codes seen here
 * are 0 when a request starts, 1 while one is pending, and 3 when the Play services package is
 * absent.
 */
package jp.co.melvinor.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SafetyNetCheckerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Callback codes in arrival order; JUnit makes a new instance per test, so each test starts
	 * with an empty list.
	 */
	private final List<Integer> results = new ArrayList<>();

	@Before
	public void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Registering this package name lets the availability check find it; a test removes it to
		// reach the missing case.
		shadowOf(activity.getPackageManager()).installPackage(playServices);
	}

	private static JSONObject payload(String jws) throws Exception {
		// The limit -1 keeps the trailing empty string, so "h.p." gives ["h", "p", ""]; without it
		// parts[2] would not exist.
		String[] parts = jws.split("\\.", -1);
		assertEquals("", parts[2]);
		return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE)));
	}

	@Test
	public void answersWithTheRequestsNonceThroughTheCallback() throws Exception {
		SafetyNetChecker checker = new SafetyNetChecker(activity, activity, "key");
		assertEquals(0, checker.requestAttestation(activity, results::add));
		// The callback is not called synchronously; it runs only once the looper is idled.
		assertTrue(results.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0), results);
		JSONObject payload = payload(checker.getJwsResult());
		byte[] nonce = Base64.decode(payload.getString("nonce"), Base64.DEFAULT);
		// Only the text after the nonce's first 24 bytes is checked.
		assertTrue(new String(nonce, 24, nonce.length - 24).startsWith("SafetyNetNonce:"));
		assertEquals(activity.getPackageName(), payload.getString("apkPackageName"));
		assertFalse(payload.getBoolean("basicIntegrity"));
		assertFalse(payload.getBoolean("ctsProfileMatch"));
	}

	@Test
	public void refusesWhilePendingAndWithoutPlayServicesWhichClearsTheResult() {
		SafetyNetChecker checker = new SafetyNetChecker(activity, activity, "key");
		assertEquals(0, checker.requestAttestation(activity, results::add));
		// A second request while the first is pending returns 1 and never reaches its callback, so
		// results stays [0].
		assertEquals(1, checker.requestAttestation(activity, results::add));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0), results);
		assertFalse(checker.getJwsResult().isEmpty());

		shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
		// With the package gone the request fails at once with 3, empties the earlier JWS and
		// makes no callback.
		assertEquals(3, checker.requestAttestation(activity, results::add));
		assertEquals("", checker.getJwsResult());
		assertEquals(List.of(0), results);
	}

	@Test
	public void answersWhenTheActivityStopsWhilePending() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		SafetyNetChecker checker = new SafetyNetChecker(controller.get(), activity, "key");
		assertEquals(0, checker.requestAttestation(activity, results::add));
		// The stop comes before the answer runs, yet the callback still gets 0, and the next
		// request is accepted again.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0), results);
		assertEquals(0, checker.requestAttestation(activity, results::add));
	}

	@Test
	public void reportsTheApiErrorCodeForAnEmptyKey() {
		SafetyNetChecker checker = new SafetyNetChecker(activity, activity, "");
		assertEquals(0, checker.requestAttestation(activity, results::add));
		shadowOf(Looper.getMainLooper()).idle();
		// An empty key reaches the callback as code 10, which is also kept as the error code and
		// logged, with no JWS.
		assertEquals(List.of(10), results);
		assertEquals(10, checker.getErrorCode());
		assertTrue(ShadowLog.getLogsForTag("MTFPSafetyNet").stream().anyMatch(log -> log.msg.startsWith("Error: DEVELOPER_ERROR: ")));
		assertEquals("", checker.getJwsResult());
	}
}
