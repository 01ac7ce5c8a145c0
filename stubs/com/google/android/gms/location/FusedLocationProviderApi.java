// Stand-in for Play services' fused location API; hands on to the GPS provider of the framework's
// LocationManager, updates being delivered on the main looper.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    private final Map<GoogleApiClient, android.location.LocationListener> updates = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.put(client, forward);
        client.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.interval, 0, forward, Looper.getMainLooper());
    }

    /**
     * Ignores the listener argument and removes whatever was registered for the client, unlike
     * Play services, which removes the updates of the given listener.
     */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = updates.remove(client);
        if (forward != null) {
            client.getLocationManager().removeUpdates(forward);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        return client.getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
