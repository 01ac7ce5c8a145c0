/*
 * Runs the main screen of an earthquake-alert app: it shows registration status, indoor/outdoor
 * mode and current place, and handles taps on menu rows 0 to 5. Most state is static so the
 * broadcast receiver, HTTP callbacks and token-refresh callers can update the screen without an
 * instance; onCreate must run first, since it fills the views, arrays, adapter and appContext
 * those static updaters read. Registration flows connect/disconnect → AsyncTask →
 * register/unregister → postRequest, whose OkHttp callbacks post updateStatus back to the main
 * looper. Settings are read and written through AlertSettings, and onCreate starts
 * RocoEarthquakeService if it is not already running.
 */
package jp.meldara.rocoearthquake;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.meldara.list.MainListAdapter;
import jp.meldara.list.MainListItem;
import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.service.RocoEarthquakeService;
import jp.meldara.util.Utils;

/**
 * 地震速報メイン画面アクティビティ
 * 
 * <p>プッシュ通知や地震情報を扱うメイン画面</p>
 *
 */
public class ActivityMain extends Activity {

	/** 画面ステータス文言用 */
	static private String statusText = "";
	/** 画面モード文言用 */
	static private String modeText = "";
	
	/** 現在の状態ラベル */
	static private TextView lblStatus;
	/** 屋内/屋外モード名 */
	static private TextView lblMode;
	/** 現在地情報ラベル */
	static private TextView lblNowPlace;

	/** 非同期処理用登録ID */
	private static String regId;
	/** トークン更新時の登録済みユーザーキー */
	private static String userKey = "";

	/**
	 * Row titles; updateStatus indexes this by row number, and onCreate builds one list row per
	 * entry.
	 */
	static private String[] menuItems;
	/**
	 * Row subtitles, indexed like menuItems; onCreate reads one per title, so it needs at least as
	 * many entries, and updateStatus overwrites entries 0 and 1 with the action the row currently
	 * offers.
	 */
	static private String[] subMenuItems;
	private ListView listMenu;
	/**
	 * Static so updateStatus can refresh the list from callbacks; it wraps the same items list
	 * whose rows updateStatus replaces.
	 */
	static private MainListAdapter adapter;
	/**
	 * Set in onCreate; every static updater reads settings and strings through it, so none may run
	 * before onCreate.
	 */
	private static Context appContext;

	/**	リストアイテムリスト */
	static private ArrayList<MainListItem> items;

	/**
	 * Holds only the most recently started connect or disconnect task; each start overwrites it
	 * and onPostExecute clears it, so onDestroy cancels at most that one.
	 */
	private static AsyncTask<Void, Void, Void> task;
	/**
	 * Registered in onCreate for the "CHANGE_AREA_MODE" action and unregistered in onDestroy.
	 */
	private ServiceReceiver receiver;
	private IntentFilter filter;
	
	/** 位置情報パーミッション要求のリクエストコード */
	private final int permissionRequestCode = 10;
	
