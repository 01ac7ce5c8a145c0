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
 * Action-bar provider whose submenu starts the earthquake or tsunami alert test; this class is the
 * click listener for every submenu item.
 */
public class TestActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
    
    private Context context;
    
    public TestActionProvider(Context context) {
        super(context);
        this.context = context;
    }
    
    // Unwraps the context until the hosting Activity is found.
    private Activity getHostActivity() {
        Context context = this.context;
        // An Activity is itself a ContextWrapper, so the check inside the loop finds it before the
        // context is unwrapped any further.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Reached when no Activity lies in the wrapper chain, for example when the provider is
        // built from the application context; the dialog cannot be shown without one.
        throw new IllegalStateException(
                "ActionProvider's Context is not an Activity.");
    }
    
    /**
     * With no action view, the item is shown as a normal menu entry that opens its submenu.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }
    
    @Override
    public View onCreateActionView(MenuItem forItem) {
        return null;
    }
    
    /**
     * Returning true is what makes the framework call onPrepareSubMenu before the submenu is
     * shown.
     */
    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Both test items open the same dialog; earthquake mode is switched on only for the
        // earthquake item, and any other id is ignored.
        if (id == R.id.menu_settings_earthquake_test || id == R.id.menu_settings_tsunami_test) {
            final AlertSettingsDialog dialog = new AlertSettingsDialog();
            dialog.setTitle(context.getString(R.string.settings_test));
            dialog.setMessage(context.getString(R.string.text_test_message));
            
            boolean isEarthquakeCaptured = false; 
            if (item.getItemId() == R.id.menu_settings_earthquake_test) {
                isEarthquakeCaptured = true;
                dialog.setEarthquakeMode(true);
            }
            
            FragmentManager fm = getHostActivity().getFragmentManager();
            dialog.show(fm, "test_dialog");
            
            // The anonymous listener below may only capture a final local, and
            // isEarthquakeCaptured is assigned after its declaration, so a final copy is taken
            // here.
            final boolean isEarthquakeCaptured2 = isEarthquakeCaptured;
            dialog.setPositiveListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Context applicationContext = App.getInstance();
                    // The dialog positions are read on click, so the alert uses the choices made
                    // while the dialog was open.
                    int scalePos = dialog.getScalePosition();
                    int areaPos = dialog.getAreaPosition();
                    int modePos = dialog.getModePosition();
                    if (isEarthquakeCaptured2) {
                        String focus = applicationContext.getString(R.string.text_alert_focus);
                        // Scale position 0 means scale "4" with alert sound 1; any other position
                        // means "5" with sound 2.
                        String scale = scalePos == 0 ? "4" : "5";
                        String maxScale = "6.5";
                        String occurDate = "9999/99/99 99:99:99";
                        String nowDate = Utils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
                        String epicenter = applicationContext.getString(R.string.text_alert_focus_detail);
                        int value = 0;
                        boolean enabled = false, flag2 = false, flag3 = false;
                        int ringtone = 0;
                        String alertTopMessage = applicationContext.getString(R.string.alert_top_message);
                        String depth = "10km";
                        ringtone = scalePos == 0 ? AlertSettings.getAlertSound(applicationContext, 1) : AlertSettings.getAlertSound(applicationContext, 2);
                        // The alert gets one area group under the key "4", holding three example
                        // detail strings.
                        HashMap<String, String[]> areaMap = new HashMap<String, String[]>();
                        String[] detailList = {
                            applicationContext.getString(R.string.text_alert_ex1),
                            applicationContext.getString(R.string.text_alert_ex2),
                            applicationContext.getString(R.string.text_alert_ex3)
                        };
                        areaMap.put("4", detailList);
                        // Settings group by area and scale: area 0 uses G1 or G2, area 1 uses G3
                        // or G4, and any other area uses G5 or G6. Mode position 0 picks the A
                        // value and any other picks B.
                        if (areaPos == 0) {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isEarthquakeEnabledG1(applicationContext);
                                value = modePos == 0 ? AlertSettings.getEarthquakeValueG1A(applicationContext) : AlertSettings.getEarthquakeValueG1B(applicationContext);
                                // Flag1 lands in flag3 and Flag2 in flag2, and the launch call
                                // takes flag2 before flag3; keep both mappings together when
                                // changing either.
                                flag3 = AlertSettings.isEarthquakeFlag1G1(applicationContext);
                                flag2 = AlertSettings.isEarthquakeFlag2G1(applicationContext);
                            } else {
                                enabled = AlertSettings.isEarthquakeEnabledG2(applicationContext);
                                value = modePos == 0 ? AlertSettings.getEarthquakeValueG2A(applicationContext) : AlertSettings.getEarthquakeValueG2B(applicationContext);
                                flag3 = AlertSettings.isEarthquakeFlag1G2(applicationContext);
                                flag2 = AlertSettings.isEarthquakeFlag2G2(applicationContext);
                            }
                        } else if (areaPos == 1) {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isEarthquakeEnabledG3(applicationContext);
                                value = modePos == 0 ? AlertSettings.getEarthquakeValueG3A(applicationContext) : AlertSettings.getEarthquakeValueG3B(applicationContext);
                                flag3 = AlertSettings.isEarthquakeFlag1G3(applicationContext);
                                flag2 = AlertSettings.isEarthquakeFlag2G3(applicationContext);
                            } else {
                                enabled = AlertSettings.isEarthquakeEnabledG4(applicationContext);
                                value = modePos == 0 ? AlertSettings.getEarthquakeValueG4A(applicationContext) : AlertSettings.getEarthquakeValueG4B(applicationContext);
                                flag3 = AlertSettings.isEarthquakeFlag1G4(applicationContext);
                                flag2 = AlertSettings.isEarthquakeFlag2G4(applicationContext);
                            }
                        } else {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isEarthquakeEnabledG5(applicationContext);
                                value = modePos == 0 ? AlertSettings.getEarthquakeValueG5A(applicationContext) : AlertSettings.getEarthquakeValueG5B(applicationContext);
                                flag3 = AlertSettings.isEarthquakeFlag1G5(applicationContext);
                                flag2 = AlertSettings.isEarthquakeFlag2G5(applicationContext);
                            } else {
                                enabled = AlertSettings.isEarthquakeEnabledG6(applicationContext);
                                value = modePos == 0 ? AlertSettings.getEarthquakeValueG6A(applicationContext) : AlertSettings.getEarthquakeValueG6B(applicationContext);
                                flag3 = AlertSettings.isEarthquakeFlag1G6(applicationContext);
                                flag2 = AlertSettings.isEarthquakeFlag2G6(applicationContext);
                            }
                        }
                        // A disabled group shows no alert, but the dialog is still dismissed.
                        if (enabled) {
                            EarthquakeAlertService.launchEarthquakeAlert(focus, scale, maxScale, occurDate, nowDate, epicenter, depth, alertTopMessage, areaMap, value, flag2, flag3, ringtone, areaPos, -99);
                        }
                    } else {
                        String nowDate = Utils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
                        String date = "9999/99/99 99:99";
                        String area = applicationContext.getString(R.string.alert_tsunami_judgearea1);
                        String judge = applicationContext.getString(R.string.alert_tsunami_level_t1);
                        String height = "0.5m";
                        int ringtone = 0;
                        String levelCode = "0";
                        int priority = 3;
                        // Example mapping: position 0 gives sound 3, 0.5m, level "0", priority 3;
                        // position 1 gives sound 4, 3m, level "1", priority 2; any other gives
                        // sound 5, 10m, level "2", priority 1. Priority falls as height rises.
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
                        // Area position 0, or any value other than 1 or 2, keeps the first judge
                        // area.
                        if (areaPos == 1) {
                            area = applicationContext.getString(R.string.alert_tsunami_judgearea2);
                        } else if (areaPos == 2) {
                            area = applicationContext.getString(R.string.alert_tsunami_judgearea3);
                        }
                        String[] detail = applicationContext.getResources().getStringArray(R.array.array_areas_ex);
                        String[] detail2 = applicationContext.getResources().getStringArray(R.array.array_tsunami_areas);
                        String[] detail3 = applicationContext.getResources().getStringArray(R.array.array_tsunami_areas_hiragana);
                        String height2 = applicationContext.getString(R.string.alert_tsunami_maybe_arrived);
                        // One candidate row of six fields in this order: first area name, first
                        // tsunami area, its reading, arrival text, height, level code.
                        ArrayList<String[]> candidatesList = new ArrayList<String[]>();
                        String[] candidates = {detail[0], detail2[0], detail3[0], height2, height, levelCode};
                        candidatesList.add(candidates);
                        int value = 0;
                        boolean enabled = false, flag1 = false, flag2 = false;
                        // Groups: area 0 uses T1 to T3, area 1 uses T4 to T6, any other area uses
                        // T7 to T9, chosen by scale position. Mode position 0 picks the A value
                        // and any other picks B.
                        if (areaPos == 0) {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isTsunamiEnabledT1(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT1A(applicationContext) : AlertSettings.getTsunamiValueT1B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT1(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT1(applicationContext);
                            } else if (scalePos == 1) {
                                enabled = AlertSettings.isTsunamiEnabledT2(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT2A(applicationContext) : AlertSettings.getTsunamiValueT2B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT2(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT2(applicationContext);
                            } else {
                                enabled = AlertSettings.isTsunamiEnabledT3(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT3A(applicationContext) : AlertSettings.getTsunamiValueT3B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT3(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT3(applicationContext);
                            }
                        } else if (areaPos == 1) {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isTsunamiEnabledT4(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT4A(applicationContext) : AlertSettings.getTsunamiValueT4B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT4(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT4(applicationContext);
                            } else if (scalePos == 1) {
                                enabled = AlertSettings.isTsunamiEnabledT5(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT5A(applicationContext) : AlertSettings.getTsunamiValueT5B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT5(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT5(applicationContext);
                            } else {
                                enabled = AlertSettings.isTsunamiEnabledT6(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT6A(applicationContext) : AlertSettings.getTsunamiValueT6B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT6(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT6(applicationContext);
                            }
                        } else {
                            if (scalePos == 0) {
                                enabled = AlertSettings.isTsunamiEnabledT7(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT7A(applicationContext) : AlertSettings.getTsunamiValueT7B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT7(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT7(applicationContext);
                            } else if (scalePos == 1) {
                                enabled = AlertSettings.isTsunamiEnabledT8(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT8A(applicationContext) : AlertSettings.getTsunamiValueT8B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT8(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT8(applicationContext);
                            } else {
                                enabled = AlertSettings.isTsunamiEnabledT9(applicationContext);
                                value = modePos == 0 ? AlertSettings.getTsunamiValueT9A(applicationContext) : AlertSettings.getTsunamiValueT9B(applicationContext);
                                flag1 = AlertSettings.isTsunamiFlagXT9(applicationContext);
                                flag2 = AlertSettings.isTsunamiFlagWT9(applicationContext);
                            }
                        }
                        if (enabled) {
                            // FlagW (flag2) goes before FlagX (flag1), matching the order of the
                            // launch call's parameters.
                            EarthquakeAlertService.launchTsunamiAlert(date, nowDate, area, judge, height, priority, candidatesList, value, flag2, flag1, ringtone, areaPos);
                        }
                    }
                    // Dismissed on every confirm, whether or not an alert was started.
                    dialog.dismiss();
                }
            });
        }
        // Always true, so every submenu click counts as handled, including ids other than the two
        // test items.
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first because this runs each time the submenu opens; without it the items would
        // be inflated again on top of the old ones.
        subMenu.clear();
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.settings_test_sub, subMenu);
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            // Each item routes its click to onMenuItemClick on this provider.
            item.setOnMenuItemClickListener(this);
        }
    }
    
}
