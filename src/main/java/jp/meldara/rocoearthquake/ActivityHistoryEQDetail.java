/*
 * Shows one stored earthquake. onCreate looks up the row in earthquake_main by the "id" extra to
 * fill the labels and coordinates, loads earthquake_sub rows into a hidden nested table, and then
 * points a WebView map at the coordinates. detailCount and the two view fields pass what onCreate
 * built to the options menu. The menu offers the toggle only when sub rows exist, and the toggle
 * switches the table between hidden and shown.
 */
package jp.meldara.rocoearthquake;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.meldara.rocoearthquake.bb.R;
import jp.meldara.util.DatabaseHelper;

public class ActivityHistoryEQDetail extends Activity {
	private int detailCount = 0;

	private TextView underlineMessage;
	private TableLayout detailTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// アクションバー戻るボタン表示
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_history_eq_detail);

		// Stays -1 when the extras cannot be read, in which case the history list is opened and
		// this task is finished.
		int id = -1;
		try {
			id = this.getIntent().getExtras().getInt("id");
		} catch (Exception ex) {
			this.startActivity(new Intent(this.getApplicationContext(),
					ActivityHistoryEarthquake.class));
			finishAndRemoveTask();
		}

		SQLiteDatabase history = new DatabaseHelper(this)
				.getReadableDatabase();

		Cursor cHeader = null;
		Cursor cDetail = null;

		String lat = "";
		String lng = "";

		try {
			cDetail = history.rawQuery(
					"select * from earthquake_main where _id = " + id, null);
			boolean actionType = cDetail.moveToFirst();

			// If several rows match, each overwrites the labels, so the last row's values and
			// coordinates remain.
			while (actionType) {
				// Columns 1 to 9 are issued time, received time, focus, scale, magnitude, depth,
				// detail focus, latitude and longitude.
				String datetimeIssue = cDetail.getString(1);
				String datetimeReceive = cDetail.getString(2);
				String focus = cDetail.getString(3);
				String scale = cDetail.getString(4);
				String magnitude = cDetail.getString(5);
				String depth = cDetail.getString(6);
				String focusDetail = cDetail.getString(7);
				lat = cDetail.getString(8);
				lng = cDetail.getString(9);

				((TextView) this
						.findViewById(R.id.lblHistoryIssuedValue))
						.setText(datetimeIssue);
				((TextView) this
						.findViewById(R.id.lblHistoryReceivedValue))
						.setText(datetimeReceive);
				((TextView) this
						.findViewById(R.id.lblHistoryFocusValue))
						.setText(focus);
				((TextView) this
						.findViewById(R.id.lblHistoryScaleValue))
						.setText(scale);
				((TextView) this
						.findViewById(R.id.lblHistoryMagnitudeValue))
						.setText(magnitude);
				((TextView) this.findViewById(R.id.lblHistoryDepthValue))
						.setText(depth);
				((TextView) this
						.findViewById(R.id.lblHistoryFocusDetailValue))
						.setText(focusDetail);

				actionType = cDetail.moveToNext();
			}
			cDetail.close();
			// Setting the cursor to null tells the finally block not to close it a second time.
			cDetail = null;

			// Sub rows come ordered by scale descending, and their count decides later whether the
			// menu toggle exists.
			cHeader = history.rawQuery("select * from earthquake_sub where id = "
							+ id + " order by scale desc", null);
			detailCount = cHeader.getCount();

			if (detailCount > 0) {
				TableLayout tl = (TableLayout) this
						.findViewById(R.id.history_detail_earthquake_table);

				TableRow trTitle = new TableRow(this);
				trTitle.setPadding(0, 1, 0, 1);
				TableRow trTitle2 = new TableRow(this);
				trTitle2.setPadding(0, 1, 0, 1);

				// detail title
				underlineMessage = new TextView(this);
				underlineMessage.setGravity(Gravity.CENTER);

				TableRow.LayoutParams params = new TableRow.LayoutParams();
				// A span of 2 lets the heading and the nested table each fill both columns of the
				// outer table.
				params.span = 2;

				underlineMessage
						.setText(getString(R.string.read_expect_message_underline));
				underlineMessage.setGravity(Gravity.CENTER);

				// details layout
				detailTable = new TableLayout(this);
				// Column 1 holds the status text; letting it shrink and stretch makes long text
				// wrap within the remaining width.
				detailTable.setColumnShrinkable(1, true);
				detailTable.setColumnStretchable(1, true);
				// Both start hidden and are shown only through the menu toggle.
				detailTable.setVisibility(LinearLayout.GONE);
				underlineMessage.setVisibility(LinearLayout.GONE);

				actionType = cHeader.moveToFirst();

				while (actionType) {
					// Column 1 is the area and column 2 its status.
					String area = cHeader.getString(1);
					String status = cHeader.getString(2);

					// Detail
					TableRow trDetail = new TableRow(this);
					trDetail.setPadding(0, 1, 0, 1);

					TextView lblO1 = new TextView(this);
					lblO1.setGravity(Gravity.CENTER);
					lblO1.setText(area);
					TextView txtO1 = new TextView(this);
					txtO1.setText(status);
					txtO1.setPadding(5, 0, 0, 1);

					trDetail.addView(lblO1);
					trDetail.addView(txtO1);

					detailTable.addView(trDetail);

					actionType = cHeader.moveToNext();
				}

				tl.addView(trTitle);
				trTitle.addView(underlineMessage, params);

				tl.addView(trTitle2);
				trTitle2.addView(detailTable, params);

			}

			WebView webView = (WebView) this.findViewById(R.id.wbMap);
			String codeScript = "javascript:centerAt(\"" + lat + "\",\"" + lng
					+ "\",\"" + getString(R.string.alert_focus) + "\")";

			// With no latitude from the row, the map falls back to fixed coordinates labelled with
			// history_focus_nuclear.
			if ("".equals(lat)) {
				codeScript = "javascript:centerAt(\"34.880049\",\"141.191107\",\""
						+ getString(R.string.history_focus_nuclear) + "\")";
			}

			webView.getSettings().setJavaScriptEnabled(true);

			// zoom setting
			webView.getSettings().setBuiltInZoomControls(true);

			final String s = codeScript;

			// The centerAt script is run only after map.html has finished loading, because the
			// page must be loaded before the script can call centerAt.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					view.loadUrl(s);
				}
			});
			// URL
			webView.loadUrl("file:///android_asset/map.html");

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Whatever cursor is still open and the database are closed here, including after an
			// exception.
			if (cDetail != null) {
				cDetail.close();
			}
			if (cHeader != null) {
				cHeader.close();
			}
			history.close();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only when sub rows exist, so the toggle item, whose case uses
		// detailTable, appears only after onCreate has built that table.
		if (this.detailCount > 0) {
			getMenuInflater().inflate(R.menu.history_detail_earthquake, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			Intent intent = new Intent(this, ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ret = true;
			break;
		case R.id.menu_history_detail_earthquake: {
			// The heading and the table are always switched together, so the heading is never
			// shown without its rows.
			if (detailTable.getVisibility() != LinearLayout.VISIBLE) {
				detailTable.setVisibility(LinearLayout.VISIBLE);
				underlineMessage.setVisibility(LinearLayout.VISIBLE);
			} else {
				detailTable.setVisibility(LinearLayout.GONE);
				underlineMessage.setVisibility(LinearLayout.GONE);
			}
			ret = true;

			break;
		}
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

}
