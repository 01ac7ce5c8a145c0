/*
 * Shows the app's settings screen and keeps a link to the running RocoEarthquakeService. onCreate
 * binds to the service only when the static service field is empty, then places SettingsFragment
 * over the content; onDestroy unbinds and clears the field so a later screen binds again. The
 * fragment loads the preference screen and writes each preference's current choice into its
 * summary. While resumed, it listens for stored changes to refresh summaries, tell the service
 * about new Wi-Fi or GPS intervals, and check the speech engine when reading aloud is switched on.
 * Tapping any of the three SSID entries copies the connected network's name to the clipboard.
 */
package jp.meldara.rocoearthquake;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.service.RocoEarthquakeService;

/**
 * Activity with an Up button in the action bar; all preference handling lives in the nested
 * fragment, and the activity itself only manages the service binding and navigation.
 */
public class ActivitySettings extends Activity {

    
    /**
     * True per instance from the bind request until unbinding; it keeps unbindService from being
     * called by a screen that never bound, since that call throws for a connection the system does
     * not know.
     */
    private boolean bound = false;
    
    /**
     * Static, so it is shared by every instance of this screen; onCreate binds only while it is
     * still null, and unbinding clears it.
     */
    private static RocoEarthquakeService service;
    
    
    /**
     * Receives the binding result for this screen. The binder is cast to
     * RocoEarthquakeService.LocalBinder, so the connection only works while the service hands out
     * that in-process binder type.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service goes away while bound; clearing the field makes the
            // preference listener skip its reset calls instead of reaching a dead service.
            service = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The parameter shadows the static field, so the field is named through the class.
            ActivitySettings.service = ((RocoEarthquakeService.LocalBinder)service).getService();
        }
        
    };
    
    
    /**
     * Asks the system to bind, creating the service if it is not running. The field is filled
     * later, in onServiceConnected, so service can still be null right after this returns; bound
     * is set at once so onDestroy unbinds even if the connection never came up.
     */
    void bindToService() {
        Intent intent = new Intent(this, RocoEarthquakeService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }
    
    /**
     * Can be called more than once; after the first call bound is false and later calls do
     * nothing.
     */
    void unbindFromService() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;            
            // Unbinding reports no disconnection, so the next screen would otherwise never bind.
            service = null;
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the framework throws;
        // requesting the action bar here is also what lets getActionBar on the next line return
        // one.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_settings);
        
        // When an earlier screen still holds a connected service, this one reuses it and does not
        // bind, leaving bound false so its own onDestroy does not unbind.
        if (service == null) {
            bindToService();
        }
        
        FragmentManager fm = getFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // replace rather than add, so when the activity is recreated, for example after rotation,
        // the new fragment takes the place of the restored one instead of stacking on it.
        t.replace(android.R.id.content, new SettingsFragment());
        t.commit();
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_test, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding here ties the service link to this screen's lifetime; the static field is
        // cleared along with it.
        unbindFromService();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up goes to ActivityMain; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
        // existing ActivityMain in the task, this one included.
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Every item is reported as handled, including ones this method does not act on.
        return true;
    }


    /**
     * Static so the framework can rebuild it without an outer ActivitySettings instance; it
     * reaches the service only through the shared static field.
     */
    public static class SettingsFragment extends PreferenceFragment {
        
