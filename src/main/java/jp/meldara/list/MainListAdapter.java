/*
 * Binds MainListItem objects to main_list_row views, showing each item's bitmap icon, title and
 * subtitle. It reuses the row view the list passes back and inflates a new one only when none is
 * given.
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

public class MainListAdapter extends ArrayAdapter<MainListItem>
{
	private LayoutInflater inflater;
	
	public MainListAdapter(Context context, int resourceId, List<MainListItem> objects)
	{
		super(context, resourceId, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		MainListItem r = getItem(position);

		if(v == null)
			v = inflater.inflate(R.layout.main_list_row, null);

		ImageView img = (ImageView)v.findViewById(R.id.main_list_image);
		// The icon is set on every bind, so a recycled row shows this item's bitmap rather than
		// the previous one.
		img.setImageBitmap(r.getIcon());

		TextView tmp = null;
		tmp = (TextView)v.findViewById(R.id.main_list_maintitle);
		tmp.setText(r.getTitle());
		
		tmp = (TextView)v.findViewById(R.id.main_list_subtitle);
		tmp.setText(r.getSubtitle());
		
		return v;
	}
}
