/*
 * Shows a ranked list of players for one statistic at a time. The rows come from
 * DataBaseAdapter.fetchStats and are bound to a ListView through a SimpleCursorAdapter. The field
 * whoIsOn is an index into DataBaseAdapter.ALL_FIELDS, and the prev and next buttons step it
 * through 2 to ALL_FIELDS.length - 1 with wraparound. Each step calls populateList, which
 * reconnects to the database, requests a new ad, logs an analytics event, rebuilds the title,
 * description and category, and swaps in the new cursor after closing the old one. A long press on
 * a row opens a context menu to view, clear or delete that player. Viewing and a plain row click
 * both open Profile with the row id.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.HashMap;

public class HiScore extends Activity implements OnClickListener,
		OnTouchListener, OnItemClickListener {

	private static final String TAG = "Hiscores";

	private DataBaseAdapter _db;

	private TextView _title;
	private TextView _description;
	private TextView _category;
	private Button _prevBtn;
	private Button _nextBtn;
	private ListView _list;

	/**
	 * Index into DataBaseAdapter.ALL_FIELDS of the statistic shown. onClick keeps it between 2 and
	 * ALL_FIELDS.length - 1.
	 */
	private int whoIsOn;

	private AdView adView;

	// Context Menu stuff
	public static final int MENU_ITEM_VIEW = Menu.FIRST;
	/**
	 * The menu ids are distinct offsets from Menu.FIRST, so onContextItemSelected can tell them
	 * apart with a switch.
	 */
	public static final int MENU_ITEM_CLEAR = Menu.FIRST + 1;
	public static final int MENU_ITEM_DELETE = Menu.FIRST + 2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.hiscore);

		System.gc();

		_title = (TextView) findViewById(R.id.title);
		_description = (TextView) findViewById(R.id.hiscore_description);
		_category = (TextView) findViewById(R.id.stats_header);

		_list = (ListView) findViewById(R.id.hi_score_list);

		_prevBtn = (Button) findViewById(R.id.prev_btn);
		_nextBtn = (Button) findViewById(R.id.next_btn);

		_prevBtn.setOnClickListener(this);
		_nextBtn.setOnClickListener(this);

		_prevBtn.setOnTouchListener(this);
		_nextBtn.setOnTouchListener(this);

		// Starts on index 2, the lowest index that onClick ever steps to, so the first page
		// matches what wrapping returns to.
		this.whoIsOn = 2;

		populateList(this.whoIsOn);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Opens an analytics session for each period the activity is visible. It is paired with
		// onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Creates the adapter on the first call. On later calls it closes the existing connection
	 * before opening again, so each call leaves one newly opened connection. A failing open
	 * propagates its SQLException to the caller.
	 */
	private void connectToDb() {
		if (_db == null)
			_db = new DataBaseAdapter(this);
		else
			_db.close();
		try {
			_db.open();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	private void closeDb() {
		_db.close();
	}

	private void populateList(int whoIsOn) {

		System.gc();

		connectToDb();

		FlurryAgent.onPageView();

		// The ad view is looked up again and a new ad is requested on every populateList call,
		// which means on every page change and after every clear or delete.
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("HiScorePage", String.valueOf(whoIsOn));
		FlurryAgent.onEvent("HiScoreList", params);

		boolean descending = true;
		// Only indices 10, 12 and 19 are sorted ascending. Every other statistic is listed in
		// descending order.
		if (whoIsOn == 12 || whoIsOn == 10 || whoIsOn == 19)
			descending = false;

		Cursor stats = _db.fetchStats(whoIsOn, descending);
		// The page number is whoIsOn - 1, and the total is ALL_FIELDS.length - 2. For example,
		// with 22 fields, index 2 reads as page 1 of 20 and index 21 as page 20 of 20.
		if (stats.getCount() > 0) {
			// title pre (number) player players title pos
			String title = getResources().getString(R.string.hiscore_title_pre)
					+ (whoIsOn - 1) + " "
					+ getResources().getString(R.string.hiscore_title_pis)
					+ " " + (DataBaseAdapter.ALL_FIELDS.length - 2)
					+ getResources().getString(R.string.hiscore_title_pos);
			_title.setText(title);
			_description.setText(getDescription(whoIsOn));

			// Get the Category
			String[] tmp_cat = DataBaseAdapter.ALL_FIELDS[whoIsOn].split("_");
			// Builds the category label by splitting the field name on underscores and
			// upper-casing each part, each followed by a space. For example, a field "a_b" becomes
			// "A B ".
			String cat = "";
			for (int i = 0; i < tmp_cat.length; i++) {
				cat = cat + tmp_cat[i].toUpperCase() + " ";
			}
			_category.setText(cat);

		} else {
			_description.setText(getResources().getString(R.string.hiscore_empty));
			// When there are no rows, the category shows the no-players text. For indices 2, 7 and
			// 8, the " (1 Dart)" suffix is still appended to that text further down.
			_category.setText(getResources().getString(R.string.hiscore_no_players));
		}

		// The value column is read at cursor position whoIsOn + 1, one past the ALL_FIELDS index.
		// fetchStats must keep that one-column offset for the third list field to show the chosen
		// statistic.
		String fieldToFetch = stats.getColumnName(whoIsOn + 1);

		// Binds the RANKING, PLAYER_NAME and chosen value columns to the rank, name and value
		// views of each row. The row id used in the click handlers comes from the cursor's _id
		// column, which SimpleCursorAdapter requires.
		SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this,
				R.layout.hiscore_item, stats, new String[] {
						"RANKING", "PLAYER_NAME",
						fieldToFetch }, new int[] { R.id.hiscore_rank,
						R.id.hiscore_name, R.id.hiscore_value });

		// The previous page's cursor is closed before the adapter is replaced, so paging does not
		// leave cursors open. On the first call there is no adapter yet.
		if (_list.getAdapter() != null)
			((SimpleCursorAdapter) _list.getAdapter()).getCursor().close();
		_list.setAdapter(cursorAdapter);

		// These categories are scored per single dart
		if (whoIsOn == 2 || whoIsOn == 7 || whoIsOn == 8)
			_category.append(" (1 Dart)");

		// The listeners are set again on every call, and each call simply replaces the previous
		// registration.
		_list.setOnItemClickListener(this);
		_list.setOnCreateContextMenuListener(this);

	}

	/**
	 * Wraps at both ends. For example, with 22 fields, prev from index 2 jumps to 21, and next
	 * from 21 returns to 2.
	 */
	public void onClick(View v) {
		if (v == _prevBtn) {
			if (this.whoIsOn <= 2) {
				this.whoIsOn = DataBaseAdapter.ALL_FIELDS.length - 1;
			} else {
				this.whoIsOn--;
			}
			populateList(whoIsOn);
		} else if (v == _nextBtn) {
			if (this.whoIsOn >= (DataBaseAdapter.ALL_FIELDS.length - 1)) {
				this.whoIsOn = 2;
			} else {
				this.whoIsOn++;
			}
			populateList(whoIsOn);
		}
	}

	/**
	 * Switches to the pressed drawable on ACTION_DOWN and back to the normal one on ACTION_UP.
	 * Returning false lets the button still receive the click that onClick handles.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (view == _prevBtn) {
				((Button) view).setBackgroundResource(R.drawable.prev_down);
			} else if (view == _nextBtn) {
				((Button) view).setBackgroundResource(R.drawable.next_down);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (view == _prevBtn) {
				((Button) view).setBackgroundResource(R.drawable.prev);
			} else if (view == _nextBtn) {
				((Button) view).setBackgroundResource(R.drawable.next);
			}
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {

		// The menu is built only when the long press came from the adapter view. Any other info
		// type is logged and ignored.
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return;
		}

		// For a cursor adapter, getItem returns the shared cursor moved to that row, so the name
		// read next is the pressed player's.
		Cursor cursor = (Cursor) _list.getAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}

		int row_name_id = cursor
				.getColumnIndex("PLAYER_NAME");

		String curPlayerName = cursor.getString(row_name_id);

		menu.setHeaderTitle(getResources().getString(R.string.hiscore_menu_title) + " " + curPlayerName);

		// Add menu items to view, clear and delete the player
		menu.add(0, MENU_ITEM_VIEW, 0,
				getResources().getString(R.string.hiscore_menu_view) + " " + curPlayerName + getResources().getString(R.string.hiscore_menu_pos));
		menu.add(0, MENU_ITEM_CLEAR, 0,
				getResources().getString(R.string.hiscore_menu_clear) + " " + curPlayerName + getResources().getString(R.string.hiscore_menu_pos));
		menu.add(0, MENU_ITEM_DELETE, 0,
				getResources().getString(R.string.hiscore_menu_delete) + " " + curPlayerName);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the pressed row's _id, and it is passed straight to the database and to
		// Profile.
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return false;
		}

		connectToDb();

		switch (item.getItemId()) {
		case MENU_ITEM_VIEW: {
			viewPlayerStats(info.id);
			break;
		}

		case MENU_ITEM_CLEAR: {
			// Clear and delete refresh the current page through populateList, which reconnects by
			// itself, and return true at once. Only the view branch and unknown ids reach closeDb
			// and then return false.
			_db.clearPlayer(info.id);
			populateList(whoIsOn);
			return true;
		}
		case MENU_ITEM_DELETE: {
			_db.deletePlayer(info.id);
			populateList(whoIsOn);
			return true;
		}
		}

		closeDb();

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores clicks that give no cursor row or a negative id.
		Cursor cursor = (Cursor) _list.getAdapter().getItem(position);
		if (cursor == null || id < 0)
			return;

		viewPlayerStats(id);
	}

	/**
	 * Puts the id under "PROFILE_ID" inside a bundle, which is then stored as the extra
	 * "PROFILE_DATA". The receiving activity must read these same keys.
	 */
	private void viewPlayerStats(long id) {
		Intent profileIntent = new Intent(this, Profile.class);
		Bundle profile_data = new Bundle();
		profile_data.putLong("PROFILE_ID", id);
		profileIntent.putExtra("PROFILE_DATA", profile_data);
		startActivity(profileIntent);
	}

	/**
	 * Builds the description as the prefix, a space, the per-index text and the suffix. For
	 * example, index 5 gives pre + " " + desc_5 + pos. Indices 0 to 20 have their own strings, and
	 * any other index falls back to desc_21.
	 */
	private String getDescription(int whoison) {
		String retval = getResources().getString(R.string.hiscore_desc_pre)
				+ " ";
		switch (whoison) {
		case 0:
			retval += getResources().getString(R.string.hiscore_desc_0);
			break;
		case 1:
			retval += getResources().getString(R.string.hiscore_desc_1);
			break;
		case 2:
			retval += getResources().getString(R.string.hiscore_desc_2);
			break;
		case 3:
			retval += getResources().getString(R.string.hiscore_desc_3);
			break;
		case 4:
			retval += getResources().getString(R.string.hiscore_desc_4);
			break;
		case 5:
			retval += getResources().getString(R.string.hiscore_desc_5);
			break;
		case 6:
			retval += getResources().getString(R.string.hiscore_desc_6);
			break;
		case 7:
			retval += getResources().getString(R.string.hiscore_desc_7);
			break;
		case 8:
			retval += getResources().getString(R.string.hiscore_desc_8);
			break;
		case 9:
			retval += getResources().getString(R.string.hiscore_desc_9);
			break;
		case 10:
			retval += getResources().getString(R.string.hiscore_desc_10);
			break;
		case 11:
			retval += getResources().getString(R.string.hiscore_desc_11);
			break;
		case 12:
			retval += getResources().getString(R.string.hiscore_desc_12);
			break;
		case 13:
			retval += getResources().getString(R.string.hiscore_desc_13);
			break;
		case 14:
			retval += getResources().getString(R.string.hiscore_desc_14);
			break;
		case 15:
			retval += getResources().getString(R.string.hiscore_desc_15);
			break;
		case 16:
			retval += getResources().getString(R.string.hiscore_desc_16);
			break;
		case 17:
			retval += getResources().getString(R.string.hiscore_desc_17);
			break;
		case 18:
			retval += getResources().getString(R.string.hiscore_desc_18);
			break;
		case 19:
			retval += getResources().getString(R.string.hiscore_desc_19);
			break;
		case 20:
			retval += getResources().getString(R.string.hiscore_desc_20);
			break;
		default:
			retval += getResources().getString(R.string.hiscore_desc_21);
			break;

		}
		return retval + getResources().getString(R.string.hiscore_desc_pos);
	}

	/**
	 * The list adapter is always set here, because onCreate runs populateList before the activity
	 * can be destroyed. Its cursor and the database are closed before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		((SimpleCursorAdapter) _list.getAdapter()).getCursor().close();
		closeDb();
		super.onDestroy();
	}

}