        /**
         * Kept in a field because SharedPreferences holds its change listeners weakly; a listener
         * created inline at registration could be collected and stop receiving changes.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Each of these keys is a list preference, so its summary becomes the label of the
                // chosen entry, i.e. the stored value mapped to its displayed text by the entries
                // arrays. Keys outside all branches, such as checkbox settings other than read,
                // get no update here.
                if (key.equals("judgement") || key.equals("my_prefecture")
                        || key.equals("my4volume_outside") || key.equals("my4volume_inside") || key.equals("my5volume_outside") || key.equals("my5volume_inside")
                        || key.equals("myt1volume_outside") || key.equals("myt1volume_inside") || key.equals("myt2volume_outside") || key.equals("myt2volume_inside") || key.equals("myt3volume_outside") || key.equals("myt3volume_inside")
                        || key.equals("check4volume_outside") || key.equals("check4volume_inside") || key.equals("check5volume_outside") || key.equals("check5volume_inside") 
                        || key.equals("checkt1volume_outside") || key.equals("checkt1volume_inside") || key.equals("checkt2volume_outside") || key.equals("checkt2volume_inside") || key.equals("checkt3volume_outside") || key.equals("checkt3volume_inside")
                        || key.equals("nocheck4volume_outside") || key.equals("nocheck4volume_inside") || key.equals("nocheck5volume_outside") || key.equals("nocheck5volume_inside") 
                        || key.equals("nocheckt1volume_outside") || key.equals("nocheckt1volume_inside") || key.equals("nocheckt2volume_outside") || key.equals("nocheckt2volume_inside") || key.equals("nocheckt3volume_outside") || key.equals("nocheckt3volume_inside")
                        || key.equals("tone_e4") || key.equals("tone_e5") || key.equals("tone_t1") || key.equals("tone_t2") || key.equals("tone_t3")
                        || key.equals("read_volume")
                        || key.equals("manner")
                        || key.equals("wifi_interval")
                        || key.equals("gps_interval")) {
                    // The cast assumes each key above names a ListPreference on this screen.
                    ListPreference listPref = (ListPreference)findPreference(key);
                    listPref.setSummary(listPref.getEntry());
                    // Interval changes also reach the running service so the new interval is used
                    // at once while it is bound; otherwise the service reads the stored interval at
                    // its next start.
                    if (service == null) {
                        return;
                    } else if (key.equals("gps_interval")) {
                        // Only the two interval keys reach the service; the other list keys stop
                        // after their summary update.
                        service.resetGps();
                    } else if (key.equals("wifi_interval")) {
                        service.resetWifi();
                    }
                } else if (key.equals("ssid1") || key.equals("ssid2") || key.equals("ssid3")) {
                    // The summary shows the stored text, so an empty or unset SSID shows no text.
                    EditTextPreference editPref = (EditTextPreference)findPreference(key);
                    editPref.setSummary(editPref.getText());
                } else if (key.equals("areas")) {
                    MultiSelectListPreference multiSelectPref = (MultiSelectListPreference)findPreference(key);
                    // The summary lists the labels of the chosen areas; see joinSelectedEntries.
                    multiSelectPref.setSummary(joinSelectedEntries(key));
                } else if (key.equals("read")) {
                    CheckBoxPreference checkBoxPref = (CheckBoxPreference)findPreference(key);
                    // Only switching reading on triggers the check; switching it off does nothing
                    // here.
                    if (checkBoxPref.isChecked()) {
                        try {
                            // Built on the application context, so the short-lived engine holds no
                            // reference to the activity.
                            TextToSpeech tts = new TextToSpeech(App.getInstance().getApplicationContext(), null);
                             String defaultEngine = tts.getDefaultEngine();
                             // Only the engine's name is needed, so the engine is let go at once.
                             tts.shutdown();
                             // The constant is on the left so a null default engine still counts
                             // as different and shows the warning.
                             if (! "jp.kddilabs.n2tts".equals(defaultEngine)) {
                                 Toast toast = Toast.makeText(App.getInstance(), "優先TTSエンジンをN2 TTSにしないと読み上げませんのでご注意ください。", Toast.LENGTH_SHORT);
                                 toast.show();
                             }
                        } catch (Exception ex) {
                            // Any failure while querying the engine is only logged, and the
                            // setting keeps its new value.
                            App.logError("RocoEarthquake", ex);
                        }
                    }
                }
            }
        };
        
        
        /**
         * Builds a comma-separated list of display labels for the stored values, walking
         * entryValues in declared order, so the summary follows the list order and not the order
         * of selection. Example: values a, b, c with labels A, B, C and a stored set {c, a} give
         * "A, C". Stored values not among entryValues are dropped, and an empty set gives an empty
         * string.
         */
        private String joinSelectedEntries(String key) {
            MultiSelectListPreference pref = (MultiSelectListPreference) findPreference(key);
            List<CharSequence> selectedEntries = new ArrayList<CharSequence>();
            CharSequence[] entries = pref.getEntries();
            CharSequence[] entryValues = pref.getEntryValues();
            Set<String> values = pref.getValues();
            for (CharSequence value : entryValues) {
                if (values.contains(value)) {
                    // findIndexOfValue maps the value back to its position, which indexes the
                    // parallel entries array of labels.
                    int index = pref.findIndexOfValue(value.toString());
                    if (index >= 0) {
                        selectedEntries.add(entries[index]);
                    }
                }
            }
            return TextUtils.join(", ", selectedEntries);
        }
        
