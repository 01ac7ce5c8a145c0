/*
 * Lists the 50 newest tsunami_main rows, lets a swipe delete a row and its tsunami_sub rows, and
 * opens ActivityHistoryTsunamiDetail for a tapped row. onCreate keeps one writable handle in a
 * field for the swipe callback and closes only the cursor itself, while onDestroy releases the
 * helper. Unlike the earthquake list, any exception while loading is caught and printed, so the
 * screen still opens with whatever was set up before the failure. The menu switches to the main
 * screen or the earthquake history.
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
import jp.meldara.list.TsunamiHistoryAdapter;
import jp.meldara.list.TsunamiHistoryRecord;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.DatabaseHelper;

public class ActivityHistoryTsunami extends Activity {
	private Context context;
	private ListView listView;
	private ArrayList<TsunamiHistoryRecord> items;
    private TsunamiHistoryAdapter adapter;
    private DatabaseHelper dbHelper;
    /**
     * Shared by the load in onCreate and by later swipe deletes; it stays open until onDestroy.
     */
    private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The feature request has to come before this call, or Android throws.
		setContentView(R.layout.activity_history);

        context = getApplicationContext();
        listView = (ListView) findViewById(R.id.history_list);
        items = new ArrayList<TsunamiHistoryRecord>();
	       
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        Cursor cursor = null;

		try {
	        // Columns are read by position below, so the loop depends on the table's column order;
	        // the sort and limit keep the 50 highest _id values.
	        cursor = database.rawQuery("select * from tsunami_main order by _id desc limit 50", null);

	    	for (boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext()) {
		        int id = cursor.getInt(0);
		        String announced = cursor.getString(1);
		        String area = cursor.getString(2);
		        String place = cursor.getString(3);
		        // The level is stored as an int code, unlike the other text columns.
		        int level = cursor.getInt(4);
		        String height = cursor.getString(5);

		        TsunamiHistoryRecord record = new TsunamiHistoryRecord();
		        record.setId(id);
		        record.setAnnounced(announced);
		        record.setArea(area);
		        record.setPlace(place);
		        record.setLevel(level);
		        record.setHeight(height);

		        items.add(record);
	        }

	        adapter = new TsunamiHistoryAdapter(this, 0, items);

	        // Swiping a row away deletes the record and its sub rows
	        SwipeToDismissTouchListener touchListener = new SwipeToDismissTouchListener(listView, new SwipeToDismissTouchListener.DismissCallback() {

				@Override
				public void onDismiss(ListView listView, int[] reverseSortedPositions) {
					// Positions come highest first, so each removal leaves the indexes still to be
					// processed valid.
					for (int position : reverseSortedPositions) {
						// The callback's listView parameter shadows the field, so the field is
						// named through the outer instance.
						TsunamiHistoryRecord item = (TsunamiHistoryRecord)ActivityHistoryTsunami.this.listView.getItemAtPosition(position);
						
				        // If either delete throws, the transaction ends without being marked
				        // successful and both are rolled back.
				        database.beginTransaction();
				        try
				        {
				        	database.execSQL("DELETE FROM tsunami_main WHERE _id=" + item.getId());
				        	database.execSQL("DELETE FROM tsunami_sub WHERE id=" + item.getId());
				            database.setTransactionSuccessful();
				        } finally {
				        	database.endTransaction();
				        }
				        adapter.remove(adapter.getItem(position));
					}
					// A single refresh covers every removal in the batch.
					adapter.notifyDataSetChanged();
				}

				@Override
				public boolean canDismiss(int position) {
					// No row is protected from swiping.
					return true;
				}
			});
			listView.setOnTouchListener(touchListener);
			listView.setOnScrollListener(touchListener.createScrollListener());

	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TsunamiHistoryRecord item = (TsunamiHistoryRecord)listView.getItemAtPosition(position);
					
					Intent intent = new Intent(context, ActivityHistoryTsunamiDetail.class);
					// ActivityHistoryTsunamiDetail reads this back with getInt under the same "id"
					// key.
					intent.putExtra("id", item.getId());
					startActivity(intent);
				}
			});

		} catch(Exception e) {
			// If the failure happens before setAdapter, the list is shown with no adapter and no
			// rows.
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				// Closing the cursor is enough here; database stays open for swipe deletes.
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
		getMenuInflater().inflate(R.menu.history_tsunami, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent;

		switch (item.getItemId()) {
	    case android.R.id.home:
	    	intent = new Intent(this, ActivityMain.class);
	    	// CLEAR_TOP finishes screens above an existing ActivityMain in the back stack rather
	    	// than adding another copy.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
	        return true;
	    case R.id.menu_history_earthquake:
	        // 地震履歴画面遷移
	    	intent = new Intent(this, ActivityHistoryEarthquake.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        return true;
	    default:
	        // All other items fall back to the platform's default handling.
	        return super.onOptionsItemSelected(item);
	    }
	}
}
