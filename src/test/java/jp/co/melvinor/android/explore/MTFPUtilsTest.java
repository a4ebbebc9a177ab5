/*
 * Checks the MTFPUtils helpers on Robolectric. The tests cover directory creation in a temporary
 * folder, gamepad listing through the InputManager shadow and ShadowMTFPJNI's events, and device
 * checks set up through ShadowBuild, ShadowEnvironment and the ActivityManager shadow. They also
 * cover text measurement and a visibility change posted from another thread. Each test gets its
 * own Activity and temporary folder.
 */
package jp.co.melvinor.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.host.ShadowMTFPJNI;

@RunWith(RobolectricTestRunner.class)
public class MTFPUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void createsDirectoriesOneLevelOrWithParents() {
		// Neither a nor a/b exists yet, so one-level createDir fails and the recursive call makes
		// both.
		String path = new File(tmp.getRoot(), "a/b").getPath();
		assertFalse(MTFPUtils.createDir(path));
		assertTrue(MTFPUtils.createDirRecursive(path));
		assertTrue(new File(path).isDirectory());
		assertTrue(MTFPUtils.createDir(path + "/c"));
		// Both calls return false once the directory exists.
		assertFalse(MTFPUtils.createDir(path));
		assertFalse(MTFPUtils.createDirRecursive(path));
	}

	@Test
	public void reportsEachGamePadOnceAndTellsWhetherItIsStillThere() {
		InputManager inputManager = activity.getSystemService(InputManager.class);
		shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(100).setName("Pad")
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
		// A keyboard-only device, so the result shows that only gamepad or joystick devices are
		// reported.
		shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(101).setName("Keys")
				.setSources(InputDevice.SOURCE_KEYBOARD).build());
		ShadowMTFPJNI.events.clear();
		MTFPUtils.enumGamePadDevice();
		// Exactly one event, for id 100 named Pad. toArray takes a snapshot to compare as a List.
		assertEquals(Arrays.asList("UtilEnumInputDevice[100, Pad]"), Arrays.asList(ShadowMTFPJNI.events.toArray()));
		assertTrue(MTFPUtils.isInputDeviceAvailable(100));
		assertEquals("Pad", MTFPUtils.getInputDeviceName(100));
		shadowOf(inputManager).removeInputDevice(100);
		assertFalse(MTFPUtils.isInputDeviceAvailable(100));
		// Once the device is removed, the name lookup gives null.
		assertNull(MTFPUtils.getInputDeviceName(100));
	}

	@Test
	public void checksTheDevice() {
		// Only the model changes between these two checks, and isEmulation follows it.
		ShadowBuild.setModel("google_sdk");
		assertTrue(MTFPUtils.isEmulation());
		ShadowBuild.setModel("Pixel 8");
		assertFalse(MTFPUtils.isEmulation());
		assertFalse(MTFPUtils.isRooted());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(MTFPUtils.isExternalStorageMounted());
		// Read-only storage counts as not mounted, because the check is for writable storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(MTFPUtils.isExternalStorageMounted());
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.availMem = 123456789L;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
		assertEquals(123456789L, MTFPUtils.getAvailMemory(activity));
	}

	@Test
	public void measuresTextInTheGivenFontAndSize() {
		Rect small = new Rect();
		Rect large = new Rect();
		MTFPUtils.getTextBounds(small, "Hello", "serif", 20);
		MTFPUtils.getTextBounds(large, "Hello", "serif", 40);
		assertTrue(small.width() > 0 && small.top < 0);
		// Going from size 20 to 40 should double the width, so the ratio must be 2.0 within 0.2.
		assertEquals(2.0, large.width() / (double) small.width(), 0.2);
	}

	@Test
	public void setsViewVisibilityOnTheUiThread() throws Exception {
		View view = new View(activity);
		Thread engine = new Thread(() -> MTFPUtils.setViewVisibility(activity, view, false));
		engine.start();
		engine.join();
		// Still VISIBLE: the change made from the other thread has only been posted.
		assertEquals(View.VISIBLE, view.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, view.getVisibility());
		// Called on the main thread, the change applies at once, with no idling needed.
		MTFPUtils.setViewVisibility(activity, view, true);
		assertEquals(View.VISIBLE, view.getVisibility());
	}
}