	/**
	 * サービスから受信したメッセージを処理する為のReceiverクラス
	 *
	 */
	public static class ServiceReceiver
		extends WakefulBroadcastReceiver  {
		
		/**
		 * メッセージ受信時のコールバックメソッド
		 * 
		 * @param context Context情報
		 * 
		 * @param intent メッセージ（Intent）情報
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			
			// メッセージの種類（現在地情報or屋内/屋外モード更新）を取得
			int msgType = extras.getInt("flg");
			// getInt returns 0 when "flg" is absent, so any broadcast without flag 1 refreshes the
			// place label instead of the mode.
			if (msgType == 1) {
				updateMode();
			} else {
				updateNowPlace();
			}
		}
	}
	
	/**
	 * ステータス更新
	 * 
	 * <p>ステータス・モードのラベルとメニューアイテムを更新します</p>
	 * 
	 * @param type 更新タイプ（0=登録ステータス,1=モード）
	 * 
	 * @param stateCode 状態コード
	 */
	static public void updateStatus(int type, int stateCode) {
		// Without the main screen in this process there is nothing to update.
		if (items == null) {
			return;
		}

		// 登録状態更新
		if (type == 0) {
			// -1 marks a failed request and changes only the status text, so subMenuItems[0] keeps
			// the action it offered before. 1 means unregistered (offer start); any other code
			// means registered (offer stop). Example: updateStatus(0, 1) sets the start-alert
			// subtitle and the not-registered status.
			if (stateCode == -1) {
				statusText = appContext.getString(R.string.text_status_error);
			} else if (stateCode == 1) {
				subMenuItems[0] = appContext.getString(R.string.submenu_start_alert);
				statusText = appContext.getString(R.string.text_status_ng);
			} else {
				subMenuItems[0] = appContext.getString(R.string.submenu_stop_alert);
				statusText = appContext.getString(R.string.text_status_ok);
			}
		// モード更新
		} else if (type == 1) {
			// 1 is outdoor, so the row offers switching to indoor; any other code is shown as
			// indoor.
			if (stateCode == 1) {
				subMenuItems[1] = appContext.getString(R.string.submenu_change_inside);
				modeText = appContext.getString(R.string.mode_outside);
			} else {
				subMenuItems[1] = appContext.getString(R.string.submenu_change_outside);
				modeText = appContext.getString(R.string.mode_inside);
			}
		}

		// リストアイテム生成して登録
		MainListItem item = new MainListItem();
		// A fresh item replaces row type, so type must be a valid index into items, menuItems and
		// subMenuItems; a type other than 0 or 1 just rebuilds that row from the current arrays.
		item.setIcon(jp.meldara.util.Utils.getMenuIcon(appContext, type));
		item.setTitle(menuItems[type]);
		item.setSubtitle(subMenuItems[type]);
		items.set(type,item);

		// リストアイテムを更新
		try {
			// An exception here is printed and ignored so the labels below are still updated.
			adapter.notifyDataSetChanged();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// ステータス・モードのテキストを更新
		if (type == 0) {
			lblStatus.setText(statusText);
		} else if (type == 1) {
			lblMode.setText(modeText);
		}
	}

	/**
	 * 地震サーバーにHTTP通信するメソッド
	 * @param url		URL
	 * @param params	リクエストパラメータ
	 * @param action	アクション種類（0:登録解除,1:登録）
	 */
	static public void postRequest(String url, final Map<String, String> params, final int action) throws IOException
	{
		// Each parameter becomes an HTTP header named by its key; register, for example, sends
		// headers regId, os, model and android.
		Headers.Builder headerbuilder = new Headers.Builder();

		for (Map.Entry<String, String> param : params.entrySet()) {
			headerbuilder.add(param.getKey(), param.getValue());
		}

		Headers headers = headerbuilder.build();

		// No method is set, so OkHttp sends a GET.
		Request request = new Request.Builder().url(url).headers(headers).build();

		// TLS1.2/1.1/1.0を使う
		ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
				.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
				.build();

		// A new client per request, limited to the single spec above: modern cipher suites over
		// TLS 1.2, 1.1 or 1.0.
		OkHttpClient client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
		// enqueue returns at once, so this method finishes before the server answers; callbacks
		// run on an OkHttp thread and hand UI work to the main looper.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response){
				// Only a success status counts; any other answer is handled as a failure.
				boolean accepted = response.isSuccessful();
				// Only the status code is used, so the response is closed before branching.
				response.close();
				if (!accepted) {
					// Routing a non-success status through onFailure shows the same error status
					// as a network failure.
					onFailure(call, new IOException("HTTP status"));
					return;
				}
				// The registration is saved only once the server has accepted it.
				if (action == 1) {
					// Stored through the App instance because no main screen may exist when a
					// token refresh registers.
					AlertSettings.saveRegistration(App.getInstance(), params.get("regId"), getVersionCode(App.getInstance()));
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						// 登録の場合
						if (action == 1) {
							// Success: registration shows registered (0, 0); unregistration shows
							// unregistered (0, 1).
							updateStatus(0, 0);
						}

						// 登録解除の場合
						else {
							updateStatus(0, 1);
						}
					}
				});
			}
			@Override
			public void onFailure(Call call, final IOException e){
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A failed registration leaves the stored state, so row 0 offers what it says.
						if (action == 1) {
							// Reloading the stored id means a never-stored id falls back to "", so
							// row 0 again offers to connect.
							regId = AlertSettings.getRegistrationId(App.getInstance());
						}
						updateStatus(0, -1);
					}
				});
			}
		});
	}

	/**
	 * 地震サーバーに登録
	 * <p>地震サーバにデバイス情報を登録するAPIをコールします</p>
	 * @param regId	登録ID
	 * @return	登録の成否
	 */
	static public boolean register(String regId) {

		// パラメータ準備
		Map<String, String> params = new HashMap<>();
		// Sent as headers: the token, OS release, device name and the fixed android flag.
		params.put("regId", regId);
		params.put("os", Build.VERSION.RELEASE);
		params.put("model", Build.DEVICE);
		params.put("android","1");
		
		// The result only says whether the request was queued without an IOException; the server's
		// answer arrives later through postRequest's callbacks.
		try {
			// サーバーに登録
            postRequest("https://www.quakealert.example/myphp/earthquakeregisterandroid/", params, 1);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 登録IDの読込
	 * @param context ApplicationContext情報
	 * @return 登録ID、登録が無い場合は空文字列
	 */
	private String loadRegId(Context context) {
		// AlertSettings gives "" when no id is stored, and "" is returned unchanged.
		String regId = AlertSettings.getRegistrationId(context);
		if (regId.equals("")) {
			App.logDebug("RocoEarthquake", "レジストレーションIDが見つかりません");
			regId = "";
		}
		return regId;
	}
	
    /**
     * 現在地表示を更新
     */
    static public void updateNowPlace() {
        // Needs onCreate to have set appContext and lblNowPlace.
        String nowPlace = AlertSettings.getNowPlace(appContext);
        lblNowPlace.setText(nowPlace);
    }
    
	/**
	 * 地震サーバーから解除
	 * <p>地震サーバにデバイス情報を登録解除するAPIをコールします</p>
	 * @param regId 登録ID
	 */
	static public void unregister(String regId) {

		// Unregistration sends only the id and the android flag.
		Map<String, String> params = new HashMap<>();
		params.put("regId", regId);
		params.put("android","1");

		try {
			// Action 0, so success saves nothing and shows the unregistered state.
			postRequest("https://www.quakealert.example/myphp/earthquakeunregisterandroid/", params, 0);
		} catch (IOException e) {
		}
	}
	
	/**
	 * アプリのバージョンコードを取得
	 * @param context	ApplicationContext
	 * @return バージョンコード
	 */
	private static int getVersionCode(Context context){
		// versionCode of this app's own package; a missing package is rethrown as an unchecked
		// RuntimeException.
		try {
			PackageInfo packageInfo = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("パッケージ名が見つかりません : " + e);
		}
	}
	
	/**
	 * モード表示を更新
	 * <p>現在のモード設定を読込、画面上のモード表示を更新します。</p>
	 */
	static public void updateMode() {
		// Mode 1 is outdoor; updateStatus(1, …) then rebuilds row 1 and sets lblMode again.
		int mode = AlertSettings.getMode(appContext);
		if (mode == 1) {
			lblMode.setText(R.string.mode_outside);
			updateStatus(1, 1);
		// 屋外モード以外の場合は、屋内モードと判断
		} else {
			lblMode.setText(R.string.mode_inside);
			updateStatus(1, 0);
		}
	}

	/**
	 * サーバー接続
	 * @param regId	登録ID
	 */
	public static void connect(String regId) {

		// Written before the task starts so the row 0 click check sees the id; the task may
		// replace it.
		ActivityMain.regId = regId;

		task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {

				// regIdが空の場合、FirebaseInstanceIdから再取得
				if ("".equals(ActivityMain.regId)) {
					// An empty id is replaced by the current Firebase token, fetched on the
					// background thread.
					ActivityMain.regId = FirebaseInstanceId.getInstance().getToken();
				}
				// No token yet: nothing is sent, and row 0 still offers to connect.
				if (ActivityMain.regId == null) {
					// Reset to "" so the click handler's empty check still treats the device as
					// unregistered.
					ActivityMain.regId = "";
					return null;
				}

				// The server's answer saves the registration id together with the current version
				// code, through the application, as a token refresh may run before the main screen
				// exists.
				register(ActivityMain.regId);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Cleared so onDestroy does not cancel a finished task.
				task = null;
			}
		};

		task.execute(null, null, null);
	}

	/**
	 * 登録済みのユーザーキーを設定
	 * @param userKey	保存済みの登録ID（未登録は空文字列）
	 */
	public static void setUserKey(String userKey) {
		// Read by setToken to decide whether a new token must be re-registered.
		ActivityMain.userKey = userKey;
	}

	/**
	 * 新しいトークンを設定
	 * <p>登録済みの場合は、新しいトークンでサーバーに登録し直します</p>
	 * @param token	新しいトークン
	 */
	public static void setToken(String token) {
		// Example: userKey "" ignores the new token; a non-empty userKey calls connect(token),
		// which registers and saves the new token.
		if (!"".equals(userKey)) {
			connect(token);
		}
	}

	/**
	 * サーバーから切断
	 * @param regId	登録ID
	 */
	public static void disconnect(final String regId) {

		ActivityMain.regId = regId;

		task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				// unregister only queues the request, so the stored registration and regId are
				// cleared at once, before the server answers; the callback later shows
				// unregistered or the error status.
				unregister(regId);
				AlertSettings.clearRegistration(appContext);
				ActivityMain.regId = "";
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				task = null;
			}
		};

		task.execute(null, null, null);
	}

	/**
	 * Androidの位置情報許可のダイアログを表示します
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestLocationPermission() {
		ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_FINE_LOCATION );
		// Request code 10 routes the answer to the matching case in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this,
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				permissionRequestCode);
	}

	/**
	 * 位置情報許可のパーミッションをチェック
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void checkLocationPermission() {
		// The dialog is requested only while fine location is not yet granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION )
				!= PackageManager.PERMISSION_GRANTED) {

            // 位置情報許可のパーミッションをリクエスト
			requestLocationPermission();
		}
	}

	/**
	 * Backボタン押下時のイベントハンドラ
	 */
	@Override
	public void onBackPressed() {
		// Moving the task back keeps the activity alive instead of finishing it.
		this.moveTaskToBack(true);
	}

	/**
	 * アクティビティ生成
	 * 
	 * <p>メイン画面を生成します。各種ウィジェットの初期化はここで実行されます</p>
	 * 
	 * @param savedInstanceState
     *            Bundle値（保存データ）
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be set before any updateStatus or updateNowPlace call below.
		appContext = getApplicationContext();

		// 各種UI部品の初期化
		menuItems = getResources().getStringArray(R.array.array_menu);
		subMenuItems = getResources().getStringArray(R.array.array_submenu);
		lblStatus = (TextView) findViewById(R.id.lblStatus);
		lblMode = (TextView) findViewById(R.id.lblMode);
		lblNowPlace = (TextView) findViewById(R.id.lblNowPlace);
		listMenu = (ListView) findViewById(R.id.listMenu);

		// BroadcastReceiverの生成(サービス開始以降の設定値変更の反映用)
		receiver = new ServiceReceiver();
		filter = new IntentFilter();
		filter.addAction("CHANGE_AREA_MODE");
		registerReceiver(receiver, filter);

		// リストアイテムの生成
		items = new ArrayList<>();
		// One row per menu title, with the icon chosen by row index.
		for (int i = 0; i < menuItems.length; i++) {
			MainListItem item = new MainListItem();
			item.setIcon(Utils.getMenuIcon(this, i));
			item.setTitle(menuItems[i]);
			item.setSubtitle(subMenuItems[i]);
			items.add(item);
		}

		// リストビューへの登録とクリックイベントの設定
		adapter = new MainListAdapter(this, 0, items);
		listMenu.setAdapter(adapter);
		// Rows: 0 registration, 1 mode, 2 settings, 3 prefecture, 4 history, 5 about.
		listMenu.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view,
					 int position, long id) {
				// 状態切替
				if (position == 0) {

					// 未登録時の確認
					if ("".equals(regId)) {

						 // With no id, the confirm dialog's positive button calls connect(""), so
						 // the task fetches a token.
						 final ConfirmDialog shown = new ConfirmDialog();
						 shown.setTitle(getString(R.string.dialog_confirm));
						 shown.setMessage(getString(R.string.connect_confirm));
						 shown.show(getFragmentManager(), "connect_confirm");

						 shown.setPositiveListener(new View.OnClickListener() {
							 public void onClick(View v) {
								 connect(regId);
								 shown.dismiss();
							 }
						 });
					 // 登録済み時の確認
					 } else {

						 final ConfirmDialog shown = new ConfirmDialog();
						 shown.setTitle(getString(R.string.dialog_confirm));
						 shown.setMessage(getString(R.string.disconnect_confirm));
						 shown.show(getFragmentManager(), "disconnect_confirm");

						 shown.setPositiveListener(new View.OnClickListener() {
							 public void onClick(View v) {
								 // Passes the current id; disconnect clears it after queuing the
								 // request.
								 disconnect(regId);
								 shown.dismiss();
							 }
						 });
					 }
				}
				// モード切替
				else if (position == 1) {
					// Toggles between 0 and 1: the setting is saved first, then updateStatus
					// rebuilds row 1 and the mode label.
					if (AlertSettings.getMode(appContext) == 0) {
						AlertSettings.setMode(appContext, 1);
						updateStatus(1, 1);
					} else {
						AlertSettings.setMode(appContext, 0);
						updateStatus(1, 0);
					}

				}
				// 詳細設定
				else if (position == 2) {
					Intent intent = new Intent(appContext, ActivitySettings.class);
					startActivity(intent);
				}
				// 都道府県選択
				else if (position == 3) {

					int currentPref = AlertSettings.getPrefecture(appContext);
					final PrefectureSelectDialog shown = new PrefectureSelectDialog();
					shown.setTitle(getString(R.string.text_prefecture));
					shown.setMessage(getString(R.string.message_select_prefecture));
					shown.show(getFragmentManager(), "select_prefecture");
					
					// A negative value means no prefecture is stored, so the dialog keeps its
					// default position.
					if (currentPref > -1) {
						shown.setInitialPosition(currentPref);
					}
					
					shown.setPositiveListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							// Saves the selected position, then refreshes the place label from the
							// stored value.
							AlertSettings.savePrefecture(appContext, shown.getSelectedPosition());
							updateNowPlace();

							shown.dismiss();
						}
					});

				}
				// 履歴画面
				else if (position == 4) {
					Intent intent = new Intent(appContext, ActivityHistoryEarthquake.class);
					startActivity(intent);
				}
				// このアプリについて
				else if (position == 5) {
					Intent intent = new Intent(appContext, ActivityAbout.class);
					startActivity(intent);
				}
			}
		});

		// 登録済みの場合は現在の状態を表示
		regId = loadRegId(appContext);
		// Initial row 0 and status follow whether an id is stored: "" shows unregistered, anything
		// else registered.
		if ("".equals(regId)) {
			statusText = getString(R.string.text_status_ng);
			subMenuItems[0] = getString(R.string.submenu_start_alert);
			updateStatus(0, 1);
		} else {
			statusText = getString(R.string.text_status_ok);
			subMenuItems[0] = getString(R.string.submenu_stop_alert);
			updateStatus(0, 0);
		}
		// updateStatus already set the label; this repeats it with the same text.
		lblStatus.setText(statusText);
		
		// 都道府県選択部分の文言制御
		updateNowPlace();
		
		// 現在のモードを設定値から読込
		App.logDebug("RocoEarthquake", "mode" + AlertSettings.getMode(appContext));
		
		// In outdoor mode row 1 keeps its array subtitle here; onResume's updateMode refreshes it
		// right after.
		if (AlertSettings.getMode(appContext) == 0) {
			updateStatus(1, 0);
			lblMode.setText(R.string.mode_inside);
		} else {
			lblMode.setText(R.string.mode_outside);
		}
		
		// Runtime permission requests apply from API 23 (M) on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// 位置情報パーミッション要求
			checkLocationPermission();
		} 

		// サービスの起動を確認、起動していない場合はサービスを開始する
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// 起動中サービスのリストを取得
		List<ActivityManager.RunningServiceInfo> serviceInfoList = manager.getRunningServices(Integer.MAX_VALUE);
		// Compares class names of running services; the service is started only when none matches.
		boolean isServiceRunning = false;
		// 起動中サービスの中から、RocoEarthquakeServiceを探索
		for (  ActivityManager.RunningServiceInfo runningServiceInfo : serviceInfoList ) {
			if (runningServiceInfo.service.getClassName().equals(RocoEarthquakeService.class.getName())) {
				// 起動していた
			    isServiceRunning = true;
			    break;
			}
		}
		if ( ! isServiceRunning ) {
			// RocoEarthquakeServiceの処理を開始
			Intent intent = new Intent(this, RocoEarthquakeService.class);
			startService(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels only the task still referenced, if any.
		if (task != null) {
			task.cancel(true);
		}
		if (receiver != null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the location request code is handled; other codes are ignored.
		switch (requestCode)
		{
			// 位置情報の利用許可に対する処理
			case permissionRequestCode:
				// 許可
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// 処理は特にないので何もしない
				}
				// 拒否
				else
				{
					// An empty grantResults array, as when the request is interrupted, also counts
					// as denied.
					Toast toast = Toast.makeText(ActivityMain.this, "一部の機能が利用できません",Toast.LENGTH_SHORT);
					toast.show();
				}
				return;
		}
	}
	
	/**
	 * アクティビティ開始時の処理
	 * <p>アクティビティ開始時に、現在地表示とモード表示を更新します</p>
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume because the settings screen or the service may have changed
		// place or mode.
		updateNowPlace();
		updateMode();
	}
}
