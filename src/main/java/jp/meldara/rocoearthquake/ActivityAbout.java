/*
 * Shows the app's about screen: onCreate fills the version label from the package manager, and the
 * Up button returns to ActivityMain. openMail and openUrl each show a ConfirmDialog whose positive
 * button launches an external mail or browser intent and then dismisses the dialog.
 */
package jp.meldara.rocoearthquake;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import jp.meldara.rocoearthquake.bb.R;

public class ActivityAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// アクションバー戻るボタン表示
		getActionBar().setDisplayHomeAsUpEnabled(true);

		this.setContentView(R.layout.activity_about);
		PackageManager pm = getPackageManager();
		String version = "";
		PackageInfo packageInfo;
		// If the package lookup fails, version stays the empty string, so the label is shown blank
		// instead of the screen failing to open.
		try {
			packageInfo = pm.getPackageInfo("jp.meldara.rocoearthquake", 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		((TextView) this.findViewById(R.id.aboutVersionValue))
				.setText(version);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, ActivityMain.class);
			// CLEAR_TOP removes activities above an existing ActivityMain instead of stacking a
			// new copy on top of this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	public void openMail(View view) {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(getString(R.string.dialog_confirm));
		dialog.setMessage(getString(R.string.about_open_mail_confirm));
		dialog.show(this.getFragmentManager(), "confirm_mail");

		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View parent) {
				Uri uri = Uri
						.parse("mailto:" + getString(R.string.about_mail));
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.about_mail_subject));
				// The registration ID is appended to the mail body, after two blank lines and its
				// own heading, only when AlertSettings returns a non-empty value.
				if (!"".equals(AlertSettings
						.getRegistrationId(getApplicationContext()))) {
					intent.putExtra(Intent.EXTRA_TEXT, "\n\n"
							+ "-登録ID-\n"
							+ AlertSettings.getRegistrationId(getApplicationContext()));
				}
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	public void openUrl(View view) {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(getString(R.string.dialog_confirm));
		dialog.setMessage(getString(R.string.about_open_url_confirm));
		dialog.show(this.getFragmentManager(), "confirm_url");

		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View parent) {
				// The about_url string is opened by whatever app handles ACTION_VIEW for that URI.
				Uri uri = Uri.parse(getString(R.string.about_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
}
