package jp.meldara.rocoearthquake;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.Utils;

/**
 * Reads and writes the alert settings in the default SharedPreferences, the store that
 * ActivitySettings' preference screen writes. Each getter's default is the android:defaultValue
 * that res/xml/pref_screen.xml gives the same key. Three callers name the same alert groups
 * differently; each group below lists its names.
 */
public class AlertSettings {

	/** Prefecture name to the reading that speech should use; other names are read as they are. */
	public static final Map<String, String> prefectureNames = new HashMap<String, String>();

	static {
		prefectureNames.put("大分県", "おおいたけん");
		prefectureNames.put("茨城県", "いばらきけん");
	}

	/** Tone keys in the order of the test dialog's slots 1 to 5, with their defaults. */
	private static final String[] toneKeys = {"tone_e4", "tone_e5", "tone_t1", "tone_t2", "tone_t3"};
	private static final String[] toneDefaults = {"1", "2", "4", "5", "6"};
	/** The services' slots 1 to 5: earthquake below 5, 5 and above, warning, major, advisory. */
	private static final int[] serviceToneSlots = {0, 1, 3, 4, 2};

	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	private static boolean flag(Context c, String key) {
		return prefs(c).getBoolean(key, true);
	}

	/** List preferences store their values as strings. */
	private static int number(Context c, String key, String defaultValue) {
		return Integer.parseInt(prefs(c).getString(key, defaultValue));
	}

	private static int outside(Context c, String group) {
		return number(c, group + "volume_outside", "100");
	}

	private static int inside(Context c, String group) {
		return number(c, group + "volume_inside", "60");
	}

	private static int tone(Context c, int index) {
		return number(c, toneKeys[index], toneDefaults[index]);
	}

	public static int getAlertSound(Context c, int slot) { return tone(c, slot - 1); }
	public static int getMusicLevel(Context c, int slot) { return tone(c, serviceToneSlots[slot - 1]); }
	public static int getSoundId(Context c, int slot) { return getMusicLevel(c, slot); }

	/** 0 judges by the epicentre only, 1 by each area's intensity. */
	public static int isJudgeEnabled(Context c) { return number(c, "judgement", "1"); }

	/** The home prefecture, -1 when none is chosen. */
	public static int getHomeArea(Context c) { return number(c, "my_prefecture", "-1"); }
	public static int getPrimaryArea(Context c) { return getHomeArea(c); }

	/** The current prefecture, -1 when none is known. */
	public static int getPrefecture(Context c) { return prefs(c).getInt("now_prefecture", -1); }
	public static int getSecondaryArea(Context c) { return getPrefecture(c); }
	public static void savePrefecture(Context c, int prefecture) { prefs(c).edit().putInt("now_prefecture", prefecture).apply(); }
	public static void setMyPrefecture(Context c, int prefecture) { savePrefecture(c, prefecture); }

	public static String getNowPlace(Context c) {
		int place = getPrefecture(c);
		if (place < 0) {
			return c.getString(R.string.message_select_prefecture);
		}
		return Utils.appendPrefectureSuffix(c.getResources().getStringArray(R.array.array_my_prefectures)[place]);
	}