        /**
         * Copies the name of the connected Wi-Fi network to the clipboard as plain text and
         * confirms it with a toast. Example: getSSID returning "home" wrapped in quotes yields
         * home. When no name is available the string is empty, nothing is copied and no toast
         * appears.
         */
        private void copyWifiSsid() {
            WifiManager wm = (WifiManager)App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // getSSID wraps a name it can decode in double quotes; they are removed so the copied
            // text is the bare name. Without a connection there is no name, which reads as "".
            String ssid = info.getSSID();
            ssid = (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) ? "" : ssid.replace("\"", "");
            if (! "".equals(ssid)) {
                ClipData.Item data = new ClipData.Item(ssid);
                String[] mimeType = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                // The clip is labelled "textData" with the plain-text MIME type so paste targets
                // accept it as text.
                ClipDescription description = new ClipDescription("textData", mimeType);
                ClipData clip = new ClipData(description, data);
                ClipboardManager manager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(clip);
                
                // The string resource takes the SSID as its format argument.
                Toast toast = Toast.makeText(getActivity(), getString(R.string.pref_get_message, ssid), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        
        /**
         * Loads the preference screen, then writes each preference's current choice into its
         * summary so values show before any change; afterwards the listener keeps them current.
         * Every key looked up here must exist in the screen resource with the cast type, or the
         * cast or the summary call fails.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen);

            ListPreference judge = (ListPreference)findPreference("judgement");
            judge.setSummary(judge.getEntry());
            
            ListPreference pref = (ListPreference)findPreference("my_prefecture");
            pref.setSummary(pref.getEntry());
            
            MultiSelectListPreference areasPref = (MultiSelectListPreference)findPreference("areas");
            // Uses the same join as the listener, so the areas summary reads the same before and
            // after a change.
            areasPref.setSummary(joinSelectedEntries("areas"));
            
            // Volume choices follow one pattern: each prefix (my, check, nocheck with 4, 5, t1,
            // t2, t3) has an outside and an inside key, and every one of them also appears in the
            // listener's key list.
            ListPreference levelA1OPref = (ListPreference)findPreference("my4volume_outside");
            levelA1OPref.setSummary(levelA1OPref.getEntry());
            ListPreference levelA1IPref = (ListPreference)findPreference("my4volume_inside");
            levelA1IPref.setSummary(levelA1IPref.getEntry());            
            ListPreference levelA2OPref = (ListPreference)findPreference("my5volume_outside");
            levelA2OPref.setSummary(levelA2OPref.getEntry());
            ListPreference levelA2IPref = (ListPreference)findPreference("my5volume_inside");
            levelA2IPref.setSummary(levelA2IPref.getEntry());
            
            ListPreference levelB1OPref = (ListPreference)findPreference("myt1volume_outside");
            levelB1OPref.setSummary(levelB1OPref.getEntry());
            ListPreference levelB1IPref = (ListPreference)findPreference("myt1volume_inside");
            levelB1IPref.setSummary(levelB1IPref.getEntry());
            ListPreference levelB2OPref = (ListPreference)findPreference("myt2volume_outside");
            levelB2OPref.setSummary(levelB2OPref.getEntry());
            ListPreference levelB2IPref = (ListPreference)findPreference("myt2volume_inside");
            levelB2IPref.setSummary(levelB2IPref.getEntry());
            ListPreference levelB3OPref = (ListPreference)findPreference("myt3volume_outside");
            levelB3OPref.setSummary(levelB3OPref.getEntry());
            ListPreference levelB3IPref = (ListPreference)findPreference("myt3volume_inside");
            levelB3IPref.setSummary(levelB3IPref.getEntry());
            
            ListPreference levelC1OPref = (ListPreference)findPreference("check4volume_outside");
            levelC1OPref.setSummary(levelC1OPref.getEntry());
            ListPreference levelC1IPref = (ListPreference)findPreference("check4volume_inside");
            levelC1IPref.setSummary(levelC1IPref.getEntry());
            ListPreference levelC2OPref = (ListPreference)findPreference("check5volume_outside");
            levelC2OPref.setSummary(levelC2OPref.getEntry());
            ListPreference levelC2IPref = (ListPreference)findPreference("check5volume_inside");
            levelC2IPref.setSummary(levelC2IPref.getEntry());
            
            ListPreference levelD1OPref = (ListPreference)findPreference("checkt1volume_outside");
            levelD1OPref.setSummary(levelD1OPref.getEntry());
            ListPreference levelD1IPref = (ListPreference)findPreference("checkt1volume_inside");
            levelD1IPref.setSummary(levelD1IPref.getEntry());
            ListPreference levelD2OPref = (ListPreference)findPreference("checkt2volume_outside");
            levelD2OPref.setSummary(levelD2OPref.getEntry());
            ListPreference levelD2IPref = (ListPreference)findPreference("checkt2volume_inside");
            levelD2IPref.setSummary(levelD2IPref.getEntry());
            ListPreference levelD3OPref = (ListPreference)findPreference("checkt3volume_outside");
            levelD3OPref.setSummary(levelD3OPref.getEntry());
            ListPreference levelD3IPref = (ListPreference)findPreference("checkt3volume_inside");
            levelD3IPref.setSummary(levelD3IPref.getEntry());            
            
            ListPreference levelE1OPref = (ListPreference)findPreference("nocheck4volume_outside");
            levelE1OPref.setSummary(levelE1OPref.getEntry());
            ListPreference levelE1IPref = (ListPreference)findPreference("nocheck4volume_inside");
            levelE1IPref.setSummary(levelE1IPref.getEntry());
            ListPreference levelE2OPref = (ListPreference)findPreference("nocheck5volume_outside");
            levelE2OPref.setSummary(levelE2OPref.getEntry());
            ListPreference levelE2IPref = (ListPreference)findPreference("nocheck5volume_inside");
            levelE2IPref.setSummary(levelE2IPref.getEntry());
            
            ListPreference levelF1OPref = (ListPreference)findPreference("nocheckt1volume_outside");
            levelF1OPref.setSummary(levelF1OPref.getEntry());
            ListPreference levelF1IPref = (ListPreference)findPreference("nocheckt1volume_inside");
            levelF1IPref.setSummary(levelF1IPref.getEntry());
            ListPreference levelF2OPref = (ListPreference)findPreference("nocheckt2volume_outside");
            levelF2OPref.setSummary(levelF2OPref.getEntry());
            ListPreference levelF2IPref = (ListPreference)findPreference("nocheckt2volume_inside");
            levelF2IPref.setSummary(levelF2IPref.getEntry());
            ListPreference levelF3OPref = (ListPreference)findPreference("nocheckt3volume_outside");
            levelF3OPref.setSummary(levelF3OPref.getEntry());
            ListPreference levelF3IPref = (ListPreference)findPreference("nocheckt3volume_inside");
            levelF3IPref.setSummary(levelF3IPref.getEntry());          
            
            // Alert tone choices, one per level key; these too are handled by the listener.
            ListPreference alertEe4Pref = (ListPreference)findPreference("tone_e4");
            alertEe4Pref.setSummary(alertEe4Pref.getEntry());
            ListPreference alertEe5Pref = (ListPreference)findPreference("tone_e5");
            alertEe5Pref.setSummary(alertEe5Pref.getEntry());
            ListPreference alertEt1Pref = (ListPreference)findPreference("tone_t1");
            alertEt1Pref.setSummary(alertEt1Pref.getEntry());
            ListPreference alertEt2Pref = (ListPreference)findPreference("tone_t2");
            alertEt2Pref.setSummary(alertEt2Pref.getEntry());
            ListPreference alertEt3Pref = (ListPreference)findPreference("tone_t3");
            alertEt3Pref.setSummary(alertEt3Pref.getEntry());
            
            ListPreference mannerPref = (ListPreference)findPreference("manner");
            mannerPref.setSummary(mannerPref.getEntry());
            
            ListPreference readVolumePref = (ListPreference)findPreference("read_volume");
            readVolumePref.setSummary(readVolumePref.getEntry());
            
            EditTextPreference ssidPref1 = (EditTextPreference)findPreference("ssid1");
            ssidPref1.setSummary(ssidPref1.getText());
            // Tapping an SSID entry first copies the current network name; returning false lets
            // the normal click handling go on, so the edit dialog still opens and the name can be
            // pasted into it.
            ssidPref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    copyWifiSsid();
                    return false;
                }
            });
            EditTextPreference ssidPref2 = (EditTextPreference)findPreference("ssid2");
            ssidPref2.setSummary(ssidPref2.getText());
            ssidPref2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    copyWifiSsid();
                    return false;
                }
            });
            EditTextPreference ssidPref3 = (EditTextPreference)findPreference("ssid3");
            ssidPref3.setSummary(ssidPref3.getText());
            ssidPref3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    copyWifiSsid();
                    return false;
                }                
            });

            // Interval summaries are set here; later changes to them also reach the running
            // service through the listener.
            ListPreference wifiMonitor = (ListPreference)findPreference("wifi_interval");
            wifiMonitor.setSummary(wifiMonitor.getEntry());
            
            ListPreference gpsMonitor = (ListPreference)findPreference("gps_interval");
            gpsMonitor.setSummary(gpsMonitor.getEntry());
        }

        @Override
        public void onResume() {
            super.onResume();
            SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();
            // The listener is registered only while the fragment is resumed and removed in
            // onPause, so changes stored while it is paused neither update summaries nor reach the
            // service from here; the two calls must stay paired.
            sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);
        }

        @Override
        public void onPause() {
            super.onPause();
            SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();
            sharedPref.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        
    }

}
