/*
 * Shows a full-screen, untitled dialog in which area, mode and scale spinners are picked. The
 * caller sets the title, message, earthquake flag and an optional positive listener before the
 * dialog is created, and afterwards reads the selected positions through the getters. The
 * earthquake flag decides which of two scale spinners is shown and read. Without a positive
 * listener, the positive button only closes the dialog and the close button is hidden.
 */
package jp.meldara.rocoearthquake;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import jp.meldara.rocoearthquake.bb.R;

public class AlertSettingsDialog extends DialogFragment {
	private String title = "";
	private String message = "";
	private boolean isEarthquake = false;
	private OnClickListener positiveListener = null;
	private OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	private Spinner areaSpinner;
	private Spinner modeSpinner;
	private Spinner scaleSpinner;

	/**
	 * The spinner fields are assigned only in onCreateDialog, so these getters must not be called
	 * before the dialog has been created.
	 */
	public int getAreaPosition() { return areaSpinner.getSelectedItemPosition(); }
	public void setPositiveListener(OnClickListener listener) {
		positiveListener = listener;
	}
	public void setTitle(String title) { this.title = title; }
	public void setEarthquakeMode(boolean isEarthquake) { this.isEarthquake = isEarthquake; }
	public int getScalePosition() { return scaleSpinner.getSelectedItemPosition(); }
	public void setMessage(String message) { this.message = message; }
	public int getModePosition() { return modeSpinner.getSelectedItemPosition(); }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.alert_test_dialog_green);
		// Touching outside does not dismiss the dialog, so the user closes it with its buttons or
		// the back key, which is not blocked here.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		
		areaSpinner = (Spinner) dialog.findViewById(R.id.alert_area);
		modeSpinner = (Spinner) dialog.findViewById(R.id.alert_mode);
		// The layout holds both scale spinners; the one that does not match the mode is hidden,
		// and scaleSpinner points at the visible one, so getScalePosition returns the earthquake
		// scale or the tsunami scale as appropriate.
		if (isEarthquake) {
			scaleSpinner = (Spinner) dialog.findViewById(R.id.alert_earthquake_scale);
			((Spinner) dialog.findViewById(R.id.alert_tsunami_scale)).setVisibility(View.GONE);
		} else {
			scaleSpinner = (Spinner) dialog.findViewById(R.id.alert_tsunami_scale);
			((Spinner) dialog.findViewById(R.id.alert_earthquake_scale)).setVisibility(View.GONE);
		}

		if (positiveListener == null) {
			dialog.findViewById(R.id.close_button).setVisibility(View.GONE);
			dialog.findViewById(R.id.positive_button).setOnClickListener(dismissListener);
		} else {
			dialog.findViewById(R.id.positive_button).setOnClickListener(positiveListener);
		}
		
		// The close button always only dismisses; when it was hidden above, this listener can
		// never be reached.
		dialog.findViewById(R.id.close_button).setOnClickListener(dismissListener);
		
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
