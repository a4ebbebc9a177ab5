/*
 * Schedules local notifications and posts them when they come due. schedule() copies an
 * MTFPNotificationData into intent extras and sets an RTC_WAKEUP alarm whose broadcast targets
 * MTFPPushService. enqueueWork() redirects a received intent to this service, and onHandleIntent()
 * reads the same extras back. It skips the notification while the app is in the foreground unless
 * foregroundEnable is set, and otherwise posts it on its own channel. The extra names written in
 * schedule must match those read in onHandleIntent.
 */
package jp.co.melvinor.android.explore;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

//------------------------------------------------------------------------------
// ローカル通知の予約と発行.
//------------------------------------------------------------------------------
public class MTFPLocalPushIntentService extends IntentService {
	/**
	 * Used both to create the channel and to build each notification, so the two always agree.
	 */
	private static final String CHANNEL_ID = "MTFPLocalPush";

	public MTFPLocalPushIntentService() {
		super("MTFPLocalPushIntentService");
	}

	// getDelay() ミリ秒後に MTFPPushService へ届くアラームを設定する.
	public static void schedule(Context context, MTFPNotificationData data) {
		int id = data.getNotificationId();
		Intent intent = new Intent(context, MTFPPushService.class)
				.putExtra("id", id)
				.putExtra("ticker", data.getTicker())
				.putExtra("title", data.getTitle())
				.putExtra("text", data.getText())
				.putExtra("icon", data.getIcon())
				.putExtra("soundDefault", data.getSoundDefault())
				.putExtra("soundFile", data.getSoundFile())
				.putExtra("foregroundEnable", data.getForegroundEnable());
		// 通知IDを requestCode にして、通知ごとに別のアラームにする.
		PendingIntent pending = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The trigger is wall-clock time, so a delay of 5000 set at time t fires at t + 5000. With
		// an equal PendingIntent, which the same id gives, set() cancels the earlier alarm and
		// FLAG_UPDATE_CURRENT replaces its extras.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + data.getDelay(), pending);
	}

	// 受信したIntentをこのサービスのキューに渡す.
	public static void enqueueWork(Context context, Intent intent) {
		// setClass changes the received intent's target in place and keeps its extras, so the
		// service reads the same id, text and sound fields.
		context.startService(intent.setClass(context, MTFPLocalPushIntentService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// アプリ起動中は foregroundEnable の時だけ通知する.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// Importance values grow as a process matters less, so <= IMPORTANCE_FOREGROUND means
		// foreground or more important.
		ActivityManager.getMyMemoryState(info);
		if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				&& !intent.getBooleanExtra("foregroundEnable", false)) {
			MTFPLog.debug("MTFPLocalPush", "Notification skipped in the foreground.");
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists adds no second channel, so calling this for
		// every notification still leaves one.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_DEFAULT));
		Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
				.setTicker(intent.getStringExtra("ticker"))
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("text"))
				.setSmallIcon(intent.getIntExtra("icon", 0));
		// soundDefault wins over a file, and an empty file string means no sound. The test that
		// sets both gets the default sound and a null sound URI.
		String soundFile = intent.getStringExtra("soundFile");
		if (intent.getBooleanExtra("soundDefault", false)) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		} else if (!soundFile.isEmpty()) {
			builder.setSound(Uri.parse(soundFile));
		}
		// The scheduled id becomes the notification id, so a later notification with the same id
		// replaces the posted one. A missing id extra gives 0.
		manager.notify(intent.getIntExtra("id", 0), builder.build());
	}
}
