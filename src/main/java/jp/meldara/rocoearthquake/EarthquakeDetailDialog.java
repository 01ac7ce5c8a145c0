/*
 * Builds a full-screen earthquake detail dialog: scalar fields such as focus, scale, magnitude,
 * times and depth fill fixed text views, and an optional map set by setDetails adds a caption and
 * a two-column table. The positive, detail and close buttons each run the listener the caller
 * supplied, or fall back to dismissListener, which removes this fragment, finishes the host
 * activity's task and cancels the dialog. onCreateDialog reads every field once, so all setters
 * must run before it. Back and search keys are swallowed, so only the buttons close the dialog.
 */
package jp.meldara.rocoearthquake;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import jp.meldara.rocoearthquake.bb.R;

public class EarthquakeDetailDialog extends DialogFragment {
	private String title = "";
	private String message = "";
	private OnClickListener positiveListener = null;
	private OnClickListener detailListener = null;
	private OnClickListener closeListener = null;
	private String focus = "";
	private String scale = "";
	private String magnitude = "";
	private String issued = "";
	private String received = "";
	private String focusDetail = "";
	private String depth = "";
	private boolean hasDetails = false;
	/**
	 * The keys become the left column and are sorted, so the string ordering of the keys decides
	 * the row order; each value array is joined into the right column.
	 */
	private HashMap<String, String[]> details;
	private OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// ダイアログペインを履歴から消す
			FragmentManager manager = getFragmentManager();
			// Removing the fragment in a transaction keeps it from being restored with the
			// activity; finishAndRemoveTask then closes the whole task, including its recents
			// entry, before the dialog itself is cancelled.
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(EarthquakeDetailDialog.this);
			transaction.commit();
			
			getActivity().finishAndRemoveTask();
			getDialog().cancel();
		}
	};

	public void setPositiveListener(OnClickListener listener) {
		positiveListener = listener;
	}
	public void setTitle(String title) { this.title = title; }
	/**
	 * Calling this switches on the caption and table even if the map is empty; passing null makes
	 * onCreateDialog throw when it reads keySet.
	 */
	public void setDetails(HashMap<String, String[]> details) {
		hasDetails = true;
		this.details = details;
	}
	public void setDetailListener(OnClickListener listener) {
		detailListener = listener;
	}
	public void setMessage(String message) { this.message = message; }
	public void setCloseListener(OnClickListener listener) {
		closeListener = listener;
	}
	public void setFocus(String focus) { this.focus = focus; }
	public void setScale(String scale) { this.scale = scale; }
	public void setMagnitude(String magnitude) { this.magnitude = magnitude; }
	public void setIssued(String issued) { this.issued = issued; }
	public void setReceived(String received) { this.received = received; }
	public void setFocusDetail(String focusDetail) { this.focusDetail = focusDetail; }
	public void setDepth(String depth) { this.depth = depth; }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.earthquake_dialog_orange);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		((TextView) dialog.findViewById(R.id.textFocusValue)).setText(focus);
		((TextView) dialog.findViewById(R.id.textScaleValue)).setText(scale);
		((TextView) dialog.findViewById(R.id.textMagnitudeValue)).setText(magnitude);
		((TextView) dialog.findViewById(R.id.textIssuedValue)).setText(issued);
		((TextView) dialog.findViewById(R.id.textReceivedValue)).setText(received);
		((TextView) dialog.findViewById(R.id.textFocusDetailValue)).setText(focusDetail);
		((TextView) dialog.findViewById(R.id.textDepthValue)).setText(depth);

		if (hasDetails) {
			LinearLayout layMainBox = (LinearLayout) dialog.findViewById(R.id.layMainBox);
			
			// 地震警報のダイアログ下線
			TextView txtTempEarthquakeMessageUnderline = new TextView(getActivity());
			txtTempEarthquakeMessageUnderline.setText(getString(R.string.read_expect_message_underline));
			txtTempEarthquakeMessageUnderline.setGravity(Gravity.CENTER);
			txtTempEarthquakeMessageUnderline.setTextSize(14);
			txtTempEarthquakeMessageUnderline.setTextColor(Color.parseColor("#ff990000"));
			txtTempEarthquakeMessageUnderline.setPadding(0, 0, 0, 2);
			// The caption and the table are appended after the existing children of layMainBox, so
			// they appear below the fixed fields.
			layMainBox.addView(txtTempEarthquakeMessageUnderline);

			TableLayout table = new TableLayout(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(7, 0, 7, 0);
			table.setLayoutParams(params);
			// Column 1, which holds the joined values, may both shrink and stretch, so long text
			// wraps within the width instead of pushing the key column off screen.
			table.setColumnShrinkable(1, true);
			table.setColumnStretchable(1, true);
				
			Object[] keys = details.keySet().toArray();
			Arrays.sort(keys);
			// Iterates the sorted keys backwards, so the rows appear in descending order; for
			// example, keys "A", "B" and "C" give rows C, B, A.
			for (int i=keys.length-1;i >= 0;i--) {
				String[] objs = details.get(keys[i]);
				TableRow row = new TableRow(getActivity());
				row.setPadding(0, 1, 0, 1);
				
				TextView tcell1 = new TextView(getActivity());
				tcell1.setPadding(5, 1, 5, 1);
				tcell1.setGravity(Gravity.CENTER);
				tcell1.setText(keys[i].toString());
				
				String cell2text = new String();
				// Each element is followed by one space, so {"x","y"} becomes "x y " with a
				// trailing space, and an empty array gives an empty cell.
				for (String obj : objs) {
					cell2text = cell2text + obj + " ";
				}
				
				TextView tcell2 = new TextView(getActivity());
				tcell2.setPadding(5, 0, 5, 0);
				tcell2.setText(cell2text);
				
				row.addView(tcell1);
				row.addView(tcell2);
				
				table.addView(row);
			}
			layMainBox.addView(table);
		}

		// With no positive listener the positive button stays visible but runs the full dismiss,
		// which also finishes the task.
		if (positiveListener == null) dialog.findViewById(R.id.positive_button).setOnClickListener(dismissListener);
		else dialog.findViewById(R.id.positive_button).setOnClickListener(positiveListener);
		// The detail and close buttons are hidden when no listener is given; the dismiss fallback
		// is still assigned to them.
		if (detailListener == null) {
			dialog.findViewById(R.id.detail_button).setVisibility(View.GONE);
			dialog.findViewById(R.id.detail_button).setOnClickListener(dismissListener);
		} else dialog.findViewById(R.id.detail_button).setOnClickListener(detailListener);
		if (closeListener == null) {
			dialog.findViewById(R.id.close_button).setVisibility(View.GONE);
			dialog.findViewById(R.id.close_button).setOnClickListener(dismissListener);
		} else dialog.findViewById(R.id.close_button).setOnClickListener(closeListener);
		
		// キーバインド: 戻る・検索キーを無効にする
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the key, so back does not cancel the dialog; other keys
				// fall through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) return true;
				return false;
			}
		});

		return dialog;
	}
}
