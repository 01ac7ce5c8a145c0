/*
 * Gives the app typed reads and writes of the alert settings kept in the default
 * SharedPreferences, and holds no state of its own beyond static lookup tables. Most getters are a
 * single call into a few private helpers: flag reads a boolean, number parses a stored string,
 * outside and inside build a group's volume key from its prefix, and tone pairs a tone key with
 * its default through two parallel arrays. The writers use apply, so the next read sees their
 * value at once. Alert groups differ only in their key prefix, and each group repeats one five-key
 * pattern.
 */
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
 * that res/xml/pref_screen.xml gives the same key.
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
	/**
	 * Paired with toneKeys by index, so both arrays must keep the same length and order. For
	 * example, index 2 reads tone_t1 and falls back to 4.
	 */
	private static final String[] toneDefaults = {"1", "2", "4", "5", "6"};
	/** The services' slots 1 to 5: earthquake below 5, 5 and above, warning, major, advisory. */
	private static final int[] serviceToneSlots = {0, 1, 3, 4, 2};

	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	/**
	 * Defaults to true, so every group's alert, vibrate and LED switch, and the notification
	 * switch, is on until the user turns it off. The read and read_priority keys call getBoolean
	 * directly because they default to false.
	 */
	private static boolean flag(Context c, String key) {
		return prefs(c).getBoolean(key, true);
	}

	/** List preferences store their values as strings. */
	private static int number(Context c, String key, String defaultValue) {
		// A stored string that is not an integer makes parseInt throw NumberFormatException. A key
		// stored under another type makes getString throw ClassCastException, so keys read here
		// must only be written as strings.
		return Integer.parseInt(prefs(c).getString(key, defaultValue));
	}

	/**
	 * Appends the suffix to the group prefix, so "check5" gives "check5volume_outside"; when
	 * nothing is stored the result is 100.
	 */
	private static int outside(Context c, String group) {
		return number(c, group + "volume_outside", "100");
	}

	/**
	 * Same pattern with the volume_inside suffix and 60 when unset. AlertScreenTest expects alerts
	 * to play at this 60 % of the music stream's maximum.
	 */
	private static int inside(Context c, String group) {
		return number(c, group + "volume_inside", "60");
	}

	/**
	 * index is 0-based; a value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	private static int tone(Context c, int index) {
		return number(c, toneKeys[index], toneDefaults[index]);
	}

	/**
	 * getAlertSound uses the 1-based slot directly, so slot 3 reads tone_t1. getSoundId first maps
	 * the slot through serviceToneSlots, so service slot 3 (warning) gives serviceToneSlots[2] =
	 * 3, which is tone_t2 with default 5.
	 */
	public static int getAlertSound(Context c, int slot) { return tone(c, slot - 1); }
	public static int getSoundId(Context c, int slot) { return tone(c, serviceToneSlots[slot - 1]); }

	/** 0 judges by the epicentre only, 1 by each area's intensity. */
	public static int getJudgement(Context c) { return number(c, "judgement", "1"); }

	/** The home prefecture, -1 when none is chosen. */
	public static int getHomeArea(Context c) { return number(c, "my_prefecture", "-1"); }

	/** The current prefecture, -1 when none is known. */
	public static int getPrefecture(Context c) { return prefs(c).getInt("now_prefecture", -1); }
	/**
	 * apply changes the in-memory copy before returning and writes to disk later, so a following
	 * getPrefecture already returns the new value.
	 */
	public static void savePrefecture(Context c, int prefecture) { prefs(c).edit().putInt("now_prefecture", prefecture).apply(); }

	public static String getNowPlace(Context c) {
		int place = getPrefecture(c);
		// Any negative value, not only -1, counts as no prefecture and returns the prompt string
		// instead of a name.
		if (place < 0) {
			return c.getString(R.string.message_select_prefecture);
		}
		// place indexes R.array.array_my_prefectures directly, so stored numbers must follow that
		// array's order. An index past its end throws ArrayIndexOutOfBoundsException.
		return Utils.appendPrefectureSuffix(c.getResources().getStringArray(R.array.array_my_prefectures)[place]);
	}

	/** One entry per prefecture and the unknown area: "1" where ticked in areas, else "0". */
	public static String[] getAreaFlags(Context c) {
		// The set holds strings, so each index is tested in its decimal form. An unset key gives
		// the empty set, and every entry becomes "0".
		Set<String> areas = prefs(c).getStringSet("areas", Collections.<String>emptySet());
		// Indices 0 to 47; stored values outside that range are simply not looked at.
		String[] flags = new String[48];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = areas.contains(Integer.toString(i)) ? "1" : "0";
		}
		return flags;
	}

	/** 0 inside, 1 outside. */
	public static int getMode(Context c) { return prefs(c).getInt("mode", 0); }
	public static void setMode(Context c, int mode) { prefs(c).edit().putInt("mode", mode).apply(); }

	/** 0 no sound, 1 sound unless reading comes first, 2 always sound. */
	public static int getAlertType(Context c) { return number(c, "manner", "2"); }
	public static boolean isTtsEnabled(Context c) { return prefs(c).getBoolean("read", false); }
	/**
	 * Turns the read_priority checkbox into 0 or 1. Under manner 1, a 1 here means no sound is
	 * played, which is what AlertScreenTest's manner cases check.
	 */
	public static int getTtsPriority(Context c) { return prefs(c).getBoolean("read_priority", false) ? 1 : 0; }
	public static int getTtsVolume(Context c) { return number(c, "read_volume", "100"); }
	public static boolean isNotificationEnabled(Context c) { return flag(c, "notification"); }

	public static boolean isRegisteredSsid(Context c, String ssid) {
		SharedPreferences p = prefs(c);
		// An empty ssid returns false before any comparison. The three slots default to "", so an
		// empty name can never count as a match.
		return !"".equals(ssid) && (ssid.equals(p.getString("ssid1", "")) || ssid.equals(p.getString("ssid2", ""))
				|| ssid.equals(p.getString("ssid3", "")));
	}

	/** Minutes. */
	public static int getWifiCheckInterval(Context c) { return number(c, "wifi_interval", "10"); }
	public static int getGpsCheckInterval(Context c) { return number(c, "gps_interval", "10"); }

	public static void saveRegistration(Context c, String id, int versionCode) {
		// Both values go in one edit and are saved together; clearRegistration removes both the
		// same way.
		prefs(c).edit().putString("registration_id", id).putInt("app_version", versionCode).apply();
	}
	public static void clearRegistration(Context c) { prefs(c).edit().remove("registration_id").remove("app_version").apply(); }
	/** The stored registration id, "" when unregistered. */
	public static String getRegistrationId(Context c) { return prefs(c).getString("registration_id", ""); }

	/** Each call gives the next number, so alerts do not replace each other's notification. */
	public static synchronized int getNotificationId(Context c) {
		// The first call returns 1. Because the method is static synchronized, two threads in the
		// process cannot read the same count. apply updates the in-memory value before returning,
		// so the next call sees it.
		int id = prefs(c).getInt("notification_id", 0) + 1;
		prefs(c).edit().putInt("notification_id", id).apply();
		return id;
	}

	// Alert groups, one per key prefix in pref_screen.xml. Region: Local (the home or the current
	// prefecture), Near (a prefecture ticked in areas), Far. Level: Weak (earthquake below scale 5),
	// Strong (5 and above), Lv1 (tsunami advisory), Lv2 (tsunami warning), Lv3 (major tsunami warning).

	// my4
	public static boolean isLocalWeakAlert(Context c) { return flag(c, "my4alert"); }
	/**
	 * Every group reads five keys built the same way: prefix plus alert, volume_outside,
	 * volume_inside, vibe and led. A group gets anything but the defaults only once all five keys
	 * are stored under that prefix.
	 */
	public static int getLocalWeakVolumeOutside(Context c) { return outside(c, "my4"); }
	public static int getLocalWeakVolumeInside(Context c) { return inside(c, "my4"); }
	public static boolean isLocalWeakVibrate(Context c) { return flag(c, "my4vibe"); }
	public static boolean isLocalWeakLed(Context c) { return flag(c, "my4led"); }

	// my5
	public static boolean isLocalStrongAlert(Context c) { return flag(c, "my5alert"); }
	public static int getLocalStrongVolumeOutside(Context c) { return outside(c, "my5"); }
	public static int getLocalStrongVolumeInside(Context c) { return inside(c, "my5"); }
	public static boolean isLocalStrongVibrate(Context c) { return flag(c, "my5vibe"); }
	public static boolean isLocalStrongLed(Context c) { return flag(c, "my5led"); }

	// check4
	public static boolean isNearWeakAlert(Context c) { return flag(c, "check4alert"); }
	public static int getNearWeakVolumeOutside(Context c) { return outside(c, "check4"); }
	public static int getNearWeakVolumeInside(Context c) { return inside(c, "check4"); }
	public static boolean isNearWeakVibrate(Context c) { return flag(c, "check4vibe"); }
	public static boolean isNearWeakLed(Context c) { return flag(c, "check4led"); }

	// check5
	public static boolean isNearStrongAlert(Context c) { return flag(c, "check5alert"); }
	public static int getNearStrongVolumeOutside(Context c) { return outside(c, "check5"); }
	public static int getNearStrongVolumeInside(Context c) { return inside(c, "check5"); }
	public static boolean isNearStrongVibrate(Context c) { return flag(c, "check5vibe"); }
	public static boolean isNearStrongLed(Context c) { return flag(c, "check5led"); }

	// nocheck4
	public static boolean isFarWeakAlert(Context c) { return flag(c, "nocheck4alert"); }
	public static int getFarWeakVolumeOutside(Context c) { return outside(c, "nocheck4"); }
	public static int getFarWeakVolumeInside(Context c) { return inside(c, "nocheck4"); }
	public static boolean isFarWeakVibrate(Context c) { return flag(c, "nocheck4vibe"); }
	public static boolean isFarWeakLed(Context c) { return flag(c, "nocheck4led"); }

	// nocheck5
	public static boolean isFarStrongAlert(Context c) { return flag(c, "nocheck5alert"); }
	public static int getFarStrongVolumeOutside(Context c) { return outside(c, "nocheck5"); }
	public static int getFarStrongVolumeInside(Context c) { return inside(c, "nocheck5"); }
	public static boolean isFarStrongVibrate(Context c) { return flag(c, "nocheck5vibe"); }
	public static boolean isFarStrongLed(Context c) { return flag(c, "nocheck5led"); }

	// myt1
	public static boolean isLocalLv1Alert(Context c) { return flag(c, "myt1alert"); }
	/**
	 * Tsunami groups add a t and the level to the prefix, as in myt1volume_inside. Their switches
	 * also default to on.
	 */
	public static int getLocalLv1VolumeOutside(Context c) { return outside(c, "myt1"); }
	public static int getLocalLv1VolumeInside(Context c) { return inside(c, "myt1"); }
	public static boolean isLocalLv1Vibrate(Context c) { return flag(c, "myt1vibe"); }
	public static boolean isLocalLv1Led(Context c) { return flag(c, "myt1led"); }

	// myt2
	public static boolean isLocalLv2Alert(Context c) { return flag(c, "myt2alert"); }
	public static int getLocalLv2VolumeOutside(Context c) { return outside(c, "myt2"); }
	public static int getLocalLv2VolumeInside(Context c) { return inside(c, "myt2"); }
	public static boolean isLocalLv2Vibrate(Context c) { return flag(c, "myt2vibe"); }
	public static boolean isLocalLv2Led(Context c) { return flag(c, "myt2led"); }

	// myt3
	public static boolean isLocalLv3Alert(Context c) { return flag(c, "myt3alert"); }
	public static int getLocalLv3VolumeOutside(Context c) { return outside(c, "myt3"); }
	public static int getLocalLv3VolumeInside(Context c) { return inside(c, "myt3"); }
	public static boolean isLocalLv3Vibrate(Context c) { return flag(c, "myt3vibe"); }
	public static boolean isLocalLv3Led(Context c) { return flag(c, "myt3led"); }

	// checkt1
	public static boolean isNearLv1Alert(Context c) { return flag(c, "checkt1alert"); }
	public static int getNearLv1VolumeOutside(Context c) { return outside(c, "checkt1"); }
	public static int getNearLv1VolumeInside(Context c) { return inside(c, "checkt1"); }
	public static boolean isNearLv1Vibrate(Context c) { return flag(c, "checkt1vibe"); }
	public static boolean isNearLv1Led(Context c) { return flag(c, "checkt1led"); }

	// checkt2
	public static boolean isNearLv2Alert(Context c) { return flag(c, "checkt2alert"); }
	public static int getNearLv2VolumeOutside(Context c) { return outside(c, "checkt2"); }
	public static int getNearLv2VolumeInside(Context c) { return inside(c, "checkt2"); }
	public static boolean isNearLv2Vibrate(Context c) { return flag(c, "checkt2vibe"); }
	public static boolean isNearLv2Led(Context c) { return flag(c, "checkt2led"); }

	// checkt3
	public static boolean isNearLv3Alert(Context c) { return flag(c, "checkt3alert"); }
	public static int getNearLv3VolumeOutside(Context c) { return outside(c, "checkt3"); }
	public static int getNearLv3VolumeInside(Context c) { return inside(c, "checkt3"); }
	public static boolean isNearLv3Vibrate(Context c) { return flag(c, "checkt3vibe"); }
	public static boolean isNearLv3Led(Context c) { return flag(c, "checkt3led"); }

	// nocheckt1
	public static boolean isFarLv1Alert(Context c) { return flag(c, "nocheckt1alert"); }
	public static int getFarLv1VolumeOutside(Context c) { return outside(c, "nocheckt1"); }
	public static int getFarLv1VolumeInside(Context c) { return inside(c, "nocheckt1"); }
	public static boolean isFarLv1Vibrate(Context c) { return flag(c, "nocheckt1vibe"); }
	public static boolean isFarLv1Led(Context c) { return flag(c, "nocheckt1led"); }

	// nocheckt2
	public static boolean isFarLv2Alert(Context c) { return flag(c, "nocheckt2alert"); }
	public static int getFarLv2VolumeOutside(Context c) { return outside(c, "nocheckt2"); }
	public static int getFarLv2VolumeInside(Context c) { return inside(c, "nocheckt2"); }
	public static boolean isFarLv2Vibrate(Context c) { return flag(c, "nocheckt2vibe"); }
	public static boolean isFarLv2Led(Context c) { return flag(c, "nocheckt2led"); }

	// nocheckt3
	public static boolean isFarLv3Alert(Context c) { return flag(c, "nocheckt3alert"); }
	/**
	 * Unset volumes fall back as in every other group, to 100 outside and 60 inside; there is no
	 * per-group default.
	 */
	public static int getFarLv3VolumeOutside(Context c) { return outside(c, "nocheckt3"); }
	public static int getFarLv3VolumeInside(Context c) { return inside(c, "nocheckt3"); }
	public static boolean isFarLv3Vibrate(Context c) { return flag(c, "nocheckt3vibe"); }
	public static boolean isFarLv3Led(Context c) { return flag(c, "nocheckt3led"); }
}
