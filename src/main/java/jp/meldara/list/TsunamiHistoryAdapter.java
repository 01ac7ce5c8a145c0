/*
 * Binds TsunamiHistoryRecord objects to history_tsunami_list_row views. Utils turns the record's
 * integer level into both the icon and the level name: 1 and 2 pick their own resources, and every
 * other value, including 0, falls to the default.
 */
package jp.meldara.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.Utils;

public class TsunamiHistoryAdapter extends ArrayAdapter<TsunamiHistoryRecord>
{
	private LayoutInflater inflater;
	/**
	 * Kept because Utils needs a Context to load the level bitmap and level string on each bind.
	 */
	private Context context;
	
	public TsunamiHistoryAdapter(Context context, int resourceId, List<TsunamiHistoryRecord> objects)
	{
		super(context, resourceId, objects);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		TsunamiHistoryRecord r = getItem(position);

		if(v == null)
			v = inflater.inflate(R.layout.history_tsunami_list_row, null);

		ImageView img = (ImageView)v.findViewById(R.id.tsunami_history_list_image);
		// The bitmap is decoded from resources again on every getView call; it is not cached.
		img.setImageBitmap(Utils.getTsunamiBitmap(context, r.getLevel()));

		TextView tmp = null;
		
		tmp = (TextView)v.findViewById(R.id.lbl_history_tsunami_announced);
		tmp.setText(r.getAnnounced());

		tmp = (TextView)v.findViewById(R.id.lbl_history_tsunami_height);
		tmp.setText(r.getHeight());
		
		tmp = (TextView)v.findViewById(R.id.lbl_history_tsunami_place);
		tmp.setText(r.getPlace());
		
		tmp = (TextView)v.findViewById(R.id.lbl_history_tsunami_level);
		tmp.setText(Utils.getTsunamiLevelName(context, r.getLevel()));
		
		return v;
	}
}
