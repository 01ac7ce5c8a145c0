/*
 * Supplies the action-bar submenu of test alerts and runs a test when one is picked. The framework
 * calls onPrepareSubMenu, which inflates the test items and makes this provider their click
 * listener; onMenuItemClick then shows an AlertSettingsDialog in the hosting activity. When its
 * positive button is pressed, the listener builds sample earthquake or tsunami data from fixed
 * values and string resources. It reads the matching enabled flag, volume, LED and vibration
 * settings from AlertSettings by area, scale and mode, and launches the alert through
 * EarthquakeAlertService only if that group is enabled; the dialog is dismissed afterwards in
 * either case.
 */
package jp.meldara.rocoearthquake;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ActionProvider;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.Utils;

/**
 * Acts as its own item click listener, so every submenu item it inflates reports back to
 * onMenuItemClick.
 */
public class TestActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
    
    /**
     * Context passed in at construction; used for strings, for inflating the submenu and, after
     * unwrapping, for the activity's fragment manager.
     */
    private Context context;
    
    public TestActionProvider(Context context) {
        super(context);
        this.context = context;
    }
    
    // Unwraps the context until the hosting Activity is found.
    private Activity getHostActivity() {
        Context context = this.context;
        // The context may wrap the activity in other ContextWrapper layers, such as a theme
        // wrapper, so each layer is checked before stepping to its base context; an Activity is
        // itself a ContextWrapper and is caught inside the loop.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Reached when the chain ends without an activity, for example an application context;
        // there is then no fragment manager to show the dialog on.
        throw new IllegalStateException(
                "ActionProvider's Context is not an Activity.");
    }
    
    @Override
    public View onCreateActionView() {
        // No custom action view: with hasSubMenu returning true, the item opens the submenu
        // instead.
        return null;
    }
    
    @Override
    public View onCreateActionView(MenuItem forItem) {
        return null;
    }
    
    @Override
    public boolean hasSubMenu() {
        // Returning true makes the framework call onPrepareSubMenu before the submenu is shown.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Only the two test items open the dialog; any other item does nothing but is still
        // reported as handled.
        if (id == R.id.menu_settings_earthquake_test || id == R.id.menu_settings_tsunami_test) {
            final AlertSettingsDialog dialog = new AlertSettingsDialog();
            dialog.setTitle(context.getString(R.string.settings_test));
            dialog.setMessage(context.getString(R.string.text_test_message));
            
            // Only the earthquake item switches the dialog into earthquake mode; the tsunami item
            // leaves the dialog's default mode.
            boolean isEarthquakeCaptured = false; 
            if (item.getItemId() == R.id.menu_settings_earthquake_test) {
                isEarthquakeCaptured = true;
                dialog.setEarthquakeMode(true);
            }
            
            // getHostActivity throws if the context chain holds no activity, so no dialog is shown
            // then.
            FragmentManager fm = getHostActivity().getFragmentManager();
            dialog.show(fm, "test_dialog");
            
            // Copied into a final local because the anonymous listener can only capture final
            // locals, and the flag above is reassigned.
            final boolean isEarthquakeCaptured2 = isEarthquakeCaptured;
            dialog.setPositiveListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Context applicationContext = App.getInstance();
                    // Positions are read when the button is pressed, so they reflect the dialog's
                    // final choices; mode position 0 means the outside volume below.
                    int scalePos = dialog.getScalePosition();
                    int areaPos = dialog.getAreaPosition();
                    int modePos = dialog.getModePosition();
                    if (isEarthquakeCaptured2) {
                        String focus = applicationContext.getString(R.string.text_alert_focus);
                        // Scale position 0 gives "4" here and alert sound 1 for the ringtone
                        // below; any other position gives "5" and sound 2.
                        String scale = scalePos == 0 ? "4" : "5";
                        String maxScale = "6.5";
                        String occurDate = "9999/99/99 99:99:99";
                        // nowDate is the current time in the given pattern, while occurDate above
                        // is fixed text.
                        String nowDate = Utils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
                        String epicenter = applicationContext.getString(R.string.text_alert_focus_detail);
                        int volume = 0;
                        // Initial values only; every branch below assigns enabled, volume, led and
                        // vibrate.
                        boolean enabled = false, vibrate = false, led = false;
                        int ringtone = 0;
                        String alertTopMessage = applicationContext.getString(R.string.alert_top_message);
                        String depth = "10km";
                        ringtone = scalePos == 0 ? AlertSettings.getAlertSound(applicationContext, 1) : AlertSettings.getAlertSound(applicationContext, 2);
                        HashMap<String, String[]> areaMap = new HashMap<String, String[]>();
                        String[] detailList = {
                            applicationContext.getString(R.string.text_alert_ex1),
                            applicationContext.getString(R.string.text_alert_ex2),
                            applicationContext.getString(R.string.text_alert_ex3)
                        };
                        // One area entry under key "4" carries the three example detail strings.
                        areaMap.put("4", detailList);
                        // Settings group by area and scale: area 0 uses the local groups, area 1
                        // the near ones, and any other area the far ones. Mode position 0 picks
                        // the outside volume and any other picks the inside one.
                        if (areaPos == 0) {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isLocalWeakAlert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getLocalWeakVolumeOutside(applicationContext) : AlertSettings.getLocalWeakVolumeInside(applicationContext);
                                led = AlertSettings.isLocalWeakLed(applicationContext);
                                vibrate = AlertSettings.isLocalWeakVibrate(applicationContext);
                            } else {
                                enabled = AlertSettings.isLocalStrongAlert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getLocalStrongVolumeOutside(applicationContext) : AlertSettings.getLocalStrongVolumeInside(applicationContext);
                                led = AlertSettings.isLocalStrongLed(applicationContext);
                                vibrate = AlertSettings.isLocalStrongVibrate(applicationContext);
                            }
                        } else if (areaPos == 1) {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isNearWeakAlert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getNearWeakVolumeOutside(applicationContext) : AlertSettings.getNearWeakVolumeInside(applicationContext);
                                led = AlertSettings.isNearWeakLed(applicationContext);
                                vibrate = AlertSettings.isNearWeakVibrate(applicationContext);
                            } else {
                                enabled = AlertSettings.isNearStrongAlert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getNearStrongVolumeOutside(applicationContext) : AlertSettings.getNearStrongVolumeInside(applicationContext);
                                led = AlertSettings.isNearStrongLed(applicationContext);
                                vibrate = AlertSettings.isNearStrongVibrate(applicationContext);
                            }
                        } else {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isFarWeakAlert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getFarWeakVolumeOutside(applicationContext) : AlertSettings.getFarWeakVolumeInside(applicationContext);
                                led = AlertSettings.isFarWeakLed(applicationContext);
                                vibrate = AlertSettings.isFarWeakVibrate(applicationContext);
                            } else {
                                enabled = AlertSettings.isFarStrongAlert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getFarStrongVolumeOutside(applicationContext) : AlertSettings.getFarStrongVolumeInside(applicationContext);
                                led = AlertSettings.isFarStrongLed(applicationContext);
                                vibrate = AlertSettings.isFarStrongVibrate(applicationContext);
                            }
                        }
                        // When the chosen group is disabled nothing is launched and the dialog
                        // simply closes.
                        if (enabled) {
                            EarthquakeAlertService.launchEarthquakeAlert(focus, scale, maxScale, occurDate, nowDate, epicenter, depth, alertTopMessage, areaMap, volume, vibrate, led, ringtone, areaPos, -99);
                        }
                    } else {
                        String nowDate = Utils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
                        String date = "9999/99/99 99:99";
                        String area = applicationContext.getString(R.string.alert_tsunami_judgearea1);
                        // The t1 judgement text and the first area text are defaults, replaced
                        // below for other scale and area positions.
                        String judge = applicationContext.getString(R.string.alert_tsunami_level_t1);
                        String height = "0.5m";
                        int ringtone = 0;
                        String levelCode = "0";
                        int priority = 3;
                        // Scale position 0, 1 and any other give sound 3, 4 and 5, height 0.5m, 3m
                        // and 10m, level code 0, 1 and 2, and priority 3, 2 and 1. Example:
                        // position 1 yields sound 4, "3m", level "1", priority 2 and the t2
                        // judgement text.
                        if (scalePos == 0) {
                            ringtone = AlertSettings.getAlertSound(applicationContext, 3);
                            height = "0.5m";
                            levelCode = "0";
                            priority = 3;
                        } else if (scalePos == 1) {
                            ringtone = AlertSettings.getAlertSound(applicationContext, 4);
                            height = "3m";
                            judge = applicationContext.getString(R.string.alert_tsunami_level_t2);
                            levelCode = "1";
                            priority = 2;
                        } else {
                            ringtone = AlertSettings.getAlertSound(applicationContext, 5);
                            height = "10m";
                            judge = applicationContext.getString(R.string.alert_tsunami_level_t3);
                            levelCode = "2";
                            priority = 1;
                        }
                        // Area positions 1 and 2 swap in the second and third area text; any other
                        // position keeps the first, while the settings lookup below treats every
                        // position other than 0 and 1 as far.
                        if (areaPos == 1) {
                            area = applicationContext.getString(R.string.alert_tsunami_judgearea2);
                        } else if (areaPos == 2) {
                            area = applicationContext.getString(R.string.alert_tsunami_judgearea3);
                        }
                        // Only index 0 of each array is used, so each must hold at least one item.
                        String[] detail = applicationContext.getResources().getStringArray(R.array.array_areas_ex);
                        String[] detail2 = applicationContext.getResources().getStringArray(R.array.array_tsunami_areas);
                        String[] detail3 = applicationContext.getResources().getStringArray(R.array.array_tsunami_areas_hiragana);
                        String height2 = applicationContext.getString(R.string.alert_tsunami_maybe_arrived);
                        ArrayList<String[]> candidatesList = new ArrayList<String[]>();
                        // The single candidate row holds, in order, the first example area, the
                        // first tsunami area, the first entry of the hiragana array, the arrival
                        // text, the height and the level code.
                        String[] candidates = {detail[0], detail2[0], detail3[0], height2, height, levelCode};
                        candidatesList.add(candidates);
                        int volume = 0;
                        boolean enabled = false, led = false, vibrate = false;
                        // Groups: area 0 uses the local ones, area 1 the near ones, any other area
                        // the far ones, chosen by scale position. Mode position 0 picks the
                        // outside volume and any other picks the inside one.
                        if (areaPos == 0) {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isLocalLv1Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getLocalLv1VolumeOutside(applicationContext) : AlertSettings.getLocalLv1VolumeInside(applicationContext);
                                led = AlertSettings.isLocalLv1Led(applicationContext);
                                vibrate = AlertSettings.isLocalLv1Vibrate(applicationContext);
                            } else if (scalePos == 1) {
                                enabled = AlertSettings.isLocalLv2Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getLocalLv2VolumeOutside(applicationContext) : AlertSettings.getLocalLv2VolumeInside(applicationContext);
                                led = AlertSettings.isLocalLv2Led(applicationContext);
                                vibrate = AlertSettings.isLocalLv2Vibrate(applicationContext);
                            } else {
                                enabled = AlertSettings.isLocalLv3Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getLocalLv3VolumeOutside(applicationContext) : AlertSettings.getLocalLv3VolumeInside(applicationContext);
                                led = AlertSettings.isLocalLv3Led(applicationContext);
                                vibrate = AlertSettings.isLocalLv3Vibrate(applicationContext);
                            }
                        } else if (areaPos == 1) {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isNearLv1Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getNearLv1VolumeOutside(applicationContext) : AlertSettings.getNearLv1VolumeInside(applicationContext);
                                led = AlertSettings.isNearLv1Led(applicationContext);
                                vibrate = AlertSettings.isNearLv1Vibrate(applicationContext);
                            } else if (scalePos == 1) {
                                enabled = AlertSettings.isNearLv2Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getNearLv2VolumeOutside(applicationContext) : AlertSettings.getNearLv2VolumeInside(applicationContext);
                                led = AlertSettings.isNearLv2Led(applicationContext);
                                vibrate = AlertSettings.isNearLv2Vibrate(applicationContext);
                            } else {
                                enabled = AlertSettings.isNearLv3Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getNearLv3VolumeOutside(applicationContext) : AlertSettings.getNearLv3VolumeInside(applicationContext);
                                led = AlertSettings.isNearLv3Led(applicationContext);
                                vibrate = AlertSettings.isNearLv3Vibrate(applicationContext);
                            }
                        } else {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isFarLv1Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getFarLv1VolumeOutside(applicationContext) : AlertSettings.getFarLv1VolumeInside(applicationContext);
                                led = AlertSettings.isFarLv1Led(applicationContext);
                                vibrate = AlertSettings.isFarLv1Vibrate(applicationContext);
                            } else if (scalePos == 1) {
                                enabled = AlertSettings.isFarLv2Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getFarLv2VolumeOutside(applicationContext) : AlertSettings.getFarLv2VolumeInside(applicationContext);
                                led = AlertSettings.isFarLv2Led(applicationContext);
                                vibrate = AlertSettings.isFarLv2Vibrate(applicationContext);
                            } else {
                                enabled = AlertSettings.isFarLv3Alert(applicationContext);
                                volume = modePos == 0 ? AlertSettings.getFarLv3VolumeOutside(applicationContext) : AlertSettings.getFarLv3VolumeInside(applicationContext);
                                led = AlertSettings.isFarLv3Led(applicationContext);
                                vibrate = AlertSettings.isFarLv3Vibrate(applicationContext);
                            }
                        }
                        // Launches only when the chosen group is enabled.
                        if (enabled) {
                            EarthquakeAlertService.launchTsunamiAlert(date, nowDate, area, judge, height, priority, candidatesList, volume, vibrate, led, ringtone, areaPos);
                        }
                    }
                    // Dismissed after every press of the positive button, whether or not an alert
                    // was launched.
                    dialog.dismiss();
                }
            });
        }
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The submenu can be prepared each time it opens, so it is cleared first; otherwise items
        // would pile up on every opening.
        subMenu.clear();
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.settings_test_sub, subMenu);
        // Items from a fresh inflate carry no listener, so each one is given this provider.
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            item.setOnMenuItemClickListener(this);
        }
    }
    
}
