/*
 * Turns Firebase push messages into earthquake or tsunami alerts. onMessageReceived reads a
 * bracketed header of eight '/'-separated fields followed by free text. A first field of 99 sends
 * the message down the tsunami path, and any other number takes the earthquake path. Each path
 * ranks the event against the home area, prefecture and area flags from AlertSettings as region 1,
 * 2 or 0, picks alert, volume, vibration, LED and sound settings, and stores one main row plus sub
 * rows in SQLite inside a single transaction. It then may start ActivityAlertDialog through the
 * static show*Alert methods and post a notification through show*Notification, both carrying the
 * new row id. The notification methods read the context field that onMessageReceived assigns
 * first, and a row id of -1 makes them open ActivityMain instead of a history detail screen.
 */
package jp.meldara.rocoearthquake;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.DatabaseHelper;
import jp.meldara.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All work for one push happens inside a single onMessageReceived call, and the instance fields
 * below are reassigned on each call rather than built once.
 */
public class ReceiveMessagingService extends FirebaseMessagingService {

    /**
     * Set again at the start of both notification methods before it is used, so no earlier value
     * is relied on.
     */
    private NotificationManager notificationManager;
    /**
     * Only assigned on API 26 and later, and only read under the same version check, so it stays
     * null on older devices without being touched.
     */
    private NotificationChannel notificationChannel;
    /**
     * Assigned at the top of onMessageReceived; the notification methods pass it to AlertSettings,
     * so they depend on that assignment having happened.
     */
    private Context context;

    /**
     * One channel id is shared by earthquake and tsunami notifications and is set on every
     * builder, including on versions where the channel object is not created.
     */
    private String channelId = "RocoEarthquake_channel";

    /**
     * Gives 1 when target equals first (the home area at both call sites) or second (the
     * prefecture). Otherwise it gives 2 when flags[target] is "1", and 0 for anything else. The
     * equality test runs first, so flags is not read on a match. Example: first 13, second 14,
     * target 20 with flags[20] = "1" gives 2, and target 14 gives 1. target must be a valid index
     * into flags.
     */
    private static int judgeRegionType(String[] flags, int first, int second, int target) {
        return (first == target || second == target) ? 1 : (flags[target].equals("1") ? 2 : 0);
    }

