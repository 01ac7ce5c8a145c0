package jp.meldara.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by RocoEarthquakeService's repeating Wi-Fi alarm: applies the inside/outside mode for
 * the current Wi-Fi connection and stops.
 */
public class WifiCheckService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WifiConnectionWatcher.applyWifiAreaMode(this);
        stopSelf(startId);
        // The next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
