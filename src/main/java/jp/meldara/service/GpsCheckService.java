/*
 * Finds the device's position with the fused location client and turns it into a prefecture index.
 * The index is saved through AlertSettings and announced with a CHANGE_AREA_MODE broadcast
 * carrying flg 0. Each start command reads the check interval, and startGps drops any connected
 * client, then builds and connects a new one. Once the client is connected, onConnected asks for
 * updates and geocodes the cached last fix, and later fixes arrive in onLocationChanged. Both
 * paths call reverseGeocode from a new thread, which runs the Geocoder lookup in an AsyncTask and
 * returns before the lookup finishes.
 */
package jp.meldara.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;

import jp.meldara.rocoearthquake.App;
import jp.meldara.rocoearthquake.AlertSettings;
import jp.meldara.rocoearthquake.bb.R;

public class GpsCheckService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Cached fix stored by onConnected and read by the thread it starts; nothing else sets it.
     */
    private Location lastLocation;
    private LocationRequest locationRequest;
    private FusedLocationProviderApi locationApi;
    private GoogleApiClient apiClient;
    /**
     * Minutes between checks, copied from AlertSettings in onStartCommand before startGps reads
     * it.
     */
    private int intervalMinutes = 0;
    /**
     * Set only when a connection fails without a resolution, and nothing here clears it, so from
     * then on startGps builds clients but no longer connects them for the life of this instance.
     */
    private boolean resolvingError = false;

    /**
     * Returns "" at once: the lookup result only reaches the saved setting and the broadcast, and
     * both callers ignore the returned string.
     */
    private String reverseGeocode(final double latitude, final double longitude) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... param) {
                String prefectuerName = "";
                // Without a Geocoder backend nothing is saved or broadcast; the null result is
                // unused.
                if (!Geocoder.isPresent()) {
                    return null;
                }

                Geocoder geocoder;

                geocoder = new Geocoder(getApplicationContext(), Locale.JAPAN);

                try {
                    // At most one result is asked for, so only the first address is ever examined.
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);

                    //GPS取れていないときはなにもしない
                    if (addressList.isEmpty()) {
                        App.logDebug("GpsCheckService", "Location:" + latitude + "," + longitude + ",no data");
                        return prefectuerName;
                    } else {
                        App.logDebug("location", addressList.get(0).toString());
                        String my_prefecture = addressList.get(0).getAdminArea().toString();
                        App.logDebug("location", my_prefecture);

                        String[] arrays = getApplicationContext().getResources().getStringArray(R.array.array_my_prefectures);
                        // 文字列配列に指定の文字列が含まれるか検索
                        int setPrefecture = -1;
                        for (int i = 0; i < arrays.length; i++) {
                            // Substring test: the first array entry contained in the admin area
                            // wins, so array order decides when several entries are contained; an
                            // admin area matching the entry at index 12 saves 12.
                            if (my_prefecture.indexOf(arrays[i]) > -1) {
                                prefectuerName = arrays[i];
                                setPrefecture = i;
                                break;
                            }
                        }

						AlertSettings.savePrefecture(getApplicationContext(), setPrefecture);

                        Intent mainIntent = new Intent("CHANGE_AREA_MODE");
                        // flg 0 marks the change as coming from the location check, while
                        // WifiConnectionWatcher sends the same action with flg 1.
                        mainIntent.putExtra("flg", 0);
                        sendBroadcast(mainIntent);
                        Log.i("GpsCheckService", "Location:" + latitude + "," + longitude + "," + my_prefecture);
                        return prefectuerName;
                    }
                } catch (Exception ex) {
                    App.logDebug("GpsCheckService", "Location: error->" + ex.getMessage());
                }

                return prefectuerName;
            }
        };

        task.execute();
        return "";
    }

    private void startGps() {
		App.logDebug("GpsCheckService","startGps");
        // Read as (M or later and fine location granted) or older than M; when neither holds, no
        // client is built and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {

            //設定間隔から３秒差し引く
            long interval = this.intervalMinutes * 60 * 1000 - 3000;
            // The interval computed just above is 3 s under the alarm period that
            // RocoEarthquakeService derives from the same setting, so 5 minutes gives 300000 -
            // 3000 = 297000 ms.
            this.locationRequest = LocationRequest.create();
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            this.locationRequest.setInterval(interval);
            //ここは細かくする
            this.locationRequest.setFastestInterval(1000);
            this.locationApi = LocationServices.FusedLocationApi;
            // The client of the previous start is let go, so clients and their updates do not
            // pile up from one alarm to the next.
            if (this.apiClient != null && this.apiClient.isConnected()) {
                this.locationApi.removeLocationUpdates(this.apiClient, this);
                this.apiClient.disconnect();
            }
            this.apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            if (!resolvingError) {
                this.apiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(final Location location) {
		App.logDebug("GpsCheckService","locationchanged");
        // Each fix gets its own thread, which only starts the AsyncTask inside reverseGeocode.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    reverseGeocode(location.getLatitude(), location.getLongitude());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        t.start();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Updates are requested before the last fix is read, so a position still arrives later
        // when no cached one exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.locationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);

            Location location = this.locationApi.getLastLocation(this.apiClient);
            if (location != null) {
                // Only a cached fix whose getTime() exceeds 20000 is geocoded here; a null or
                // rejected one waits for onLocationChanged.
                if ((location.getTime()) > 20000) {
                    this.lastLocation = location;
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    t.start();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure that has a resolution is left alone, so the next start command tries again,
        // while one without a resolution blocks further connects.
        if (resolvingError) {
            App.logDebug("GpsCheckService", "Already attempting to resolve an error");
            return;
        } else if (result.hasResolution()) {

        } else {
            this.resolvingError = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only through start commands; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intervalMinutes = AlertSettings.getGpsCheckInterval(this);
        startGps();
        // Not sticky: if the process dies the service is not recreated, and the next alarm from
        // RocoEarthquakeService starts it again.
        return START_NOT_STICKY;
    }
}
