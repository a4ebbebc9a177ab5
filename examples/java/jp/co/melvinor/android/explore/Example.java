/*
 * Drives each engine-facing helper under Robolectric with inputs read from -D system properties,
 * and prints what each call returned or sent back. The one test, run(), points log output at
 * stdout and then calls utils, subtitles, notifications, socket and safetyNet in that order. All
 * steps share one Activity and the main Looper, whose clock idle() advances. The steps that read
 * ShadowMTFPJNI.events or ShadowMTFPSocket.callbacks clear them first, so what they print comes
 * only from their own calls. A missing property stops the run at the step that first needs it.
 */
package jp.co.melvinor.android.explore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.Process;
import android.view.InputDevice;
import android.view.View;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.GameServer;
import stubs.host.ShadowMTFPJNI;
import stubs.host.ShadowMTFPSocket;
import stubs.host.ShadowTextureView;

/**
 * The engine's part: under Robolectric it calls each job as the native engine would, on the input
 * given as -D properties (see README), and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * setup() takes the Activity through create, start, resume and visible. Every step uses it as
	 * the Context and as the source of system services and their shadows.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * A missing property throws NullPointerException with the message "missing -D" plus the name.
	 * The run therefore fails naming the input instead of failing later on a null.
	 */
	private static String in(String name) {
		return Objects.requireNonNull(System.getProperty(name), "missing -D" + name);
	}

	/**
	 * For example, "800,400" becomes {800, 400}. An empty item or one with spaces, such as " 400",
	 * makes parseInt throw NumberFormatException.
	 */
	private static int[] ints(String list) {
		return Arrays.stream(list.split(",")).mapToInt(Integer::parseInt).toArray();
	}

	/**
	 * Advances Robolectric's main-looper clock by millis and runs every task due by then. idle(0)
	 * runs only what is already due, such as runnables posted from another thread.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, including MTFPLog's, to stdout, so logged messages appear
		// between the printed results.
		ShadowLog.stream = System.out;
		// The steps run in this fixed order over one Activity and its system-service shadows.
		// State a step leaves behind, such as the input devices, memory info and build flags, is
		// still there for the steps after it.
		utils();
		subtitles();
		notifications();
		socket();
		safetyNet();
	}

	private void utils() throws Exception {
		// String concatenation evaluates left to right. So createDir runs first, then
		// createDirRecursive, then createDir on a child of dir.
		String dir = in("dir");
		System.out.println("createDir " + MTFPUtils.createDir(dir) + ", createDirRecursive " + MTFPUtils.createDirRecursive(dir)
				+ ", createDir of a child " + MTFPUtils.createDir(dir + "/one"));

		// -Dpads is a comma-separated list of device names. Each name becomes a device with id
		// 100, 101 and so on, with gamepad and joystick sources; "A,B" gives 100 named A and 101
		// named B.
		String[] pads = in("pads").split(",");
		InputManager inputManager = activity.getSystemService(InputManager.class);
		for (int i = 0; i < pads.length; i++) {
			shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(100 + i).setName(pads[i])
					.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
		}
		// Cleared so the printed list holds only what enumGamePadDevice sends to the engine.
		ShadowMTFPJNI.events.clear();
		MTFPUtils.enumGamePadDevice();
		System.out.println("game pads: " + ShadowMTFPJNI.events + "; device 100 is " + MTFPUtils.getInputDeviceName(100)
				+ ", available " + MTFPUtils.isInputDeviceAvailable(100));
		// Removing device 100 after the first check shows whether availability follows the
		// InputManager's current device list.
		shadowOf(inputManager).removeInputDevice(100);
		System.out.println("device 100 removed: available " + MTFPUtils.isInputDeviceAvailable(100));

		// -Ddevice is model,storage state,available bytes, for example "Pixel
		// 8,mounted,123456789". Fewer than three items throw ArrayIndexOutOfBoundsException.
		String[] device = in("device").split(",");
		ShadowBuild.setModel(device[0]);
		ShadowEnvironment.setExternalStorageState(device[1]);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.availMem = Long.parseLong(device[2]);
		// MTFPUtilsTest expects getAvailMemory to return exactly the availMem set here.
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
		System.out.println("emulator " + MTFPUtils.isEmulation() + ", rooted " + MTFPUtils.isRooted()
				+ ", external storage writable " + MTFPUtils.isExternalStorageMounted()
				+ ", free memory " + MTFPUtils.getAvailMemory(activity));

		// getTextBounds fills the Rect it is given rather than returning one. In MTFPUtilsTest,
		// top comes back negative.
		Rect rect = new Rect();
		MTFPUtils.getTextBounds(rect, in("text"), in("font"), Integer.parseInt(in("size")));
		System.out.println("text bounds: " + rect);

		View view = new View(activity);
		// Calls setViewVisibility from another thread, as the engine would. After join the change
		// has only been posted; idle(0) runs it on the main looper before the view is read.
		Thread engine = new Thread(() -> MTFPUtils.setViewVisibility(activity, view, Boolean.parseBoolean(in("visible"))));
		engine.start();
		engine.join();
		idle(0);
		System.out.println("view visible: " + (view.getVisibility() == View.VISIBLE));

		// Exactly one flag is true when -Dbuild is develop, master or production. Any other value,
		// including a different case, sets all three to false.
		String build = in("build");
		MtBuildMode.setBuildDevelop(build.equals("develop"));
		MtBuildMode.setBuildMaster(build.equals("master"));
		MtBuildMode.setBuildProduction(build.equals("production"));
		System.out.println("build: develop " + MtBuildMode.develop + ", master " + MtBuildMode.master
				+ ", production " + MtBuildMode.production);
	}

	private void subtitles() throws Exception {
		// -Dscreen is the view's width,height in pixels and -Dvideo the video's. -Dcolor is
		// red,green,blue, so 255,255,0 draws yellow, and -Dcenter is the x,y given to
		// setSubtitleCenter.
		int[] screen = ints(in("screen"));
		int[] video = ints(in("video"));
		int[] color = ints(in("color"));
		int[] center = ints(in("center"));
		// | separates the slots and ; separates each slot's fields: text;x;y;alignment. For
		// example, "Hello;-100;-50;0|World;100;50;8" fills two slots.
		String[] specs = in("subtitles").split("\\|");
		MTFPMoviePlayer player = new MTFPMoviePlayer();
		// As a loaded video of that size would give it.
		ReflectionHelpers.setField(Shadow.extract(player), "videoWidth", video[0]);
		ReflectionHelpers.setField(Shadow.extract(player), "videoHeight", video[1]);
		// The slot count comes from the number of specs, so index specs.length is past the last
		// slot.
		MTFPMovieView view = new MTFPMovieView(activity, player, specs.length);
		ShadowMTFPJNI.events.clear();
		// Adding the view at a fixed size lays it out, and idle(0) lets its texture become
		// available. In MTFPMovieViewTest the only event at this point is
		// MTFPMovieViewTextureAvailable.
		activity.setContentView(view, new FrameLayout.LayoutParams(screen[0], screen[1]));
		idle(0);
		System.out.println("engine got: " + ShadowMTFPJNI.events);

		// -Dorientation takes 0 to 3, the range MTFPMovieViewTest covers.
		view.setOrientation(Integer.parseInt(in("orientation")));
		for (int i = 0; i <= specs.length; i++) {
			// The last index is past the slots: it is logged and changes nothing.
			String[] s = (i < specs.length ? specs[i] : "past the slots;0;0;4").split(";");
			// Font, size and colour are the same for every slot. true turns on the shadow, which
			// MTFPMovieViewTest detects as black pixels beside the text.
			view.setSubtitle(i, s[0], Integer.parseInt(s[1]), Integer.parseInt(s[2]), in("font"),
					Integer.parseInt(in("size")), color[0], color[1], color[2], true, Integer.parseInt(s[3]));
		}
		view.setSubtitleCenter(center[0], center[1]);
		// update() draws the frame, and the bitmap it posts is read back from the view's shadow.
		view.update();
		Bitmap frame = ((ShadowTextureView) Shadow.extract(view)).getPostedFrame();
		// PNG is lossless, so the quality value 100 has no effect. try-with-resources closes the
		// file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(in("png"))) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("subtitle frame " + frame.getWidth() + "x" + frame.getHeight() + " written to " + in("png"));
	}

	private void notifications() {
		// Lists this process as cached. onHandleIntent posts only when importance is greater than
		// IMPORTANCE_FOREGROUND (100), and IMPORTANCE_CACHED is 400.
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
		app.pid = Process.myPid();
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(app));
		// With auto-schedule on, the shadow AlarmManager fires each alarm's PendingIntent once the
		// looper clock passes its trigger time, so idling alone delivers the alarms.
		ShadowAlarmManager.setAutoSchedule(true);
		long longest = 0;
		// -Dnotify puts | between notifications and ; between title;text;delay in ms;optional
		// sound. The sound is "default" or a URI string, for example "Hi;Come back;5000;default";
		// the text also serves as the ticker.
		for (String spec : in("notify").split("\\|")) {
			String[] s = spec.split(";");
			MTFPNotificationData data = new MTFPNotificationData();
			data.setTitle(s[0]);
			data.setTicker(s[1]);
			data.setText(s[1]);
			data.setDelay(Long.parseLong(s[2]));
			// The app's own icon id, so the printed icon of a posted notification can be compared
			// with it.
			data.setIcon(activity.getApplicationInfo().icon);
			// Without a fourth field neither sound setter is called, so the data keeps its
			// defaults. That is the silent case in MTFPLocalPushIntentServiceTest.
			if (s.length > 3 && s[3].equals("default")) {
				data.setSoundDefault();
			} else if (s.length > 3) {
				data.setSoundFile(s[3]);
			}
			MTFPLocalPushIntentService.schedule(activity, data);
			// The longest delay is how far the clock must move for every alarm scheduled here to
			// have fired.
			longest = Math.max(longest, data.getDelay());
		}
		// Read before the clock moves, so it counts alarms that have not fired yet.
		System.out.println("alarms set: " + shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
		// The alarms fire during this idle. The started-service intents they lead to are run just
		// after.
		idle(longest);
		runStartedServices();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("posted: ticker \"" + n.tickerText + "\", title \"" + n.extras.getString(Notification.EXTRA_TITLE)
					+ "\", text \"" + n.extras.getString(Notification.EXTRA_TEXT) + "\", icon " + n.getSmallIcon().getResId()
					+ ", default sound " + ((n.defaults & Notification.DEFAULT_SOUND) != 0) + ", sound " + n.sound);
		}

		// The same RunningAppProcessInfo object sits in the shadow's process list, so changing its
		// importance moves the app to the foreground without registering it again.
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// Only the text is set, so foregroundEnable stays false and onHandleIntent returns early
		// in the foreground. The printed count also includes the notifications posted earlier.
		MTFPNotificationData data = new MTFPNotificationData();
		data.setText("in the foreground");
		MTFPLocalPushIntentService.schedule(activity, data);
		idle(0);
		runStartedServices();
		System.out.println("in the foreground without foregroundEnable, notifications posted: "
				+ shadowOf(manager).getAllNotifications().size());
	}

	/** The system's part: it runs the service for each intent that was queued to it. */
	private void runStartedServices() {
		// Empties the application's started-service queue. Each intent gets a newly created
		// service, and onHandleIntent is called directly on this thread, so every notification is
		// posted before the loop ends.
		Intent intent;
		while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(MTFPLocalPushIntentService.class, intent).create().get().onHandleIntent(intent);
		}
	}

	private void socket() throws Exception {
		// -Devents puts | between events, each written name:byte list, for example
		// "chat:1,2,3|move:-1,0,127". Only the names go to GameServer's constructor.
		String[] events = in("events").split("\\|");
		String[] names = Arrays.stream(events).map(e -> e.split(":")[0]).toArray(String[]::new);
		GameServer server = new GameServer(names);
		// Cleared so that each poll below takes the callback caused by the call next to it.
		ShadowMTFPSocket.callbacks.clear();
		MTFPSocket socket = new MTFPSocket();
		// poll waits up to 10 s for an engine callback and returns null, printed as "null", if
		// none arrives in time.
		System.out.println("connect(" + server.url + ") = " + socket.connect(server.url)
				+ ", engine got: " + ShadowMTFPSocket.callbacks.poll(10, TimeUnit.SECONDS));
		// The heartbeat went out at connect. Its answer comes back after -Dlatency ms on Robolectric's clock.
		Runnable answer = server.heartbeats.poll(10, TimeUnit.SECONDS);
		// Moving Robolectric's clock before running the answer makes the measured round trip equal
		// -Dlatency. MTFPSocketTest checks this with 45.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Long.parseLong(in("latency"))));
		answer.run();
		// push gets code 0 and the listed events get 1, 2 and so on, so the code in each onReceive
		// tells which event arrived. The (byte) cast wraps once there are more than 127 events.
		socket.registerEvent("push", (byte) 0);
		for (int i = 0; i < events.length; i++) {
			socket.registerEvent(names[i], (byte) (i + 1));
			int[] values = ints(events[i].split(":")[1]);
			byte[] bytes = new byte[values.length];
			for (int j = 0; j < values.length; j++) {
				// The cast keeps the low 8 bits, so 255 becomes -1 and 300 becomes 44.
				bytes[j] = (byte) values[j];
			}
			System.out.println("emit(" + events[i] + ") = " + socket.emit(names[i], bytes)
					+ ", engine got: " + ShadowMTFPSocket.callbacks.poll(10, TimeUnit.SECONDS));
		}
		// -Dpush is pushed as a string. MTFPSocketTest shows that only JSON array text such as
		// "[1,2,300]" reaches the engine, as bytes 1, 2 and 44.
		server.push("push", in("push"));
		System.out.println("server pushed " + in("push") + ", engine got: " + ShadowMTFPSocket.callbacks.poll(10, TimeUnit.SECONDS));
		// Printed without waiting. MTFPSocketTest loops until this value is non-zero, because it
		// reads 0 until the heartbeat answer has been handled.
		System.out.println("heartbeat round trip: " + socket.getRoundTripTime() + " ms");
		// MTFPSocketTest expects one onDisconnect callback here and nothing after it, which the
		// second, 1 s poll shows.
		server.stop();
		System.out.println("server stopped, engine got: " + ShadowMTFPSocket.callbacks.poll(10, TimeUnit.SECONDS)
				+ ", then " + ShadowMTFPSocket.callbacks.poll(1, TimeUnit.SECONDS));
		// MTFPSocketTest expects false once the server has gone.
		System.out.println("emit while not connected = " + socket.emit(names[0], new byte[] {1}));
		socket.disconnect();
		// MTFPSocketTest shows that disconnect() itself sends the engine no callback.
		System.out.println("disconnect(): connected " + socket.isConnecting());
	}

	private void safetyNet() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Installs a bare package under this name in the shadow PackageManager and deletes it
		// before the last request. The third result therefore differs from the first two only in
		// whether the package is present.
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		// -Dkey is passed to the checker as given.
		SafetyNetChecker checker = new SafetyNetChecker(activity, activity, in("key"));
		SafetyNetChecker.ResultCallback callback = result -> System.out.println("callback: " + result
				+ ", error code " + checker.getErrorCode() + ", JWS " + checker.getJwsResult());
		System.out.println("requestAttestation = " + checker.requestAttestation(activity, callback));
		// Issued before idle(0) can deliver any answer, so it shows what a second request returns
		// while the first is still pending.
		System.out.println("again before the answer = " + checker.requestAttestation(activity, callback));
		// Runs work posted to the main looper. A callback posted by the checker prints here.
		idle(0);
		shadowOf(activity.getPackageManager()).deletePackage(playServices.packageName);
		System.out.println("without Play services = " + checker.requestAttestation(activity, callback));
	}
}
