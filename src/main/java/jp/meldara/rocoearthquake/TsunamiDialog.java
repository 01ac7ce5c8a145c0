/*
 * Builds a full-screen tsunami dialog: summary strings fill fixed text views, and an optional list
 * of string arrays from setDetails becomes TsunamiListItem rows shown in a ListView through
 * TsunamiListAdapter. The setters must be called before onCreateDialog reads the fields. The
 * positive and close buttons run their listeners, or simply dismiss when none is set, and neither
 * button is ever hidden.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.meldara.list.TsunamiListAdapter;
import jp.meldara.list.TsunamiListItem;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.Utils;

public class TsunamiDialog extends DialogFragment {
	private OnClickListener positiveListener = null;
	private OnClickListener closeListener = null;
	private String announced = "";
	private String received = "";
	private String judgeArea = "";
	private String level = "";
	private String maxHeight = "";
	private boolean hasDetails = false;
	/**
	 * Each row array needs at least six entries: 0 is the prefecture, 1 the area, 3 the time, 4
	 * the height and 5 an integer level for the icon; index 2 is not read.
	 */
	private ArrayList<String []> details;
	private OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public void setPositiveListener(OnClickListener listener) {
		positiveListener = listener;
	}
	public void setAnnounced(String announced) { this.announced = announced; }
	public void setDetails(ArrayList<String []> details) {
		hasDetails = true;
		this.details = details;
	}
	public void setCloseListener(OnClickListener listener) {
		closeListener = listener;
	}
	public void setReceived(String received) { this.received = received; }
	public void setJudgeArea(String judgeArea) { this.judgeArea = judgeArea; }
	public void setLevel(String level) { this.level = level; }
	public void setMaxHeight(String maxHeight) { this.maxHeight = maxHeight; }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.tsunami_dialog_blue);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		((TextView) dialog.findViewById(R.id.textAnnouncedValue)).setText(announced);
		((TextView) dialog.findViewById(R.id.textReceivedValue)).setText(received);
		((TextView) dialog.findViewById(R.id.textJudgeAreaValue)).setText(judgeArea);
		((TextView) dialog.findViewById(R.id.textLevelValue)).setText(level);
		((TextView) dialog.findViewById(R.id.textMaxHeightValue)).setText(maxHeight);

		// Without setDetails no adapter is set, so the list view gets no rows from this code.
		if (hasDetails) {
			List<TsunamiListItem> items = new ArrayList<TsunamiListItem>();
			
			// Rows are added in the order given; nothing is sorted here, unlike the earthquake
			// detail table.
			for (String[] row : details) {
				TsunamiListItem item = new TsunamiListItem();
				// row[5] must parse as an integer, or Integer.parseInt throws
				// NumberFormatException and the dialog is not built; the parsed value selects the
				// icon bitmap through Utils.getTsunamiBitmap.
				item.setIcon(Utils.getTsunamiBitmap(getActivity(), Integer.parseInt(row[5])));
				item.setPrefecture(row[0]);
				item.setArea(row[1]);
				item.setTime(row[3]);
				item.setHeight(row[4]);
				items.add(item);
			}
			
			TsunamiListAdapter adapter = new TsunamiListAdapter(getActivity(), 0, items);
			ListView tsunamiList = (ListView) dialog.findViewById(R.id.list);
			tsunamiList.setAdapter(adapter);
		}
		
		// Neither button is hidden here: a missing listener just makes that button dismiss the
		// dialog.
		if (positiveListener == null) dialog.findViewById(R.id.positive_button).setOnClickListener(dismissListener);
		else dialog.findViewById(R.id.positive_button).setOnClickListener(positiveListener);
		if (closeListener == null) dialog.findViewById(R.id.close_button).setOnClickListener(dismissListener);
		else dialog.findViewById(R.id.close_button).setOnClickListener(closeListener);

		return dialog;
	}
}
