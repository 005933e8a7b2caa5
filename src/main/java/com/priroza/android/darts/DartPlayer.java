/*
 * Tracks one darts player through a match: the points left in the leg, legs and sets won,
 * per-match averages and counters, and lifetime statistics. The constructor loads those lifetime
 * statistics from the player's database row through DataBaseAdapter, or creates the row if none
 * exists. newGame, newSet, newLeg and the wins* methods mark match progress. submit, submitSingle
 * and submitFinish apply a turn through doSubmit, which updates the averages, writes lifetime
 * statistics and reports the turn to the Game context. Two views are inflated on first request: a
 * compact score row and a detailed board, and their update methods do nothing until the matching
 * getter has bound them.
 */
package com.priroza.android.darts;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;

public class DartPlayer {

	private static final String TAG = "DartPlayer";

	/**
	 * Fixed colours used by updatePersonalView for active styling and for the greyed "impossible"
	 * finish hint.
	 */
	private static final int BLACK = Color.BLACK;
	private static final int WHITE = Color.WHITE;
	private static final int DARK_RED = Color.parseColor("#aa0000");
	private static final int YELLOW = Color.parseColor("#ffcc00");
	private static final int GRAY = Color.parseColor("#474747");

	/**
	 * Set by newGame and carried through saveState/loadState.
	 */
	private boolean _playing;
	private int _startscore;
	private int _numsets;

	/**
	 * The three averages are points per dart, not per turn; doSubmit and undoSubmit keep them
	 * rounded to two decimals.
	 */
	private double _game_avg;
	private double _leg_avg;
	private double _set_avg;
	private int _game_180;
	private int _game_120;
	private int _game_100;
	private int _game_60;
	private double _game_best_set;
	private double _game_best_leg;
	private int _game_best_finish;
	/**
	 * Sentinel start values set by newGame are 171 and 181, above any real finish (170) or turn
	 * score (180), so the first real value always replaces them; updatePersonalView shows 0 while
	 * a sentinel remains.
	 */
	private int _game_low_finish;
	private int _game_best_score;
	private int _game_low_score;
	private int _game_darts_thrown;
	private int _leg_darts_thrown;
	/**
	 * Darts thrown in the current leg, reset by newLeg and shown on the board; undoSubmit does not
	 * change it, unlike _leg_darts_thrown.
	 */
	private int _leg_num_darts;
	private int _set_darts_thrown;
	private int _game_darts_finish;
	private int _game_legs_won;

	/**
	 * Lifetime statistics mirrored from the player's database row, read in initPlayer by fixed
	 * column positions and written back as a whole by updatePlayerStatsInDB.
	 */
	private int _stats_180;
	private int _stats_120;
	private int _stats_100;
	private int _stats_60;
	private double _stats_overall;
	private double _stats_best_set;
	private double _stats_best_leg;
	private int _stats_best_finish;
	private int _stats_low_finish;
	private int _stats_best_score;
	private int _stats_low_score;
	private int _stats_darts_thrown;
	private int _stats_darts_finish;
	private int _stats_legs_won;
	private int _stats_games_won;
	private int _stats_games_played;

	private int _game_games_won;
	private int _game_games_played;
	private int _legs;
	private int _sets;
	private String _name;
	/**
	 * Equals _name, plus " (new)" when initPlayer had to create the database row; both views show
	 * it and it is saved with the state.
	 */
	private String _displayname;
	private int _gameId;
	/**
	 * Points still needed in the current leg; counts down from _startscore and is reset to it by
	 * newLeg.
	 */
	private int _score;
	/**
	 * Darts already thrown in the current turn when darts are entered one at a time; submitSingle
	 * increments it, submitSingleBust sets it to 3, and the Game can set it through setThrown.
	 */
	private int _thrown;
	/**
	 * _turn marks the player who is throwing, _showing the player whose board is selected; both
	 * drive the styling in the two update methods.
	 */
	private boolean _turn;
	private boolean _showing;
	private long _id;
	private DataBaseAdapter _db;
	private Bundle _savedState;

	private Context _ctx;

	/**
	 * Compact score row inflated by getOveralView; its background also serves as the selection
	 * marker read by isSelected.
	 */
	private View _sc;

	// VIEW_fields
	private View _pv;
	private TextView _name_tview;
	private TextView _leg_tview;
	private TextView _set_tview;
	private TextView _score_tview;
	private TextView _score_personal;
	private TextView _finish_personal;
	private TextView _finish_main_txt;
	private TextView _finish_ruler;
	private TextView _name_personal;
	/**
	 * Value views in creation order. Left: game, set and leg average, darts-at-finish rate, best
	 * finish, low finish. Right: 180s, 120+, 100+, 60+, best score, low score, leg darts.
	 * updatePersonalView writes them by index, so this order must match createAllStats.
	 */
	private Vector<TextView> _leftFields;
	private Vector<TextView> _rightFields;
	private TableRow _active_trow;
	/**
	 * Label of the seventh left row, switched between two strings depending on
	 * Preferences.pref3().
	 */
	private TextView _averageNotice;
	private Panel _panel;

	private LinearLayout _stats_personal;
	private LinearLayout _horbar_personal;

	private ImageView _dart_iview;

	/**
	 * Running total of the single darts entered this turn; used to announce the turn total after
	 * the third dart and to put points back on a bust.
	 */
	private int sscore;

