/*
 * Shows one tsunami record whose id arrives in the "id" Intent extra. Its tsunami_main row fills
 * the header labels, and its tsunami_sub rows become the list below them. The database is opened
 * read-only for this load and closed as soon as onCreate ends, and the Up button returns to the
 * main screen.
 */
package jp.meldara.rocoearthquake;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.meldara.list.TsunamiListAdapter;
import jp.meldara.list.TsunamiListItem;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.DatabaseHelper;
import jp.meldara.util.Utils;

public class ActivityHistoryTsunamiDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_history_tsunami_detail);

        // The catch branch assigns id too, because Java requires it to be definitely assigned
        // before the queries below.
        int id;

        try {
        	// With no extras, getExtras returns null and the next line throws, sending control to
        	// the catch.
        	Bundle extras = getIntent().getExtras();
        	id = extras.getInt("id");
        } catch (Exception e) {
        	Intent intent = new Intent(getApplicationContext(), ActivityHistoryTsunami.class);
	    	startActivity(intent);
        	// finishAndRemoveTask does not return early, so onCreate carries on and runs the
        	// queries with id -1.
        	finishAndRemoveTask();
        	id = -1;
		}

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor = null;

		try {
	        // Columns are read by position, so the reads depend on the table's column order.
	        cursor = database.rawQuery("select * from tsunami_main where _id = " + id, null);

	        // Each matching row overwrites the labels, so the last row's values remain; with no
	        // match, the labels keep their layout text.
	        for (boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext()) {
		        String announced = cursor.getString(1);
		        String received = cursor.getString(2);
		        String judgeArea = cursor.getString(3);
		        int level = cursor.getInt(4);
		        String maxHeight = cursor.getString(5);

				((TextView)this.findViewById(R.id.lblHistoryTsunamiAnnouncedValue)).setText(announced);
				((TextView)this.findViewById(R.id.lblHistoryTsunamiReceivedValue)).setText(received);
				((TextView)this.findViewById(R.id.lblHistoryTsunamiJudgeAreaValue)).setText(judgeArea);
				((TextView)this.findViewById(R.id.lblHistoryTsunamiLevelValue)).setText(Utils.getTsunamiLevelName(this, level));
				((TextView)this.findViewById(R.id.lblHistoryTsunamiHeightValue)).setText(maxHeight);
	        }
	        // The first cursor is closed before the variable is reused, because the finally block
	        // only closes whichever cursor it holds last.
	        cursor.close();

            List<TsunamiListItem> items = new ArrayList<TsunamiListItem>();

	        // Sub rows are linked to the main record through their id column, not through _id.
	        cursor = database.rawQuery("select * from tsunami_sub where id = " + id, null);
	        for (boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext()) {
		        String prefecture = cursor.getString(1);
		        String area = cursor.getString(2);
		        String time = cursor.getString(3);
		        String height = cursor.getString(4);
		        int levelCode = cursor.getInt(5);

		        TsunamiListItem item = new TsunamiListItem();
		        // The icon is chosen from the same level code read at column 5.
		        item.setIcon(Utils.getTsunamiBitmap(this, levelCode));
		        item.setPrefecture(prefecture);
		        item.setArea(area);
		        item.setTime(time);
		        item.setHeight(height);

		        items.add(item);
	        }

	        TsunamiListAdapter adapter = new TsunamiListAdapter(this, 0, items);
	        ListView listView = (ListView) findViewById(R.id.historyTsunamiDetailList);
	        listView.setAdapter(adapter);

		} catch(Exception e) {
			// Any failure leaves whatever labels and list were already set and keeps the screen
			// open.
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			// The handle is needed only while onCreate loads data, so it is released here on
			// success and on failure alike.
			dbHelper.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent;

		switch (item.getItemId()) {
	    case android.R.id.home:
	    	intent = new Intent(this, ActivityMain.class);
	    	// CLEAR_TOP finishes screens above an existing ActivityMain in the back stack instead
	    	// of stacking a new one.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
}