	/** One entry per prefecture and the unknown area: "1" where ticked in areas, else "0". */
	public static String[] getAreaFlags(Context c) {
		Set<String> areas = prefs(c).getStringSet("areas", Collections.<String>emptySet());
		String[] flags = new String[48];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = areas.contains(Integer.toString(i)) ? "1" : "0";
		}
		return flags;
	}

	/** 0 inside, 1 outside. */
	public static int getMode(Context c) { return prefs(c).getInt("mode", 0); }
	public static void setMode(Context c, int mode) { prefs(c).edit().putInt("mode", mode).apply(); }
	public static int getAreaMode(Context c) { return getMode(c); }
	public static void setAreaMode(Context c, int mode) { setMode(c, mode); }
	public static int getAlertMode(Context c) { return getMode(c); }
	public static int getToneMode(Context c) { return getMode(c); }

	/** 0 no sound, 1 sound unless reading comes first, 2 always sound. */
	public static int getAlertType(Context c) { return number(c, "manner", "2"); }
	public static boolean isTtsEnabled(Context c) { return prefs(c).getBoolean("read", false); }
	public static int getTtsPriority(Context c) { return prefs(c).getBoolean("read_priority", false) ? 1 : 0; }
	public static int getTtsVolume(Context c) { return number(c, "read_volume", "100"); }
	public static boolean isNotifyEnabled(Context c) { return flag(c, "notification"); }
	public static boolean isNotificationEnabled(Context c) { return isNotifyEnabled(c); }

	public static boolean isRegisteredSsid(Context c, String ssid) {
		SharedPreferences p = prefs(c);
		return !"".equals(ssid) && (ssid.equals(p.getString("ssid1", "")) || ssid.equals(p.getString("ssid2", ""))
				|| ssid.equals(p.getString("ssid3", "")));
	}

	/** Minutes. */
	public static int getWifiCheckInterval(Context c) { return number(c, "wifi_interval", "10"); }
	public static int getGpsCheckInterval(Context c) { return number(c, "gps_interval", "10"); }

	public static void saveRegistration(Context c, String id, int versionCode) {
		prefs(c).edit().putString("registration_id", id).putInt("app_version", versionCode).apply();
	}
	public static void clearRegistration(Context c) { prefs(c).edit().remove("registration_id").remove("app_version").apply(); }
	/** The stored registration id, "" when unregistered. */
	public static String getRegistrationId(Context c) { return prefs(c).getString("registration_id", ""); }
	public static String getUserKey(Context c) { return getRegistrationId(c); }

	/** Each call gives the next number, so alerts do not replace each other's notification. */
	public static synchronized int getNotificationId(Context c) {
		int id = prefs(c).getInt("notification_id", 0) + 1;
		prefs(c).edit().putInt("notification_id", id).apply();
		return id;
	}

	// my4: LocalWeak (EarthquakeAlertService), Eq1Low (ReceiveMessagingService), G1 (TestActionProvider)
	public static boolean isLocalWeakAlert(Context c) { return flag(c, "my4alert"); }
	public static boolean isLocalWeakVibrate(Context c) { return flag(c, "my4vibe"); }
	public static boolean isLocalWeakLed(Context c) { return flag(c, "my4led"); }
	public static boolean isEq1LowAlert(Context c) { return flag(c, "my4alert"); }
	public static boolean isEq1LowVibrate(Context c) { return flag(c, "my4vibe"); }
	public static boolean isEq1LowLed(Context c) { return flag(c, "my4led"); }
	public static int getLocalWeakTone(Context c) { return outside(c, "my4"); }
	public static int getLocalWeakToneAlt(Context c) { return inside(c, "my4"); }
	public static int getEq1LowToneAlt(Context c) { return outside(c, "my4"); }
	public static int getEq1LowTone(Context c) { return inside(c, "my4"); }
	public static boolean isEarthquakeEnabledG1(Context c) { return flag(c, "my4alert"); }
	public static int getEarthquakeValueG1A(Context c) { return outside(c, "my4"); }
	public static int getEarthquakeValueG1B(Context c) { return inside(c, "my4"); }
	public static boolean isEarthquakeFlag1G1(Context c) { return flag(c, "my4led"); }
	public static boolean isEarthquakeFlag2G1(Context c) { return flag(c, "my4vibe"); }

	// my5: LocalStrong (EarthquakeAlertService), Eq1High (ReceiveMessagingService), G2 (TestActionProvider)
	public static boolean isLocalStrongAlert(Context c) { return flag(c, "my5alert"); }
	public static boolean isLocalStrongVibrate(Context c) { return flag(c, "my5vibe"); }
	public static boolean isLocalStrongLed(Context c) { return flag(c, "my5led"); }
	public static boolean isEq1HighAlert(Context c) { return flag(c, "my5alert"); }
	public static boolean isEq1HighVibrate(Context c) { return flag(c, "my5vibe"); }
	public static boolean isEq1HighLed(Context c) { return flag(c, "my5led"); }
	public static int getLocalStrongTone(Context c) { return outside(c, "my5"); }
	public static int getLocalStrongToneAlt(Context c) { return inside(c, "my5"); }
	public static int getEq1HighToneAlt(Context c) { return outside(c, "my5"); }
	public static int getEq1HighTone(Context c) { return inside(c, "my5"); }
	public static boolean isEarthquakeEnabledG2(Context c) { return flag(c, "my5alert"); }
	public static int getEarthquakeValueG2A(Context c) { return outside(c, "my5"); }
	public static int getEarthquakeValueG2B(Context c) { return inside(c, "my5"); }
	public static boolean isEarthquakeFlag1G2(Context c) { return flag(c, "my5led"); }
	public static boolean isEarthquakeFlag2G2(Context c) { return flag(c, "my5vibe"); }

	// check4: NearWeak (EarthquakeAlertService), Eq2Low (ReceiveMessagingService), G3 (TestActionProvider)
	public static boolean isNearWeakAlert(Context c) { return flag(c, "check4alert"); }
	public static boolean isNearWeakVibrate(Context c) { return flag(c, "check4vibe"); }
	public static boolean isNearWeakLed(Context c) { return flag(c, "check4led"); }
	public static boolean isEq2LowAlert(Context c) { return flag(c, "check4alert"); }
	public static boolean isEq2LowVibrate(Context c) { return flag(c, "check4vibe"); }
	public static boolean isEq2LowLed(Context c) { return flag(c, "check4led"); }
	public static int getNearWeakTone(Context c) { return outside(c, "check4"); }
	public static int getNearWeakToneAlt(Context c) { return inside(c, "check4"); }
	public static int getEq2LowToneAlt(Context c) { return outside(c, "check4"); }
	public static int getEq2LowTone(Context c) { return inside(c, "check4"); }
	public static boolean isEarthquakeEnabledG3(Context c) { return flag(c, "check4alert"); }
	public static int getEarthquakeValueG3A(Context c) { return outside(c, "check4"); }
	public static int getEarthquakeValueG3B(Context c) { return inside(c, "check4"); }
	public static boolean isEarthquakeFlag1G3(Context c) { return flag(c, "check4led"); }
	public static boolean isEarthquakeFlag2G3(Context c) { return flag(c, "check4vibe"); }

	// check5: NearStrong (EarthquakeAlertService), Eq2High (ReceiveMessagingService), G4 (TestActionProvider)
	public static boolean isNearStrongAlert(Context c) { return flag(c, "check5alert"); }
	public static boolean isNearStrongVibrate(Context c) { return flag(c, "check5vibe"); }
	public static boolean isNearStrongLed(Context c) { return flag(c, "check5led"); }
	public static boolean isEq2HighAlert(Context c) { return flag(c, "check5alert"); }
	public static boolean isEq2HighVibrate(Context c) { return flag(c, "check5vibe"); }
	public static boolean isEq2HighLed(Context c) { return flag(c, "check5led"); }
	public static int getNearStrongTone(Context c) { return outside(c, "check5"); }
	public static int getNearStrongToneAlt(Context c) { return inside(c, "check5"); }
	public static int getEq2HighToneAlt(Context c) { return outside(c, "check5"); }
	public static int getEq2HighTone(Context c) { return inside(c, "check5"); }
	public static boolean isEarthquakeEnabledG4(Context c) { return flag(c, "check5alert"); }
	public static int getEarthquakeValueG4A(Context c) { return outside(c, "check5"); }
	public static int getEarthquakeValueG4B(Context c) { return inside(c, "check5"); }
	public static boolean isEarthquakeFlag1G4(Context c) { return flag(c, "check5led"); }
	public static boolean isEarthquakeFlag2G4(Context c) { return flag(c, "check5vibe"); }

	// nocheck4: FarWeak (EarthquakeAlertService), Eq0Low (ReceiveMessagingService), G5 (TestActionProvider)
	public static boolean isFarWeakAlert(Context c) { return flag(c, "nocheck4alert"); }
	public static boolean isFarWeakVibrate(Context c) { return flag(c, "nocheck4vibe"); }
	public static boolean isFarWeakLed(Context c) { return flag(c, "nocheck4led"); }
	public static boolean isEq0LowAlert(Context c) { return flag(c, "nocheck4alert"); }
	public static boolean isEq0LowVibrate(Context c) { return flag(c, "nocheck4vibe"); }
	public static boolean isEq0LowLed(Context c) { return flag(c, "nocheck4led"); }
	public static int getFarWeakTone(Context c) { return outside(c, "nocheck4"); }
	public static int getFarWeakToneAlt(Context c) { return inside(c, "nocheck4"); }
	public static int getEq0LowToneAlt(Context c) { return outside(c, "nocheck4"); }
	public static int getEq0LowTone(Context c) { return inside(c, "nocheck4"); }
	public static boolean isEarthquakeEnabledG5(Context c) { return flag(c, "nocheck4alert"); }
	public static int getEarthquakeValueG5A(Context c) { return outside(c, "nocheck4"); }
	public static int getEarthquakeValueG5B(Context c) { return inside(c, "nocheck4"); }
	public static boolean isEarthquakeFlag1G5(Context c) { return flag(c, "nocheck4led"); }
	public static boolean isEarthquakeFlag2G5(Context c) { return flag(c, "nocheck4vibe"); }

	// nocheck5: FarStrong (EarthquakeAlertService), Eq0High (ReceiveMessagingService), G6 (TestActionProvider)
	public static boolean isFarStrongAlert(Context c) { return flag(c, "nocheck5alert"); }
	public static boolean isFarStrongVibrate(Context c) { return flag(c, "nocheck5vibe"); }
	public static boolean isFarStrongLed(Context c) { return flag(c, "nocheck5led"); }
	public static boolean isEq0HighAlert(Context c) { return flag(c, "nocheck5alert"); }
	public static boolean isEq0HighVibrate(Context c) { return flag(c, "nocheck5vibe"); }
	public static boolean isEq0HighLed(Context c) { return flag(c, "nocheck5led"); }
	public static int getFarStrongTone(Context c) { return outside(c, "nocheck5"); }
	public static int getFarStrongToneAlt(Context c) { return inside(c, "nocheck5"); }
	public static int getEq0HighToneAlt(Context c) { return outside(c, "nocheck5"); }
	public static int getEq0HighTone(Context c) { return inside(c, "nocheck5"); }
	public static boolean isEarthquakeEnabledG6(Context c) { return flag(c, "nocheck5alert"); }
	public static int getEarthquakeValueG6A(Context c) { return outside(c, "nocheck5"); }
	public static int getEarthquakeValueG6B(Context c) { return inside(c, "nocheck5"); }
	public static boolean isEarthquakeFlag1G6(Context c) { return flag(c, "nocheck5led"); }
	public static boolean isEarthquakeFlag2G6(Context c) { return flag(c, "nocheck5vibe"); }

	// myt1: LocalLv1 (EarthquakeAlertService), Type1 (ReceiveMessagingService), T1 (TestActionProvider)
	public static boolean isLocalLv1Alert(Context c) { return flag(c, "myt1alert"); }
	public static boolean isType1Alert(Context c) { return flag(c, "myt1alert"); }
	public static boolean isType1Vibrate(Context c) { return flag(c, "myt1vibe"); }
	public static boolean isType1Led(Context c) { return flag(c, "myt1led"); }
	public static int getLocalLv1Tone(Context c) { return outside(c, "myt1"); }
	public static int getLocalLv1ToneAlt(Context c) { return inside(c, "myt1"); }
	public static int getType1ToneAlt(Context c) { return outside(c, "myt1"); }
	public static int getType1Tone(Context c) { return inside(c, "myt1"); }
	public static boolean isTsunamiEnabledT1(Context c) { return flag(c, "myt1alert"); }
	public static int getTsunamiValueT1A(Context c) { return outside(c, "myt1"); }
	public static int getTsunamiValueT1B(Context c) { return inside(c, "myt1"); }
	public static boolean isTsunamiFlagXT1(Context c) { return flag(c, "myt1led"); }
	public static boolean isTsunamiFlagWT1(Context c) { return flag(c, "myt1vibe"); }

	// myt2: LocalLv2 (EarthquakeAlertService), Type1Level1 (ReceiveMessagingService), T2 (TestActionProvider)
	public static boolean isLocalLv2Alert(Context c) { return flag(c, "myt2alert"); }
	public static boolean isType1Level1Alert(Context c) { return flag(c, "myt2alert"); }
	public static boolean isType1Level1Vibrate(Context c) { return flag(c, "myt2vibe"); }
	public static boolean isType1Level1Led(Context c) { return flag(c, "myt2led"); }
	public static boolean isLocalLv2Vibrate(Context c) { return flag(c, "myt2vibe"); }
	public static boolean isLocalLv2Led(Context c) { return flag(c, "myt2led"); }
	public static int getLocalLv2Tone(Context c) { return outside(c, "myt2"); }
	public static int getLocalLv2ToneAlt(Context c) { return inside(c, "myt2"); }
	public static int getType1Level1ToneAlt(Context c) { return outside(c, "myt2"); }
	public static int getType1Level1Tone(Context c) { return inside(c, "myt2"); }
	public static boolean isTsunamiEnabledT2(Context c) { return flag(c, "myt2alert"); }
	public static int getTsunamiValueT2A(Context c) { return outside(c, "myt2"); }
	public static int getTsunamiValueT2B(Context c) { return inside(c, "myt2"); }
	public static boolean isTsunamiFlagXT2(Context c) { return flag(c, "myt2led"); }
	public static boolean isTsunamiFlagWT2(Context c) { return flag(c, "myt2vibe"); }

	// myt3: LocalLv3 (EarthquakeAlertService), Type1Level2 (ReceiveMessagingService), T3 (TestActionProvider)
	public static boolean isLocalLv3Alert(Context c) { return flag(c, "myt3alert"); }
	public static boolean isLocalLv3Vibrate(Context c) { return flag(c, "myt3vibe"); }
	public static boolean isLocalLv3Led(Context c) { return flag(c, "myt3led"); }
	public static boolean isType1Level2Alert(Context c) { return flag(c, "myt3alert"); }
	public static boolean isType1Level2Vibrate(Context c) { return flag(c, "myt3vibe"); }
	public static boolean isType1Level2Led(Context c) { return flag(c, "myt3led"); }
	public static int getLocalLv3Tone(Context c) { return outside(c, "myt3"); }
	public static int getLocalLv3ToneAlt(Context c) { return inside(c, "myt3"); }
	public static int getType1Level2ToneAlt(Context c) { return outside(c, "myt3"); }
	public static int getType1Level2Tone(Context c) { return inside(c, "myt3"); }
	public static boolean isTsunamiEnabledT3(Context c) { return flag(c, "myt3alert"); }
	public static int getTsunamiValueT3A(Context c) { return outside(c, "myt3"); }
	public static int getTsunamiValueT3B(Context c) { return inside(c, "myt3"); }
	public static boolean isTsunamiFlagXT3(Context c) { return flag(c, "myt3led"); }
	public static boolean isTsunamiFlagWT3(Context c) { return flag(c, "myt3vibe"); }

	// checkt1: NearLv1 (EarthquakeAlertService), Type2 (ReceiveMessagingService), T4 (TestActionProvider)
	public static boolean isNearLv1Alert(Context c) { return flag(c, "checkt1alert"); }
	public static boolean isNearLv1Vibrate(Context c) { return flag(c, "checkt1vibe"); }
	public static boolean isNearLv1Led(Context c) { return flag(c, "checkt1led"); }
	public static boolean isType2Alert(Context c) { return flag(c, "checkt1alert"); }
	public static boolean isType2Vibrate(Context c) { return flag(c, "checkt1vibe"); }
	public static boolean isType2Led(Context c) { return flag(c, "checkt1led"); }
	public static int getNearLv1Tone(Context c) { return outside(c, "checkt1"); }
	public static int getNearLv1ToneAlt(Context c) { return inside(c, "checkt1"); }
	public static int getType2ToneAlt(Context c) { return outside(c, "checkt1"); }
	public static int getType2Tone(Context c) { return inside(c, "checkt1"); }
	public static boolean isTsunamiEnabledT4(Context c) { return flag(c, "checkt1alert"); }
	public static int getTsunamiValueT4A(Context c) { return outside(c, "checkt1"); }
	public static int getTsunamiValueT4B(Context c) { return inside(c, "checkt1"); }
	public static boolean isTsunamiFlagXT4(Context c) { return flag(c, "checkt1led"); }
	public static boolean isTsunamiFlagWT4(Context c) { return flag(c, "checkt1vibe"); }

	// checkt2: NearLv2 (EarthquakeAlertService), Type2Level1 (ReceiveMessagingService), T5 (TestActionProvider)
	public static boolean isNearLv2Alert(Context c) { return flag(c, "checkt2alert"); }
	public static boolean isNearLv2Vibrate(Context c) { return flag(c, "checkt2vibe"); }
	public static boolean isNearLv2Led(Context c) { return flag(c, "checkt2led"); }
	public static boolean isType2Level1Alert(Context c) { return flag(c, "checkt2alert"); }
	public static boolean isType2Level1Vibrate(Context c) { return flag(c, "checkt2vibe"); }
	public static boolean isType2Level1Led(Context c) { return flag(c, "checkt2led"); }
	public static int getNearLv2Tone(Context c) { return outside(c, "checkt2"); }
	public static int getNearLv2ToneAlt(Context c) { return inside(c, "checkt2"); }
	public static int getType2Level1ToneAlt(Context c) { return outside(c, "checkt2"); }
	public static int getType2Level1Tone(Context c) { return inside(c, "checkt2"); }
	public static boolean isTsunamiEnabledT5(Context c) { return flag(c, "checkt2alert"); }
	public static int getTsunamiValueT5A(Context c) { return outside(c, "checkt2"); }
	public static int getTsunamiValueT5B(Context c) { return inside(c, "checkt2"); }
	public static boolean isTsunamiFlagXT5(Context c) { return flag(c, "checkt2led"); }
	public static boolean isTsunamiFlagWT5(Context c) { return flag(c, "checkt2vibe"); }

	// checkt3: NearLv3 (EarthquakeAlertService), Type2Level2 (ReceiveMessagingService), T6 (TestActionProvider)
	public static boolean isNearLv3Alert(Context c) { return flag(c, "checkt3alert"); }
	public static boolean isNearLv3Vibrate(Context c) { return flag(c, "checkt3vibe"); }
	public static boolean isNearLv3Led(Context c) { return flag(c, "checkt3led"); }
	public static boolean isType2Level2Alert(Context c) { return flag(c, "checkt3alert"); }
	public static boolean isType2Level2Vibrate(Context c) { return flag(c, "checkt3vibe"); }
	public static boolean isType2Level2Led(Context c) { return flag(c, "checkt3led"); }
	public static int getNearLv3Tone(Context c) { return outside(c, "checkt3"); }
	public static int getNearLv3ToneAlt(Context c) { return inside(c, "checkt3"); }
	public static int getType2Level2ToneAlt(Context c) { return outside(c, "checkt3"); }
	public static int getType2Level2Tone(Context c) { return inside(c, "checkt3"); }
	public static boolean isTsunamiEnabledT6(Context c) { return flag(c, "checkt3alert"); }
	public static int getTsunamiValueT6A(Context c) { return outside(c, "checkt3"); }
	public static int getTsunamiValueT6B(Context c) { return inside(c, "checkt3"); }
	public static boolean isTsunamiFlagXT6(Context c) { return flag(c, "checkt3led"); }
	public static boolean isTsunamiFlagWT6(Context c) { return flag(c, "checkt3vibe"); }

	// nocheckt1: FarLv1 (EarthquakeAlertService), Type0 (ReceiveMessagingService), T7 (TestActionProvider)
	public static boolean isFarLv1Alert(Context c) { return flag(c, "nocheckt1alert"); }
	public static boolean isFarLv1Vibrate(Context c) { return flag(c, "nocheckt1vibe"); }
	public static boolean isFarLv1Led(Context c) { return flag(c, "nocheckt1led"); }
	public static boolean isType0Alert(Context c) { return flag(c, "nocheckt1alert"); }
	public static boolean isType0Vibrate(Context c) { return flag(c, "nocheckt1vibe"); }
	public static boolean isType0Led(Context c) { return flag(c, "nocheckt1led"); }
	public static int getFarLv1Tone(Context c) { return outside(c, "nocheckt1"); }
	public static int getFarLv1ToneAlt(Context c) { return inside(c, "nocheckt1"); }
	public static int getType0ToneAlt(Context c) { return outside(c, "nocheckt1"); }
	public static int getType0Tone(Context c) { return inside(c, "nocheckt1"); }
	public static boolean isTsunamiEnabledT7(Context c) { return flag(c, "nocheckt1alert"); }
	public static int getTsunamiValueT7A(Context c) { return outside(c, "nocheckt1"); }
	public static int getTsunamiValueT7B(Context c) { return inside(c, "nocheckt1"); }
	public static boolean isTsunamiFlagXT7(Context c) { return flag(c, "nocheckt1led"); }
	public static boolean isTsunamiFlagWT7(Context c) { return flag(c, "nocheckt1vibe"); }

	// nocheckt2: FarLv2 (EarthquakeAlertService), Type0Level1 (ReceiveMessagingService), T8 (TestActionProvider)
	public static boolean isFarLv2Alert(Context c) { return flag(c, "nocheckt2alert"); }
	public static boolean isFarLv2Vibrate(Context c) { return flag(c, "nocheckt2vibe"); }
	public static boolean isFarLv2Led(Context c) { return flag(c, "nocheckt2led"); }
	public static boolean isType0Level1Alert(Context c) { return flag(c, "nocheckt2alert"); }
	public static boolean isType0Level1Vibrate(Context c) { return flag(c, "nocheckt2vibe"); }
	public static boolean isType0Level1Led(Context c) { return flag(c, "nocheckt2led"); }
	public static int getFarLv2Tone(Context c) { return outside(c, "nocheckt2"); }
	public static int getFarLv2ToneAlt(Context c) { return inside(c, "nocheckt2"); }
	public static int getType0Level1ToneAlt(Context c) { return outside(c, "nocheckt2"); }
	public static int getType0Level1Tone(Context c) { return inside(c, "nocheckt2"); }
	public static boolean isTsunamiEnabledT8(Context c) { return flag(c, "nocheckt2alert"); }
	public static int getTsunamiValueT8A(Context c) { return outside(c, "nocheckt2"); }
	public static int getTsunamiValueT8B(Context c) { return inside(c, "nocheckt2"); }
	public static boolean isTsunamiFlagXT8(Context c) { return flag(c, "nocheckt2led"); }
	public static boolean isTsunamiFlagWT8(Context c) { return flag(c, "nocheckt2vibe"); }

	// nocheckt3: FarLv3 (EarthquakeAlertService), Type0Level2 (ReceiveMessagingService), T9 (TestActionProvider)
	public static boolean isFarLv3Alert(Context c) { return flag(c, "nocheckt3alert"); }
	public static boolean isFarLv3Vibrate(Context c) { return flag(c, "nocheckt3vibe"); }
	public static boolean isFarLv3Led(Context c) { return flag(c, "nocheckt3led"); }
	public static boolean isType0Level2Alert(Context c) { return flag(c, "nocheckt3alert"); }
	public static boolean isType0Level2Vibrate(Context c) { return flag(c, "nocheckt3vibe"); }
	public static boolean isType0Level2Led(Context c) { return flag(c, "nocheckt3led"); }
	public static int getFarLv3Tone(Context c) { return outside(c, "nocheckt3"); }
	public static int getFarLv3ToneAlt(Context c) { return inside(c, "nocheckt3"); }
	public static int getType0Level2ToneAlt(Context c) { return outside(c, "nocheckt3"); }
	public static int getType0Level2Tone(Context c) { return inside(c, "nocheckt3"); }
	public static boolean isTsunamiEnabledT9(Context c) { return flag(c, "nocheckt3alert"); }
	public static int getTsunamiValueT9A(Context c) { return outside(c, "nocheckt3"); }
	public static int getTsunamiValueT9B(Context c) { return inside(c, "nocheckt3"); }
	public static boolean isTsunamiFlagXT9(Context c) { return flag(c, "nocheckt3led"); }
	public static boolean isTsunamiFlagWT9(Context c) { return flag(c, "nocheckt3vibe"); }

	// The local advisory's vibration and light (the warning has its own, myt2)
	public static boolean isLocalVibrate(Context c) { return flag(c, "myt1vibe"); }
	public static boolean isLocalLed(Context c) { return flag(c, "myt1led"); }
}