	/**
	 * Construction opens the database at once to load or create the player's row. The context must
	 * be a Game, because it is cast to Game throughout.
	 */
	public DartPlayer(String name, int gameid, Context context) {
		_name = name;
		_displayname = _name;
		_gameId = gameid;
		_turn = false;
		_showing = false;
		_ctx = context;
		initPlayer();
	}

	/**
	 * Looks the player up by name. If no row exists, one is created, the display name gets "
	 * (new)", and the row is fetched again by id so that both branches read from the same column
	 * layout.
	 */
	private void initPlayer() {

		connectToDb();

		if (_db != null) {

			Cursor cursor = _db.fetchPlayerByName(_name);

			if (cursor.getCount() <= 0) {
				_id = _db.createPlayer(this);

				_displayname += " (new)";
				cursor.close();
				cursor = _db.fetchPlayerById(_id);

			} else {

				int idrow = cursor.getColumnIndexOrThrow("_id");
				_id = cursor.getInt(idrow);
			}

			// Statistics are read by position 2 to 17, so both fetch queries must return their
			// columns in exactly this order.
			_stats_overall = cursor.getDouble(2);
			_stats_180 = cursor.getInt(3);
			_stats_120 = cursor.getInt(4);
			_stats_100 = cursor.getInt(5);
			_stats_60 = cursor.getInt(6);
			_stats_best_set = cursor.getDouble(7);
			_stats_best_leg = cursor.getDouble(8);
			_stats_best_finish = cursor.getInt(9);
			_stats_low_finish = cursor.getInt(10);
			_stats_best_score = cursor.getInt(11);
			_stats_low_score = cursor.getInt(12);
			_stats_darts_thrown = cursor.getInt(13);
			_stats_darts_finish = cursor.getInt(14);
			_stats_legs_won = cursor.getInt(15);
			_stats_games_won = cursor.getInt(16);
			_stats_games_played = cursor.getInt(17);
			cursor.close();
		}

		closeDb();

	}

