/*
 * Shows a full-screen, untitled confirmation dialog with a title and message set by the caller.
 * onCreateDialog copies the setters' values into the views once, so the setters must be called
 * first. With a positive listener both buttons are shown and close just dismisses; without one,
 * the positive button dismisses and the close button is hidden.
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
import android.widget.TextView;

import jp.meldara.rocoearthquake.bb.R;

public class ConfirmDialog extends DialogFragment {
	private String title = "";
	private String message = "";
	private OnClickListener positiveListener = null;
	private OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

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
		
		dialog.setContentView(R.layout.confirm_dialog_green);
		// Outside touches are ignored, so the user must answer with a button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		
		// A null listener means an informational dialog: a single button that only dismisses.
		if (positiveListener == null) {
			dialog.findViewById(R.id.close_button).setVisibility(View.GONE);
			dialog.findViewById(R.id.positive_button).setOnClickListener(dismissListener);
		} else {
			dialog.findViewById(R.id.positive_button).setOnClickListener(positiveListener);
		}
		
		// Assigned in both cases; when the button is hidden it cannot be clicked.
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
