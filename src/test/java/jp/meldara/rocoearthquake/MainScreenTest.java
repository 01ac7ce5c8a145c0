/*
 * Launches ActivityMain with nothing stored and checks its first state: the menu list, the three
 * status labels, and the background service the launch starts.
 */
package jp.meldara.rocoearthquake;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.meldara.list.MainListItem;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.service.RocoEarthquakeService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** J1: the launcher screen opens with its six rows, unregistered and inside, and starts the service. */
    @Test
    public void mainScreenOpensUnregisteredInsideAndStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Runs work posted during creation before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = main.findViewById(R.id.listMenu);
        assertEquals(6, list.getCount());
        // Row titles come from the array_menu resource in order, so the last row carries its sixth
        // entry.
        assertEquals(app.getResources().getStringArray(R.array.array_menu)[5],
                ((MainListItem) list.getItemAtPosition(5)).getTitle());
        // With no registration id, the first row offers to start alerts.
        assertEquals(app.getString(R.string.submenu_start_alert), ((MainListItem) list.getItemAtPosition(0)).getSubtitle());
        assertEquals(app.getString(R.string.text_status_ng), ((TextView) main.findViewById(R.id.lblStatus)).getText().toString());
        assertEquals(app.getString(R.string.mode_inside), ((TextView) main.findViewById(R.id.lblMode)).getText().toString());
        assertEquals(app.getString(R.string.message_select_prefecture),
                ((TextView) main.findViewById(R.id.lblNowPlace)).getText().toString());
        // Takes the service start recorded by the application shadow, which must be
        // RocoEarthquakeService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RocoEarthquakeService.class.getName(), started.getComponent().getClassName());
    }
}
