/*
 * Shows the 50 newest rows of earthquake_main as a list, deletes a row from the database and the
 * list when it is swiped away, and opens a detail screen when a row is tapped. onCreate opens one
 * writable database handle, copies the cursor rows into EarthquakeRecord objects, then wires the
 * adapter and the swipe and click listeners. The handle stays in a field so the swipe callback can
 * reuse it, and onDestroy closes it. The options menu jumps to the main screen or to the tsunami
 * history screen.
 */
package jp.meldara.rocoearthquake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import com.widget.swipe.dismiss.SwipeToDismissTouchListener;
import jp.meldara.list.EarthquakeHistoryAdapter;
import jp.meldara.list.EarthquakeRecord;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.DatabaseHelper;

public class ActivityHistoryEarthquake extends Activity {
	private Context context;
	private ListView listView;
	/**
	 * Backing list for the adapter; it is filled completely before the adapter is built.
	 */
	private ArrayList<EarthquakeRecord> items;
    private EarthquakeHistoryAdapter adapter;
    private DatabaseHelper dbHelper;
    /**
     * Used by onCreate's query and by every later swipe deletion, so it must stay open until
     * onDestroy.
     */
    private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires feature requests before setContentView; the action bar enabled here is
		// then given an Up arrow.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_history_earthquake);

        context = getApplicationContext();
        listView = (ListView) findViewById(R.id.history_list);
        items = new ArrayList<EarthquakeRecord>();
	       
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        
        Cursor cursor = null;

		try {
	        // Rows come newest first by _id, capped at 50. The getters below read columns by
	        // position, so they depend on the table's column order.
	        cursor = database.rawQuery("select * from earthquake_main order by _id desc limit 50", null);

	    	// moveToFirst returns false on an empty result, so an empty table gives an empty list
	    	// instead of an error.
	    	for (boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext()) {
		        int id = cursor.getInt(0);
		        String issuedDate = cursor.getString(1);
		        String receivedDate = cursor.getString(2);
		        String focus = cursor.getString(3);
		        String scale = cursor.getString(4);
		        String magnitude = cursor.getString(5);
		        String depth = cursor.getString(6);
		        String focusDetail = cursor.getString(7);
		        String gpsNorth = cursor.getString(8);
		        String gpsEast = cursor.getString(9);

		        EarthquakeRecord record = new EarthquakeRecord();
		        record.setId(id);
		        record.setIssuedDate(issuedDate);
		        record.setReceivedDate(receivedDate);
		        record.setFocus(focus);
		        record.setScale(scale);
		        record.setMagnitude(magnitude);
		        record.setDepth(depth);
		        record.setFocusDetail(focusDetail);
		        record.setGpsNorth(gpsNorth);
		        record.setGpsEast(gpsEast);

		        items.add(record);
	        }

	        adapter = new EarthquakeHistoryAdapter(this, 0, items);

	        // Swiping a row away deletes the record and its sub rows
	        SwipeToDismissTouchListener touchListener = new SwipeToDismissTouchListener(listView, new SwipeToDismissTouchListener.DismissCallback() {

				@Override
				public void onDismiss(ListView listView, int[] reverseSortedPositions) {
					// Positions arrive highest first, so a removal never shifts the index of a row
					// still to be handled; with [5, 2], row 5 is removed before row 2 is looked
					// up.
					for (int position : reverseSortedPositions) {
						// The class-qualified field is needed because the callback parameter of
						// the same name shadows it.
						EarthquakeRecord item = (EarthquakeRecord)ActivityHistoryEarthquake.this.listView.getItemAtPosition(position);
						
				        // Both deletes share one transaction: if either throws,
				        // setTransactionSuccessful is skipped and endTransaction rolls both back.
				        database.beginTransaction();
				        try
				        {
				        	database.execSQL("DELETE FROM earthquake_main WHERE _id=" + item.getId());
				        	database.execSQL("DELETE FROM earthquake_sub WHERE id=" + item.getId());
				            database.setTransactionSuccessful();
				        } finally {
				        	database.endTransaction();
				        }
				        adapter.remove(adapter.getItem(position));
					}
					// The list is refreshed once after the whole batch, not once per row.
					adapter.notifyDataSetChanged();
				}

				@Override
				public boolean canDismiss(int position) {
					// Every row may be swiped away.
					return true;
				}
			});
			listView.setOnTouchListener(touchListener);
			listView.setOnScrollListener(touchListener.createScrollListener());

	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EarthquakeRecord item = (EarthquakeRecord)listView.getItemAtPosition(position);

					Intent intent = new Intent(context, ActivityHistoryEQDetail.class);
					// The detail screen uses this record id, passed under the "id" key, to load
					// the record.
					intent.putExtra("id", item.getId());
					startActivity(intent);
				}
			});

		} finally {
			// Only the cursor is closed here; the database stays open for swipe deletes. There is
			// no catch, so a query exception still leaves onCreate after this close.
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The handle kept open for swipe deletion is released with the screen.
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history_earthquake, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent;

		switch (item.getItemId()) {
	    case android.R.id.home:
	    	intent = new Intent(this, ActivityMain.class);
	    	// CLEAR_TOP finishes any screens above an existing ActivityMain in the back stack
	    	// instead of stacking another copy on top.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
	        // Returning true marks the item as handled, so the superclass is not consulted.
	        return true;
		case R.id.menu_history_tsunami:
	        // 津波履歴画面遷移
	    	intent = new Intent(this, ActivityHistoryTsunami.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        return true;
	    default:
	        // All other menu items go to the platform's default handling.
	        return super.onOptionsItemSelected(item);
	    }
	}
}
