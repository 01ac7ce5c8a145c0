/*
 * Checks the registration exchange with the alert server: the menu's start and stop dialogs, a
 * token refresh through IDListenerService, and server failures. Each test runs MockWebServer over
 * HTTPS on local port 443, where the hosts file sends the server's name, and queues one response.
 * A temporary JVM trust store holding the test certificate lets the app's HTTPS calls accept that
 * server. The app answers on background threads, so helpers poll the status label or the stored id
 * for up to ten seconds and pump the main looper between tries.
 */
package jp.meldara.rocoearthquake;

import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.meldara.list.MainListItem;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.service.IDListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2, J3 and J16: registration with the alert server, whose fixed name the hosts file points at
 * this machine, where MockWebServer answers over HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Built once per class and shared by every server the tests start.
     */
    private static HandshakeCertificates serverCertificates;
    private MockWebServer server;
    private Application app;
    private ActivityMain main;

    @BeforeClass
    public static void trustTheServer() throws Exception {
        // The certificate names the alert server's host so that hostname checks pass.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("www.quakealert.example").build();
        serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty key store, which then holds only this certificate.
        store.load(null, null);
        store.setCertificateEntry("server", certificate.certificate());
        File file = File.createTempFile("truststore", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        // These system properties make the JVM's default trust store this temporary file, so
        // default HTTPS connections accept MockWebServer.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private void startServer() throws Exception {
        startServer(200);
    }

    private void startServer(int status) throws Exception {
        server = new MockWebServer();
        // The false argument turns off proxy tunnelling, so clients connect straight to the
        // server.
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        // Only one response is queued, so each server answers a single request with the given
        // status.
        server.enqueue(new MockResponse().setResponseCode(status).setBody("OK"));
        // Binds the standard HTTPS port so the app's default URL reaches this machine.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    @After
    public void stopServer() throws Exception {
        // Tests that never start a server leave this null.
        if (server != null) {
            server.shutdown();
        }
    }

    private void openMain(String storedId) {
        app = RuntimeEnvironment.getApplication();
        // The stored id decides the screen's state: an empty id is unregistered, any other value
        // registered.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registration_id", storedId).apply();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Taps row 0 and confirms the dialog it opens. */
    private void tapRowZeroAndConfirm(String dialogTag) {
        ListView list = main.findViewById(R.id.listMenu);
        // Row 0 opens connect_confirm when unregistered and disconnect_confirm when registered.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(dialogTag);
        dialog.getDialog().findViewById(R.id.positive_button).performClick();
    }

    /** Runs the main looper until the status label shows the expected text. */
    private void awaitStatus(int status) throws InterruptedException {
        String expected = app.getString(status);
        TextView label = main.findViewById(R.id.lblStatus);
        // At most 200 tries of 50 ms each, about ten seconds, pumping the main looper so posted
        // results reach the label.
        for (int i = 0; i < 200 && !expected.contentEquals(label.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, label.getText().toString());
    }

    private String rowZeroSubtitle() {
        return ((MainListItem) ((ListView) main.findViewById(R.id.listMenu)).getItemAtPosition(0)).getSubtitle();
    }

    private String awaitStoredId(String expected) throws InterruptedException {
        // Polls without pumping the looper, because the id is stored off the main thread; it
        // returns whatever value is stored at the end so a mismatch shows in the assertion.
        for (int i = 0; i < 200 && !expected.equals(AlertSettings.getRegistrationId(app)); i++) {
            Thread.sleep(50);
        }
        return AlertSettings.getRegistrationId(app);
    }

    @Test
    public void registerSendsTheTokenAndShowsReceiving() throws Exception {
        startServer();
        openMain("");
        tapRowZeroAndConfirm("connect_confirm");

        // Waits up to ten seconds for the app's request to arrive.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("/myphp/earthquakeregisterandroid/", request.getPath());
        // The token travels as the regId header, next to the OS release, the device name and a
        // fixed android flag of 1.
        assertEquals(token, request.getHeader("regId"));
        assertEquals(android.os.Build.VERSION.RELEASE, request.getHeader("os"));
        assertEquals(android.os.Build.DEVICE, request.getHeader("model"));
        assertEquals("1", request.getHeader("android"));
        awaitStatus(R.string.text_status_ok);
        assertEquals(app.getString(R.string.submenu_stop_alert), rowZeroSubtitle());
        // Once the server has answered, the same token is stored as the registration id.
        assertEquals(token, awaitStoredId(token));
    }

    @Test
    public void stopSendsTheUnregisterRequestAndClearsTheId() throws Exception {
        startServer();
        openMain("stored-id");
        tapRowZeroAndConfirm("disconnect_confirm");

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/myphp/earthquakeunregisterandroid/", request.getPath());
        // The unregister request carries the stored id, not a fresh token.
        assertEquals("stored-id", request.getHeader("regId"));
        awaitStatus(R.string.text_status_ng);
        assertEquals(app.getString(R.string.submenu_start_alert), rowZeroSubtitle());
        // A successful stop stores an empty id again.
        assertEquals("", awaitStoredId(""));
    }

    /** J16: a token refresh registers a registered device again under the new token. */
    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        startServer();
        openMain("old-id");
        // Starting the service stands for a token refresh, and it must register again under the
        // current token.
        Robolectric.buildService(IDListenerService.class).create().startCommand(0, 1);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("/myphp/earthquakeregisterandroid/", request.getPath());
        assertEquals(token, request.getHeader("regId"));
        assertEquals(token, awaitStoredId(token));
    }

    /** J16 in a process where the main screen was never created: the new token is sent and stored. */
    @Test
    public void tokenRefreshWorksWithoutTheMainScreen() throws Exception {
        // Resets every static non-final field of ActivityMain: strings other than regId to the
        // empty string, every other field to null, as in a fresh process.
        for (Field field : ActivityMain.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == String.class && !field.getName().equals("regId") ? "" : null);
            }
        }
        startServer();
        app = RuntimeEnvironment.getApplication();
        // The stale stored id marks the device as registered, so a refresh must send the new
        // token.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registration_id", "bar-stale-token-93").apply();
        Robolectric.buildService(IDListenerService.class).create().startCommand(0, 1);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, request.getHeader("regId"));
        assertEquals(token, awaitStoredId(token));
        for (int i = 0; i < 20; i++) {  // the server's answer is posted to the main looper
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A registration that fails or is refused shows the error and leaves the device unregistered. */
    @Test
    public void unreachableOrRefusingServerShowsTheError() throws Exception {
        // No server is started here, so the connection fails.
        openMain("");
        tapRowZeroAndConfirm("connect_confirm");
        awaitStatus(R.string.text_status_error);
        assertEquals("", AlertSettings.getRegistrationId(app));

        // This time the server answers 500, which counts as a refusal.
        startServer(500);
        openMain("");
        tapRowZeroAndConfirm("connect_confirm");
        server.takeRequest(10, TimeUnit.SECONDS);
        awaitStatus(R.string.text_status_error);
        assertEquals("", AlertSettings.getRegistrationId(app));
        // After a failed registration, row 0 must not offer the disconnect dialog.
        shadowOf((ListView) main.findViewById(R.id.listMenu)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getFragmentManager().findFragmentByTag("disconnect_confirm"));
    }
}
