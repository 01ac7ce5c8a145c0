/*
 * Turns each incoming alert message into a stored history record, an optional full-screen alert
 * and an optional notification. onHandleIntent runs one intent at a time on the IntentService
 * worker thread. It reads the "message" extra, normalises the bracketed eight-field header and
 * branches on the first field: 99 goes to the tsunami path, any other value to the earthquake
 * path. Each path classifies the event as home (1), nearby (2) or far (0) against AlertSettings,
 * picks a severity level, reads the matching alert, volume, vibrate and LED settings, and writes a
 * main row plus sub rows in one transaction. The new row id then feeds the launch and notification
 * methods so both open that record, and the intent is finally handed back through
 * completeWakefulIntent.
 */
package jp.meldara.rocoearthquake;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarthquakeAlertService extends IntentService {
	private NotificationManager notificationManager;
    /**
     * Built only on Android 8.0 and later; on older versions it stays null and is never passed on,
     * because both uses sit behind the same version check.
     */
    private NotificationChannel notificationChannel;
    /**
     * One channel serves both tsunami and earthquake notifications, so its user-facing settings
     * apply to both.
     */
    private String channelId = "RocoEarthquake_channel";

	/**
	 * The service itself, used as the Context for every AlertSettings lookup and for the database
	 * helper.
	 */
	private Context context = this;

	/**
	 * IntentService names its worker thread with this string and handles queued intents one at a
	 * time on that thread.
	 */
	public EarthquakeAlertService() {
		super("GcmIntentService");
	}

	/**
	 * Classifies an area code against the user's areas: 1 when it equals the home or secondary
	 * area, 2 when areaJudgeFlag holds "1" at that index, else 0. The bounds check makes negative
	 * or too-large codes fall through to 0 instead of throwing. Example: home 13, secondary 14,
	 * code 11 with areaJudgeFlag[11] = "1" gives 2.
	 */
	private static int getJudgementCode(String areaJudgeFlag[], int homeArea, int secondaryArea, int areaCode) {
		if (homeArea == areaCode || secondaryArea == areaCode) {
			return 1;
		} else {
			if (areaCode >= 0 && areaCode < areaJudgeFlag.length && areaJudgeFlag[areaCode].equals("1")) {
				return 2;	// 近隣地方判定
			} else {
				return 0;	// 遠地域判定
			}
		}
	}
	
	/**
	 * Posts a tsunami notification whose tap opens the stored tsunami record, or the main screen
	 * when id is -1; auto-cancel removes it once tapped.
	 */
	@SuppressWarnings("deprecation")
	private void showTsunamiNotification(String announced, String judgeArea, String level, String maxHeight, int id) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationChannel = new NotificationChannel(channelId, "RocoEarthquakeChannel", NotificationManager.IMPORTANCE_DEFAULT);
		}

		Intent intent = new Intent(getApplicationContext(), ActivityHistoryTsunamiDetail.class);
		intent.putExtra("id", id);

		// -1 marks a record that was not stored; the detail intent is replaced wholesale, so its
		// id extra is dropped.
		if (id == -1) {
			intent = new Intent(getApplicationContext(), ActivityMain.class);
		}

		// Extras are not part of PendingIntent identity, so the record id is the request code; with
		// FLAG_UPDATE_CURRENT a shared code would hand every notification the newest id.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The expanded text carries announcement time, judged area, level and height; the ticker
		// leaves out the time.
		String tsunamiInfo = getString(R.string.indicator_tsunami_message, announced, judgeArea, level, maxHeight);
		String message = getString(R.string.indicator_tsunami_ticker, judgeArea, level, maxHeight);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.tsunami_title)).setSubText(getString(R.string.app_name))
			.setStyle(new NotificationCompat.BigTextStyle().bigText(tsunamiInfo)).setTicker(message).setContentText(tsunamiInfo).setSmallIcon(R.drawable.ic_status_heart);

		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);

		// Add Channel ID
		mBuilder.setChannelId(channelId);

		// The channel must be registered before notify on Android 8.0+; registering the same id
		// again on later calls is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// The record id only chooses the tap target; the posted notification uses the id returned
		// by AlertSettings.getNotificationId.
		notificationManager.notify(AlertSettings.getNotificationId(context), mBuilder.build());
	}

	/**
	 * Same channel, tap and auto-cancel handling as the tsunami notification, but opening the
	 * stored earthquake record.
	 */
	@SuppressWarnings("deprecation")
	private void showEarthquakeNotification(String focus, String maxScale, String mag, String depth, String detail, int id) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationChannel = new NotificationChannel(channelId, "RocoEarthquakeChannel", NotificationManager.IMPORTANCE_DEFAULT);
		}

		Intent intent = new Intent(getApplicationContext(), ActivityHistoryEQDetail.class);
		intent.putExtra("id", id);

		if (id == -1) {
			intent = new Intent(getApplicationContext(), ActivityMain.class);
		}

		// The target activity differs from the tsunami one, so equal record ids from the two
		// tables do not share a PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String message = "";

		String desc = "";

		// The caller passes depth_area as detail, so the text reads as the suffixed epicentre name
		// followed by the detailed focus location.
		desc = jp.meldara.util.Utils.appendPrefectureSuffix(focus);

		desc += detail;

		message = getString(R.string.indicator_earthquake_message, desc, depth, maxScale, mag);

		String ticker = getString(R.string.indicator_earthquake_ticker, desc, depth, maxScale, mag);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.earthquake_title)).setSubText(getString(R.string.app_name))
			.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(ticker).setContentText(message).setSmallIcon(R.drawable.ic_status_heart);

		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);

		// Add Channel ID
		mBuilder.setChannelId(channelId);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(notificationChannel);
		}

		notificationManager.notify(AlertSettings.getNotificationId(context), mBuilder.build());
	}

	/**
	 * Starts ActivityAlertDialog for a tsunami, passing display strings, the level code and the
	 * area rows as extras. The rows go through JSONArray so the whole list travels as one string;
	 * each row is [group, area, reading, status, height, count] as built in onHandleIntent.
	 */
	public static void launchTsunamiAlert(String announced, String received, String judgeArea, String level, String maxHeight,
		int tsunamiLV, ArrayList<String[]> list, int volume, boolean soundVibrate, boolean soundLed,
		int useMusic, int judge) {

        Context context = App.getInstance();
		Intent newIntent = new Intent(context, ActivityAlertDialog.class);

		newIntent.putExtra("eq", false);
		newIntent.putExtra("announced", announced);
		newIntent.putExtra("received", received);
		newIntent.putExtra("judge", judgeArea);
		newIntent.putExtra("level", level);
		newIntent.putExtra("maxheight", maxHeight);
		newIntent.putExtra("tsunamiLV", tsunamiLV);
		newIntent.putExtra("list", new JSONArray(list).toString());

		newIntent.putExtra("music", useMusic);
		newIntent.putExtra("led", soundLed);
		newIntent.putExtra("vibe", soundVibrate);
		newIntent.putExtra("tone", volume);

		// FLAG_ACTIVITY_NEW_TASK is required because the application context is not an Activity.
		// The two flags are distinct bits, so adding them equals OR-ing them.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(newIntent);
	}

	/**
	 * Starts ActivityAlertDialog for an earthquake. The scale-to-areas map travels as a JSONObject
	 * string under message2, and dbid is the stored record id, -1 when nothing was stored.
	 */
	public static void launchEarthquakeAlert(String focus, String maxScale, String mag, String issued, String received, String depth_area,
		String depth, String disp_text, HashMap<String, String[]> disp_map, int volume, boolean soundVibrate, boolean soundLed,
		int useMusic, int judge, int dbid) {

        Context context = App.getInstance();
		Intent newIntent = new Intent(context, ActivityAlertDialog.class);

		newIntent.putExtra("eq", true);
		newIntent.putExtra("focus", focus);
		newIntent.putExtra("scale", maxScale);
		newIntent.putExtra("magnitude", mag);
		newIntent.putExtra("issued", issued);
		newIntent.putExtra("received", received);
		newIntent.putExtra("detailfocus", depth_area);
		newIntent.putExtra("depth", depth);
		newIntent.putExtra("message1", disp_text);
		newIntent.putExtra("message2", new JSONObject(disp_map).toString());

		newIntent.putExtra("tone", volume);
		newIntent.putExtra("vibe", soundVibrate);
		newIntent.putExtra("led", soundLed);
		newIntent.putExtra("music", useMusic);
		newIntent.putExtra("dbid", dbid);

		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(newIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		String msg = "";

		// Empty extras skip all work but still reach completeWakefulIntent.
		if (!extras.isEmpty()) {
			// The payload is one string: a bracketed header followed by the body text.
			msg = extras.getString("message");

			// Taken before any parsing so the received timestamp is the arrival time, not the end
			// of processing.
			long current = System.currentTimeMillis();

			int seq_s = msg.indexOf('[');
			int seq_e = msg.indexOf(']');

			boolean noseq = false;

			// seq keeps both brackets, e.g. "[13/5/6.1/35.0/139.0/10/5-13,14/1]"; a ']' before the
			// first '[' leaves it empty.
			String seq = (seq_s > -1 && seq_s < seq_e) ? msg.substring(seq_s, seq_e + 1) : "";

			int slash_cnt = jp.meldara.util.Utils.countChar(seq, '/');

			// A header needs exactly seven slashes, which gives the eight fields indexed below;
			// any other count marks the message as unnumbered.
			if (slash_cnt != 7) {
				noseq = true;
			}

			// The header must also open the message; a bracketed part later in the text does not
			// count.
			if ((seq_s == 0 && seq_e >= 0 && seq_s < seq_e) == false) {
				noseq = true;
			}

			int tsunamiFlag = 0;

			if (noseq) {  // 番号なし

				// Fallback header with seven slashes and area code 47, so the earthquake path runs
				// with placeholder fields and an empty details field. The whole original text, any
				// brackets included, becomes the body.
				seq = "47/？/？///？//";

				msg = "[" + seq + "]" + msg;

				// The synthetic header holds no ']', so the first ']' is now the end of that
				// header.
				seq_e = msg.indexOf(']');
			} else {    // 番号あり
				seq_e = msg.indexOf(']');

				if (seq_e > -1) {
					try {
						// Reads only the single character before ']' as the tsunami flag: a last
						// field of "1" gives 1, and "10" gives 0. A non-digit falls back to 0.
						tsunamiFlag = Integer.parseInt(msg.substring(seq_e - 1, seq_e));
					} catch (Exception e) {
						tsunamiFlag = 0;
					}
				}
			}

			// head drops both brackets; msgBody starts right after ']'.
			String head = msg.substring(1, seq_e);

			String msgBody = msg.substring(seq_e + 1);

			// Limit -1 keeps trailing empty fields, so a header ending in "//" still yields all
			// eight entries; the default split would drop them and later indexes would overrun.
			String splitHead[] = head.split("/", -1);

			// Must parse as an integer or parseInt throws; 99 selects the tsunami path.
			int areaCode = Integer.parseInt(splitHead[0]);

			if (areaCode == 99) { // 津波関連

				int homeArea = AlertSettings.getHomeArea(context);
				int secondaryArea = AlertSettings.getPrefecture(context);

				String areaFlag[] = AlertSettings.getAreaFlags(context);

				// The body must begin with at least 17 characters of announcement time.
				String YYYYMMDDhhmmss = msgBody.substring(0, 17); // 発効日時

				String received = jp.meldara.util.Utils.formatDate(current, "yyyy/MM/dd HH:mm:ss");

				// Field 1 is the overall maximum height: "10u" becomes "10m" plus the upper-bound
				// text, anything else just gains "m", so "3" gives "3m".
				String tsunamiMaxHeight = splitHead[1];

				String tsunamiMessageEx = "";

				if (tsunamiMaxHeight.equals("10u")) {
					tsunamiMaxHeight = "10m";
					tsunamiMessageEx = getString(R.string.alert_tsunami_upper);
				} else {
					tsunamiMaxHeight += "m";
				}

				splitHead[1] = tsunamiMaxHeight + tsunamiMessageEx;

				getString(R.string.alert_top_message);

				// Order matters: t = 0, 1, 2 run from major warning down to advisory, and 2 - t
				// turns t into the level codes 2, 1, 0. Header fields 3 to 5 carry the entries for
				// each type.
				String[] type = {"大津波警報", "津波警報", "津波注意報"};
				String[] data = {splitHead[3], splitHead[4], splitHead[5]};

				ArrayList<String[]> tsunamiList = new ArrayList<>();

				String[] areasEx = getResources().getStringArray(R.array.array_areas_ex);
				String[] tsunamiAreas = getResources().getStringArray(R.array.array_tsunami_areas);
				String[] tsunamiAreasHiragana = getResources().getStringArray(R.array.array_tsunami_areas_hiragana);

				// Level codes: 3 means no entry seen yet, 2 major warning, 1 warning, 0 advisory.
				// Far, home and nearby levels are tracked apart and merged after the loop.
				int maxArrivalCode = 3;

				double maxHeight = 0;

				int judge = 0;  // 0:遠地域 1:自地域 2:近隣地域

				int maxArrivalCodeInHome = 3;   // 自地域

				double maxHeightInHome = 0;     // 自地域

				int maxArrivalCodeInArea = 3;   // 近地域

				double maxHeightInArea = 0;     // 近地域

				for (int t = 0; t < type.length; t++) {
					// Each type field is a ';'-separated list of entries shaped
					// group-area-status-height-count, e.g. "4-12-e-3-2".
					String[] w = data[t].split(";");

					for (String s : w) {
						// Entries without a '-' after the first character, including the empty
						// string from an empty field, are skipped.
						if (s.indexOf('-') > 0) {
							String ww[] = s.split("-");

							String tsunami[] = new String[6];

							// Entries whose group or area index falls outside the resource arrays
							// are skipped without ending the loop; ww must still hold at least
							// five parts.
							int area = Integer.parseInt(ww[0]);
							int area2 = Integer.parseInt(ww[1]);
							// "e"、"p"、[潮位]

							if (area < 0 || area >= areasEx.length || area2 < 0 || area2 >= tsunamiAreas.length || area2 >= tsunamiAreasHiragana.length) {
								continue;
							}

							double height = 0;

							// Any 'u' marks the open-ended top height; 15 is used as its number
							// and is matched again when the height text is built.
							if (ww[3].indexOf('u') > -1) {   // 10m以上
								height = 15;
							} else {
								height = Double.parseDouble(ww[3]);
							}

							int kaiji = Integer.parseInt(ww[4]);

							// Precedence is home, then nearby, then far: a home entry always
							// records its level and sets judge to 1.
							if (area == homeArea || area == secondaryArea) {    // 自地域

								// The level only rises: an unset tracker takes 2 - t, and a set
								// one moves only to a more severe type. Because t runs from most
								// to least severe, later entries of a lower type leave it
								// unchanged.
								if (maxArrivalCodeInHome == 3) {
									maxArrivalCodeInHome = 2 - t;
								} else if ((maxArrivalCodeInHome == 1 || maxArrivalCodeInHome == 0) && t == 0) {
									maxArrivalCodeInHome = 2;
								} else if (maxArrivalCodeInHome == 0 && t == 1) {
									maxArrivalCodeInHome = 1;
								}

								if (maxHeightInHome < height) {
									maxHeightInHome = height;
								}

								judge = 1;
							} else if (area < areaFlag.length && areaFlag[area].equals("1")) {   // 近隣地域

								// Nearby levels stop updating once a home entry has set judge to
								// 1, but the nearby height keeps tracking.
								if (judge == 0 || judge == 2) {

									if (maxArrivalCodeInArea == 3) {
										maxArrivalCodeInArea = 2 - t;
									} else if ((maxArrivalCodeInArea == 1 || maxArrivalCodeInArea == 0) && t == 0) {
										maxArrivalCodeInArea = 2;
									} else if (maxArrivalCodeInArea == 0 && t == 1) {
										maxArrivalCodeInArea = 1;
									}

									judge = 2;
								}

								if (maxHeightInArea < height) {
									maxHeightInArea = height;
								}
							} else {    // 遠地域
								// Far levels are recorded only while no home or nearby entry has
								// been seen.
								if (judge == 0) {

									if (maxArrivalCode == 3) {
										maxArrivalCode = 2 - t;
									} else if ((maxArrivalCode == 1 || maxArrivalCode == 0) && t == 0) {
										maxArrivalCode = 2;
									} else if (maxArrivalCode == 0 && t == 1) {
										maxArrivalCode = 1;
									}
								}

								if (maxHeight < height) {
									maxHeight = height;
								}
							}

							// Every in-range entry gets a row, whatever group it was judged into.
							tsunami[0] = areasEx[area];	// 大分類
							// "岩手県沿岸北部"
							tsunami[1] = tsunamiAreas[area2];
							tsunami[2] = tsunamiAreasHiragana[area2];

							// "p" and "e" map to localised status text; any other value is shown
							// as sent.
							if ("p".equals(ww[2])) {
								tsunami[3] = getString(R.string.alert_tsunami_maybe_arrived);
							} else if ("e".equals(ww[2])) {
								tsunami[3] = getString(R.string.alert_tsunami_arrived);
							} else {
								tsunami[3] = ww[2];
							}

							// The display text keeps the raw value: "3" becomes "3m" and "10u" the
							// 10m-or-more wording, independent of the numeric height above.
							if ("10u".equals(ww[3])) {
								tsunami[4] = "10m" + getString(R.string.alert_tsunami_upper);
							} else {
								tsunami[4] = ww[3] + "m";
							}

							// Round-trips through int, so a non-numeric count throws here rather
							// than at the sub-table insert.
							tsunami[5] = Integer.toString(kaiji);

							tsunamiList.add(tsunami);
						}
					}
				}

				// 優先順位：自地域・近隣地域・遠隔地域

				switch (judge) {
				// The final level comes from the highest-priority group that matched; when judge
				// stays 0 the far tracker is used unchanged.
				case 1:
					maxArrivalCode = maxArrivalCodeInHome;
					break;

				case 2:
					maxArrivalCode = maxArrivalCodeInArea;
					break;
				}

				// 判定地域名
				String judgeArea = "";

				// Height follows the same group as the level; far keeps its own maximum. With no
				// parsed entries at all, the level stays 3 and the height 0.
				if (judge == 1) {
					judgeArea = getString(R.string.alert_tsunami_judgearea1);
					maxHeight = maxHeightInHome;
				} else if (judge == 2) {

					judgeArea = getString(R.string.alert_tsunami_judgearea2);
					maxHeight = maxHeightInArea;
				} else {
					judgeArea = getString(R.string.alert_tsunami_judgearea3);
				}

				String levelStr;

				// Code 3 lands in the else branch with 0, so an empty list gets advisory text and
				// settings while 3 is still stored as the level.
				if (maxArrivalCode == 2) {
					levelStr = getString(R.string.alert_tsunami_level_t3);
				} else if (maxArrivalCode == 1) {
					levelStr = getString(R.string.alert_tsunami_level_t2);
				} else {
					levelStr = getString(R.string.alert_tsunami_level_t1);
				}

				String maxHeightStr = "";

				if (maxHeight == 15) {
					maxHeightStr = getString(R.string.alert_tsunami_10upper);
				} else {
					String mm = Double.toString(maxHeight);

					// Trims a whole-number ".0": 3.0 gives "3m", while 0.5 stays "0.5m".
					if (mm.indexOf('.') > -1 && mm.substring(mm.length() - 1).equals("0")) {
						maxHeightStr = mm.substring(0, mm.indexOf('.')) + "m";
					} else {
						maxHeightStr = maxHeight + "m";
					}
				}

				int useAlertType = 0;

				int mode = AlertSettings.getMode(context);

				// Only mode 1 (outside) uses the outside volumes; every other value uses the
				// inside ones.
				if (mode == 1) {
					useAlertType = 1;
				}

				boolean doAlert = false;

				int volume = 0;

				boolean soundVibe = false;
				boolean soundLED = false;

				switch (judge) {
				// The Lv3 and Lv2 cases read level-specific vibrate and LED settings and break
				// early. Lv1 reads its vibrate and LED settings after the if chain.
				case 1: // 自地域
					if (maxArrivalCode == 2) {	// 大津波警報

						doAlert = AlertSettings.isLocalLv3Alert(context);	// 音を鳴らすかどうか

						if (useAlertType != 0) {
							volume = AlertSettings.getLocalLv3VolumeOutside(context);
						} else {
							volume = AlertSettings.getLocalLv3VolumeInside(context);
						}

						soundVibe = AlertSettings.isLocalLv3Vibrate(context);
						soundLED = AlertSettings.isLocalLv3Led(context);

						break;
					} else if (maxArrivalCode == 1) { // 津波警報

						doAlert = AlertSettings.isLocalLv2Alert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getLocalLv2VolumeOutside(context);
						} else {
							volume = AlertSettings.getLocalLv2VolumeInside(context);
						}

						soundVibe = AlertSettings.isLocalLv2Vibrate(context);
						soundLED = AlertSettings.isLocalLv2Led(context);

						break;
					} else { // 津波注意報

						doAlert = AlertSettings.isLocalLv1Alert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getLocalLv1VolumeOutside(context);
						} else {
							volume = AlertSettings.getLocalLv1VolumeInside(context);
						}
					}

					soundVibe = AlertSettings.isLocalLv1Vibrate(context);
					soundLED = AlertSettings.isLocalLv1Led(context);

					break;

				// Near and far cases set vibrate and LED inside every level branch.
				case 2: // 近隣地域
					if (maxArrivalCode == 2) {	// 大津波警報

						doAlert = AlertSettings.isNearLv3Alert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getNearLv3VolumeOutside(context);
						} else {
							volume = AlertSettings.getNearLv3VolumeInside(context);
						}

						soundVibe = AlertSettings.isNearLv3Vibrate(context);
						soundLED = AlertSettings.isNearLv3Led(context);
					} else if (maxArrivalCode == 1) { // 津波警報

						doAlert = AlertSettings.isNearLv2Alert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getNearLv2VolumeOutside(context);
						} else {
							volume = AlertSettings.getNearLv2VolumeInside(context);
						}

						soundVibe = AlertSettings.isNearLv2Vibrate(context);
						soundLED = AlertSettings.isNearLv2Led(context);
					} else { // 津波注意報

						doAlert = AlertSettings.isNearLv1Alert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getNearLv1VolumeOutside(context);
						} else {
							volume = AlertSettings.getNearLv1VolumeInside(context);
						}

						soundVibe = AlertSettings.isNearLv1Vibrate(context);
						soundLED = AlertSettings.isNearLv1Led(context);
					}

					break;

				default:
					if (maxArrivalCode == 2) { // 大津波警報

						doAlert = AlertSettings.isFarLv3Alert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getFarLv3VolumeOutside(context);
						} else {
							volume = AlertSettings.getFarLv3VolumeInside(context);
						}

						soundVibe = AlertSettings.isFarLv3Vibrate(context);
						soundLED = AlertSettings.isFarLv3Led(context);
					} else if (maxArrivalCode == 1) { // 津波警報

						doAlert = AlertSettings.isFarLv2Alert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getFarLv2VolumeOutside(context);
						} else {
							volume = AlertSettings.getFarLv2VolumeInside(context);
						}

						soundVibe = AlertSettings.isFarLv2Vibrate(context);
						soundLED = AlertSettings.isFarLv2Led(context);
					} else { // 津波注意報

						doAlert = AlertSettings.isFarLv1Alert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getFarLv1VolumeOutside(context);
						} else {
							volume = AlertSettings.getFarLv1VolumeInside(context);
						}

						soundVibe = AlertSettings.isFarLv1Vibrate(context);
						soundLED = AlertSettings.isFarLv1Led(context);
					}

					break;
				}

				int useMusic = 0;

				// Sound slot 5 is the advisory default; a major warning uses 4 and a warning uses
				// 3.
				useMusic = AlertSettings.getSoundId(context, 5);

				if (maxArrivalCode == 2) { // 大津波警報
					useMusic = AlertSettings.getSoundId(context, 4);
				} else if (maxArrivalCode == 1) { // 津波警報
					useMusic = AlertSettings.getSoundId(context, 3);
				}

				// 津波履歴登録
				DatabaseHelper databaseHelper = new jp.meldara.util.DatabaseHelper(context);
				SQLiteDatabase db = databaseHelper.getWritableDatabase();
				long tid = 0;

				// The main row and all area rows commit together; without
				// setTransactionSuccessful, endTransaction rolls everything back.
				db.beginTransaction();

				try {
					// With no catch here, a database error rolls back and leaves the handler, so
					// neither alert nor notification follows.
					SQLiteStatement sql1 = db.compileStatement("insert into tsunami_main (announce_date, received_date, judge_area, level, max_height) values (?, ?, ?, ?, ?)");
					sql1.bindString(1, YYYYMMDDhhmmss);
					sql1.bindString(2, received);
					sql1.bindString(3, judgeArea);
					sql1.bindLong(4, maxArrivalCode);
					sql1.bindString(5, maxHeightStr);

					// tid is the new row id, used as the parent key of every sub row and as the
					// notification's record id.
					tid = sql1.executeInsert();

					for (int i = 0; i < tsunamiList.size(); i++) {
						String[] row = tsunamiList.get(i);

						// Positional insert of parent id, group, area, status, height and count;
						// the reading in row[2] is not stored.
						SQLiteStatement sql2 = db.compileStatement("insert into tsunami_sub values (?, ?, ?, ?, ?, ?)");
						sql2.bindLong(1, tid);
						sql2.bindString(2, row[0]);
						sql2.bindString(3, row[1]);
						sql2.bindString(4, row[3]);
						sql2.bindString(5, row[4]);
						sql2.bindLong(6, Long.parseLong(row[5]));
						sql2.executeInsert();
					}

					db.setTransactionSuccessful();
				} finally {
					// Runs on success and failure alike, closing the database and helper before
					// the alert steps.
					db.endTransaction();
					db.close();
					databaseHelper.close();
				}

				// アラート表示
				if (doAlert) {
					launchTsunamiAlert(
						YYYYMMDDhhmmss, received, judgeArea, levelStr, maxHeightStr,
						maxArrivalCode, tsunamiList, volume, soundVibe, soundLED,
						useMusic, judge);
				}

				// 通知登録
				if (AlertSettings.isNotificationEnabled(context)) {
					// The long row id is converted through its decimal text; a value beyond int
					// range would make parseInt throw.
					showTsunamiNotification(YYYYMMDDhhmmss, judgeArea, levelStr, maxHeightStr, Integer.parseInt(Long.toString(tid)));
				}

			} else { // 地震関連
				// Maps each scale key to display area names; filled from the details field, then
				// stored and sent to the dialog.
				HashMap<String, String[]> disp_map = new HashMap<>();

				StringBuilder disp_text = new StringBuilder();

				// The body must hold at least 19 characters of issue time; the detailed focus text
				// then starts at index 20.
				String YYYYMMDDhhmmss = msgBody.substring(0, 19);
				String received = jp.meldara.util.Utils.formatDate(current, "yyyy/MM/dd HH:mm:ss");
				String[] eqAreas = getResources().getStringArray(R.array.array_areas);
				// Out-of-range codes give an empty name rather than throwing.
				String eq_area = (areaCode >= 0 && areaCode < eqAreas.length) ? eqAreas[areaCode] : "";
				String scale = splitHead[1];  // 最大震度
				String mag = splitHead[2];  // マグニチュード
				String gps_n = splitHead[3];  // 北緯
				String gps_e = splitHead[4];  // 東経
				String depth = splitHead[5] + "km";  // 深さ
				String details = splitHead[6];

				// The detailed focus runs from index 20 up to the first 'の' in the body; without
				// one it stays empty.
				int fi = msgBody.indexOf('の');

				String depth_area = "";
				String disp_text0 = "";

				if (fi > -1) {
					depth_area = msgBody.substring(20, fi).trim();
				}

				// The alert text is the top message, plus the tsunami line when the header's flag
				// digit is above 0; an unnumbered message always has flag 0.
				disp_text.append(getString(R.string.alert_top_message));

				if (tsunamiFlag > 0) {
					disp_text.append(getString(R.string.alert_top_tsunami_message));
				}

				disp_text0 = disp_text.toString();

				// details holds '|'-separated entries of scale key, dash and comma-separated area
				// indexes; "5-13,14|4-11" maps key "5" to two names and "4" to one.
				if (!"".equals(details)) {
					String vv[] = details.split("\\|");

					String areas[] = getResources().getStringArray(R.array.array_areas_ex);

					String disp_key = "";
					String disp_area[];

					for (int i = 0; i < vv.length; i++) {
						int index = vv[i].indexOf('-');

						// Entries with no dash or an empty key are skipped; a repeated key
						// replaces the earlier names.
						if (index > 0) {
							disp_key = vv[i].substring(0, index);

							String aas[] = vv[i].substring(index + 1).split(",");

							disp_area = new String[aas.length];

							int tmp = 0;

							for (int j = 0; j < aas.length; j++) {
								int areaIndex = Integer.parseInt(aas[j]);

								// Out-of-range indexes are dropped and the array is trimmed
								// afterwards so it holds no null slots: "5-13,999" against a
								// shorter name array yields one name.
								if (areaIndex < 0 || areaIndex >= areas.length) {
									continue;
								}

								disp_area[tmp] = areas[areaIndex];

								tmp++;
							}

							if (tmp < disp_area.length) {
								disp_area = Arrays.copyOf(disp_area, tmp);
							}

							disp_map.put(disp_key, disp_area);
						}
					}
				}

				boolean doAlert = false;

				// The stored judgement only decides whether the per-area pass runs: 0 or empty
				// details skips it, and judge is reassigned on every path.
				int judge = AlertSettings.getJudgement(context);

				int homeArea = AlertSettings.getHomeArea(context);
				int secondaryArea = AlertSettings.getPrefecture(context);
				String areaFlag[] = AlertSettings.getAreaFlags(context);

				String[] vv;
				int[] detail_scale;
				int maxArrivalCode;

				if (judge != 0 && !"".equals(details)) {
					double maxHeight = 0;
					double maxHeightInHome = 0;
					double maxHeightInArea = 0;

					vv = details.split("\\|");

					detail_scale = new int[vv.length];

					for (int i = 0; i < vv.length; i++) {
						// The first character of each entry is its scale digit, so "5-13,14" gives
						// 5; the variables named for height hold scale values here.
						detail_scale[i] = Integer.parseInt(vv[i].substring(0, 1));

						int index = vv[i].indexOf('-');

						// An entry without a dash ends the pass; maxima from earlier entries still
						// count.
						if (index > -1) {
							String aas[] = vv[i].substring(index + 1).split(",");

							for (int t = 0; t < aas.length; t++) {
								int area = Integer.parseInt(aas[t]);

								// 範囲外の地域コードを変換
								if (area > 47) {
									// Codes above 47 are folded before comparison: 52 is treated
									// as 12, every other one as 0.
									if (area == 52) {
										area = 12;
									} else {
										area = 0;
									}
								}

								if (homeArea == area || secondaryArea == area) { // 自地域

									if (maxHeightInHome < detail_scale[i]) {
										maxHeightInHome = detail_scale[i];
									}
								} else if (area >= 0 && area < areaFlag.length && areaFlag[area].equals("1")) { // 近隣地域

									if (maxHeightInArea < detail_scale[i]) {
										maxHeightInArea = detail_scale[i];
									}
								} else { // 遠地域
									if (maxHeight < detail_scale[i]) {
										maxHeight = detail_scale[i];
									}
								}
							}
						} else {    // 地域フォーマットが不正
							break;
						}
					}

					// Only a scale above 3 picks a group, checked in home, nearby, far order.
					// Example: home maximum 3 and nearby maximum 5 give judge 2 and level 5. When
					// no group passes 3, the epicentre area decides judge and the header's maximum
					// scale the level.
					if (maxHeightInHome > 3) {
						judge = 1;
						maxArrivalCode = (int)maxHeightInHome;
					} else {
						if (maxHeightInArea > 3) {
							judge = 2;
							maxArrivalCode = (int)maxHeightInArea;
						} else {
							if (maxHeight > 3) {
								judge = 0;
								maxArrivalCode = (int)maxHeight;
							} else {
								judge = getJudgementCode(areaFlag, homeArea, secondaryArea, areaCode);
								maxArrivalCode = jp.meldara.util.Utils.parseIntSafe(splitHead[1]);
							}
						}
					}
				} else { // 詳細なし
					// Without details, the epicentre area code is classified directly and the
					// header's maximum scale is the level.
					judge = getJudgementCode(areaFlag, homeArea, secondaryArea, areaCode);

					maxArrivalCode = jp.meldara.util.Utils.parseIntSafe(scale);
				}

				int useAlertType = 0;

				int mode = AlertSettings.getMode(context);

				if (mode == 1) {
					useAlertType = 1;
				}

				int volume = 0;

				boolean soundVibe = false;
				boolean soundLED = false;

				// A level below 5 uses each group's weak settings, 5 and above its strong
				// settings.
				switch (judge) {

				case 1: // 自地域

					if (maxArrivalCode < 5) { // 微震

						doAlert = AlertSettings.isLocalWeakAlert(context);	// 音を鳴らすかどうか

						if (useAlertType != 0) {
							volume = AlertSettings.getLocalWeakVolumeOutside(context);
						} else {
							volume = AlertSettings.getLocalWeakVolumeInside(context);
						}

						soundVibe = AlertSettings.isLocalWeakVibrate(context);
						soundLED = AlertSettings.isLocalWeakLed(context);
					} else { // 強震

						doAlert = AlertSettings.isLocalStrongAlert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getLocalStrongVolumeOutside(context);
						} else {
							volume = AlertSettings.getLocalStrongVolumeInside(context);
						}

						soundVibe = AlertSettings.isLocalStrongVibrate(context);
						soundLED = AlertSettings.isLocalStrongLed(context);
					}

					break;

				case 2: // 近隣地域

					if (maxArrivalCode < 5) { // 微震

						doAlert = AlertSettings.isNearWeakAlert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getNearWeakVolumeOutside(context);
						} else {
							volume = AlertSettings.getNearWeakVolumeInside(context);
						}

						soundVibe = AlertSettings.isNearWeakVibrate(context);
						soundLED = AlertSettings.isNearWeakLed(context);
					} else { // 強震

						doAlert = AlertSettings.isNearStrongAlert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getNearStrongVolumeOutside(context);
						} else {
							volume = AlertSettings.getNearStrongVolumeInside(context);
						}

						soundVibe = AlertSettings.isNearStrongVibrate(context);
						soundLED = AlertSettings.isNearStrongLed(context);
					}

					break;

				default: // 遠隔地域

					if (maxArrivalCode < 5) { // 微震

						doAlert = AlertSettings.isFarWeakAlert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getFarWeakVolumeOutside(context);
						} else {
							volume = AlertSettings.getFarWeakVolumeInside(context);
						}

						soundVibe = AlertSettings.isFarWeakVibrate(context);
						soundLED = AlertSettings.isFarWeakLed(context);
					} else { // 強震

						doAlert = AlertSettings.isFarStrongAlert(context);

						if (useAlertType != 0) {
							volume = AlertSettings.getFarStrongVolumeOutside(context);
						} else {
							volume = AlertSettings.getFarStrongVolumeInside(context);
						}

						soundVibe = AlertSettings.isFarStrongVibrate(context);
						soundLED = AlertSettings.isFarStrongLed(context);
					}

					break;
				}

				// Sound slot 2 serves strong shaking and slot 1 anything below level 5, the same
				// threshold as the settings switch.
				int useMusic = AlertSettings.getSoundId(context, 2);

				if (maxArrivalCode < 5) { // 微震
					useMusic = AlertSettings.getSoundId(context, 1);
				}

				// 履歴登録
				DatabaseHelper databaseHelper = new jp.meldara.util.DatabaseHelper(context);
				SQLiteDatabase db = databaseHelper.getWritableDatabase();
				// Stays -1 unless the insert commits; passed on as the record id for the alert and
				// the notification.
				long mid = -1;

				db.beginTransaction();

				try {
					// Stores the raw header text for scale, magnitude and coordinates, and depth
					// with its "km" suffix.
					SQLiteStatement sql1 = db.compileStatement("insert into earthquake_main(issued_date, received_date, focus, max_scale, magnitude, depth, focus_detail, gps_north, gps_east) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
					sql1.bindString(1, YYYYMMDDhhmmss);
					sql1.bindString(2, received);
					sql1.bindString(3, eq_area);
					sql1.bindString(4, scale);
					sql1.bindString(5, mag);
					sql1.bindString(6, depth);
					sql1.bindString(7, depth_area);
					sql1.bindString(8, gps_n);
					sql1.bindString(9, gps_e);

					mid = sql1.executeInsert();

					if (!disp_map.isEmpty()) {
						// HashMap order is unspecified, so sub rows go in with no fixed key order.
						Object[] keys = disp_map.keySet().toArray();

						for (int i = 0; i < keys.length; i++) {
							String[] areaNames = disp_map.get(keys[i]);

							StringBuilder disp_area = new StringBuilder();

							for (String s : areaNames) {
								// Names are joined with a trailing space, so two names become "A B
								// ".
								disp_area.append(s).append(" ");
							}

							SQLiteStatement sql2 = db.compileStatement("insert into earthquake_sub values (?, ?, ?)");
							sql2.bindLong(1, mid);
							sql2.bindString(2, keys[i].toString());
							sql2.bindString(3, disp_area.toString());
							sql2.executeInsert();
						}
					}

					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					// Rolled back: no stored row, so the alert and notification open the main screen.
					mid = -1;
				} finally {
					db.endTransaction();
					db.close();
					databaseHelper.close();
				}

				// Narrows the row id to int through its decimal text; -1 passes through unchanged.
				int id = Integer.parseInt(Long.toString(mid));

				// アラート表示
				if (doAlert) {
					// The dialog text is trimmed before sending; the area map goes along so the
					// dialog can list areas by scale.
					launchEarthquakeAlert(
						eq_area, scale, mag, YYYYMMDDhhmmss, received, depth_area, depth, disp_text0.trim(), disp_map, volume,
						soundVibe, soundLED, useMusic, judge, id);
				}

				// 通知登録
				if (AlertSettings.isNotificationEnabled(context)) {
					showEarthquakeNotification(eq_area, scale, mag, depth, depth_area, id);
				}
			}
		}

		// Reached after both the empty-extras path and a fully handled message, handing the intent
		// back to the receiver that started the service.
		AlertBroadcastReceiver.completeWakefulIntent(intent);
	}
}
