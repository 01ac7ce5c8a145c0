/*
 * Receives instance ID token refreshes and passes the new token, with the saved registration id,
 * to static setters on ActivityMain.
 */
package jp.meldara.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.meldara.rocoearthquake.ActivityMain;
import jp.meldara.rocoearthquake.AlertSettings;

public class IDListenerService  extends FirebaseInstanceIdService{
	@Override
	public void onTokenRefresh() {

		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d("MyInstanceID", "Refreshed token: " + refreshedToken);

		sendRegistrationToServer(refreshedToken);
	}

	private void sendRegistrationToServer(String token) {
		// The user key comes from the stored registration id, not from the refreshed token.
		ActivityMain.setUserKey(AlertSettings.getRegistrationId(getApplicationContext()));
		ActivityMain.setToken(token);
	}


}
