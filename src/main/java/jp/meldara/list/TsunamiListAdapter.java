/*
 * Binds TsunamiListItem objects to tsunami_list_row views, showing each item's icon with its
 * prefecture, area, time and height text. The icon is taken ready-made from the item, so unlike
 * TsunamiHistoryAdapter this adapter keeps no Context of its own.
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

public class TsunamiListAdapter extends ArrayAdapter<TsunamiListItem>
{
	private LayoutInflater inflater;

    public TsunamiListAdapter(Context context, int resourceId, List<TsunamiListItem> objects)
    {
        super(context, resourceId, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        TsunamiListItem r = getItem(position);

        // Reuses the recycled row when one is given. All five views are reassigned below, so
        // nothing from the previous item remains.
        if(v == null)
            v = inflater.inflate(R.layout.tsunami_list_row, null);
        
        ImageView img = (ImageView)v.findViewById(R.id.tsunami_list_image);
        img.setImageBitmap(r.getIcon());
        
        TextView tmp = null;
        tmp = (TextView)v.findViewById(R.id.tsunami_list_pref);
        tmp.setText(r.getPrefecture());

        tmp = (TextView)v.findViewById(R.id.tsunami_list_area);
        tmp.setText(r.getArea());

        tmp = (TextView)v.findViewById(R.id.tsunami_list_time);
        tmp.setText(r.getTime());
        
        tmp = (TextView)v.findViewById(R.id.tsunami_list_height);
        tmp.setText(r.getHeight());
        
        return v;
    }
}