    /**
     * Posts the tsunami status-bar notification whose tap opens ActivityHistoryTsunamiDetail for
     * the stored record, or ActivityMain when id is -1.
     */
    private void showTsunamiNotification(String issued, String region, String levelText, String heightText, int id) {

        // Looked up on every call and stored in the field, which the notify step at the end reads.
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, "RocoEarthquakeChannel", NotificationManager.IMPORTANCE_DEFAULT);
        }

        // The id extra tells the detail screen which tsunami_main row to load; this intent is
        // dropped when id is -1.
        Intent intent = new Intent(getApplicationContext(), ActivityHistoryTsunamiDetail.class);
        intent.putExtra("id", id);

        // The record id is the request code, so each notification keeps its own PendingIntent and
        // id; FLAG_UPDATE_CURRENT only refreshes the one for the same id.
        PendingIntent resultIntent = PendingIntent.getActivity(
                this, id,
                id == -1 ? new Intent(getApplicationContext(), ActivityMain.class) : intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The full message uses the issue time, region, level and height, while the ticker below
        // leaves out the issue time.
        String messageText = getString(R.string.indicator_tsunami_message, issued, region, levelText, heightText);
        String tickerText = getString(R.string.indicator_tsunami_ticker, region, levelText, heightText);

        // setSmallIcon is called twice on this chain; the later call wins, so the icon shown is
        // ic_status_heart.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.tsunami_title))
                .setSubText(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                .setTicker(tickerText)
                .setContentText(messageText)
                .setSmallIcon(R.drawable.ic_status_heart);

        // Auto-cancel removes the notification once the user taps it and the PendingIntent fires.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(resultIntent);

        notificationBuilder.setChannelId(channelId);

        // Registering a channel whose id already exists does not add a second one, so creating it
        // before every notify keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // This reads the context field set in onMessageReceived, so it must only run after that
        // has assigned it.
        notificationManager.notify(AlertSettings.getNotificationId(context), notificationBuilder.build());
    }

    /**
     * Same flow as the tsunami notification, but the tap opens ActivityHistoryEQDetail with the
     * earthquake_main row id, and -1 again falls back to ActivityMain.
     */
    private void showEarthquakeNotification(String focus, String scale, String magnitude, String depth, String detailfocus, int id) {

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, "RocoEarthquakeChannel", NotificationManager.IMPORTANCE_DEFAULT);
        }

        Intent intent = new Intent(getApplicationContext(), ActivityHistoryEQDetail.class);
        intent.putExtra("id", id);

        intent.putExtra("id", id);
        // The request code is the row id, as in the tsunami method, so a later earthquake with a
        // different id does not overwrite this PendingIntent.
        PendingIntent resultIntent = PendingIntent.getActivity(
                this, id,
                id == -1 ? new Intent(getApplicationContext(), ActivityMain.class) : intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The detail focus is appended straight after the suffixed area name with no separator, in
        // both the message and the ticker.
        String focusText = Utils.appendPrefectureSuffix(focus);

        String messageText = getString(R.string.indicator_earthquake_message, focusText + detailfocus, depth, scale, magnitude);
        String tickerText = getString(R.string.indicator_earthquake_ticker, focusText + detailfocus, depth, scale, magnitude);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.earthquake_title))
                .setSubText(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                .setTicker(tickerText)
                .setContentText(messageText)
                .setSmallIcon(R.drawable.ic_status_heart);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(resultIntent);

        notificationBuilder.setChannelId(channelId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The posted notification id comes from AlertSettings through the context field, not from
        // the row id used for the PendingIntent.
        notificationManager.notify(AlertSettings.getNotificationId(context), notificationBuilder.build());
    }

    /**
     * Static, and it takes its context from App.getInstance(), so it needs no service instance;
     * every value the dialog shows travels as an intent extra.
     */
    public static void showTsunamiAlert(String issued, String newsissued, String region, String levelText, String heightText, int level, ArrayList<String[]> details, int tone, boolean vibrate, boolean keylight, int music, int type) {
        Context context = App.getInstance();

        // The list of six-string area entries becomes JSON text under the "list" extra, because
        // the dialog receives it only as a string.
        JSONArray jArray = new JSONArray(details);

        Intent dialogAlert = new Intent(context, ActivityAlertDialog.class);
        dialogAlert.putExtra("eq", false);
        dialogAlert.putExtra("announced", issued);
        dialogAlert.putExtra("received", newsissued);
        dialogAlert.putExtra("judge", region);
        dialogAlert.putExtra("level", levelText);
        dialogAlert.putExtra("maxheight", heightText);
        dialogAlert.putExtra("tsunamiLV", level);
        dialogAlert.putExtra("list", jArray.toString());
        dialogAlert.putExtra("music", music);
        dialogAlert.putExtra("led", keylight);
        dialogAlert.putExtra("vibe", vibrate);
        dialogAlert.putExtra("tone", tone);
        // NEW_TASK is needed to start an activity from a non-activity context such as the
        // application; CLEAR_TOP drops any activities above an existing dialog in its task.
        dialogAlert.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogAlert);
    }

    /**
     * Builds the earthquake dialog intent; details maps each seismic-scale key to the area names
     * reported at that scale.
     */
    public static void showEarthquakeAlert(String focus, String scale, String magnitude, String issued, String newsissued, String detailfocus, String depth, String message1, HashMap<String, String[]> details, int tone, boolean vibrate, boolean keylight, int music, int level, int id) {
        Context context = App.getInstance();

        Intent dialogAlert = new Intent(context, ActivityAlertDialog.class);

        // The map becomes a JSON object keyed by scale, and its text is what the dialog receives
        // as "message2".
        JSONObject jsObj = new JSONObject(details);
        JSONArray jArray = new JSONArray();
        try {
            jArray = new JSONArray("[" + jsObj.toString() + "]");
        } catch (Exception e) {
            Log.d("ReceiveMsgService", "Error convert to json array: " + e.getMessage());
        }

        dialogAlert.putExtra("eq", true);
        dialogAlert.putExtra("focus", focus);
        dialogAlert.putExtra("scale", scale);
        dialogAlert.putExtra("magnitude", magnitude);
        dialogAlert.putExtra("issued", issued);
        dialogAlert.putExtra("received", newsissued);
        dialogAlert.putExtra("detailfocus", detailfocus);
        dialogAlert.putExtra("depth", depth);
        dialogAlert.putExtra("message1", message1);
        dialogAlert.putExtra("message2", jsObj.toString());
        dialogAlert.putExtra("tone", tone);
        dialogAlert.putExtra("vibe", vibrate);
        dialogAlert.putExtra("led", keylight);
        dialogAlert.putExtra("music", music);
        // dbid is the earthquake_main row id, or -1 when the insert was rolled back.
        dialogAlert.putExtra("dbid", id);
        dialogAlert.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogAlert);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Must be assigned before any notification method runs, since both read this field.
        context = getApplicationContext();

        Log.d("ReceiveMsgService", "From: " + remoteMessage.getFrom());

        String data = null;

        if (remoteMessage.getData().size() > 0) {
            Log.d("ReceiveMsgService", "Message data payload: " + remoteMessage.getData());
            // This is the data map's own text form, used only when the map is not empty.
            data = remoteMessage.getData().toString();
        }
        // A notification body, when present, replaces the data text, so data holds the map text
        // only for data-only pushes.
        if (remoteMessage.getNotification() != null) {
            Log.d("ReceiveMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            data = remoteMessage.getNotification().getBody();
        }
        if (data != null) {
            // The text is taken from the "message" key of getData(); without that key it is data,
            // such as the body of a push that carries only a notification.
            String msg = remoteMessage.getData().containsKey("message") ? remoteMessage.getData().get("message") : data;
            long currentTime = System.currentTimeMillis();
            // Both indices come from the first '[' and the first ']' in the text, so the header
            // must be the leading bracket pair.
            int startIdx = msg.indexOf('['), endIdx = msg.indexOf(']');
            // a valid header is "[...]" at the start with exactly 7 '/' separators
            boolean invalidmsg = (startIdx != 0 || endIdx < 0 || startIdx >= endIdx) ? true : (Utils.countChar(msg.substring(startIdx, endIdx + 1), '/') != 7);
            int eventId = 0;

            // Text without a valid header gets a fixed header with seven '/' prepended, and the
            // whole original text becomes the detail part; its first field, 47, sends it down the
            // earthquake path.
            if (invalidmsg) {
                msg = "[47/？/？///？//]" + msg;
                endIdx = msg.indexOf(']'); // reset end index
            } else {
                // Same value as endIdx already held, since the text was not changed on this
                // branch.
                endIdx = msg.indexOf(']');
                if (endIdx > -1) {
                    try {
                        // The event flag is the single character just before ']', the last
                        // character of field 7. For example, "…/1]" gives 1, while "…//]" reads
                        // '/' and keeps 0.
                        eventId = Integer.parseInt(msg.substring(endIdx - 1, endIdx));
                    } catch (Exception e) {
                        // not a digit: keep 0
                    }
                }
            }

            // indexString is everything between the brackets and detailString everything after
            // ']'.
            String indexString = msg.substring(1, endIdx), detailString = msg.substring(endIdx + 1);
            // Fields are read below by index; the limit -1 keeps trailing empty fields, so every
            // header with seven '/' yields eight entries.
            String[] indexSplit = indexString.split("/", -1);
            // A header whose first field is not a number throws here; prefixed invalid messages
            // always read 47.
            int areaId = Integer.parseInt(indexSplit[0]);
            // 99 is the only value that selects the tsunami path below.
            if (areaId != 99) { // earthquake
                HashMap<String, String[]> areas = new HashMap<String, String[]>();
                StringBuilder areaNames = new StringBuilder();

                // The issue time is the first 19 characters of the detail text, the same length as
                // the "yyyy/MM/dd HH:mm:ss" format used for the received time; shorter detail text
                // throws here.
                String issued = detailString.substring(0, 19);
                String recieved = Utils.formatDate(currentTime, "yyyy/MM/dd HH:mm:ss");
                // areaId indexes array_areas directly, so it must lie inside that array.
                String focus = getResources().getStringArray(R.array.array_areas)[areaId];
                // Fields 1 to 5 are the max scale, magnitude, the two coordinates and the depth,
                // and "km" is appended to the depth text.
                String maxScale = indexSplit[1], magnitude = indexSplit[2], gpsNorth = indexSplit[3], gpsEast = indexSplit[4], depth = indexSplit[5] + "km";
                // Field 6 lists the observed areas as groups "scale-id,id,…" joined by '|', and
                // may be empty.
                String areaString = indexSplit[6];
                // detailSep marks where the detail focus ends; -1 means it is absent.
                int detailSep = detailString.indexOf('の');

                // detail focus
                String detailFocus = detailSep > -1 ? detailString.substring(20, detailSep).trim() : "";

                // message1
                areaNames.append(getString(R.string.alert_top_message));
                // A non-zero event flag from the header adds the tsunami line to message1.
                if (eventId > 0) {
                    areaNames.append(getString(R.string.alert_top_tsunami_message));
                }

                // message2
                if (!("".equals(areaString))) {
                    // Each group becomes one entry in areas: the text before '-' is the key, and
                    // the ids after it are turned into names.
                    String[] areaGroups = areaString.split("\\|");
                    String[] monitoringAreas = getResources().getStringArray(R.array.array_areas_ex);
                    int i, j;

                    for (i = 0; i < areaGroups.length; i++) {
                        int seperator = areaGroups[i].indexOf('-');
                        // Groups with no '-', or with '-' at position 0, are skipped and add
                        // nothing to areas.
                        if (seperator > 0) {
                            String scale = areaGroups[i].substring(0, seperator);
                            String[] areaIds = areaGroups[i].substring(seperator + 1).split(",");
                            String[] nameStrings = new String[areaIds.length];
                            int k = 0;

                            for (j = 0; j < areaIds.length; j++, k++) {
                                // Each id indexes array_areas_ex; a non-numeric id throws
                                // NumberFormatException, and an out-of-range one throws an index
                                // exception.
                                nameStrings[k] = monitoringAreas[Integer.parseInt(areaIds[j])];
                            }

                            // Two groups with the same scale key keep only the later group's
                            // names.
                            areas.put(scale, nameStrings);
                        }
                    }
                }

                // Mode 0, like an empty area list, ranks the event only by its epicentre area
                // instead of by the observed areas.
                int areaMode = AlertSettings.getMode(context);
                int primaryArea = AlertSettings.getHomeArea(context);
                int secondaryArea = AlertSettings.getPrefecture(context);
                String[] flags = AlertSettings.getAreaFlags(context);
                int regionType = 0, scale = 0;
                // Fallback path: region comes from the epicentre areaId and scale from field 1,
                // with parseIntSafe handling non-numeric text.
                if ((areaMode == 0) || ("".equals(areaString))) {
                    regionType = judgeRegionType(flags, primaryArea, secondaryArea, areaId);
                    scale = Utils.parseIntSafe(indexSplit[1]);
                } else {
                    // Per-area mode keeps the highest scale seen in each of the three region kinds
                    // across all listed areas.
                    int primaryScale = 0, nearlyScale = 0, otherScale = 0;
                    String[] areas1 = areaString.split("\\|");
                    // search max scale in all regions
                    for (int i = 0; i < areas1.length; i++) {
                        // Only the first character is taken as the scale here, while the areas key
                        // above uses all text before '-'.
                        int areaScale = Integer.parseInt(areas1[i].substring(0, 1));
                        int idx = areas1[i].indexOf('-');
                        // A group without '-' stops the whole scan, so later groups are not
                        // counted.
                        if (idx < 0) break;
                        String[] areaIds = areas1[i].substring(idx + 1).split(",");
                        for (int j = 0; j < areaIds.length; j++) {
                            int tempId = Integer.parseInt(areaIds[j]);
                            // Id 52 is counted as 12 and any other id above 47 as 0 before the
                            // region tests, so that flags is indexed only up to 47.
                            tempId = (tempId == 52) ? 12 : (tempId > 47 ? 0 : tempId);
                            if (primaryArea == tempId || secondaryArea == tempId) {
                                if (primaryScale < areaScale) primaryScale = areaScale;
                            } else if (flags[tempId].equals("1")) {
                                if (nearlyScale < areaScale) nearlyScale = areaScale;
                            } else {
                                if (otherScale < areaScale) otherScale = areaScale;
                            }
                        }
                    }

                    // Only scales above 3 count, checked in the order primary, nearly, other.
                    // Example: "6-20|4-13" with home area 13 and flags[20] = "1" gives primary 4
                    // and nearly 6, so the result is scale 4, region 1. When nothing exceeds 3,
                    // the epicentre fallback is used.
                    if (primaryScale > 3) {
                        scale = primaryScale;
                        regionType = 1;
                    } else if (nearlyScale > 3) {
                        scale = nearlyScale;
                        regionType = 2;
                    } else if (otherScale > 3) {
                        scale = otherScale;
                        regionType = 0;
                    } else {
                        regionType = judgeRegionType(flags, primaryArea, secondaryArea, areaId);
                        scale = Utils.parseIntSafe(indexSplit[1]);
                    }
                }

                // condition for show alert
                int toneMode = AlertSettings.getMode(context);
                boolean areaAlert = false, vibeAlert = false, lightAlert = false;
                int volume = 0;
                boolean isOutside = toneMode == 1;
                // Region 1 uses the Local settings, 2 the Near settings, and 0 or any other value
                // the Far settings; each row picks the alert switch, volume, vibration and LED.
                switch (regionType) {
                    case 1: { // local
                        // A scale of 5 or more uses the Strong settings of the region; anything
                        // lower, including an unparsable scale, uses the Weak ones.
                        if (scale >= 5) {
                            areaAlert = AlertSettings.isLocalStrongAlert(context);
                            volume = isOutside ? AlertSettings.getLocalStrongVolumeOutside(context) : AlertSettings.getLocalStrongVolumeInside(context);
                            vibeAlert = AlertSettings.isLocalStrongVibrate(context);
                            lightAlert = AlertSettings.isLocalStrongLed(context);
                        } else {
                            areaAlert = AlertSettings.isLocalWeakAlert(context);
                            volume = isOutside ? AlertSettings.getLocalWeakVolumeOutside(context) : AlertSettings.getLocalWeakVolumeInside(context);
                            vibeAlert = AlertSettings.isLocalWeakVibrate(context);
                            lightAlert = AlertSettings.isLocalWeakLed(context);
                        }
                        break;
                    }
                    case 2: { // nearly
                        if (scale >= 5) {
                            areaAlert = AlertSettings.isNearStrongAlert(context);
                            volume = isOutside ? AlertSettings.getNearStrongVolumeOutside(context) : AlertSettings.getNearStrongVolumeInside(context);
                            vibeAlert = AlertSettings.isNearStrongVibrate(context);
                            lightAlert = AlertSettings.isNearStrongLed(context);
                        } else {
                            areaAlert = AlertSettings.isNearWeakAlert(context);
                            volume = isOutside ? AlertSettings.getNearWeakVolumeOutside(context) : AlertSettings.getNearWeakVolumeInside(context);
                            vibeAlert = AlertSettings.isNearWeakVibrate(context);
                            lightAlert = AlertSettings.isNearWeakLed(context);
                        }
                        break;
                    }
                    default: { // other
                        if (scale >= 5) {
                            areaAlert = AlertSettings.isFarStrongAlert(context);
                            volume = isOutside ? AlertSettings.getFarStrongVolumeOutside(context) : AlertSettings.getFarStrongVolumeInside(context);
                            vibeAlert = AlertSettings.isFarStrongVibrate(context);
                            lightAlert = AlertSettings.isFarStrongLed(context);
                        } else {
                            areaAlert = AlertSettings.isFarWeakAlert(context);
                            volume = isOutside ? AlertSettings.getFarWeakVolumeOutside(context) : AlertSettings.getFarWeakVolumeInside(context);
                            vibeAlert = AlertSettings.isFarWeakVibrate(context);
                            lightAlert = AlertSettings.isFarWeakLed(context);
                        }
                        break;
                    }
                }

                // Sound slot 2 serves scales of 5 or more and slot 1 everything below, matching
                // the strong/weak split above.
                int musicId = AlertSettings.getSoundId(context, 2);
                if (scale < 5) musicId = AlertSettings.getSoundId(context, 1);

                // save to database
                long newId = -1;

                DatabaseHelper dbHelper = new DatabaseHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The main row and all its sub rows commit together; an exception anywhere leaves
                // none of them stored.
                db.beginTransaction();
                try {
                    SQLiteStatement insert = db.compileStatement(
                            "insert into earthquake_main" +
                                    "(issued_date, received_date, focus, max_scale, magnitude, depth, focus_detail, gps_north, gps_east) " +
                                    "values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    insert.bindString(1, issued);
                    insert.bindString(2, recieved);
                    insert.bindString(3, focus);
                    insert.bindString(4, maxScale);
                    insert.bindString(5, magnitude);
                    insert.bindString(6, depth);
                    insert.bindString(7, detailFocus);
                    insert.bindString(8, gpsNorth);
                    insert.bindString(9, gpsEast);
                    // The new earthquake_main row id links each earthquake_sub row back to this
                    // event.
                    newId = insert.executeInsert();

                    if (!areas.isEmpty()) {
                        // HashMap key order is unspecified, so sub rows are inserted in no fixed
                        // scale order.
                        Object[] keys = areas.keySet().toArray();
                        for (int i = 0; i < keys.length; i++) {
                            String[] names = areas.get(keys[i]);
                            // Names are joined with a trailing space after each one, including the
                            // last.
                            StringBuilder sb = new StringBuilder();
                            for (String name : names) {
                                sb.append(name);
                                sb.append(" ");
                            }

                            // One sub row per scale key: parent id, scale text and the joined area
                            // names.
                            insert = db.compileStatement("insert into earthquake_sub values (?, ?, ?)");
                            insert.bindLong(1, newId);
                            insert.bindString(2, keys[i].toString());
                            insert.bindString(3, sb.toString());
                            insert.executeInsert();
                        }
                    }

                    // Without this call, endTransaction in finally rolls every insert back.
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Rolled back: no stored row, so the alert and notification open the main screen.
                    newId = -1;
                } finally {
                    // Runs on success and on failure, ending the transaction before closing the
                    // database and helper.
                    db.endTransaction();
                    db.close();
                    dbHelper.close();
                }

                // Converts the row id to int through its decimal text; -1 passes through
                // unchanged.
                int id = Integer.parseInt(Long.toString(newId));
                // The region type is passed in the level position, and the dialog is started only
                // when the chosen row enables alerts.
                if (areaAlert) showEarthquakeAlert(focus, maxScale, magnitude, issued, recieved, detailFocus, depth, areaNames.toString().trim(), areas, volume, vibeAlert, lightAlert, musicId, regionType, id);
                // The notification is independent of areaAlert and follows only the global
                // notification setting.
                if (AlertSettings.isNotificationEnabled(context)) {
                    showEarthquakeNotification(focus, maxScale, magnitude, depth, detailFocus, id);
                }
            } else { // tsunami
                // build arrays
                String[] entryFields;
                // Each entry holds six strings: prefecture name, area name, its reading, arrival
                // status, height text and order.
                ArrayList<String[]> areaDetails = new ArrayList<>();

                int primaryArea = AlertSettings.getHomeArea(context);
                int secondaryArea = AlertSettings.getPrefecture(context);
                String[] flags = AlertSettings.getAreaFlags(context);
                // The tsunami issue time is the first 17 characters of the detail text, and
                // shorter text throws here.
                String issued = detailString.substring(0, 17);
                String recieved = Utils.formatDate(currentTime, "yyyy/MM/dd HH:mm:ss");
                String judgeString = indexSplit[1];
                // Fields 3, 4 and 5 hold the entries for the three severities, each a
                // ';'-separated list of "pref-local-status-height-order".
                String[] areaString = new String[3];
                areaString[0] = indexSplit[3]; // major
                areaString[1] = indexSplit[4]; // warning
                areaString[2] = indexSplit[5]; // advisory
                indexSplit[1] = judgeString.equals("10u") ? ("10m".concat(getString(R.string.alert_tsunami_upper))) : judgeString.concat("m");

                // top messages
                String message1 = getString(R.string.alert_top_message);
                // Only the length of this array is used: index i picks field 3, 4 or 5 and gives
                // the level 2 - i.
                String[] severities = {"大津波警報", "津波警報", "津波注意報"};

                // examine items; levels: 2 = major, 1 = warning, 0 = advisory, 3 = none yet
                int seperator;
                int primaryLevel = 3, nearlyLevel = 3, otherLevel = 3, resultLevel = 3, resultRegion = 0;
                // Heights are kept per region kind and chosen by resultRegion once all entries
                // have been read.
                double primaryMaxHeight = 0, nearlyMaxHeight = 0, otherMaxHeight = 0, resultHeight = 0;

                String[] mapObj = null;
                String judge = null;
                for (int i = 0; i < severities.length; i++) {
                    // An empty field splits to one empty string, which the '-' test then skips.
                    mapObj = areaString[i].split(";");
                    for (int j = 0; j < mapObj.length; j++) {
                        // Entries with no '-', or with '-' at position 0, are skipped and add
                        // nothing to areaDetails.
                        if ((seperator = mapObj[j].indexOf('-')) > 0) {
                            // Splitting on '-' requires at least five parts; fields 3 and 4 are
                            // read without a length check.
                            entryFields = mapObj[j].split("-");
                            String[] selectedArea = new String[6];

                            int prefId = Integer.parseInt(entryFields[0]);
                            int localId = Integer.parseInt(entryFields[1]);
                            // Any height containing 'u' is stored as 15, which the height text
                            // below shows as the upper-bound string.
                            double maxHeight = entryFields[3].indexOf('u') > -1 ? 15 : Double.parseDouble(entryFields[3]);
                            int order = Integer.parseInt(entryFields[4]);

                            // resultRegion sticks at 1 once any primary or secondary entry is
                            // seen. A nearly entry changes its level only while the region is 0 or
                            // 2, and an other entry only while it is 0. Max heights are tracked
                            // for every entry. For example, a major entry for a nearly prefecture
                            // followed by an advisory for the primary one ends as region 1, level
                            // 0.
                            if (prefId != primaryArea && prefId != secondaryArea) { // other
                                if (flags[prefId].equals("1")) { // nearly
                                    if ((resultRegion == 0) || (resultRegion == 2)) {
                                        // Because i runs from major to advisory, the first entry
                                        // that sets a level already has the highest severity for
                                        // its group, so the two upgrade branches cannot change it
                                        // later.
                                        if (nearlyLevel == 3) nearlyLevel = 2 - i;
                                        else if (((nearlyLevel == 1) || (nearlyLevel == 0)) && (i == 0)) nearlyLevel = 2;
                                        else if ((nearlyLevel == 0) && (i == 1)) nearlyLevel = 1;
                                        resultRegion = 2;
                                    }
                                    // Heights are tracked even when the region test above blocks
                                    // the level change.
                                    if (nearlyMaxHeight < maxHeight) nearlyMaxHeight = maxHeight;
                                } else { // other
                                    if (resultRegion == 0) {
                                        if (otherLevel == 3) otherLevel = 2 - i;
                                        else if (((otherLevel == 1) || (otherLevel == 0)) && (i == 0)) otherLevel = 2;
                                        else if ((otherLevel == 0) && (i == 1)) otherLevel = 1;
                                    }
                                    // Other heights are tracked regardless of resultRegion, but
                                    // only used when no primary or nearly entry was seen.
                                    if (otherMaxHeight < maxHeight) otherMaxHeight = maxHeight;
                                }
                            } else { // primary or secondary
                                if (primaryLevel == 3) primaryLevel = 2 - i;
                                else if (((primaryLevel == 1) || (primaryLevel == 0)) && (i == 0)) primaryLevel = 2;
                                else if ((primaryLevel == 0) && (i == 1)) primaryLevel = 1;
                                if (primaryMaxHeight < maxHeight) primaryMaxHeight = maxHeight;
                                // Once set to 1, resultRegion is never lowered by later nearly or
                                // other entries.
                                resultRegion = 1; // area 1
                            }

                            // prefId indexes array_areas_ex and localId both tsunami area arrays,
                            // so each must lie inside those arrays.
                            selectedArea[0] = getResources().getStringArray(R.array.array_areas_ex)[prefId];
                            selectedArea[1] = getResources().getStringArray(R.array.array_tsunami_areas)[localId];
                            selectedArea[2] = getResources().getStringArray(R.array.array_tsunami_areas_hiragana)[localId];
                            // Status "p" and "e" map to the two arrival strings; any other status
                            // text is shown as it is.
                            if ("p".equals(entryFields[2])) selectedArea[3] = getString(R.string.alert_tsunami_maybe_arrived);
                            else if ("e".equals(entryFields[2])) selectedArea[3] = getString(R.string.alert_tsunami_arrived);
                            else selectedArea[3] = entryFields[2];
                            // Only the exact text "10u" gets the upper-bound label; other heights
                            // just get "m" appended.
                            if ("10u".equals(entryFields[3])) selectedArea[4] = "10m".concat(getString(R.string.alert_tsunami_upper));
                            else selectedArea[4] = entryFields[3].concat("m");
                            // The order value is parsed and turned back into text, so a
                            // non-numeric order throws at parsing above.
                            selectedArea[5] = Integer.toString(order);

                            // Entries are kept in the order read: major field first, then warning,
                            // then advisory.
                            areaDetails.add(selectedArea);
                        }
                    }
                }

                // set result strings
                switch (resultRegion) {
                    case 0: {
                        judge = getString(R.string.alert_tsunami_judgearea3);
                        resultHeight = otherMaxHeight;
                        resultLevel = otherLevel;
                        break;
                    }
                    case 1: {
                        judge = getString(R.string.alert_tsunami_judgearea1);
                        resultHeight = primaryMaxHeight;
                        resultLevel = primaryLevel;
                        break;
                    }
                    case 2: {
                        judge = getString(R.string.alert_tsunami_judgearea2);
                        resultHeight = nearlyMaxHeight;
                        resultLevel = nearlyLevel;
                        break;
                    }
                }

                // Level 2 maps to t3 and 1 to t2; 0 and the unset level 3 both map to t1.
                String levelText = getString(resultLevel == 2 ? R.string.alert_tsunami_level_t3 : ((resultLevel == 1) ? R.string.alert_tsunami_level_t2 : R.string.alert_tsunami_level_t1));
                String heightText = "";
                // 15 is the value set for heights marked 'u', so it shows the upper-bound text
                // instead of a number.
                if (resultHeight == 15) {
                    heightText = getString(R.string.alert_tsunami_10upper);
                } else {
                    String strMax = Double.toString(resultHeight);
                    // Whole heights drop the trailing ".0", so 3.0 becomes "3m" and 0.5 stays
                    // "0.5m". With no entries at all, resultHeight is 0 and shows as "0m".
                    if ((strMax.indexOf('.') > -1) && strMax.substring(strMax.length()-1).equals("0")) {
                        heightText = strMax.substring(0, strMax.indexOf('.')) + "m";
                    } else {
                        heightText = resultHeight + "m";
                    }
                }

                // alert settings
                int toneMode = AlertSettings.getMode(context);
                boolean areaAlert = false, vibeAlert = false, lightAlert = false;
                int volume = 0;
                boolean isOutside = toneMode == 1;
                // Region 0 uses the Far settings, 1 the Local ones and 2 the Near ones. Level 2
                // reads Lv3, level 1 reads Lv2, and 0 or 3 read Lv1.
                switch (resultRegion) {
                    case 0: { // other
                        if (resultLevel == 2) {
                            areaAlert = AlertSettings.isFarLv3Alert(context);
                            volume = isOutside ? AlertSettings.getFarLv3VolumeOutside(context) : AlertSettings.getFarLv3VolumeInside(context);
                            vibeAlert = AlertSettings.isFarLv3Vibrate(context);
                            lightAlert = AlertSettings.isFarLv3Led(context);
                        } else if (resultLevel == 1) {
                            areaAlert = AlertSettings.isFarLv2Alert(context);
                            volume = isOutside ? AlertSettings.getFarLv2VolumeOutside(context) : AlertSettings.getFarLv2VolumeInside(context);
                            vibeAlert = AlertSettings.isFarLv2Vibrate(context);
                            lightAlert = AlertSettings.isFarLv2Led(context);
                        } else {
                            areaAlert = AlertSettings.isFarLv1Alert(context);
                            volume = isOutside ? AlertSettings.getFarLv1VolumeOutside(context) : AlertSettings.getFarLv1VolumeInside(context);
                            vibeAlert = AlertSettings.isFarLv1Vibrate(context);
                            lightAlert = AlertSettings.isFarLv1Led(context);
                        }
                        break;
                    }
                    case 1: { // primary or secondary
                        if (resultLevel == 2) {
                            areaAlert = AlertSettings.isLocalLv3Alert(context);
                            volume = isOutside ? AlertSettings.getLocalLv3VolumeOutside(context) : AlertSettings.getLocalLv3VolumeInside(context);
                            vibeAlert = AlertSettings.isLocalLv3Vibrate(context);
                            lightAlert = AlertSettings.isLocalLv3Led(context);
                        } else if (resultLevel == 1) {
                            areaAlert = AlertSettings.isLocalLv2Alert(context);
                            volume = isOutside ? AlertSettings.getLocalLv2VolumeOutside(context) : AlertSettings.getLocalLv2VolumeInside(context);
                            vibeAlert = AlertSettings.isLocalLv2Vibrate(context);
                            lightAlert = AlertSettings.isLocalLv2Led(context);
                        } else {
                            areaAlert = AlertSettings.isLocalLv1Alert(context);
                            volume = isOutside ? AlertSettings.getLocalLv1VolumeOutside(context) : AlertSettings.getLocalLv1VolumeInside(context);
                            vibeAlert = AlertSettings.isLocalLv1Vibrate(context);
                            lightAlert = AlertSettings.isLocalLv1Led(context);
                        }
                        break;
                    }
                    case 2: { // nearly
                        if (resultLevel == 2) {
                            areaAlert = AlertSettings.isNearLv3Alert(context);
                            volume = isOutside ? AlertSettings.getNearLv3VolumeOutside(context) : AlertSettings.getNearLv3VolumeInside(context);
                            vibeAlert = AlertSettings.isNearLv3Vibrate(context);
                            lightAlert = AlertSettings.isNearLv3Led(context);
                        } else if (resultLevel == 1) {
                            areaAlert = AlertSettings.isNearLv2Alert(context);
                            volume = isOutside ? AlertSettings.getNearLv2VolumeOutside(context) : AlertSettings.getNearLv2VolumeInside(context);
                            vibeAlert = AlertSettings.isNearLv2Vibrate(context);
                            lightAlert = AlertSettings.isNearLv2Led(context);
                        } else {
                            areaAlert = AlertSettings.isNearLv1Alert(context);
                            volume = isOutside ? AlertSettings.getNearLv1VolumeOutside(context) : AlertSettings.getNearLv1VolumeInside(context);
                            vibeAlert = AlertSettings.isNearLv1Vibrate(context);
                            lightAlert = AlertSettings.isNearLv1Led(context);
                        }
                        break;
                    }
                }

                // Sound slot 4 is for level 2 and slot 3 for level 1, and slot 5 covers level 0
                // and the unset level 3.
                int musicId = AlertSettings.getSoundId(context, 5);
                if (resultLevel == 2) musicId = AlertSettings.getSoundId(context, 4);
                else if (resultLevel == 1) musicId = AlertSettings.getSoundId(context, 3);

                // save to database
                long newId = -1;

                DatabaseHelper dbHelper = new DatabaseHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The main row and its sub rows commit together or not at all.
                db.beginTransaction();
                try {
                    SQLiteStatement insert = db.compileStatement(
                            "insert into tsunami_main " +
                                    "(announce_date, received_date, judge_area, level, max_height) " +
                                    "values (?, ?, ?, ?, ?)");
                    insert.bindString(1, issued);
                    insert.bindString(2, recieved);
                    insert.bindString(3, judge);
                    // The numeric level is stored, so a bulletin with no entries saves level 3.
                    insert.bindLong(4, resultLevel);
                    insert.bindString(5, heightText);
                    newId = insert.executeInsert();

                    // One tsunami_sub row per parsed entry, all linked to the new tsunami_main row
                    // id.
                    for (int i = 0; i < areaDetails.size(); i++) {
                        String[] details = areaDetails.get(i);

                        insert = db.compileStatement("insert into tsunami_sub values (?, ?, ?, ?, ?, ?)");
                        insert.bindLong(1, newId);
                        insert.bindString(2, details[0]);
                        insert.bindString(3, details[1]);
                        // Columns take the prefecture name, area name, status, height text and
                        // order; the reading in details[2] is not stored.
                        insert.bindString(4, details[3]);
                        insert.bindString(5, details[4]);
                        insert.bindLong(6, Long.parseLong(details[5]));
                        insert.executeInsert();
                    }

                    // Marks the transaction so that endTransaction commits instead of rolling
                    // back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                    dbHelper.close();
                }

                // The region type passed last is resultRegion: 0 other, 1 primary or secondary, 2
                // nearly.
                if (areaAlert) showTsunamiAlert(issued, recieved, judge, levelText, heightText, resultLevel, areaDetails, volume, vibeAlert, lightAlert, musicId, resultRegion);
                if (AlertSettings.isNotificationEnabled(context)) {
                    // The row id is converted to int through its text, as in the earthquake path,
                    // and then used as the PendingIntent request code.
                    showTsunamiNotification(issued, judge, levelText, heightText, Integer.parseInt(Long.toString(newId)));
                }
            }
        }
    }
}
