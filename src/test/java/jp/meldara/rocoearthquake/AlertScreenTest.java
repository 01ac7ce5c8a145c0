/*
 * Opens the alert screen with pushed earthquake and tsunami intents and checks what it shows,
 * plays, says and does on each button. setUp stores a home prefecture and turns reading on. It
 * also sets the music stream to 3, registers every alert sound with the media player shadow and
 * installs a speech engine, so each test starts from the same device state. Stream volume serves
 * as the sign of sound: playing raises it to the group's percentage, and the positive button puts
 * the earlier 3 back.
 */
package jp.meldara.rocoearthquake;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the alert screen opened by a pushed alert. */
@RunWith(RobolectricTestRunner.class)
public class AlertScreenTest {
    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // read defaults to false, so reading must be switched on here or spoken() finds no text.
        prefs.edit().putString("my_prefecture", "7").putBoolean("read", true).apply();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sounds 1 to 6 each get a 1000 ms duration with no preparation delay, so the shadow
        // player can prepare whichever sound an alert picks.
        for (int sound = 1; sound <= 6; sound++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Utils.getSoundUri(app, sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The alert reads aloud only with this engine as the default one.
        ComponentName engine = new ComponentName("jp.kddilabs.n2tts", "jp.kddilabs.n2tts.TtsService");
        // The engine counts as the default only when the package manager lists a service that
        // answers the TTS intent in the default category and the secure setting names its package.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
        IntentFilter service = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        service.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(engine, service);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "jp.kddilabs.n2tts");
    }

    private ActivityController<ActivityAlertDialog> open(Intent alert) {
        // setup runs create, start and resume. Idling the main looper then runs the work they
        // post, such as showing the dialog, before any lookup.
        ActivityController<ActivityAlertDialog> controller = Robolectric.buildActivity(ActivityAlertDialog.class, alert).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never initialises by itself. Reporting SUCCESS to the listener lets the
        // screen speak, and the text is read after that.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void earthquakeAlertShowsDetailsSoundsSpeaksAndActs() {
        Intent alert = PushedAlertTest.push(PushedAlertTest.EARTHQUAKE);
        // Counted first because the alert must add one notification and the positive button must
        // remove it again.
        int before = shadowOf(notifications).getAllNotifications().size();
        ActivityAlertDialog screen = open(alert).get();

        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("alert_earthquake");
        assertEquals("茨城", ((TextView) dialog.getDialog().findViewById(R.id.textFocusValue)).getText().toString());
        LinearLayout box = dialog.getDialog().findViewById(R.id.layMainBox);
        TableLayout table = (TableLayout) box.getChildAt(box.getChildCount() - 1);
        // One row per intensity level in the alert, 5 and 4, matching the spoken list below.
        assertEquals(2, table.getChildCount());
        assertEquals(before + 1, shadowOf(notifications).getAllNotifications().size());
        // The group's inside volume, 60 %, of the music stream.
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        String speech = spoken();
        assertTrue(speech, speech.startsWith("地震速報です。震源は茨城県、茨城県南部、深さ50km、最大震度5、マグニチュード6.1です。"));
        assertTrue(speech, speech.endsWith("各地の震度です。震度5、茨城、栃木、震度4、東京、神奈川、"));

        dialog.getDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(before, shadowOf(notifications).getAllNotifications().size());
        // Back at the 3 set before the alert, so the positive button restores the earlier volume.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        dialog.getDialog().findViewById(R.id.detail_button).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHistoryEQDetail.class.getName(), detail.getComponent().getClassName());
        // The detail button passes the alert's history row id as the "id" extra.
        assertEquals(1, detail.getIntExtra("id", 0));

        // Opening the same intent again gives a fresh screen, whose close button must finish it.
        ActivityAlertDialog again = open(alert).get();
        DialogFragment second = (DialogFragment) again.getFragmentManager().findFragmentByTag("alert_earthquake");
        second.getDialog().findViewById(R.id.close_button).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void tsunamiAlertListsAreasAndSpeaksThem() {
        ActivityAlertDialog screen = open(PushedAlertTest.push(PushedAlertTest.TSUNAMI)).get();

        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("alert_tsunami");
        assertEquals("津波警報", ((TextView) dialog.getDialog().findViewById(R.id.textLevelValue)).getText().toString());
        assertEquals(2, ((ListView) dialog.getDialog().findViewById(R.id.list)).getAdapter().getCount());
        String speech = spoken();
        assertTrue(speech, speech.startsWith("津波速報です。自地域につなみけいほうが発表されました。予想される最大の高さは3mです。"));
        // The area's name is followed by its reading from AlertSettings.prefectureNames.
        assertTrue(speech, speech.contains("茨城県、いばらきけん、高さ3メートル、到達と推測。"));

        dialog.getDialog().findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Turning the device keeps the alert's dialog with its values, and shows no second one. */
    @Test
    public void alertDialogSurvivesRotation() {
        ActivityController<ActivityAlertDialog> controller = open(PushedAlertTest.push(PushedAlertTest.TSUNAMI));
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity unless the activity handles the change
        // itself, so the dialog has to come back with its values.
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();

        // FragmentActivity also holds the lifecycle library's own fragment; only dialogs count.
        List<DialogFragment> dialogs = new ArrayList<>();
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialogs.add((DialogFragment) fragment);
            }
        }
        assertEquals(1, dialogs.size());
        assertEquals("津波警報", ((TextView) dialogs.get(0).getDialog().findViewById(R.id.textLevelValue)).getText().toString());
    }

    /** Manner 0 never sounds; manner 1 sounds unless reading comes first. */
    @Test
    public void mannerDecidesTheSound() {
        Intent alert = PushedAlertTest.push(PushedAlertTest.EARTHQUAKE);
        int playing = Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6f);
        // Each row holds manner, read_priority (1 means ticked) and the expected stream volume. A
        // result of 3 means nothing played; playing means the inside volume was applied.
        int[][] cases = {{0, 0, 3}, {1, 1, 3}, {1, 0, playing}};
        for (int[] c : cases) {
            // Reset every round; otherwise a previous case's raised volume would hide a silent
            // one.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
            prefs.edit().putString("manner", Integer.toString(c[0])).putBoolean("read_priority", c[1] == 1).apply();
            open(alert);
            assertEquals(c[2], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
