/*
 * Filters wifi and network state broadcasts down to settled states, then sets area mode 0 when the
 * current SSID is registered and 1 otherwise. CHANGE_AREA_MODE with flg 1 is broadcast only when
 * the mode actually changes. applyWifiAreaMode is static, so it can also be called outside the
 * receiver.
 */
package jp.meldara.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import jp.meldara.rocoearthquake.AlertSettings;

public class WifiConnectionWatcher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo netInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = netInfo.getState();
            // Only CONNECTED and DISCONNECTED fall through, and transitional states such as
            // CONNECTING return without work.
            switch (state) {
                case CONNECTED:
		    case DISCONNECTED:
		        break;
		    default:
		        return;
            }
        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
            // A missing extra reads as WIFI_STATE_UNKNOWN, which returns below along with the
            // enabling and disabling states.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED ||
                state == WifiManager.WIFI_STATE_ENABLED) {
            } else {
                return;
            }
        } else {
            // Any other action is ignored.
            return;
        }

        applyWifiAreaMode(context);
    }

    public static void applyWifiAreaMode(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Quotes are stripped because getSSID returns UTF-8 names wrapped in double quotes. Some
        // platform versions give no name at all while not connected; that is read as "".
        String ssid = wm.getConnectionInfo().getSSID();
        ssid = (ssid == null) ? "" : ssid.replace("\"","");

        // Mode 0 is used on a registered network and mode 1 on any other network or none.
        if (AlertSettings.isRegisteredSsid(context, ssid)) {
            // Repeated state broadcasts therefore send no duplicate CHANGE_AREA_MODE.
            if (AlertSettings.getMode(context) == 0) {
                // mode already set
                return;
            }
            AlertSettings.setMode(context, 0);
            Intent mainIntent = new Intent("CHANGE_AREA_MODE");
		    mainIntent.putExtra("flg", 1);
            context.sendBroadcast(mainIntent);
        } else {
            if (AlertSettings.getMode(context) == 1) {
                // mode already set
                return;
            }
            AlertSettings.setMode(context, 1);
            Intent mainIntent = new Intent("CHANGE_AREA_MODE");
            mainIntent.putExtra("flg", 1);
            context.sendBroadcast(mainIntent);
        }
    }
}
