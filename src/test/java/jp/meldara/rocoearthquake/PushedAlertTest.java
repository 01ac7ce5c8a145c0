/*
 * Feeds raw alert messages into the app's two push entry points and checks what each leaves
 * behind: rows in the earthquake and tsunami tables, the extras of the alert screen's intent, and
 * the posted notification. The first entry point is ReceiveMessagingService. The second is the
 * legacy broadcast, which ends in EarthquakeAlertService. The push and query helpers read that
 * state back, and query flattens a result set to text. setUp stores home area 7, and most expected
 * values are traced from it and the two message constants. Later tests change the header and the
 * stored preferences to pin down how the alert group and its volume, vibrate and LED are chosen.
 */
package jp.meldara.rocoearthquake;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import jp.meldara.util.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 and J14: pushed alerts through both push paths; then the parsing and choice rules. */
@RunWith(RobolectricTestRunner.class)
public class PushedAlertTest {
    /**
     * As the assertions below read it, the header holds focus area 7 (茨城), maximum scale 5,
     * magnitude 6.1, latitude 36.1, longitude 140.1 and depth 50. Its groups 5-7,8 and 4-12,13 put
     * areas 7 and 8 at scale 5 and areas 12 and 13 at scale 4.
     */
    static final String EARTHQUAKE = "[7/5/6.1/36.1/140.1/50/5-7,8|4-12,13/0]2026/12/16 10:00:00 茨城県南部の地震";
    /**
     * The leading 99 makes this a tsunami message. Its two area entries become the two tsunami_sub
     * rows, and because area 7 is the home area the judge area is stored as 自地域.
     */
    static final String TSUNAMI = "[99/3///7-14-e-3-2/13-20-p-0.5-3//]2026/12/16 10:00 発表";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("my_prefecture", "7").apply();
    }

    /** Delivers a push to ReceiveMessagingService as its push event does; returns the alert screen started, if any. */
    static Intent push(String message) {
        // The message goes in as an extra of an intent carrying the push event's action, the same
        // shape the messaging library delivers.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        Robolectric.buildService(ReceiveMessagingService.class, intent).create().startCommand(0, 1);
        // Returns null when the push started no activity, which is how a disabled group shows up.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String query(String sql) {
        // A new helper opens the same database the app wrote to, so the test sees the stored rows.
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Columns are joined by "|" and each row ends in ";", so the tests count rows
                    // with split(";").
                    rows.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.append(";");
            }
            return rows.toString();
        }
    }

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails unless exactly one notification was posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void pushedEarthquakeIsStoredShownAndNotified() throws Exception {
        Intent alert = push(EARTHQUAKE);

        // One main row with id 1, whose depth 50 is stored as 50km and whose focus detail is the
        // text before の地震.
        assertEquals("1|2026/12/16 10:00:00|茨城|5|6.1|50km|茨城県南部|36.1|140.1;",
                query("select _id, issued_date, focus, max_scale, magnitude, depth, focus_detail, gps_north, gps_east from earthquake_main"));
        // One sub row per scale group: main id, scale, then area names each followed by a space.
        assertEquals("1|4|東京 神奈川 ;1|5|茨城 栃木 ;", query("select * from earthquake_sub order by scale"));
        assertEquals(ActivityAlertDialog.class.getName(), alert.getComponent().getClassName());
        assertTrue(alert.getBooleanExtra("eq", false));
        assertEquals("茨城", alert.getStringExtra("focus"));
        assertEquals(1, alert.getIntExtra("dbid", 0));
        // message2 maps each scale to its list of area names.
        assertEquals("[\"茨城\",\"栃木\"]", new JSONObject(alert.getStringExtra("message2")).getJSONArray("5").toString());
        // Tapping the notification opens the earthquake detail screen for stored row 1.
        Intent tap = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(ActivityHistoryEQDetail.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("id", 0));
    }

    @Test
    public void pushedTsunamiIsStoredShownAndNotified() throws Exception {
        Intent alert = push(TSUNAMI);

        // Header level 3 is stored as level 1 with a maximum height of 3m.
        assertEquals("1|2026/12/16 10:00 |自地域|1|3m;", query("select _id, announce_date, judge_area, level, max_height from tsunami_main"));
        assertEquals("1|茨城|茨城県|到達と推測|3m|2;1|神奈川|相模湾・三浦半島|既に到達と予測|0.5m|3;", query("select * from tsunami_sub"));
        assertFalse(alert.getBooleanExtra("eq", true));
        assertEquals("津波警報", alert.getStringExtra("level"));
        assertEquals(1, alert.getIntExtra("tsunamiLV", 0));
        assertEquals(2, new JSONArray(alert.getStringExtra("list")).length());
        Intent tap = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(ActivityHistoryTsunamiDetail.class.getName(), tap.getComponent().getClassName());
    }

    /** J14: the legacy push broadcast reaches EarthquakeAlertService under a wake lock, which is released. */
    @Test
    public void legacyPushGoesThroughTheWakefulReceiver() throws Exception {
        // Each message is broadcast with the package category; the wakeful receiver starts
        // EarthquakeAlertService and holds a wake lock until the service has handled the intent.
        for (String message : new String[] {EARTHQUAKE, TSUNAMI}) {
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .addCategory("jp.meldara.rocoearthquake").putExtra("message", message));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(EarthquakeAlertService.class.getName(), service.getComponent().getClassName());
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(lock.isHeld());

            // The intent service runs synchronously here, so the lock must already be free when
            // the call returns.
            Robolectric.buildIntentService(EarthquakeAlertService.class, service).create().handleIntent();
            assertFalse(lock.isHeld());
        }
        assertEquals("茨城|5;", query("select focus, max_scale from earthquake_main"));
        assertEquals("1|4|東京 神奈川 ;1|5|茨城 栃木 ;", query("select * from earthquake_sub order by scale"));
        assertEquals("自地域|1|3m;", query("select judge_area, level, max_height from tsunami_main"));
        assertEquals(2, query("select * from tsunami_sub").split(";").length);

        // Started activities come back latest first, so the tsunami screen from the second message
        // is read before the earthquake screen.
        Intent tsunami = shadowOf(app).getNextStartedActivity();
        assertEquals(2, new JSONArray(tsunami.getStringExtra("list")).length());
        Intent quake = shadowOf(app).getNextStartedActivity();
        assertEquals("[\"茨城\",\"栃木\"]", new JSONObject(quake.getStringExtra("message2")).getJSONArray("5").toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void messageWithoutValidHeaderIsStoredUnderTheUnknownArea() {
        // The first message has no header and the second has one too short to parse; both fall
        // back to area 不明 and scale ？.
        for (String message : new String[] {"2026/12/16 10:00:00 震源不明の地震", "[7/5/6.1]2026/12/16 10:00:00 地震"}) {
            Intent alert = push(message);
            assertEquals("不明", alert.getStringExtra("focus"));
            assertEquals("？", alert.getStringExtra("scale"));
        }
        // A push with only a notification body takes the body as its text.
        Intent bodyOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification_body", "2026/12/16 10:00:00 震源不明の地震");
        Robolectric.buildService(ReceiveMessagingService.class, bodyOnly).create().startCommand(0, 1);
        // Two pushes from the loop plus the body-only push give three rows under 不明.
        assertEquals(3, query("select * from earthquake_main where focus = '不明'").split(";").length);
    }

    /** J14: a legacy push with no "[..]" header takes the substitute header, and the wake lock is released. */
    @Test
    public void legacyMessageWithoutHeaderIsStoredUnderTheUnknownArea() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("jp.meldara.rocoearthquake").putExtra("message", "2027/04/03 03:31:07 震源を調査中の地震"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(EarthquakeAlertService.class, service).create().handleIntent();

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("不明|？;", query("select focus, max_scale from earthquake_main"));
    }

    @Test
    public void detailGroupsSkipAreaIdsOutsideTheList() {
        // Runs the service directly with a plain intent, without the receiver. Area id 99 in group
        // 5-7,99 is dropped, so only 茨城 is stored.
        Intent legacy = new Intent().putExtra("message", "[7/5/6.1/36.1/140.1/50/5-7,99/0]2026/12/16 10:00:00 茨城県南部の地震");
        Robolectric.buildIntentService(EarthquakeAlertService.class, legacy).create().handleIntent();
        assertEquals("1|5|茨城 ;", query("select * from earthquake_sub"));
    }

    /** The group is chosen by region (home or current, near, far) and scale; its volume is the alert's tone. */
    @Test
    public void regionAndScaleChooseTheGroup() {
        // Home is 7, the current prefecture 12, the watched areas {8}, and each group below has
        // its own inside volume.
        prefs.edit().putInt("now_prefecture", 12).putStringSet("areas", new HashSet<>(Arrays.asList("8")))
                .putString("my5volume_inside", "100").putString("check5volume_inside", "80")
                .putString("nocheck5volume_inside", "40").putString("nocheck4volume_inside", "20").apply();

        // Focus 7 is home, so the my5 group's volume 100 applies.
        assertEquals(100, push(EARTHQUAKE).getIntExtra("tone", -1));
        // Focus 12 is the current prefecture and takes the same my5 group.
        assertEquals(100, push(EARTHQUAKE.replace("[7/", "[12/")).getIntExtra("tone", -1));
        // Focus 8 is a watched area, so the check5 group gives 80.
        assertEquals(80, push(EARTHQUAKE.replace("[7/", "[8/")).getIntExtra("tone", -1));
        // Focus 20 is in no list, so nocheck5 gives 40; at scale 4 (next line) nocheck4 gives 20.
        assertEquals(40, push(EARTHQUAKE.replace("[7/", "[20/")).getIntExtra("tone", -1));
        assertEquals(20, push(EARTHQUAKE.replace("[7/5/", "[20/4/")).getIntExtra("tone", -1));

        // Outside, each area's intensity decides: home only scale 3, the near area 5.
        prefs.edit().putInt("mode", 1).putString("check5volume_outside", "60").apply();
        // Focus 20 matches nothing. Home 7 is listed only at scale 3 and watched area 8 at scale
        // 5, so check5volume_outside gives 60.
        assertEquals(60, push("[20/5/6.1/36.1/140.1/50/3-7|5-8/0]2026/12/16 10:00:00 栃木県北部の地震").getIntExtra("tone", -1));
    }

    @Test
    public void tsunamiLevelAndHeightText() throws Exception {
        // Header 10u marks the major warning; the entry with height 10u is shown as 10m以上, in the
        // list and as the maximum.
        Intent major = push("[99/10u//7-14-e-10u-1/7-14-e-3-2/13-20-p-0.5-3//]2026/12/16 10:00 発表");
        assertEquals("大津波警報", major.getStringExtra("level"));
        assertEquals("10m以上", major.getStringExtra("maxheight"));
        assertEquals("10m以上", new JSONArray(major.getStringExtra("list")).getJSONArray(0).getString(4));

        // Header 1 is an advisory, and its one entry's 0.5 becomes the maximum height.
        Intent advisory = push("[99/1////13-20-p-0.5-3//]2026/12/16 10:00 発表");
        assertEquals("津波注意報", advisory.getStringExtra("level"));
        assertEquals("0.5m", advisory.getStringExtra("maxheight"));
    }

    /** A warning for the home area takes the warning group's vibrate and LED, on both push paths. */
    @Test
    public void tsunamiWarningTakesItsOwnVibrateAndLed() {
        // TSUNAMI's header is read as a warning for the home area, so these myt2 flags are the
        // ones that apply.
        prefs.edit().putBoolean("myt2vibe", false).putBoolean("myt2led", false).apply();
        Intent pushed = push(TSUNAMI);
        // Runs the legacy service directly on the same message; its alert screen is the most
        // recently started activity.
        Robolectric.buildIntentService(EarthquakeAlertService.class, new Intent().putExtra("message", TSUNAMI)).create().handleIntent();
        Intent legacy = shadowOf(app).getNextStartedActivity();
        for (Intent alert : new Intent[] {pushed, legacy}) {
            assertFalse(alert.getBooleanExtra("vibe", true));
            assertFalse(alert.getBooleanExtra("led", true));
        }
    }

    @Test
    public void groupSettingsDecideAlertAndVolume() {
        // With the group's alert switched off there is no alert screen, yet the quake is still
        // stored and notified.
        prefs.edit().putBoolean("my5alert", false).apply();
        assertNull(push(EARTHQUAKE));
        assertEquals(1, query("select * from earthquake_main").split(";").length);
        onlyNotification();

        prefs.edit().putBoolean("my5alert", true).putString("my5volume_outside", "80").putString("my5volume_inside", "40").apply();
        // Mode is still inside, so the inside volume 40 is used.
        assertEquals(40, push(EARTHQUAKE).getIntExtra("tone", -1));
        prefs.edit().putInt("mode", 1).apply();
        // An empty area-group list still raises the alert in outside mode, taken from home focus 7
        // with the outside volume 80.
        Intent outside = push("[7/5/6.1/36.1/140.1/50//0]2026/12/16 10:00:00 茨城県南部の地震");
        assertNotNull(outside);
        assertEquals(80, outside.getIntExtra("tone", -1));
    }
}
