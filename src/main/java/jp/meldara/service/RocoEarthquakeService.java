/*
 * Keeps two repeating RTC_WAKEUP alarms that start WifiCheckService and GpsCheckService at
 * intervals read from AlertSettings in minutes. onStartCommand arms both alarms, a bound client
 * can rearm either one through LocalBinder after changing settings, and onDestroy cancels both.
 */
package jp.meldara.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import jp.meldara.rocoearthquake.AlertSettings;
import jp.meldara.rocoearthquake.App;

public class RocoEarthquakeService extends Service {
	private final IBinder binder = new LocalBinder();
	private AlarmManager wifiAlarm, gpsAlarm;
	private PendingIntent wifiIntent, gpsIntent;

	public class LocalBinder extends Binder {
		public RocoEarthquakeService getService() {
			return RocoEarthquakeService.this;
		}
	}

	public void resetGps() {
		App.logDebug("RocoEarthquakeService", "resetGps");
		// Minutes become milliseconds, so 15 minutes gives 900000 ms.
		long interval = AlertSettings.getGpsCheckInterval(this) * 60 * 1000;



		// Null only before the first reset, when no alarm is pending yet.
		if(gpsAlarm != null){
			gpsAlarm.cancel(gpsIntent);
		}

		Intent intent = new Intent(getApplicationContext(), GpsCheckService.class);
		//ここはリクエストコードを決めて置かないと起動させたサービスの区別が出来ない
		this.gpsIntent = PendingIntent.getService(getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		this.gpsAlarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		// A trigger time of 0 is already past, so the first start fires right away and later ones
		// follow every interval.
		gpsAlarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, interval, gpsIntent);
	}

	public void resetWifi() {
		App.logDebug("RocoEarthquakeService", "resetWifi");
		long interval = AlertSettings.getWifiCheckInterval(this) * 60 * 1000;

		if(wifiAlarm != null){
			wifiAlarm.cancel(wifiIntent);
		}

		Intent intent = new Intent(getApplicationContext(), WifiCheckService.class);
		this.wifiIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.wifiAlarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		wifiAlarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, interval, wifiIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("RocoEarthquakeService", "onBind: " + intent);
		return this.binder;
	}



	@Override
	public void onCreate() {
		super.onCreate();
	}



	@Override
	public void onDestroy() {
		Log.i("RocoEarthquakeService", "onDestroy");
		
		// Fields are nulled so that a reset after destruction does not cancel through a stale
		// manager.
		if(this.gpsAlarm != null){
			this.gpsAlarm.cancel(gpsIntent);
			this.gpsAlarm = null;
		}

		if(this.wifiAlarm != null){
			this.wifiAlarm.cancel(wifiIntent);
			this.wifiAlarm = null;
		}

	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("RocoEarthquakeService", "onRebind: " + intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("RocoEarthquakeService", "onStartCommand Received start id " + startId + ": " + intent);
		resetWifi();
		resetGps();
		// Sticky: a recreated service gets a start command with a null intent, which is only
		// logged, so both alarms are armed again.
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("RocoEarthquakeService", "onUnbind: " + intent);
		// Returning true makes the system call onRebind when a client binds again.
		return true;
	}
}
