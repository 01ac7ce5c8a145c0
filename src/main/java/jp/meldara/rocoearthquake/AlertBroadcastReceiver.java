/*
 * Hands each received broadcast to EarthquakeAlertService by retargeting the same intent, starts
 * that service while holding a wake lock, then reports RESULT_OK back to the sender of an ordered
 * broadcast.
 */
package jp.meldara.rocoearthquake;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlertBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(new ComponentName(context.getPackageName(),
				EarthquakeAlertService.class.getName()));
		startWakefulService(context, intent);
		setResultCode(Activity.RESULT_OK);
	}
}
