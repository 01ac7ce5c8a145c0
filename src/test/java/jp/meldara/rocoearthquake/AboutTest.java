/*
 * Drives the about screen under Robolectric. It opens the screen from the main menu and checks the
 * shown version. It then taps the mail and web buttons, confirms each dialog and inspects the
 * intent the screen starts. A stored registration id must end the mail body, and with none stored
 * the body must be absent.
 */
package jp.meldara.rocoearthquake;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.meldara.rocoearthquake.bb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the about screen with its mail and web buttons. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the about screen's button at the given position and confirms its dialog. */
    private Intent tapAndConfirm(ActivityAbout about, int button, String dialogTag) {
        // The version label's parent also holds the buttons, so they are found by child index: 1
        // is mail and 2 is web in the calls below.
        ViewGroup screen = (ViewGroup) about.findViewById(R.id.aboutVersionValue).getParent();
        screen.getChildAt(button).performClick();
        // Runs the posted fragment transaction so the confirm dialog exists before
        // findFragmentByTag looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) about.getFragmentManager().findFragmentByTag(dialogTag);
        dialog.getDialog().findViewById(R.id.positive_button).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndOpensMailAndWeb() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registration_id", "reg-123").apply();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Position 5 of the main menu is the about entry.
        shadowOf((ListView) main.findViewById(R.id.listMenu)).performItemClick(5);
        assertEquals(ActivityAbout.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.aboutVersionValue)).getText().toString());

        Intent mail = tapAndConfirm(about, 1, "confirm_mail");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.about_mail), mail.getData().toString());
        assertEquals(app.getString(R.string.about_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // getRegistrationId reads the key stored at the start, so the body must end with that id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("reg-123"));

        Intent web = tapAndConfirm(about, 2, "confirm_url");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.about_url), web.getData().toString());
    }

    @Test
    public void mailWithoutRegistrationHasNoBody() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        Intent mail = tapAndConfirm(about, 1, "confirm_mail");
        // With nothing stored the id is "", and the mail must then carry no EXTRA_TEXT extra at
        // all.
        assertFalse(mail.hasExtra(Intent.EXTRA_TEXT));
    }
}
