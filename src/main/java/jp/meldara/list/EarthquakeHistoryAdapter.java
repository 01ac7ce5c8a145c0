/*
 * Renders each EarthquakeRecord as one list row, reusing the row view the list passes back or
 * inflating history_earthquake_list_row when none is given. The scale label's colour and weight
 * come from the integer that Utils.parseIntSafe derives from the scale text.
 */
package jp.meldara.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.Utils;

public class EarthquakeHistoryAdapter extends ArrayAdapter<EarthquakeRecord>
{
	private LayoutInflater inflater;
	
	public EarthquakeHistoryAdapter(Context context, int resourceId, List<EarthquakeRecord> objects)
	{
		super(context, resourceId, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		EarthquakeRecord r = getItem(position);

		// A recycled row still shows the previous item's values, so every view below must be
		// overwritten on each call.
		if(v == null)
			v = inflater.inflate(R.layout.history_earthquake_list_row, null);
		
		TextView tmp = (TextView)v.findViewById(R.id.lbl_history_scale);
		tmp.setText(r.getScale());
		// Unparseable or null scale text counts as 5, which is above 4 and takes the dark red bold
		// style. For example, "3" parses to 3 and takes the orange normal style.
		int num = Utils.parseIntSafe(r.getScale());
		if(num > 4){
			tmp.setTextColor(Color.parseColor("#ff990000"));
			tmp.setTypeface(null, Typeface.BOLD);
		}else{
			tmp.setTextColor(Color.parseColor("#ffff8000"));
			// A recycled row may still be bold from a higher scale.
			tmp.setTypeface(null, Typeface.NORMAL);
		}

		tmp = (TextView)v.findViewById(R.id.lbl_history_issued);
		tmp.setText(r.getIssuedDate());
		
		tmp = (TextView)v.findViewById(R.id.lbl_history_magnitude);
		// For example, magnitude "6.1" is shown as "M 6.1".
		String magitude = "M ";
		magitude = magitude.concat(r.getMagnitude());
		tmp.setText(magitude);

		tmp = (TextView)v.findViewById(R.id.lbl_history_focus);
		// Builds "focus (detail)", so focus "A" with detail "B" shows "A (B)".
		String focus = r.getFocus();
		focus = focus.concat(" (");
		focus = focus.concat(r.getFocusDetail());
		focus = focus.concat(")");
		tmp.setText(focus);
		
		tmp = (TextView)v.findViewById(R.id.lbl_history_depth);
		tmp.setText(r.getDepth());
		
		return v;
	}
}