	/**
	 * Creates the adapter once and reuses it, but opens it on every call. Each caller pairs this
	 * with closeDb. An SQLException from open reaches the caller unchanged.
	 */
	private void connectToDb() {
		if (_db == null) {
			_db = new DataBaseAdapter((Game) _ctx);
		}
		try {
			_db.open();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	public long getDBID() {
		return _id;
	}

	private void closeDb() {
		_db.close();
	}

	/**
	 * Folds one turn into the lifetime statistics and then writes the whole row. The average is
	 * weighted by darts: old average times old dart count, plus the points, over the new dart
	 * count. For example 20 over 30 darts, then 60 with 3 darts, gives (600 + 60) / 33 = 20.0. It
	 * runs before _stats_darts_thrown is increased, which the formula needs.
	 */
	private void updatePlayerStatsInDB(int scored, int numdarts, int checkout) {

		if (numdarts > 0){
			_stats_overall = ((_stats_overall * _stats_darts_thrown) + scored)
					/ (_stats_darts_thrown + numdarts) * 100.0 / 100.0;
		}
		// These bands are cumulative: a 180 raises all four counters, while doSubmit's per-match
		// counters only raise the highest band reached.
		if (scored >= 180) {
			_stats_180++;
		}
		if (scored >= 120) {
			_stats_120++;
		}
		if (scored >= 100) {
			_stats_100++;
		}
		if (scored >= 60) {
			_stats_60++;
		}
		// Best and low finish and score are copied from the per-match values; best set and best
		// leg are raised in newSet and newLeg and only reach the database with the next write here
		// or in winsMatch.
		if (_game_best_finish > _stats_best_finish) {
			_stats_best_finish = _game_best_finish;
		}
		if (_game_low_finish < _stats_low_finish) {
			_stats_low_finish = _game_low_finish;
		}
		if (_game_best_score > _stats_best_score) {
			_stats_best_score = _game_best_score;
		}
		if (_game_low_score < _stats_low_score) {
			_stats_low_score = _game_low_score;
		}

		_stats_darts_thrown += numdarts;
		_stats_darts_finish += checkout;

		connectToDb();

		_db.updatePlayerStats(_id, _stats_overall, _stats_180, _stats_120,
				_stats_100, _stats_60, _stats_best_set, _stats_best_leg,
				_stats_best_finish, _stats_low_finish, _stats_best_score,
				_stats_low_score, _stats_darts_thrown, _stats_darts_finish,
				_stats_legs_won, _stats_games_won, _stats_games_played);

		closeDb();
	}

	/**
	 * Resets every per-match value and the leg score to startscore, then counts the game as played
	 * in the database straight away, before any dart is thrown.
	 */
	public void newGame(int numsets, int startscore) {

		_playing = true;

		_startscore = startscore;
		_numsets = numsets;

		_game_avg = 0;
		_leg_avg = 0;
		_set_avg = 0;
		_game_180 = 0;
		_game_120 = 0;
		_game_100 = 0;
		_game_60 = 0;
		_game_best_set = 0;
		_game_best_leg = 0;
		_game_best_finish = 0;
		_game_low_finish = 171;
		_game_best_score = 0;
		_game_low_score = 181;
		_game_darts_thrown = 0;
		_set_darts_thrown = 0;
		_leg_darts_thrown = 0;
		_game_darts_finish = 0;
		_game_legs_won = 0;
		_leg_num_darts = 0;

		_score = startscore;
		_sets = 0;
		_legs = 0;

		_thrown = 0;

		_stats_games_played++;

		connectToDb();
		_db.updatePlayerGamesPlayed(_id, _stats_games_played);
		closeDb();
	}

	public int getScore() {
		return _score;
	}

	public int getLegs() {
		return _legs;
	}

	public int getThrown() {
		return _thrown;
	}

	public void setThrown(int num) {
		_thrown = num;
	}

	public int getSets() {
		return _sets;
	}

	/**
	 * Raises three counters: legs in the current set (cleared by newSet), legs in this match, and
	 * lifetime legs; only the lifetime count is written to the database.
	 */
	public void winsLeg() {
		_legs++;
		_game_legs_won++;
		_stats_legs_won++;
		connectToDb();
		_db.updatePlayerLegsWon(_id, _stats_legs_won);
		closeDb();
	}

	/**
	 * Promotes the finished leg's average into the match and lifetime best-leg records. _leg_avg
	 * itself is not cleared here, but the next doSubmit multiplies it by zero previous darts, so
	 * it restarts from that turn.
	 */
	public void newLeg() {
		if (_game_best_leg < _leg_avg) {
			_game_best_leg = _leg_avg;
		}
		if (_game_best_leg > _stats_best_leg) {
			_stats_best_leg = _game_best_leg;
		}

		_leg_darts_thrown = 0;
		_score = _startscore;

		_leg_num_darts = 0;
	}

	/**
	 * Only the in-memory set count changes; nothing is written to the database.
	 */
	public void winsSet() {
		_sets++;
	}

	/**
	 * Same as newLeg but for the set average, and also clears the legs-in-set counter shown in the
	 * score row.
	 */
	public void newSet() {
		if (_game_best_set < _set_avg) {
			_game_best_set = _set_avg;
		}
		if (_game_best_set > _stats_best_set) {
			_stats_best_set = _game_best_set;
		}
		_set_darts_thrown = 0;
		_legs = 0;
	}

	/**
	 * Writes the lifetime best set and games won. The best set reaches the database here because
	 * newSet only updates it in memory.
	 */
	public void winsMatch() {
		_stats_games_won++;
		connectToDb();
		_db.updatePlayerBestSet(_id, _stats_best_set);
		_db.updatePlayerGamesWon(_id, _stats_games_won);
		closeDb();
	}

	public int getGameId() {
		return _gameId;
	}

	public String getName() {
		// Falls back to a fixed label so callers such as the analytics event and the undo message
		// never receive null.
		if (_name == null) {
			return "Unknown player";
		}
		return _name;
	}

	public void setDarting(boolean lTurn) {
		_turn = lTurn;
	}

	public boolean isDarting() {
		return _turn;
	}

	public boolean isShowing() {
		return _showing;
	}

	/**
	 * True only when the score row exists and carries a background; updateGeneralView sets that
	 * background only while this player is shown.
	 */
	public boolean isSelected() {
		if (_sc == null || _sc.getBackground() == null || _sc.getBackground().equals(0)) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Needs the board view from getPersonalView; before that it logs and returns without doing
	 * anything. The panel is looked up once and cached.
	 */
	public void setPanelOpen(boolean open, boolean animate) {

		if (_pv == null){
			Log.i(TAG, "setPanelOpen, _pv is equal to zero... strange...");
			return; //do not continue
		}

		if (_panel == null) {
			_panel = (Panel) _pv.findViewById(R.id.bottomPanel);
		}
		_panel.setOpen(open, animate);
	}

	public void setShowing(boolean lShowing) {
		_showing = lShowing;
	}

	/**
	 * Inflates the row layout once and binds its child views once. A non-null _name_tview is what
	 * updateGeneralView checks before doing any work.
	 */
	public View getOveralView() {

		if (_sc == null) {

			_sc = ((Game) _ctx).getLayoutInflater().inflate(
					R.layout.player_score_entry, null);
		}

		if (_name_tview == null) {
			_name_tview = (TextView) _sc.findViewById(R.id.player_name);
			_leg_tview = (TextView) _sc.findViewById(R.id.player_legs);
			_set_tview = (TextView) _sc.findViewById(R.id.player_sets);
			_score_tview = (TextView) _sc.findViewById(R.id.player_score);
			_active_trow = (TableRow) _sc.findViewById(R.id.player_score_entry);
			_dart_iview = (ImageView) _sc.findViewById(R.id.turn);
		}

		return _sc;
	}

	/**
	 * Inflates the board once. createAllStats runs only on first binding, because it appends rows
	 * and would add them twice on a second call.
	 */
	public View getPersonalView() {

		if (_pv == null) {
			_pv = ((Game) _ctx).getLayoutInflater().inflate(
					R.layout.player_board, null);
		}

		if (_name_personal == null) {
			_name_personal = (TextView) _pv.findViewById(R.id.name);
			_score_personal = (TextView) _pv.findViewById(R.id.score_submit);
			_finish_personal = (TextView) _pv.findViewById(R.id.finish_help);
			_finish_main_txt = (TextView) _pv.findViewById(R.id.finish_main_txt);
			_finish_ruler = (TextView) _pv.findViewById(R.id.finish_ruler);

			_stats_personal = (LinearLayout) _pv
					.findViewById(R.id.personal_stats_area);
			_horbar_personal = (LinearLayout) _pv.findViewById(R.id.stats_hor_bar);

			createAllStats();

		}

		return _pv;
	}

	/**
	 * Builds seven rows on each side from the left_stat layout and keeps the value views in
	 * _leftFields and _rightFields. The initial texts come from the current field values and are
	 * overwritten by updatePersonalView.
	 */
	private void createAllStats() {

		LinearLayout mLeft = (LinearLayout) _stats_personal
				.findViewById(R.id.left_area);
		LinearLayout mRight = (LinearLayout) _stats_personal
				.findViewById(R.id.right_area);

		_leftFields = new Vector<TextView>();
		_rightFields = new Vector<TextView>();

		LinearLayout l1 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView ld1 = (TextView) l1.findViewById(R.id.description);
		TextView lv1 = (TextView) l1.findViewById(R.id.value);
		ld1.setText(((Game) _ctx).getResources().getString(R.string.game_stat_1));
		lv1.setText(String.valueOf(_game_avg));
		_leftFields.add(lv1);
		mLeft.addView(l1);

		LinearLayout l2 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView ld2 = (TextView) l2.findViewById(R.id.description);
		TextView lv2 = (TextView) l2.findViewById(R.id.value);
		ld2.setText(((Game) _ctx).getResources().getString(R.string.game_stat_2));
		lv2.setText(String.valueOf(_set_avg));
		_leftFields.add(lv2);
		mLeft.addView(l2);

		LinearLayout l3 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView ld3 = (TextView) l3.findViewById(R.id.description);
		TextView lv3 = (TextView) l3.findViewById(R.id.value);
		ld3.setText(((Game) _ctx).getResources().getString(R.string.game_stat_3));
		lv3.setText(String.valueOf(_leg_avg));
		_leftFields.add(lv3);
		mLeft.addView(l3);

		LinearLayout l4 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView ld4 = (TextView) l4.findViewById(R.id.description);
		TextView lv4 = (TextView) l4.findViewById(R.id.value);
		ld4.setText(((Game) _ctx).getResources().getString(R.string.game_stat_4));
		lv4.setText(String.valueOf(_game_darts_finish));
		_leftFields.add(lv4);
		mLeft.addView(l4);

		LinearLayout l5 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView ld5 = (TextView) l5.findViewById(R.id.description);
		TextView lv5 = (TextView) l5.findViewById(R.id.value);
		ld5.setText(((Game) _ctx).getResources().getString(R.string.game_stat_5));
		lv5.setText(String.valueOf(_game_best_finish));
		_leftFields.add(lv5);
		mLeft.addView(l5);

		LinearLayout l6 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView ld6 = (TextView) l6.findViewById(R.id.description);
		TextView lv6 = (TextView) l6.findViewById(R.id.value);
		ld6.setText(((Game) _ctx).getResources().getString(R.string.game_stat_6));
		lv6.setText(String.valueOf(_game_low_finish));
		_leftFields.add(lv6);
		mLeft.addView(l6);

		// Seventh left row: its value stays empty and its label becomes the average notice, so
		// _leftFields holds only six entries.
		LinearLayout l7 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		_averageNotice = (TextView) l7.findViewById(R.id.description);
		TextView lv7 = (TextView) l7.findViewById(R.id.value);
		_averageNotice.setTextSize(12);
		lv7.setText("");

		Preferences prefs = new Preferences((Game) _ctx);
		if (prefs.pref3()){
			_averageNotice.setText(((Game) _ctx).getResources().getString(
				R.string.game_stat_8));
		}
		else{
			_averageNotice.setText(((Game) _ctx).getResources().getString(
					R.string.game_stat_9));
		}
		mLeft.addView(l7);

		LinearLayout r1 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView rd1 = (TextView) r1.findViewById(R.id.description);
		TextView rv1 = (TextView) r1.findViewById(R.id.value);
		rd1.setText(((Game) _ctx).getResources().getString(R.string.game_stat_10));
		rv1.setText(String.valueOf(_game_180));
		_rightFields.add(rv1);
		mRight.addView(r1);

		LinearLayout r2 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView rd2 = (TextView) r2.findViewById(R.id.description);
		TextView rv2 = (TextView) r2.findViewById(R.id.value);
		rd2.setText(((Game) _ctx).getResources().getString(R.string.game_stat_11));
		rv2.setText(String.valueOf(_game_120));
		_rightFields.add(rv2);
		mRight.addView(r2);

		LinearLayout r3 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView rd3 = (TextView) r3.findViewById(R.id.description);
		TextView rv3 = (TextView) r3.findViewById(R.id.value);
		rd3.setText(((Game) _ctx).getResources().getString(R.string.game_stat_12));
		rv3.setText(String.valueOf(_game_100));
		_rightFields.add(rv3);
		mRight.addView(r3);

		LinearLayout r4 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView rd4 = (TextView) r4.findViewById(R.id.description);
		TextView rv4 = (TextView) r4.findViewById(R.id.value);
		rd4.setText(((Game) _ctx).getResources().getString(R.string.game_stat_13));
		rv4.setText(String.valueOf(_game_60));
		_rightFields.add(rv4);
		mRight.addView(r4);

		LinearLayout r5 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView rd5 = (TextView) r5.findViewById(R.id.description);
		TextView rv5 = (TextView) r5.findViewById(R.id.value);
		rd5.setText(((Game) _ctx).getResources().getString(R.string.game_stat_14));
		rv5.setText(String.valueOf(_game_best_score));
		_rightFields.add(rv5);
		mRight.addView(r5);

		LinearLayout r6 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView rd6 = (TextView) r6.findViewById(R.id.description);
		TextView rv6 = (TextView) r6.findViewById(R.id.value);
		rd6.setText(((Game) _ctx).getResources().getString(R.string.game_stat_15));
		rv6.setText(String.valueOf(_game_low_score));
		_rightFields.add(rv6);
		mRight.addView(r6);

		LinearLayout r7 = (LinearLayout) ((Game) _ctx).getLayoutInflater()
				.inflate(R.layout.left_stat, null);
		TextView rd7 = (TextView) r7.findViewById(R.id.description);
		TextView rv7 = (TextView) r7.findViewById(R.id.value);
		rd7.setText(((Game) _ctx).getResources().getString(R.string.game_stat_16));
		rv7.setText(String.valueOf(_leg_num_darts));
		_rightFields.add(rv7);
		mRight.addView(r7);

	}

	/**
	 * 
	 * @param game_ended
	 * @return true if viewclass is created
	 */
	public boolean updatePersonalView(boolean game_ended) {
		// Does nothing until getPersonalView has bound the views. When pref3() is false the
		// per-dart averages are shown multiplied by three, so 20.5 per dart shows as 61.5.
		boolean created = false;
		if (_name_personal != null) {
			created = true;

			_name_personal.setText(_displayname);
			_score_personal.setText(String.valueOf(_score));

			_finish_personal.setText(((Game) _ctx).getFinish(_score));

			Preferences prefs = new Preferences((Game) _ctx);
			if (!prefs.pref3()) {

				_leftFields.elementAt(0).setText(String.valueOf(_game_avg * 3));
				_leftFields.elementAt(1).setText(String.valueOf(_set_avg * 3));
				_leftFields.elementAt(2).setText(String.valueOf(_leg_avg * 3));
				_averageNotice.setText(((Game) _ctx).getResources().getString(
						R.string.game_stat_9));

			} else {

				_leftFields.elementAt(0).setText(String.valueOf(_game_avg));
				_leftFields.elementAt(1).setText(String.valueOf(_set_avg));
				_leftFields.elementAt(2).setText(String.valueOf(_leg_avg));
				_averageNotice.setText(((Game) _ctx).getResources().getString(
						R.string.game_stat_8));
			}

			// Legs won divided by estimated darts at the finish, as a percentage with two
			// decimals: 2 legs over 5 darts gives Math.round(0.4 * 100 * 100) / 100.0 = 40.0%.
			if (_game_legs_won > 0) {
				_leftFields.elementAt(3).setText(
						String.valueOf((Math
								.round(((_game_legs_won * 1.0) / _game_darts_finish) * 100 * 100) / 100.0)
								+ "%"));
			} else {
				_leftFields.elementAt(3).setText("0%");
			}
			_leftFields.elementAt(4).setText(String.valueOf(_game_best_finish));
			if (_game_low_finish <= 170) {
				_leftFields.elementAt(5).setText(String.valueOf(_game_low_finish));
			} else {
				_leftFields.elementAt(5).setText(String.valueOf(0));
			}

			_rightFields.elementAt(0).setText(String.valueOf(_game_180));
			_rightFields.elementAt(1).setText(String.valueOf(_game_120));
			_rightFields.elementAt(2).setText(String.valueOf(_game_100));
			_rightFields.elementAt(3).setText(String.valueOf(_game_60));
			_rightFields.elementAt(4).setText(String.valueOf(_game_best_score));
			if (_game_low_score <= 180) {
				_rightFields.elementAt(5).setText(String.valueOf(_game_low_score));
			} else {
				_rightFields.elementAt(5).setText(String.valueOf(0));
			}
			_rightFields.elementAt(6).setText(String.valueOf(_leg_num_darts));

			// Active styling applies while it is this player's turn and the board is shown, or
			// once the game has ended. The panel is only opened during play, and inactive boards
			// close theirs.
			if ((_turn && _showing) || game_ended) {

				if (!game_ended) {
					setPanelOpen(true, false);
				}

				_name_personal.setBackgroundResource(R.drawable.player_name);
				_name_personal.setTextColor(WHITE);

				_score_personal.setBackgroundResource(R.drawable.score);
				_score_personal.setTextColor(DARK_RED);

				_stats_personal
						.setBackgroundResource(R.drawable.score_board_bg);
				_horbar_personal.setBackgroundResource(R.drawable.hrule);

				for (TextView tmp : _leftFields) {
					tmp.setTextColor(YELLOW);
				}

				for (TextView tmp : _rightFields) {
					tmp.setTextColor(YELLOW);
				}

			} else {

				_name_personal.setBackgroundResource(R.drawable.player_name_disabled);
				_name_personal.setTextColor(((Game) _ctx).getResources().getColor(R.color.gray_end_pressed));

				_score_personal.setBackgroundResource(R.drawable.score_disabled);
				_score_personal.setTextColor(((Game) _ctx).getResources().getColor(R.color.gray_end_pressed));

				_stats_personal.setBackgroundResource(R.drawable.score_board_bg_disabled);
				_horbar_personal.setBackgroundResource(R.drawable.hrule_disabled);

				for (TextView tmp : _leftFields) {
					tmp.setTextColor(WHITE);
				}

				for (TextView tmp : _rightFields) {
					tmp.setTextColor(WHITE);
				}

				setPanelOpen(false, false);
			}

			// Relies on Game.getFinish returning exactly "impossible" when no checkout exists for
			// the remaining score.
			if (_finish_personal.getText().toString().equals("impossible")) {
				_finish_personal.setTextColor(GRAY);
				_finish_main_txt.setTextColor(GRAY);
				_finish_ruler.setBackgroundResource(R.drawable.gray_line);
			} else {
				_finish_personal.setTextColor(WHITE);
				_finish_main_txt.setTextColor(WHITE);
				_finish_ruler.setBackgroundResource(R.drawable.white_line);
			}
		}
		return created;
	}

	/**
	 * 
	 * @return true if view class is created
	 */
	public boolean updateGeneralView() {
		// Does nothing until getOveralView has bound the views. The dart icon marks the thrower,
		// and the row background marks the shown player, which isSelected reads.
		boolean created = false;
		if (_name_tview != null) {
			created = true;

			_name_tview.setText(_displayname);
			_leg_tview.setText(String.valueOf(_legs));
			_set_tview.setText(String.valueOf(_sets));
			_score_tview.setText(String.valueOf(_score));

			if (_turn) {
				_dart_iview.setBackgroundResource(R.drawable.current_darter);
			} else {
				_dart_iview.setBackgroundResource(0);
			}

			if (_showing) {
				_sc.setBackgroundResource(R.drawable.table_header_selected);
			} else {
				_sc.setBackgroundResource(0);
			}
		}
		return created;
	}

	/**
	 * A finishing turn; doSubmit then records best and low finish and asks the Game to start a new
	 * leg.
	 */
	public void submitFinish(int score, int numdarts) {
		doSubmit(score, numdarts, true);
	}

	public void doSubmit(int score, int numdarts, boolean finish) {

		// The turn is silently ignored if Game.isValid rejects it, if it exceeds the points left,
		// or if it would leave exactly 1.
		if (!((Game) _ctx).isValid(score)) {
		} else if (score > _score) {
		} else if (_score - score == 1) {
		} else {

			// Darts are added to every counter first, so the averages below divide by totals that
			// already include this turn.
			_score -= score;
			_game_darts_thrown += numdarts;
			_set_darts_thrown += numdarts;
			_leg_darts_thrown += numdarts;
			_leg_num_darts += numdarts;

			if (_game_darts_thrown > 0){
				// Running average: previous average times previous darts, plus this score, over
				// the new total. For example 20.0 over 3 darts, then 45 with 3 darts, gives (60 +
				// 45) / 6 = 17.5.
				_game_avg = ((_game_avg * (_game_darts_thrown - numdarts)) + score);
				_game_avg = Math.round(_game_avg * 1.0 / _game_darts_thrown * 100) / 100.0;
			}else{
				_game_avg = 0;
			}
			if (_set_darts_thrown > 0){
				_set_avg = ((_set_avg * (_set_darts_thrown - numdarts)) + score);
				_set_avg = Math.round(_set_avg * 1.0 / _set_darts_thrown * 100) / 100.0;
			}else{
				_set_avg = 0;
			}
			if (_leg_darts_thrown > 0){
				_leg_avg = ((_leg_avg * (_leg_darts_thrown - numdarts)) + score);
				_leg_avg = Math.round(_leg_avg * 1.0 / _leg_darts_thrown * 100) / 100.0;
			}else{
				_leg_avg = 0;
			}

			// Only the highest band reached is counted, so 140 counts only as 120+. A 180 also
			// logs a Flurry "180Thrown" event with the player's name.
			if (score >= 180) {
				_game_180++;
				HashMap<String, String> flurryOptsTHREE = new HashMap<String, String>();
				flurryOptsTHREE.put("player", getName());
				FlurryAgent.onEvent("180Thrown", flurryOptsTHREE);
			} else if (score >= 120) {
				_game_120++;
			} else if (score >= 100) {
				_game_100++;
			} else if (score >= 60) {
				_game_60++;
			}
			if (score > _game_best_score) {
				_game_best_score = score;
			}
			// Only turns with a positive dart count can set the low score, so the negative-dart
			// correction from submitSingleBust is excluded.
			if (score < _game_low_score && numdarts > 0) {
				_game_low_score = score;
			}

			// _score has already been reduced, so remaining plus scored is the score before this
			// turn, the value the estimate is based on.
			int checkout = (estimateDartsAtFinish(_score, score, numdarts,
					finish));

			_game_darts_finish += checkout;

			if (finish) {
				if (score > _game_best_finish) {
					_game_best_finish = score;
				}
				if (score < _game_low_finish) {
					_game_low_finish = score;
				}
			} else {
				// Uses the board view, so it must already have been inflated. The score is not
				// announced in single-dart mode, where submitSingle announces the turn total after
				// the third dart.
				if (_panel == null) {
					_panel = (Panel) _pv.findViewById(R.id.bottomPanel);
				}
				if (!_panel.inSingleMode()){
					((Game) _ctx).makeSound(String.valueOf(score));
				}
			}

			// Lifetime statistics and the stored turn are written before startNewLeg, so the new
			// leg starts from fully updated state.
			updatePlayerStatsInDB(score, numdarts, checkout);
			((Game) _ctx).storeTurn(getGameId(), score, numdarts,
					_thrown);

			if (finish) {
				((Game) _ctx).startNewLeg(getGameId());
			}

		}
	}

	/**
	 * Undoes the single darts of the current turn. It puts sscore back on the leg score and lowers
	 * each average by sscore over its dart count. doSubmit with score 0 and -_thrown darts then
	 * shrinks the dart counts and recomputes the averages, provided Game.isValid accepts 0.
	 * _thrown = 3 marks the turn as used up.
	 */
	public int submitSingleBust() {
		_score += sscore;
		if (sscore >= 60) {
			_game_60--;
		}
		_game_avg -= (double) sscore / _game_darts_thrown;
		_set_avg -= (double) sscore / _set_darts_thrown;
		_leg_avg -= (double) sscore / _leg_darts_thrown;
		doSubmit(0, _thrown * -1, false);
		_thrown = 3;
		sscore = 0;
		return 1;
	}

	/**
	 * Records one dart. Returns -1 if the dart is rejected, using the same rules as doSubmit. It
	 * also returns -1 when the dart would end the leg and getFinish returns the
	 * player_board_finish_txt string. It returns 1 when the dart is recorded, and 0 when it ends
	 * the leg exactly, in which case Game.dontAsk4Darts takes over.
	 */
	public int submitSingle(int score) {

		if (((Game) _ctx).isValidSingle(score) && score <= _score && _score - score != 1) {

			if (_score == score
					&& ((Game) _ctx).getFinish(score).equals(
							((Game) _ctx).getResources().getString(
									R.string.player_board_finish_txt))) {
				return -1;
			}

			int numdarts = 1;
			if (!askForDarts(score)) {

				doSubmit(score, numdarts, false);
				_thrown++;
				sscore += score;
				// After the third dart the turn total is announced and cleared; _thrown is left at
				// 3 for the Game to reset.
				if (_thrown == 3) {
					((Game) _ctx).makeSound(String.valueOf(sscore));
					sscore = 0;
				}
				return 1;
			}

			sscore = 0;
			((Game) _ctx).dontAsk4Darts(score, this);
			return 0;
		}
		return -1;
	}

	/**
	 * Records a three-dart turn with the same return codes as submitSingle. An exact finish
	 * instead asks the Game to find out how many darts were used (ask4Darts) and returns 0.
	 */
	public int submit(int score) {

		if (((Game) _ctx).isValid(score) && score <= _score && _score - score != 1) {

			if (_score == score
					&& ((Game) _ctx).getFinish(score).equals(
							((Game) _ctx).getResources().getString(
									R.string.player_board_finish_txt))) {
				return -1;
			}

			int numdarts = 3;
			if (!askForDarts(score)) {
				doSubmit(score, numdarts, false);
				return 1;
			}
			((Game) _ctx).ask4Darts(score, this);
			return 0;
		}
		return -1;
	}

	/**
	 * Reverses a turn. Each average is multiplied by the dart count before the undo, reduced by
	 * the points, and divided by the new count. For example 17.5 over 6 darts, undoing 45 with 3
	 * darts, gives (105 - 45) / 3 = 20.0. Best and low scores are not recomputed; instead a
	 * warning is added when the undone score equals one of them.
	 */
	public void undoSubmit(int undoScore, int undoDarts) {

		_score += undoScore;
		_game_darts_thrown -= undoDarts;
		_set_darts_thrown -= undoDarts;
		_leg_darts_thrown -= undoDarts;
		
		if (_game_darts_thrown > 0){
			_game_avg = ((_game_avg * (_game_darts_thrown + undoDarts)) - undoScore);
			_game_avg = Math.round(_game_avg * 1.0 / _game_darts_thrown * 100) / 100.0;
		}else{
			_game_avg = 0;
		}
		if (_set_darts_thrown > 0){
			_set_avg = ((_set_avg * (_set_darts_thrown + undoDarts)) - undoScore);
			_set_avg = Math.round(_set_avg * 1.0 / _set_darts_thrown * 100) / 100.0;
		}else{
			_set_avg = 0;
		}
		if (_leg_darts_thrown > 0){
			_leg_avg = ((_leg_avg * (_leg_darts_thrown + undoDarts)) - undoScore);
			_leg_avg = Math.round(_leg_avg * 1.0 / _leg_darts_thrown * 100) / 100.0;
		}else{
			_leg_avg = 0;
		}

		if (undoScore >= 180) {
			_game_180--;
		} else if (undoScore >= 120) {
			_game_120--;
		} else if (undoScore >= 100) {
			_game_100--;
		} else if (undoScore >= 60) {
			_game_60--;
		}

		String warning = "";
		if (undoScore == _game_best_score) {
			warning += ((Game) _ctx).getResources().getString(
					R.string.warning_undo_hiscore);
		}

		if (undoScore == _game_low_score) {
			warning += ((Game) _ctx).getResources().getString(
					R.string.warning_undo_loscore);
		}

		// After _score += undoScore, _score - undoScore is the remainder left by the original
		// turn, so the same checkout estimate as in doSubmit is subtracted again.
		int checkout = (estimateDartsAtFinish(_score - undoScore, undoScore, undoDarts,
				false));
		_game_darts_finish -= checkout;

		String msg = getName()
				+ ((Game) _ctx).getResources().getString(
						R.string.warning_undo_prefix);

		if (!warning.equals("")) {
			msg += ((Game) _ctx).getResources().getString(
					R.string.warning_undo_subfix);
			msg += warning;
		}

		((Game) _ctx).warn(msg);
	}

	/**
	 * True only when the score ends the leg exactly, which is when the number of darts used must
	 * be asked.
	 */
	private boolean askForDarts(int score) {
		return score == _score;
	}

	/**
	 * Estimates darts thrown at the finishing double from the score before the turn (remaining +
	 * scored). It returns 0 above 170. For a finish, over 120 counts 1, and 51 to 120 counts 2, or
	 * 1 if odd: a 100 finish gives 2 and 101 gives 1. Lower finishes count numdarts, less one if
	 * odd. Without a finish, over 120 adds 0, 51 to 120 adds 1 if even, and 41 to 50 adds 2, or 1
	 * if odd. 40 and below count numdarts, less one if odd.
	 */
	private int estimateDartsAtFinish(int remaining, int scored, int numdarts,
			boolean finished) {
		int dartsfinish = 0;
		if (remaining + scored <= 2 * 85) {
			if (finished) {
				if (remaining + scored > 120) {
					dartsfinish = 1;
				} else if (remaining + scored > 50) {
					dartsfinish = 2 + ((remaining + scored) % 2 == 1 ? -1
							: 0);
				} else if (remaining + scored < 40) {
					dartsfinish = numdarts
							+ ((remaining + scored) % 2 == 1 ? -1 : 0);
				} else {
					dartsfinish = numdarts
							+ ((remaining + scored) % 2 == 1 ? -1 : 0);
				}
			} else {
				if (remaining + scored > 120) {

				} else if (remaining + scored > 50) {
					dartsfinish += 1 + ((remaining + scored) % 2 == 1 ? -1
							: 0);
				} else if (remaining + scored > 40) {
					dartsfinish += 2 + ((remaining + scored) % 2 == 1 ? -1
							: 0);
				} else {
					if ((remaining + scored) % 2 == 0) {
						dartsfinish = numdarts
								+ ((remaining + scored) % 2 == 1 ? -1 : 0);
					} else {
						dartsfinish = numdarts
								+ ((remaining + scored) % 2 == 1 ? -1 : 0);
					}
				}
			}
		}
		return dartsfinish;
	}

	/**
	 * Builds a new Bundle on every call, with keys matching loadState. Lifetime statistics,
	 * _thrown and sscore are not included; the constructor reloads lifetime statistics from the
	 * database.
	 */
	public Bundle saveState() {

		_savedState = new Bundle();

		_savedState.putBoolean("playing", _playing);
		_savedState.putBoolean("turn", _turn);
		_savedState.putBoolean("show", _showing);

		_savedState.putInt("startscore", _startscore);
		_savedState.putInt("numsets", _numsets);
		_savedState.putDouble("game_avg", _game_avg);
		_savedState.putDouble("leg_avg", _leg_avg);
		_savedState.putDouble("set_avg", _set_avg);
		_savedState.putInt("game180", _game_180);
		_savedState.putInt("game120", _game_120);
		_savedState.putInt("game100", _game_100);
		_savedState.putInt("game60", _game_60);
		_savedState.putDouble("game_best_set", _game_best_set);
		_savedState.putDouble("game_best_leg", _game_best_leg);
		_savedState.putInt("best_finish", _game_best_finish);
		_savedState.putInt("low_finish", _game_low_finish);
		_savedState.putInt("best_score", _game_best_score);
		_savedState.putInt("low_score", _game_low_score);
		_savedState.putInt("darts_thrown", _game_darts_thrown);
		_savedState.putInt("set_darts_thrown", _set_darts_thrown);
		_savedState.putInt("leg_darts_thrown", _leg_darts_thrown);
		_savedState.putInt("darts_finish", _game_darts_finish);
		_savedState.putInt("legs_won", _game_legs_won);

		_savedState.putInt("score", _score);
		_savedState.putInt("sets", _sets);
		_savedState.putInt("legs", _legs);

		_savedState.putString("displayname", _displayname);
		_savedState.putInt("_leg_num_darts", _leg_num_darts);

		return _savedState;
	}

	/**
	 * Restores what saveState stored; a missing key yields the Bundle default of false, 0 or null.
	 * Views are not refreshed here, so callers should run the update methods afterwards.
	 */
	public void loadState(Bundle loadState) {

		_playing = loadState.getBoolean("playing");
		_turn = loadState.getBoolean("turn");
		_showing = loadState.getBoolean("show");

		_startscore = loadState.getInt("startscore");
		_numsets = loadState.getInt("numsets");
		_game_avg = loadState.getDouble("game_avg");
		_leg_avg = loadState.getDouble("leg_avg");
		_set_avg = loadState.getDouble("set_avg");
		_game_180 = loadState.getInt("game180");
		_game_120 = loadState.getInt("game120");
		_game_100 = loadState.getInt("game100");
		_game_60 = loadState.getInt("game60");
		_game_best_set = loadState.getDouble("game_best_set");
		_game_best_leg = loadState.getDouble("game_best_leg");
		_game_best_finish = loadState.getInt("best_finish");
		_game_low_finish = loadState.getInt("low_finish");
		_game_best_score = loadState.getInt("best_score");
		_game_low_score = loadState.getInt("low_score");
		_game_darts_thrown = loadState.getInt("darts_thrown");
		_set_darts_thrown = loadState.getInt("set_darts_thrown");
		_leg_darts_thrown = loadState.getInt("leg_darts_thrown");
		_game_darts_finish = loadState.getInt("darts_finish");
		_game_legs_won = loadState.getInt("legs_won");

		_score = loadState.getInt("score");
		_sets = loadState.getInt("sets");
		_legs = loadState.getInt("legs");

		_displayname = loadState.getString("displayname");
		_leg_num_darts = loadState.getInt("_leg_num_darts");

	}

}
