/*
 * Shows a full-screen prefecture picker whose spinner starts at a position the caller gives. The
 * caller reads the chosen index with getSelectedPosition, which works only after onCreateDialog
 * has assigned the spinner. The title, message, initial position and positive listener are read
 * once at creation, so they must be set first. Without a positive listener the positive button
 * only dismisses and the close button is hidden.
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

public class PrefectureSelectDialog extends DialogFragment {
	private String title = "";
	private String message = "";
	private OnClickListener positiveListener = null;
	private OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	private Spinner prefectureSpinner;
	/**
	 * The spinner index selected when the dialog is built; the default 0 selects the first entry.
	 */
	private int initialPosition = 0;
	
	public int getSelectedPosition() {
		return prefectureSpinner.getSelectedItemPosition();
	}
	public void setInitialPosition(int position) { initialPosition = position; }
	public void setPositiveListener(OnClickListener listener) {
		positiveListener = listener;
	}
	public void setTitle(String title) { this.title = title; }
	public void setMessage(String message) { this.message = message; }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.prefecture_select_dialog_green);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.message)).setText(message);

		prefectureSpinner = (Spinner) dialog.findViewById(R.id.prefecture);
		// Applied right after the spinner is looked up and before the dialog is shown, so the
		// picker opens at the given position rather than at the first item.
		prefectureSpinner.setSelection(initialPosition);
		
		if (positiveListener == null) {
			dialog.findViewById(R.id.close_button).setVisibility(View.GONE);
			dialog.findViewById(R.id.positive_button).setOnClickListener(dismissListener);
		} else {
			dialog.findViewById(R.id.positive_button).setOnClickListener(positiveListener);
		}
		
		// Close only dismisses and never invokes the positive listener.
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
