/*
 * Checks the earthquake and tsunami history lists and their detail screens against rows written
 * straight into the app's database. setUp inserts 52 earthquakes with two intensity rows each and
 * 3 tsunamis with two area rows each. A few rows differ from the rest (id 52 has scale 5, id 51
 * has no latitude, id 3 has level 2), and the tests depend on those ids. The list tests open, tap,
 * swipe away the second row and switch screens, then count database rows to prove that both main
 * and sub rows were deleted.
 */
package jp.meldara.rocoearthquake;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.meldara.list.EarthquakeRecord;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J8 to J11: the earthquake and tsunami histories and their details, on rows the test stores. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app).getWritableDatabase();
        // Each quake gets the same two sub rows, one at scale 5 for two areas and one at scale 4,
        // so 52 quakes give 104 sub rows. Only id 52 has max scale 5, and only id 51 has an empty
        // gps_north.
        for (int i = 1; i <= 52; i++) {
            db.execSQL("insert into earthquake_main (issued_date, received_date, focus, max_scale, magnitude, depth, focus_detail, gps_north, gps_east) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {"2026/12/16 10:00:" + i, "2026/12/16 10:01:00", "茨城", i == 52 ? "5" : "3", "6.1", "50km", "茨城県南部", i == 51 ? "" : "36.1", "140.1"});
            db.execSQL("insert into earthquake_sub values (?, ?, ?)", new Object[] {i, "5", "茨城 栃木 "});
            db.execSQL("insert into earthquake_sub values (?, ?, ?)", new Object[] {i, "4", "東京 "});
        }
        // Tsunami 3 has level 2 and the others level 1. Each gets two area rows, 6 in all.
        for (int i = 1; i <= 3; i++) {
            db.execSQL("insert into tsunami_main (announce_date, received_date, judge_area, level, max_height) values (?, ?, ?, ?, ?)",
                    new Object[] {"2026/12/16 10:0" + i, "2026/12/16 10:05:00", "自地域", i == 3 ? 2 : 1, "3m"});
            db.execSQL("insert into tsunami_sub values (?, ?, ?, ?, ?, ?)", new Object[] {i, "茨城", "茨城県", "到達と推測", "3m", 2});
            db.execSQL("insert into tsunami_sub values (?, ?, ?, ?, ?, ?)", new Object[] {i, "千葉", "千葉県内房", "14:30", "1m", 0});
        }
    }

    private int count(String sql) {
        // try-with-resources closes the cursor; only the row count is used.
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags row 1 sideways across most of the list, as a finger would. */
    private void swipeRowOne(ListView list) {
        // Idling first lets the list lay out, so getChildAt(1) returns the second visible row with
        // real bounds.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Presses at x = 10, moves to half and then nine tenths of the width 50 ms apart, and
        // lifts there. On a 480-pixel-wide list that is 10, 240 and 432.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, list.getWidth() * 0.5f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, list.getWidth() * 0.9f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, list.getWidth() * 0.9f, y, 0));
    }

    private String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void earthquakeHistoryListsTapsSwipesAndSwitches() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.listMenu)).performItemClick(4);
        assertEquals(ActivityHistoryEarthquake.class.getName(), nextStarted(main));

        ActivityHistoryEarthquake history = Robolectric.buildActivity(ActivityHistoryEarthquake.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        // 52 rows are stored but only 50 are listed, with the newest id first.
        assertEquals(50, list.getCount());
        assertEquals(52, ((EarthquakeRecord) list.getItemAtPosition(0)).getId());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("M 6.1", text(first, R.id.lbl_history_magnitude));
        assertEquals("茨城 (茨城県南部)", text(first, R.id.lbl_history_focus));
        // This colour marks row 52's scale of 5.
        assertEquals(Color.parseColor("#ff990000"), ((TextView) first.findViewById(R.id.lbl_history_scale)).getCurrentTextColor());

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(ActivityHistoryEQDetail.class.getName(), detail.getComponent().getClassName());
        // The tap passes the row's _id, 52 for position 0, as the id extra.
        assertEquals(52, detail.getIntExtra("id", 0));

        swipeRowOne(list);
        // Row 1 is id 51, the second newest. Removing it leaves 51 quakes and 104 - 2 = 102
        // intensity rows.
        assertEquals(49, list.getCount());
        assertEquals(0, count("select * from earthquake_main where _id = 51"));
        assertEquals(0, count("select * from earthquake_sub where id = 51"));
        assertEquals(51, count("select * from earthquake_main"));
        assertEquals(102, count("select * from earthquake_sub"));

        shadowOf(history).clickMenuItem(R.id.menu_history_tsunami);
        assertEquals(ActivityHistoryTsunami.class.getName(), nextStarted(history));
    }

    @Test
    public void earthquakeDetailShowsValuesAreaTableAndMap() {
        ActivityHistoryEQDetail detail = Robolectric.buildActivity(ActivityHistoryEQDetail.class,
                new Intent(app, ActivityHistoryEQDetail.class).putExtra("id", 52)).setup().get();
        // Values come from the row named by the id extra, here 52 with scale 5.
        assertEquals("5", text(detail.getWindow().getDecorView(), R.id.lblHistoryScaleValue));
        assertEquals("茨城県南部", text(detail.getWindow().getDecorView(), R.id.lblHistoryFocusDetailValue));

        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into.
        PopupMenu popup = new PopupMenu(detail, detail.findViewById(R.id.wbMap));
        detail.onCreateOptionsMenu(popup.getMenu());
        assertNotNull(popup.getMenu().findItem(R.id.menu_history_detail_earthquake));
        TableLayout table = detail.findViewById(R.id.history_detail_earthquake_table);
        // The last table row's first child is the area table, with one row per intensity level. It
        // stays hidden until the menu item toggles it.
        View areas = ((ViewGroup) table.getChildAt(table.getChildCount() - 1)).getChildAt(0);
        assertEquals(2, ((TableLayout) areas).getChildCount());
        assertEquals(View.GONE, areas.getVisibility());
        shadowOf(detail).clickMenuItem(R.id.menu_history_detail_earthquake);
        assertEquals(View.VISIBLE, areas.getVisibility());
        shadowOf(detail).clickMenuItem(R.id.menu_history_detail_earthquake);
        assertEquals(View.GONE, areas.getVisibility());

        WebView map = detail.findViewById(R.id.wbMap);
        assertEquals("file:///android_asset/map.html", shadowOf(map).getLastLoadedUrl());
        // Calling onPageFinished by hand stands in for the page finishing. The screen then centres
        // the map on the row's gps_north and gps_east.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/map.html");
        assertEquals("javascript:centerAt(\"36.1\",\"140.1\",\"震源\")", shadowOf(map).getLastLoadedUrl());
    }

    @Test
    public void detailWithoutCoordinatesCentresOnTheFixedPoint() {
        ActivityHistoryEQDetail detail = Robolectric.buildActivity(ActivityHistoryEQDetail.class,
                new Intent(app, ActivityHistoryEQDetail.class).putExtra("id", 51)).setup().get();
        WebView map = detail.findViewById(R.id.wbMap);
        // Row 51 has no gps_north, so the screen falls back to fixed coordinates and the
        // R.string.history_focus_nuclear label instead of 震源.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/map.html");
        assertEquals("javascript:centerAt(\"34.880049\",\"141.191107\",\"" + app.getString(R.string.history_focus_nuclear) + "\")",
                shadowOf(map).getLastLoadedUrl());
    }

    @Test
    public void tsunamiHistoryListsTapsSwipesAndSwitches() {
        ActivityHistoryTsunami history = Robolectric.buildActivity(ActivityHistoryTsunami.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        // All three tsunamis are listed. The first is id 3, whose level 2 is shown as 大津波警報.
        assertEquals(3, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("大津波警報", text(first, R.id.lbl_history_tsunami_level));
        assertEquals("自地域", text(first, R.id.lbl_history_tsunami_place));

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(ActivityHistoryTsunamiDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("id", 0));

        swipeRowOne(list);
        // Row 1 is id 2 here. Deleting it also removes its two area rows, leaving 6 - 2 = 4.
        assertEquals(2, list.getCount());
        assertEquals(0, count("select * from tsunami_main where _id = 2"));
        assertEquals(0, count("select * from tsunami_sub where id = 2"));
        assertEquals(4, count("select * from tsunami_sub"));

        shadowOf(history).clickMenuItem(R.id.menu_history_earthquake);
        assertEquals(ActivityHistoryEarthquake.class.getName(), nextStarted(history));
    }

    @Test
    public void tsunamiDetailShowsValuesAndAreaRows() {
        ActivityHistoryTsunamiDetail detail = Robolectric.buildActivity(ActivityHistoryTsunamiDetail.class,
                new Intent(app, ActivityHistoryTsunamiDetail.class).putExtra("id", 3)).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("大津波警報", text(root, R.id.lblHistoryTsunamiLevelValue));
        // The height is shown exactly as stored, "3m".
        assertEquals("3m", text(root, R.id.lblHistoryTsunamiHeightValue));
        ListView rows = detail.findViewById(R.id.historyTsunamiDetailList);
        assertEquals(2, rows.getCount());
        assertEquals("千葉県内房", text(rows.getAdapter().getView(1, null, rows), R.id.tsunami_list_area));
    }
}
