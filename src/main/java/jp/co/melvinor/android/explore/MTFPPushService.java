/*
 * Receives broadcasts and hands each intent unchanged to MTFPLocalPushIntentService.enqueueWork,
 * so the handling runs in that service rather than in onReceive.
 */
package jp.co.melvinor.android.explore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MTFPPushService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 受信したIntentをサービスのキューに渡す
		Log.d("LocalPushBroadcastReceiver", "onReceive() call enqueueWork start!!!");
		MTFPLocalPushIntentService.enqueueWork(context, intent);
		Log.d("LocalPushBroadcastReceiver", "onReceive() call enqueueWork end!!!");
	}
}
