/*
 * Drives the main screen's menu list through Robolectric and checks that a tap changes both the
 * stored setting, read back through AlertSettings, and the labels the screen shows. Each test
 * seeds the default preferences and then builds a fresh ActivityMain, so the screen always starts
 * with prefecture index 12 stored.
 */
package jp.meldara.rocoearthquake;

import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.meldara.list.MainListItem;
import jp.meldara.rocoearthquake.bb.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J7: the main screen's mode row and current-prefecture row. */
@RunWith(RobolectricTestRunner.class)
public class MainRowsTest {
    private Application app;
    private ActivityMain main;
    private ListView rows;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written before the activity is built so that its labels are filled from this stored
        // index when it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("now_prefecture", 12).apply();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        rows = main.findViewById(R.id.listMenu);
    }

    private String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void modeRowTogglesInsideAndOutside() {
        // Row 1 flips the mode: from the default 0 (inside) a tap stores 1 (outside), and the
        // row's subtitle then offers the way back.
        shadowOf(rows).performItemClick(1);
        assertEquals(1, AlertSettings.getMode(app));
        assertEquals(app.getString(R.string.mode_outside), label(R.id.lblMode));
        assertEquals(app.getString(R.string.submenu_change_inside), ((MainListItem) rows.getItemAtPosition(1)).getSubtitle());

        shadowOf(rows).performItemClick(1);
        assertEquals(0, AlertSettings.getMode(app));
        assertEquals(app.getString(R.string.mode_inside), label(R.id.lblMode));
        assertEquals(app.getString(R.string.submenu_change_outside), ((MainListItem) rows.getItemAtPosition(1)).getSubtitle());
    }

    @Test
    public void prefectureRowStoresTheChosenPrefecture() {
        // The index 12 stored in setUp is shown by its name.
        assertEquals("東京都", label(R.id.lblNowPlace));
        shadowOf(rows).performItemClick(3);
        // Runs the queued main-looper work so the dialog fragment is attached and can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("select_prefecture");
        Spinner spinner = dialog.getDialog().findViewById(R.id.prefecture);
        // The spinner opens on the stored index, not on its first entry.
        assertEquals(12, spinner.getSelectedItemPosition());

        spinner.setSelection(26);
        // Confirming stores the spinner's index 26, and the label then names that prefecture.
        dialog.getDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(26, AlertSettings.getPrefecture(app));
        assertEquals("大阪府", label(R.id.lblNowPlace));
    }
}
