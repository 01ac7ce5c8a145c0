/*
 * Drives ActivitySettings, opened from the main screen, through its preference fragment and checks
 * summaries, stored values, alarms, clipboard, toasts and the alert test dialog. setUp hands the
 * screen a real RocoEarthquakeService binder, so preference changes reach the running service and
 * re-arm its alarms. openSettings builds the activity and finds the fragment. closeSettings tears
 * the screen down after every test, so each screen's bind is matched by an unbind. The test dialog
 * helpers open the action bar's test submenu and confirm the dialog with chosen spinner positions.
 * They then return the alert screen's intent, or null.
 */
package jp.meldara.rocoearthquake;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.meldara.list.MainListItem;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.service.GpsCheckService;
import jp.meldara.service.RocoEarthquakeService;
import jp.meldara.service.WifiCheckService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 and J6: the settings screen and the alert test in its action bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept so that closeSettings can tear down whichever screen was opened last.
     */
    private ActivityController<ActivitySettings> controller;
    private ActivitySettings settings;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The settings screen binds RocoEarthquakeService; the host hands it the running service.
        RocoEarthquakeService service = Robolectric.buildService(RocoEarthquakeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RocoEarthquakeService.class), service.onBind(new Intent()));
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    private void openSettings() {
        controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        settings = controller.get();
        // The preference fragment sits in the activity's content view.
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void closeSettings() {
        if (controller != null) {
            // Destroying the activity unbinds the service; idling then runs the posted teardown
            // work.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** J5: opened from row 2, every preference shows its stored value; changes update the summaries. */
    @Test
    public void settingsShowAndUpdateSummaries() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Row 2 starts the settings screen.
        shadowOf((ListView) main.findViewById(R.id.listMenu)).performItemClick(2);
        assertEquals(ActivitySettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Stored before the screen opens so that its summaries start from these values.
        prefs.edit().putString("ssid1", "home-ap").putString("check5volume_inside", "20").apply();
        openSettings();
        // An unset volume shows its default entry, 100 (最大).
        assertEquals("100 (最大)", fragment.findPreference("my4volume_outside").getSummary());
        assertEquals("20", fragment.findPreference("check5volume_inside").getSummary());
        assertEquals("各地の震度で判定", fragment.findPreference("judgement").getSummary());
        assertEquals("home-ap", fragment.findPreference("ssid1").getSummary());

        ((ListPreference) fragment.findPreference("tone_t3")).setValue("3");
        // The list value 3 is shown by its entry name.
        assertEquals("ガイダンス", fragment.findPreference("tone_t3").getSummary());
        ((EditTextPreference) fragment.findPreference("ssid2")).setText("office");
        assertEquals("office", fragment.findPreference("ssid2").getSummary());
        ((MultiSelectListPreference) fragment.findPreference("areas")).setValues(new HashSet<>(Arrays.asList("8", "7")));
        // The values are 8 and 7, but the summary names 茨城 before 栃木.
        assertEquals("茨城, 栃木", fragment.findPreference("areas").getSummary());
        // The chosen set is also exposed as a flag array indexed by area id, where 8 is now "1".
        assertEquals("1", AlertSettings.getAreaFlags(app)[8]);
    }

    @Test
    public void intervalChangeReArmsTheBoundServiceAlarm() {
        // A screen opened after an earlier one was closed binds the service again.
        openSettings();
        closeSettings();
        openSettings();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        ((ListPreference) fragment.findPreference("gps_interval")).setValue("30");
        ShadowAlarmManager.ScheduledAlarm gps = shadowOf(alarms).getNextScheduledAlarm();
        // An interval of 30 minutes becomes a repeating alarm of 1,800,000 ms that starts
        // GpsCheckService.
        assertEquals(30 * 60 * 1000L, gps.getIntervalMs());
        assertEquals(GpsCheckService.class.getName(), shadowOf(gps.operation).getSavedIntent().getComponent().getClassName());

        ((ListPreference) fragment.findPreference("wifi_interval")).setValue("5");
        ShadowAlarmManager.ScheduledAlarm wifi = shadowOf(alarms).getNextScheduledAlarm();
        // 5 minutes becomes 300,000 ms, and this alarm starts WifiCheckService.
        assertEquals(5 * 60 * 1000L, wifi.getIntervalMs());
        assertEquals(WifiCheckService.class.getName(), shadowOf(wifi.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void ssidTapCopiesTheCurrentSsidAndReadingChecksTheEngine() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home-ap");
        shadowOf(wifi).setConnectionInfo(info);
        openSettings();

        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference ssid3 = fragment.findPreference("ssid3");
        ListAdapter adapter = list.getAdapter();
        // Looks up ssid3's position in the list by identity and clicks that row.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == ssid3) {
                shadowOf(list).performItemClick(i);
            }
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tap copies the connected network's SSID to the clipboard and reports it in a toast.
        assertEquals("home-ap", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.pref_get_message, "home-ap"), ShadowToast.getTextOfLatestToast());

        ((CheckBoxPreference) fragment.findPreference("read")).setChecked(true);
        // Checking read makes the screen report the preferred TTS engine in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("優先TTSエンジン"));
    }

    /** J6: the action bar's test submenu opens the test dialog; its OK starts the alert with the group's settings. */
    private DialogFragment openTestDialog(int testItem) {
        // The popup menu serves only as a Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(settings, fragment.getView()).getMenu();
        settings.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menu_settings_test, 0);
        // Opens the test submenu, then picks the earthquake or tsunami item in it.
        menu.findItem(R.id.menu_settings_test).getSubMenu().performIdentifierAction(testItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) settings.getFragmentManager().findFragmentByTag("test_dialog");
    }

    private Intent confirm(DialogFragment dialog, int area, int mode, int scale, int scaleSpinner) {
        ((Spinner) dialog.getDialog().findViewById(R.id.alert_area)).setSelection(area);
        ((Spinner) dialog.getDialog().findViewById(R.id.alert_mode)).setSelection(mode);
        ((Spinner) dialog.getDialog().findViewById(scaleSpinner)).setSelection(scale);
        dialog.getDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming must dismiss the dialog.
        assertFalse(dialog.isAdded());
        // Null when the chosen group is switched off.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alertTestStartsTheAlertScreenWithTheChosenGroup() throws Exception {
        // Sets the check5 inside volume to 40 and the nocheck t3 outside volume to 20, and
        // switches off the myt1 alert.
        prefs.edit().putString("check5volume_inside", "40").putString("nocheckt3volume_outside", "20")
                .putBoolean("myt1alert", false).apply();
        openSettings();

        // Spinner positions 1, 1, 1 pick scale 5 in the check5 inside group, so the tone is that
        // group's 40.
        Intent quake = confirm(openTestDialog(R.id.menu_settings_earthquake_test), 1, 1, 1, R.id.alert_earthquake_scale);
        assertEquals(ActivityAlertDialog.class.getName(), quake.getComponent().getClassName());
        assertEquals("5", quake.getStringExtra("scale"));
        assertEquals(40, quake.getIntExtra("tone", -1));
        // A test alert carries dbid -99 and not a stored row id.
        assertEquals(-99, quake.getIntExtra("dbid", 0));
        // The test message's scale 4 group lists three areas.
        assertEquals(3, new JSONObject(quake.getStringExtra("message2")).getJSONArray("4").length());

        // Positions 2, 0, 2 give a major warning in the nocheck t3 outside group, whose volume is
        // 20.
        Intent tsunami = confirm(openTestDialog(R.id.menu_settings_tsunami_test), 2, 0, 2, R.id.alert_tsunami_scale);
        assertEquals("大津波警報", tsunami.getStringExtra("level"));
        assertEquals(20, tsunami.getIntExtra("tone", -1));

        // The local advisory group is switched off: no alert screen.
        assertNull(confirm(openTestDialog(R.id.menu_settings_tsunami_test), 0, 0, 0, R.id.alert_tsunami_scale));
    }
}
