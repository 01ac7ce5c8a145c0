/*
 * These Robolectric tests cover the background services. RocoEarthquakeService arms repeating
 * alarms for GpsCheckService and WifiCheckService. GpsCheckService turns the GPS provider's last
 * known fix into a stored prefecture through the shadowed Geocoder. Wi-Fi broadcasts or a
 * WifiCheckService start switch the stored inside/outside mode. setUp builds ActivityMain first,
 * so each test can read lblNowPlace and lblMode after a service has changed AlertSettings. Results
 * are read back from the default shared preferences, AlertSettings, and the shadows of
 * AlarmManager, LocationManager and the application's sent broadcasts.
 */
package jp.meldara.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.meldara.rocoearthquake.ActivityMain;
import jp.meldara.rocoearthquake.AlertSettings;
import jp.meldara.rocoearthquake.bb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 and J18, and the alarms that start them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.GeocoderBackend.class)
public class BackgroundTest {
    /** The device's geocoder backend: answers every fix with the admin area the test sets. */
    @Implements(Geocoder.class)
    public static class GeocoderBackend {
        /**
         * This is the admin area that every lookup returns. It is volatile because locate sets it
         * on the test thread while the lookup may run on another thread, which locate waits out by
         * polling.
         */
        static volatile String adminArea;

        /**
         * Reports a geocoder as present, so a check of Geocoder.isPresent() in the code under test
         * does not skip the lookup.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults and returns one address carrying only the admin
         * area. If adminArea was never set, that area is null.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.JAPAN);
            address.setAdminArea(adminArea);
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private ActivityMain main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views exist before a
        // service updates them.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    private String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceArmsTheGpsAndWifiAlarms() {
        // The interval is stored as a string of minutes. Here "30" must become 30 × 60,000 =
        // 1,800,000 ms on the GPS alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gps_interval", "30").apply();
        Robolectric.buildService(RocoEarthquakeService.class).create().startCommand(0, 1);

        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each scheduled alarm is reduced to "target class, space, repeat interval", built
            // from the component of the intent saved in its PendingIntent.
            armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + " " + alarm.getIntervalMs());
        }
        // Sorting makes the check independent of the order in which the service arms the alarms;
        // "Gps" sorts before "Wifi".
        Collections.sort(armed);
        // Exactly two alarms are expected. The Wi-Fi interval of 600,000 ms is 10 minutes, and no
        // preference sets it in this test.
        assertEquals("[jp.meldara.service.GpsCheckService 1800000, jp.meldara.service.WifiCheckService 600000]", armed.toString());
    }

    /** Starts GpsCheckService as its alarm does, with a fix at hand, and waits for the stored prefecture. */
    private GpsCheckService locate(String adminArea, int expected) throws InterruptedException {
        // The area must be set before the service starts, since the lookup can begin as soon as
        // the service has the fix.
        GeocoderBackend.adminArea = adminArea;
        // Grants the permission so that any runtime check for fine location in the service passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The coordinates do not matter, because GeocoderBackend ignores them. The time is the
        // current one, so the fix is not older than when the test started.
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setTime(System.currentTimeMillis());
        // The stub GoogleApiClient connects only while the GPS provider is listed. The stub fused
        // API's getLastLocation returns this provider's last known location, which is how the fix
        // reaches the service.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        GpsCheckService service = Robolectric.buildService(GpsCheckService.class).create().startCommand(0, 1).get();
        // Polls at most 200 × 50 ms = 10 s until the stored prefecture equals the expected value.
        // Running out of time does not fail here; the assertion below reports it.
        for (int i = 0; i < 200 && AlertSettings.getPrefecture(app) != expected; i++) {
            Thread.sleep(50);
        }
        // The extra wait, followed by idling the main looper, lets work posted back to the main
        // thread, such as updating the label, run before anything is read.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, AlertSettings.getPrefecture(app));
        return service;
    }

    @Test
    public void locationFixSetsTheCurrentPrefecture() throws Exception {
        // The test expects this admin area to be stored as prefecture 12 and shown by name in
        // lblNowPlace.
        GpsCheckService service = locate("東京都", 12);
        assertEquals("東京都", label(R.id.lblNowPlace));

        // The next alarm's start replaces the earlier location updates instead of adding to them.
        service.onStartCommand(null, 0, 2);
        // In the stub fused API each request registers a new forwarding listener with the GPS
        // provider. One listener after two starts therefore means the first start's listener did
        // not stay registered.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void fixOutsideAnyPrefectureStoresNone() throws Exception {
        // Presetting 12 makes the test show that an unmatched area overwrites a stored prefecture
        // with -1, rather than merely leaving it unset.
        AlertSettings.savePrefecture(app, 12);
        locate("Hawaii", -1);
        // With no prefecture stored, the label shows the prompt to select one instead of a place
        // name.
        assertEquals(app.getString(R.string.message_select_prefecture), label(R.id.lblNowPlace));
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The services read the SSID through WifiManager's connection info, which this shadow now
        // returns.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void networkChanged(NetworkInfo.State state) {
        // The detailed state is always CONNECTED; only the coarse state varies, which lets a test
        // tell a finished connection from one in progress.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        // Idling the main looper delivers the broadcast to receivers running there before the test
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every CHANGE_AREA_MODE broadcast sent so far whose "flg" extra is 1; an intent
     * without "flg" reads as 0 and is skipped. The count is cumulative over the whole test.
     */
    private int modeBroadcasts() {
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("CHANGE_AREA_MODE".equals(sent.getAction()) && sent.getIntExtra("flg", 0) == 1) {
                count++;
            }
        }
        return count;
    }

    /** J18: a registered SSID means inside, any other outside, from the Wi-Fi broadcast and from the alarm. */
    @Test
    public void wifiDecidesInsideOrOutside() {
        // The registered SSID sits in the second slot, and the mode starts at 1 (outside), so a
        // switch to 0 (inside) is observable.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ssid2", "home-ap").apply();
        AlertSettings.setMode(app, 1);
        connectTo("home-ap");
        networkChanged(NetworkInfo.State.CONNECTED);
        assertEquals(0, AlertSettings.getMode(app));
        assertEquals(app.getString(R.string.mode_inside), label(R.id.lblMode));

        connectTo("cafe");
        // The alarm's path: a start of WifiCheckService with no broadcast, now connected to an
        // SSID that is not registered.
        Robolectric.buildService(WifiCheckService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AlertSettings.getMode(app));
        assertEquals(app.getString(R.string.mode_outside), label(R.id.lblMode));
        // One broadcast for each of the two switches: one from the receiver path and one from the
        // service path.
        assertEquals(2, modeBroadcasts());
    }

    @Test
    public void unchangedOrUnsettledWifiChangesNothing() {
        // The mode is left unset, and it reads 0 below. Joining the registered SSID therefore
        // matches the current mode and must send nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ssid1", "home-ap").apply();
        connectTo("home-ap");
        networkChanged(NetworkInfo.State.CONNECTED);
        assertEquals(0, modeBroadcasts());

        connectTo("cafe");
        // A network that is still CONNECTING, and Wi-Fi that is still ENABLING, must not trigger a
        // check, even though "cafe" would mean outside.
        networkChanged(NetworkInfo.State.CONNECTING);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AlertSettings.getMode(app));
        assertEquals(0, modeBroadcasts());

        // Once Wi-Fi reports ENABLED, the check runs: "cafe" is not registered, so the mode
        // becomes 1 with exactly one broadcast.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AlertSettings.getMode(app) == 1 && modeBroadcasts() == 1);
    }
}
