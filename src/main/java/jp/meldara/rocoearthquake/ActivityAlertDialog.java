/*
 * Presents an incoming earthquake or tsunami alert. onCreate reads the alert from the Intent
 * extras, raises a notification with optional sound, vibration and light, shows a detail dialog
 * and builds the text to read aloud. The TextToSpeech engine created there calls back onInit,
 * which speaks that text only when speech is enabled and the default engine matches the package
 * checked there. The fields shared between methods hold the notification id, the stream volume
 * before the alert and whether it was changed. stopAlert uses them to cancel the notification,
 * restore the volume and stop speech and playback, and it is reached from the dialog buttons, the
 * end of playback or speech, leaving the activity and onDestroy.
 */
package jp.meldara.rocoearthquake;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAlertDialog extends FragmentActivity implements TextToSpeech.OnInitListener {

	private String logTag = "ActivityAlertialog";
	private TextToSpeech tts;
	private MediaPlayer mediaPlayer;
	/**
	 * Chooses between playing the sound through a MediaPlayer on audioStream and attaching it to
	 * the notification; nothing in this class changes it.
	 */
	private boolean useMediaPlayer = true;
	private int audioStream = AudioManager.STREAM_MUSIC;
	/**
	 * Captured in showNotification before any change, and written back by stopAlert only when
	 * volumeAdjusted is set.
	 */
	private int previousVolume;
	private int previousRingerMode;
	private boolean earthquakeAlert = false;
	private String channelId = "RocoEarthquake_channel";
	/**
	 * Read from AlertSettings in showNotification; it is also used as the utterance id, so the
	 * speech callbacks and stopAlert refer to the same alert.
	 */
	private int notificationId = 0;
	private String speechText;
	private boolean volumeAdjusted = false;
	private NotificationManager notificationManager;
	private NotificationChannel notificationChannel;
	/**
	 * Set in onInit when the matching speech engine is found; it keeps the end of the sound from
	 * stopping the alert, so the spoken message is not cut off.
	 */
	private boolean isN2tts = false;

	/**
	 * format time for reading
	 */
	private String formatTime(String src) {
		String ret = src;

		// A value such as "12:30" is split into "12" and "30" and passed to read_time; a value
		// without a colon is returned unchanged, and only the first two pieces are used.
		if (ret.indexOf(":") > -1) {
			String[] sep = ret.split(":");

			ret = getString(R.string.read_time, sep[0], sep[1]);
		}

		return ret;
	}

	/**
	 * show notification
	 *
	 * @param useLed
	 * @param useVibrator
	 * @param volume
	 * @param musicId
	 */
	private void showNotification(boolean useLed, boolean useVibrator,
			int volume, int musicId) {
		// Kept in a field because stopAlert and the utterance onStart callback cancel the
		// notification through it later.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// for android 8.0
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			notificationChannel = new NotificationChannel(channelId,
					"RocoEarthquakeChannel", NotificationManager.IMPORTANCE_DEFAULT);
		}

		// create notification
	    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
	        this);
	    
		// get audio manager
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		previousRingerMode = audioManager.getRingerMode();
		previousVolume = audioManager.getStreamVolume(audioStream);

		// play sound
		if (volume > 0 && musicId > 0) {
			Uri u = Utils.getSoundUri(getApplicationContext(), musicId);
			if (u != null) {
				if (useMediaPlayer) {
					// The MediaPlayer plays only for alert type 2, or type 1 with TTS priority 0;
					// any other setting leaves the sound off on this path.
					int alertType = AlertSettings.getAlertType(this.getApplicationContext());
					if (alertType == 2
							|| (alertType == 1
							&& AlertSettings.getTtsPriority(this.getApplicationContext()) == 0)) {
						try {
							// Releases any player from an earlier alert before a new one is
							// created.
							stopMediaPlayer();
	
							// set audio stream
							this.setVolumeControlStream(audioStream);
	
							// sound
							mediaPlayer = MediaPlayer.create(this, u);
	
							// Converts the percentage to the stream's scale, e.g. a maximum of 15
							// and volume 60 give round(15 * 0.6) = 9.
							int v = Math.round(audioManager
									.getStreamMaxVolume(audioStream)
									* (volume / 100f));
							audioManager.setStreamVolume(audioStream, v, 0);
							// Tells stopAlert to restore previousVolume, even when the player
							// below fails.
							volumeAdjusted = true;
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(
												MediaPlayer mediaPlayer) {
											// With the matching speech engine, the alert keeps
											// running after the sound ends and the utterance
											// onDone callback stops it instead.
											if (!isN2tts) {
												stopAlert();	
											}
											
										}
									});
	
							mediaPlayer.setLooping(false);
							mediaPlayer.start();
	
							Log.d("length",
									String.valueOf(mediaPlayer.getDuration()));
						} catch (Exception e) {
							Log.d("RocoEarthquake", "MediaPlayer:"
									+ e.toString());
						}
					}
				} else {
					// set sound
					notificationBuilder.setSound(u);
					int alertType = AlertSettings.getAlertType(this.getApplicationContext());
					if (alertType == 2
							|| (alertType == 1
							&& AlertSettings.getTtsPriority(this.getApplicationContext()) == 0)) {
						int v = Math.round(audioManager
								.getStreamMaxVolume(audioStream)
								* (volume / 100f));
						audioManager.setStreamVolume(audioStream, v, 0);
						volumeAdjusted = true;
					}
				}
			}
		}

		// use vibrator
		if (useVibrator) {
			notificationBuilder.setVibrate(new long[] { 0x0a, 0xfa0 });
		}

		// use notification led
		if (useLed) {
			notificationBuilder.setLights(0xff0000ff, 0x0fa0, 0x01f4);
		}

		// set status icon
		notificationBuilder.setSmallIcon(R.drawable.ic_status_heart);
		// set others
		notificationBuilder.setAutoCancel(false);

		notificationBuilder.setChannelId(channelId);

		notificationId = AlertSettings.getNotificationId(this);

		// for android 8.0
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// On Android 8.0 and later the channel must exist before notify, and it uses the same
			// channelId given to the builder.
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// display
		notificationManager.notify(notificationId, notificationBuilder.build());

	}

	private String replaceMeterUnit(String src) {
		// Replaces every "m" in the string, e.g. "3m" becomes "3" followed by the read_meter text.
		return src.replace("m", getString(R.string.read_meter));
	}

	private void speakAlert() {
		// Current speech is stopped first, and QUEUE_FLUSH also drops anything still queued.
		if (tts.isSpeaking()) {
			tts.stop();
		}

		// set volume
		float f = AlertSettings.getTtsVolume(this.getApplicationContext()) / 100f;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(
				TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				Integer.toString(notificationId));
		params.put(
				TextToSpeech.Engine.KEY_PARAM_VOLUME,
				String.valueOf(f));

		// Lollipop and later use the Bundle overload with the same volume and utterance id; the
		// HashMap is used only by the older overload.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Bundle bParams = new Bundle();
            bParams.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(f));
            tts.speak(this.speechText, TextToSpeech.QUEUE_FLUSH, bParams, Integer.toString(notificationId));
		} else {
            tts.speak(this.speechText, TextToSpeech.QUEUE_FLUSH, params);
		}

	}


	/**
	 * Uses notificationManager set by showNotification, which onCreate calls in both branches
	 * before any dialog button can fire.
	 */
	private void stopAlert() {
		// stop tts
		tts.stop();

		// clear notification
		notificationManager.cancel(notificationId);

		// reset volume
		if (volumeAdjusted) {
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(audioStream, previousVolume, 0);
		}

		// stop media player
		stopMediaPlayer();
	}

	private void stopMediaPlayer() {
		// Both stop and release are wrapped so an already released or failed player only produces
		// a log line.
		if (useMediaPlayer && mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();

			} catch (Exception ex) {
				Log.d(logTag, ex.getStackTrace().toString());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "eq" flag picks the earthquake branch or the tsunami branch; each branch reads its
		// own set of extras.
		earthquakeAlert = this.getIntent().getExtras().getBoolean("eq");
		// The engine reports back through onInit, which speaks speechText built further down in
		// this method.
		tts = new TextToSpeech(this.getApplicationContext(), this);

		// display
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						+ WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						+ WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		if (earthquakeAlert) {
			final int id = this.getIntent().getExtras().getInt("dbid");
			int musicId = this.getIntent().getExtras().getInt("music");
			boolean useLed = this.getIntent().getExtras().getBoolean("led");
			boolean useVibrator = this.getIntent().getExtras().getBoolean("vibe");
			final int volume = this.getIntent().getExtras().getInt("tone");
			String datetimeIssued = this.getIntent().getExtras()
					.getString("issued");
			String datetimeReceived = this.getIntent().getExtras()
					.getString("received");
			String focus = this.getIntent().getExtras().getString("focus");
			String detailFocus = this.getIntent().getExtras()
					.getString("detailfocus");
			String scale = this.getIntent().getExtras().getString("scale");
			String magnitude = this.getIntent().getExtras()
					.getString("magnitude");
			String depth = this.getIntent().getExtras().getString("depth");
			String message1 = this.getIntent().getExtras().getString("message1");
			String message2 = this.getIntent().getExtras().getString("message2");
			String gpsNorth = this.getIntent().getExtras().getString("gpsnorth");
			String gpsEast = this.getIntent().getExtras().getString("gpseast");

			HashMap<String, String[]> observation = new HashMap<String, String[]>();

			// restore details of earthquake
			if (message2 != null) {
				try {
					JSONObject obj = new JSONObject(message2);
					observation = Utils.toStringArrayMap(obj);
				} catch (Exception ex) {
					Log.d("ActivityAlertDialog",
							"Error convert to json object:" + ex.getMessage());
				}
			}

			// notification
			showNotification(useLed, useVibrator, volume, musicId);

			final EarthquakeDetailDialog dialog = new EarthquakeDetailDialog();
			dialog.setTitle(getString(R.string.earthquake_title));
			dialog.setFocus(focus);
			dialog.setScale(scale);
			dialog.setMagnitude(magnitude);
			dialog.setIssued(datetimeIssued);
			dialog.setReceived(datetimeReceived);
			dialog.setFocusDetail(detailFocus);
			dialog.setDepth(depth);
			dialog.setMessage(message1);

			if (!observation.isEmpty()) {
				dialog.setDetails(observation);
			}

			dialog.show(this.getFragmentManager(), "alert_earthquake");

			// build text to read aloud
			StringBuilder readBuilder = new StringBuilder();

			// The first spoken sentence joins the focus with its prefecture suffix, a comma and
			// the localized detail focus, followed by depth, scale and magnitude.
			readBuilder.append(getString(R.string.read_message, Utils
					.appendPrefectureSuffix(focus)
					.concat(getString(R.string.read_comma))
					.concat(Utils.localizePrefecture(detailFocus)), depth,
					scale, magnitude));

			if (!observation.isEmpty()) {
				StringBuilder observeBuilder = new StringBuilder();

				// Keys are sorted ascending and walked backwards, so groups are read in descending
				// string order, e.g. "5-", "4", "3"; each group gets a read_scale_title heading
				// and every place is followed by a comma.
				Object[] keys = observation.keySet().toArray();
				Arrays.sort(keys);

				// reverse
				for (int pos = keys.length - 1; pos >= 0; pos--) {
					String[] tmp = observation.get(keys[pos]);

					// build
					observeBuilder.append(getString(R.string.read_scale_title,
							keys[pos].toString()));
					for (String s : tmp) {
						observeBuilder.append(s);
						observeBuilder.append(getString(R.string.read_comma));
					}
				}

				readBuilder.append(getString(R.string.read_message2,
						observeBuilder.toString()));
			}

			speechText = readBuilder.toString();

			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View parent) {
					stopAlert();
				}
			});

			dialog.setDetailListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAlert();

					// An id of -99 only ends the alert and the task; -1 replaces the history
					// intent with one for ActivityMain, and any other id opens
					// ActivityHistoryEQDetail with that id.
					if (id == -99) {
						stopAlert();
						finishAndRemoveTask();
					}
					else {
						// show earthquake detail
						Intent intent = new Intent(getApplicationContext(),
								ActivityHistoryEQDetail.class);
						intent.putExtra("id", id);

						if (id == -1) {
							intent = new Intent(getApplicationContext(),
									ActivityMain.class);
						}

						startActivity(intent);

						dialog.dismiss();
					}
				}
			});

			dialog.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View parent) {
					stopAlert();
					dialog.dismiss();
					finishAndRemoveTask();
				}
			});
		} else {
			int musicId = this.getIntent().getExtras().getInt("music");
			boolean useLed = this.getIntent().getExtras().getBoolean("led");
			boolean useVibrator = this.getIntent().getExtras().getBoolean("vibe");
			int volume = this.getIntent().getExtras().getInt("tone");

			String announce = this.getIntent().getExtras()
					.getString("announced");
			String datetimeReceived = this.getIntent().getExtras()
					.getString("received");
			String focus = this.getIntent().getExtras().getString("judge");
			String level = this.getIntent().getExtras().getString("level");
			String maxHeight = this.getIntent().getExtras()
					.getString("maxheight");
			// The tsunami level number is turned into a spoken label by Utils.getReadLabel.
			int iconlvl = this.getIntent().getExtras().getInt("tsunamiLV");
			String list = this.getIntent().getExtras().getString("list");

			ArrayList<String[]> details = new ArrayList<String[]>();

			// restore tsunami detail
			try {
				// list is a JSON array of string arrays; a parse failure leaves the list empty, so
				// the dialog gets no rows and no per-area text is read.
				details = (ArrayList<String[]>) Utils.toStringArrayList(new JSONArray(list));
			} catch (Exception ex) {
				Log.d("ActivityAlertDialog",
						"Error convert to array object:" + ex.getMessage());
			}

			// notification
			showNotification(useLed, useVibrator, volume, musicId);

			final TsunamiDialog dialog = new TsunamiDialog();
			dialog.setAnnounced(announce);
			dialog.setReceived(datetimeReceived);
			dialog.setJudgeArea(focus);
			dialog.setLevel(level);
			dialog.setMaxHeight(maxHeight);
			dialog.setDetails(details);

			// build text to read aloud
			StringBuilder readBuilder = new StringBuilder();

			readBuilder.append(getString(R.string.read_tsunami_message, focus,
					Utils.getReadLabel(getApplicationContext(), iconlvl),
					maxHeight));

			if (!details.isEmpty()) {
				StringBuilder tsunamiBuilder = new StringBuilder();

				for (String[] s : details) {
					// 0: area, 2: status, 3: time, 4: height
					String area = Utils.appendPrefectureSuffix(s[0]);
					String status = s[2];
					String time = s[3];
					String mheight = s[4];

					// Each area adds "area, status, " and then the expected height and time
					// sentences.
					tsunamiBuilder.append(area.concat(
							getString(R.string.read_comma)).concat(status)
							.concat(getString(R.string.read_comma)));
					tsunamiBuilder.append(getString(
							R.string.read_expect_tsunami_height,
							replaceMeterUnit(mheight)));
					tsunamiBuilder.append(getString(
							R.string.read_expect_tsunami_time,
							formatTime(time)));
				}

				readBuilder.append(getString(R.string.read_expect_tsunami_message,
						tsunamiBuilder.toString()));
			}

			speechText = readBuilder.toString();

			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View parent) {
					stopAlert();
				}
			});

			dialog.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View parent) {
					stopAlert();

					finishAndRemoveTask();
					dialog.dismiss();
				}
			});

			// show
			dialog.show(this.getFragmentManager(), "alert_tsunami");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the alert is stopped, shutdown releases the speech engine created in onCreate.
		stopAlert();
		tts.shutdown();
		finishAndRemoveTask();
	}

	@Override
	public void onInit(int status) {
		// flag check
		boolean isTTS = AlertSettings.isTtsEnabled(this.getApplicationContext());

		// With speech disabled nothing is spoken and no message is shown.
		if (isTTS) {
			if (status == TextToSpeech.SUCCESS) {

				// n2tts
				if ("jp.kddilabs.n2tts".equals(tts.getDefaultEngine())) {
					isN2tts = true;
					
					// set listener
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

						@Override
						public void onDone(String utteranceId) {
							// The end of speech ends the whole alert, standing in for the playback
							// completion that isN2tts disables.
							stopAlert();
							App.logDebug("RocoEarthquake", "read complete");

						}

						@Override
						@Deprecated
						public void onError(String utteranceId) {
							App.logDebug("RocoEarthquake", "read error");
						}

						@Override
						public void onError(String utteranceId, int errorCode) {
							App.logDebug("RocoEarthquake", "read error");
						}

						@Override
						public void onStart(String utteranceId) {
							// When speech begins, the notification is cancelled and the sound
							// stopped, so the voice replaces the alert tone.
							notificationManager.cancel(notificationId);

							stopMediaPlayer();
							App.logDebug("RocoEarthquake", "read start");
						}
					});
					speakAlert();
				} else {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.read_no_priority),
                            Toast.LENGTH_SHORT).show();
				}
            } else {
                // Engine initialisation failed, so the user is told speech is unavailable.
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.read_no_available),
                        Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onUserLeaveHint() {
		// When the user leaves the activity, the alert is stopped, speech is released and the task
		// is removed.
		stopAlert();
		tts.shutdown();
		finishAndRemoveTask();
	}
}
