// Stand-in for Play services' connection result; no failure here can be resolved by the user.
package com.google.android.gms.common;

public final class ConnectionResult {
    /** Whether the failure has a resolution. */
    public boolean hasResolution() {
        return false;
    }
}
