/*
 * Runs a cricket darts game screen. Players are built from the launching intent's bundle, and each
 * one adds a detail page to a swipeable flipper and a row to a scorecard table. The darting player
 * index and the showing player index are tracked separately; tweenToPlayer flips the flipper one
 * page at a time until the showing index matches, then refreshes every player's views using
 * open-state comparisons across players. getClosedVector detects the end of the game and replaces
 * the scorecard rows with a finish panel offering a rematch or quit. The last few turns are kept
 * in SCORES so that undo can reverse them.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;

public class Cricket extends Activity implements View.OnTouchListener, View.OnClickListener {

	private static final String TAG = "Cricket";

	// MISC
	private boolean GAME_ENDED;
	/**
	 * Index of the player who began the current game; the rematch button restarts with this same
	 * starter.
	 */
	private int GAME_STARTER;
	private int GAME_WINNER;
	/**
	 * Recent turns for undo, oldest first; storeTurn caps the list at four entries.
	 */
	private Vector<ScoreEntry> SCORES;

	// VIEWS
	private Bundle _bundle;
	private Context _ctx;
	private static String ICICLE_KEY = "cricketgame";
	private float downXValue;
	private float downYValue;
	private TableLayout _scorecard;
	private ViewFlipper _flipper;
	private View _finishView;
	private Button _btn_quit;
	private Button _btn_again;

	// PLAYER VARIABLES
	private Vector<CricketPlayer> _players;
	private CricketPlayer _finishedPlayer;
	/**
	 * Whose turn it is; always an index into _players, wrapped by onSubmitScore.
	 */
	private int _current_darting_player;
	/**
	 * Which player's page the flipper is on. This can differ from the darting player after a swipe
	 * or a row tap.
	 */
	private int _current_showing_player;

	// OPTIONS_MENU
	public static final int MENU_ITEM_VIEW = Menu.FIRST;
	public static final int MENU_ITEM_CLEAR = Menu.FIRST + 1;
	public static final int MENU_ITEM_DELETE = Menu.FIRST + 2;

	// DIALOG VARIABLES
	private String WARNING = "";
	private static final int DIALOG_FINISH = 1;
	private static final int DIALOG_WARNING = 2;
	private static final int DIALOG_HELP = 3;
	private static final int DIALOG_CONFIRM_QUIT = 4;

	private static final int MOVE_SHORT = 0;
	private static final int MOVE_NEXT = 1;
	private static final int MOVE_PREV = 2;

	// HANDLE to warn and alert dialogs
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// DIALOG_FINISH falls through to the warning dialog. The message is read from WARNING when
		// the dialog is built, so warn must set it before calling showDialog.
		case DIALOG_FINISH:
		case DIALOG_WARNING:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.warning_dialog)
					.setMessage(WARNING)
					.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeDialog(DIALOG_WARNING);
						}
					}).create();
			break;

		case DIALOG_HELP:
			View help_view = getLayoutInflater().inflate(R.layout.help_dialog, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.help_dialog)
					.setView(help_view)
					.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeDialog(DIALOG_WARNING);
						}
					}).create();
			break;

		case DIALOG_CONFIRM_QUIT:
			dialog = new AlertDialog.Builder(this).setTitle("Quit Game?").setMessage("Are you sure you want to quit the game? All progress will be lost!")
					.setPositiveButton("Yes, Quit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeDialog(DIALOG_CONFIRM_QUIT);
							confirmQuit();
						}
					}).setNegativeButton("No, continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_CONFIRM_QUIT);
						}
					}).create();
			break;
		}

		return dialog;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.game_cricket);
		_ctx = this;
		// The same bundle is read again on rematch, so the player list is rebuilt from it with
		// fresh state.
		Bundle game_data = getIntent().getBundleExtra("com.priroza.android.darts.Darts.GAME_DATA_CRICKET");
		// Players must exist before their views can be added to the flipper and the scorecard.
		fetchPlayers(game_data);
		addViewsToFlipper();
		addViewsToScoreCard();

		int starter = game_data.getInt("com.priroza.android.darts.Darts.cstarter");

		startGame(starter);
	}

	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void startGame(int starter) {
		for (CricketPlayer player : _players) {
			player.newGame();
		}

		// A starter beyond the last player index is reported in a toast and replaced by the first
		// player. For example, starter 3 with three players becomes 0.
		if (starter > _players.size() - 1) {
			say(getResources().getString(R.string.error_invalid_starter), false);
			starter = 0;
		}
		SCORES = new Vector<ScoreEntry>();

		GAME_STARTER = starter;
		GAME_WINNER = -1;
		GAME_ENDED = false;

		_current_darting_player = starter;
		_current_showing_player = 0;

		tweenToPlayer(_current_darting_player, MOVE_SHORT);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("NumPLayers", String.valueOf(_players.size()));
		FlurryAgent.onEvent("CricketGameStart", params);

		// Marks the starter as darting without advancing the turn.
		onSubmitScore(false);
	}

	public void onSaveInstanceState(Bundle outState) {
		Bundle map = new Bundle();

		// Only an empty bundle is stored under ICICLE_KEY; no game state is written into it.
		outState.putBundle(ICICLE_KEY, map);
	}

	private void fetchPlayers(Bundle data) {

		int num = data.getInt("com.priroza.android.darts.Darts.cnumplayers");

		_players = new Vector<CricketPlayer>();

		// Each player's game id is its position in the list, which other methods rely on when they
		// call elementAt with a game id.
		for (int i = 0; i < num; i++) {
			String key = "com.priroza.android.darts.Darts.cpname" + i;
			_players.add(new CricketPlayer(data.getString(key), i, _ctx));
		}
	}

	/**
	 * Adds each player's detail page to the flipper in list order, so a flipper position equals a
	 * game id. Does nothing if the flipper or the players are missing.
	 */
	private void addViewsToFlipper() {
		if (_flipper == null) {
			_flipper = (ViewFlipper) findViewById(R.id.player_flipper);
		}
		if (_flipper == null || _players == null || _ctx == null) {
			return;
		}
		for (CricketPlayer player : _players) {
			View mDetails = player.getPersonalView();
			_flipper.addView(mDetails);
		}

		_flipper.setOnTouchListener(this);
	}

	/**
	 * Used before a rematch so that the rebuilt players' pages do not stack on top of the old
	 * ones.
	 */
	private void removeViewsFromFlipper() {
		if (_flipper == null) {
			_flipper = (ViewFlipper) findViewById(R.id.player_flipper);
		}
		if (_flipper == null || _players == null || _ctx == null) {
			return;
		}
		for (CricketPlayer player : _players) {
			View mDetails = player.getPersonalView();
			_flipper.removeView(mDetails);
		}

		_flipper.setOnTouchListener(this);
	}

	private void addViewsToScoreCard() {
		if (_scorecard == null) {
			_scorecard = (TableLayout) findViewById(R.id.scorecard);
		}
		if (_scorecard == null || _players == null || _ctx == null) {
			return;
		}
		for (CricketPlayer player : _players) {
			View mScoreCard = player.getOveralView();
			// The row id is set to the game id so that onClick can map a tapped row back to its
			// player.
			mScoreCard.setId(player.getGameId());
			mScoreCard.setOnClickListener(this);
			_scorecard.addView(mScoreCard);
		}
	}

	private void removeViewsFromScoreCard() {
		if (_scorecard == null) {
			_scorecard = (TableLayout) findViewById(R.id.scorecard);
		}
		if (_scorecard == null || _players == null || _ctx == null) {
			return;
		}
		for (CricketPlayer player : _players) {
			View mScoreCard = player.getOveralView();
			_scorecard.removeView(mScoreCard);
		}

	}

	private void removeFinishFromScoreCard() {
		if (_scorecard == null) {
			_scorecard = (TableLayout) findViewById(R.id.scorecard);
		}
		if (_scorecard == null || _players == null || _ctx == null) {
			return;
		}
		_scorecard.removeView(_finishView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downYValue = event.getY();
			downXValue = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			float currentY = event.getY();
			float currentX = event.getX();

			float deltaChangeX = Math.abs(downXValue - currentX);
			float deltaChangeY = Math.abs(downYValue - currentY);

			// Only mostly horizontal gestures count. A swipe to the right shows the previous
			// player and a swipe to the left shows the next, and tweenToPlayer wraps at both ends.
			if (deltaChangeX > deltaChangeY) {
				if (downXValue < currentX) {
					tweenToPlayer(_current_showing_player - 1, MOVE_PREV);
				}
				if (downXValue > currentX) {
					tweenToPlayer(_current_showing_player + 1, MOVE_NEXT);
				}
			}

			break;
		}
		// Returning true keeps the gesture coming, so ACTION_UP arrives after the ACTION_DOWN that
		// stored the start point.
		return true;
	}

	private void showNextPlayer() {
		if (_flipper != null) {
			_flipper.setInAnimation(Cricket.this, R.anim.push_right_in);
			_flipper.setOutAnimation(Cricket.this, R.anim.push_left_out);
			_flipper.showNext();
			// Keeps the showing index in step with the flipper, which wraps from the last page
			// back to the first.
			if (_current_showing_player < _players.size() - 1) {
				_current_showing_player++;
			} else {
				_current_showing_player = 0;
			}
		}
	}

	private void showPrevPlayer() {
		if (_flipper != null) {
			_flipper.setInAnimation(Cricket.this, R.anim.push_left_in);
			_flipper.setOutAnimation(Cricket.this, R.anim.push_right_out);
			_flipper.showPrevious();
			if (_current_showing_player > 0) {
				_current_showing_player--;
			} else {
				_current_showing_player = _players.size() - 1;
			}
		}
	}

	/**
	 * Moves the flipper one page per call and recurses until the showing index equals the target,
	 * then refreshes the views. Out-of-range targets wrap first: -1 becomes the last player, and a
	 * target equal to size becomes 0.
	 */
	private void tweenToPlayer(int id, int direction) {

		if (id < 0) {
			id = _players.size() - 1;
		}

		if (id >= _players.size()) {
			id = 0;
		}

		if (_current_showing_player == id) {
			updateShowingPlayer();
		} else {
			// For MOVE_SHORT the sign of distance picks the direction, and the sign is flipped
			// when going the other way around is shorter. For example, with four players, showing
			// 0 and target 3, distance -3 exceeds 2, becomes 3, and one previous flip reaches 3.
			int distance = _current_showing_player - id;
			if (Math.abs(distance) > _players.size() / 2) {
				distance *= -1;
			}
			if (direction == MOVE_PREV) {
				showPrevPlayer();
			}

			else if (direction == MOVE_NEXT) {
				showNextPlayer();
			} else {
				if (distance > 0) {
					showPrevPlayer();
				} else {
					showNextPlayer();
				}
			}

			tweenToPlayer(id, direction);
		}
	}

	private void updateShowingPlayer() {
		// Only the showing player's detail page is rebuilt, using the threat and possibility
		// vectors computed against all other players. Every player's overview row is refreshed.
		for (CricketPlayer player : _players) {
			if (player.getGameId() == _current_showing_player) {
				player.setShowing(true);
				player.updatePersonalView(GAME_ENDED, getThreadVector(player), getPossibleVector(player));
			} else {
				player.setShowing(false);
			}

			player.updateGeneralView();
		}

	}

	/**
	 * Returns seven flags. Entry i is true when the current player's open vector is true at i and
	 * at least one other player's is false there.
	 */
	public Vector<Boolean> getThreadVector(CricketPlayer current) {
		Vector<Boolean> threadReturn = new Vector<Boolean>();
		threadReturn.add(false);
		threadReturn.add(false);
		threadReturn.add(false);
		threadReturn.add(false);
		threadReturn.add(false);
		threadReturn.add(false);
		threadReturn.add(false);

		Vector<Boolean> myOpenScores = current.getOpenVector();
		for (CricketPlayer player : _players) {
			if (player.getGameId() != current.getGameId()) {
				Vector<Boolean> hisOpenScores = player.getOpenVector();
				for (int i = 0; i < myOpenScores.size(); i++) {
					if (myOpenScores.elementAt(i) == true && hisOpenScores.elementAt(i) == false) {
						threadReturn.setElementAt(true, i);
					}
				}
			}
		}

		return threadReturn;
	}

	/**
	 * Mirror of getThreadVector: entry i is true when the current player is not open at i but at
	 * least one other player is.
	 */
	public Vector<Boolean> getPossibleVector(CricketPlayer current) {

		Vector<Boolean> possibReturn = new Vector<Boolean>();
		possibReturn.add(false);
		possibReturn.add(false);
		possibReturn.add(false);
		possibReturn.add(false);
		possibReturn.add(false);
		possibReturn.add(false);
		possibReturn.add(false);

		Vector<Boolean> myOpenScores = current.getOpenVector();
		for (CricketPlayer player : _players) {
			if (player.getGameId() != current.getGameId()) {
				Vector<Boolean> hisOpenScores = player.getOpenVector();
				for (int i = 0; i < myOpenScores.size(); i++) {
					if (myOpenScores.elementAt(i) == false && hisOpenScores.elementAt(i) == true) {
						possibReturn.setElementAt(true, i);
					}
				}
			}
		}

		return possibReturn;
	}

	/**
	 * Entry i stays true only when neither the current player nor any other player is open at i.
	 * The first time all seven are true, the game ends as a side effect of this call.
	 */
	public Vector<Boolean> getClosedVector(CricketPlayer current) {

		Vector<Boolean> closeReturn = new Vector<Boolean>();
		closeReturn.add(true);
		closeReturn.add(true);
		closeReturn.add(true);
		closeReturn.add(true);
		closeReturn.add(true);
		closeReturn.add(true);
		closeReturn.add(true);

		Vector<Boolean> myOpenScores = current.getOpenVector();
		for (CricketPlayer player : _players) {
			if (player.getGameId() != current.getGameId()) {
				Vector<Boolean> hisOpenScores = player.getOpenVector();
				for (int i = 0; i < myOpenScores.size(); i++) {

					if (myOpenScores.elementAt(i) == true || hisOpenScores.elementAt(i) == true) {
						closeReturn.setElementAt(false, i);
					}
				}
			}
		}

		if (!closeReturn.contains(false) && !GAME_ENDED) {

			GAME_ENDED = true;

			// Starting from -1 lets any score win the first comparison. A tie appends the game id,
			// so players 0 and 2 tied on 40 points produce "02".
			int score = -1;
			String winner = "";
			for (CricketPlayer player : _players) {
				if (player.getPoints() > score) {
					winner = player.getGameId() + "";
					score = player.getPoints();
				} else if (player.getPoints() == score) {
					winner += player.getGameId() + "";
				}
			}

			endGame(winner);
		}

		return closeReturn;
	}

	/**
	 * A winner string longer than one character is a tie; each character is read as a player
	 * index, and every tied player is listed with their points. A single character names the sole
	 * winner, who is credited through winsMatch and logged to Flurry.
	 */
	private void endGame(String winstr) {

		String msg = "";

		if (winstr.length() > 1) {
			msg = getResources().getString(R.string.cricket_end_2);

			for (int i = 0; i < winstr.length(); i++) {
				int index = Integer.valueOf(winstr.substring(i, i + 1));
				msg += "- " + _players.elementAt(index).getName() + " (" + _players.elementAt(index).getPoints() + ")\n";
			}

		} else if (winstr.length() == 1) {
			int winnerID = Integer.valueOf(winstr);
			_players.elementAt(winnerID).winsMatch();
			msg = _players.elementAt(winnerID).getName() + " " + getResources().getString(R.string.msg_wins_match);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("WinnerName", _players.elementAt(winnerID).getName());
			FlurryAgent.onEvent("CricketGameWOn", params);

		}

		msg = msg + getResources().getString(R.string.msg_rematch);

		// The player rows are swapped out for the finish panel, whose rematch and quit buttons are
		// handled in onClick.
		removeViewsFromScoreCard();
		addFinishViewToScoreCard(msg);
	}

	private void addFinishViewToScoreCard(String msg) {
		if (_scorecard == null) {
			_scorecard = (TableLayout) findViewById(R.id.scorecard);
		}
		if (_scorecard == null || _players == null || _ctx == null) {
			return;
		}

		_finishView = getLayoutInflater().inflate(R.layout.game_finished, null);

		TextView msg_view = (TextView) _finishView.findViewById(R.id.win_msg);
		msg_view.setText(msg);

		_btn_again = (Button) _finishView.findViewById(R.id.btn_again);
		_btn_quit = (Button) _finishView.findViewById(R.id.btn_quit);

		_btn_again.setOnClickListener(this);
		_btn_quit.setOnClickListener(this);

		_scorecard.addView(_finishView);

	}

	/**
	 * With showNext false the darting player stays the same, and only the darting flags and the
	 * flipper position are refreshed. With true the turn advances by one, wrapping from the last
	 * player to 0.
	 */
	public void onSubmitScore(boolean showNext) {

		if (showNext) {
			_current_darting_player = _current_darting_player + 1;

			if (_current_darting_player < 0) {
				_current_darting_player = _players.size() - 1;
			}
			if (_current_darting_player >= _players.size()) {
				_current_darting_player = 0;
			}
		}
		for (CricketPlayer player : _players) {
			if (player.getGameId() == _current_darting_player) {
				player.setDarting(true);
			} else {
				player.setDarting(false);
			}
		}

		// MOVE_NEXT means the flipper always steps forward to reach the darting player.
		tweenToPlayer(_current_darting_player, MOVE_NEXT);
	}

	public void onClick(View v) {

		int curid = v.getId();

		// Scorecard rows carry the player's game id as their view id, so a tap jumps straight to
		// that player by the shortest route.
		if (v instanceof TableRow) {
			tweenToPlayer(curid, MOVE_SHORT);
		}

		else if (v == _btn_again) {
			// The old finish panel and flipper pages must be removed before the player list is
			// rebuilt from the intent; otherwise views from the previous game would remain.
			removeFinishFromScoreCard();
			removeViewsFromFlipper();
			Bundle game_data = getIntent().getBundleExtra("com.priroza.android.darts.Darts.GAME_DATA_CRICKET");
			fetchPlayers(game_data);
			addViewsToFlipper();
			addViewsToScoreCard();
			startGame(GAME_STARTER);
		} else if (v == _btn_quit) {
			finish();
		}
	}

	public void say(String msg, boolean showLong) {
		if (showLong) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * showDialog builds the dialog the first time it is called, reading WARNING at that moment, so
	 * the field can be cleared right after. The confirm button removes the dialog, so the next
	 * warning builds a new one.
	 */
	public void warn(String msg) {
		WARNING = msg;
		showDialog(DIALOG_WARNING);
		WARNING = "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.game_menu, menu);
		return true;
	}

	/**
	 * Reverses the most recent stored turn on its scorer, hands the turn back to that player and
	 * drops the entry. With no history it shows the default warning instead.
	 */
	private void undoLastMove() {
		if (SCORES.size() <= 0) {
			warn(getResources().getString(R.string.warning_default_message));
		} else {
			ScoreEntry lastTurn = SCORES.lastElement();

			// The scorer id doubles as the list index, since fetchPlayers numbered players by
			// position.
			CricketPlayer scorer = _players.elementAt(lastTurn.getScorerId());

			if (scorer != null) {
				scorer.undoSubmit(lastTurn.getScorerId(), lastTurn.getScoredPoints(), lastTurn.getNumDarts());
				_current_darting_player = lastTurn.getScorerId();
				tweenToPlayer(_current_darting_player, MOVE_SHORT);

				onSubmitScore(false);
			}

			SCORES.removeElementAt(SCORES.size() - 1);
		}
	}

	/**
	 * For each player with a detail view, puts the number's row back at 1 plus the count of rows
	 * still shown before index. For example, index 3 with rows 0 and 2 shown gives position 3.
	 * The number's closed row, among those at the end in the order they collapsed, is removed,
	 * and this only happens when getClosedIndex returns 0 or more.
	 */
	public void enableViews(int number, int index) {
		for (CricketPlayer player : _players) {
			View _pv = player.getPV();
			if (_pv != null) {
				TableLayout tl = ((TableLayout) _pv.findViewById(R.id.TableLayout01));
				int viewId = player.getClosedIndex(number);

				int insertAt = 1;

				Vector<Boolean> ov = player.getOpenVector();
				for (int i = 0; i < ov.size(); i++) {
					if (i < index) {
						if (player.getClosedIndex(i == 6 ? 25 : 20 - i) < 0) {
							insertAt++;
						}
					}
				}

				if (viewId >= 0) {
					tl.removeViewAt(tl.getChildCount() - player.getAlreadyClosed().size() + viewId);
					tl.addView(player.getClosedView(viewId), insertAt);
					player.restoreVectors(number, viewId);
				}
			}
		}

	}

	/**
	 * Adding a fifth entry drops the oldest, so at most four turns can be undone.
	 */
	public void storeTurn(int id, int number, int times) {
		SCORES.add(new ScoreEntry(id, number, times, 0));
		if (SCORES.size() >= 5) {
			SCORES.remove(0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.quit:
			finish();
			break;
		case R.id.pref:
			Intent settingsActivity = new Intent(this, Prefs.class);
			startActivity(settingsActivity);
			break;

		case R.id.undo:
			undoLastMove();
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is intercepted to ask for confirmation, because leaving discards the game in
		// progress.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DIALOG_CONFIRM_QUIT);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public void confirmQuit() {
		finish();
	}

}
