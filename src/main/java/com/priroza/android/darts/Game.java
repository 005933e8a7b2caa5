/*
 * Runs one darts match: it keeps the players, draws their views in a swipeable flipper and a
 * scorecard table, and moves the turn, leg, set and match through the players. Setup comes from
 * the launching intent's game bundle on a fresh start, or from the saved instance bundle after
 * re-creation. Player objects call back into startNewLeg, storeTurn, ask4Darts, warn and the
 * finish lookups. Those callbacks then flow through onSubmitScore and tweenToPlayer to move the
 * turn and the display. The undo buffer, the starter indexes, the current darting and showing
 * indexes and GAME_ENDED are fields shared by all these paths, and the dialog fields are filled
 * just before showDialog reads them.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Vector;

/**
 * Plays several roles at once: the flipper's touch listener for swipes, the click listener for the
 * score-submit fields, scorecard rows and finish buttons, and the completion listener for
 * announcer sounds.
 */
public class Game extends Activity implements OnTouchListener, OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Dialog ids passed to showDialog and removeDialog; each case in onCreateDialog builds a new
     * AlertDialog for one of them.
     */
    private static final int DIALOG_FINISH = 1;
    private static final int DIALOG_WARNING = 2;
    private static final int DIALOG_HELP = 3;
    private static final int DIALOG_CONFIRM_QUIT = 4;
    /**
     * Dart count picked in the finish dialog; it is overwritten from the chosen item before
     * submitFinishedResult is called.
     */
    private int mTmpDartsUsed = 3;
    /**
     * Checkout score stored by ask4Darts so the finish dialog's click handler can submit it later.
     */
    private int mTmpScore;

    /**
     * Set by startNewSet once a player reaches NUM_SETS sets; click handling and the personal
     * views act differently while it is true.
     */
    private boolean GAME_ENDED;
    /**
     * The next three fields are player indexes for who throws first in the match, the current leg
     * and the current set; startGame sets all three to the same value.
     */
    private int GAME_STARTER;
    private int GAME_WINNER;
    private int LEG_STARTER;
    private int NUM_LEGS;
    private int NUM_SETS;
    /**
     * Undo buffer of recent turns, filled by storeTurn and emptied at each new game and new leg,
     * so undo never reaches back past the start of a leg.
     */
    private Vector<ScoreEntry> SCORES;
    private int SET_STARTER;
    private int START_SCORE;

    /**
     * Index of the player whose turn it is; this can differ from _current_showing_player, the
     * index of the player the flipper shows.
     */
    private int _current_darting_player;
    private int _current_showing_player;
    private ViewFlipper _flipper;
    private Vector<DartPlayer> _players;
    private Context _ctx;
    private TableLayout _scorecard;

    private View _finishView;
    private Button _btn_again;
    private Button _btn_quit;
    private DartPlayer _finishedPlayer;
    /**
     * Touch-down coordinates saved on ACTION_DOWN and compared on ACTION_UP to find a swipe
     * direction.
     */
    private float downYValue;
    private float downXValue;

    private AdView adView;

    private Bundle _bundle;

    private MediaPlayer mediaplayer;
    private boolean SOUND_ON;

    /**
     * Bit-style menu constants: VIEW is 1, CLEAR is 1 shifted left once, so 2, and DELETE is 3.
     */
    public static final int MENU_ITEM_VIEW = 0x1;
    public static final int MENU_ITEM_CLEAR = MENU_ITEM_VIEW << 1;
    public static final int MENU_ITEM_DELETE = 3;

    /**
     * Direction modes for tweenToPlayer: SHORT picks the shorter way round, NEXT and PREV always
     * step one way.
     */
    private static final int MOVE_SHORT = 0;
    private static final int MOVE_NEXT = 1;
    private static final int MOVE_PREV = 2;

    /**
     * Message handed from warn to the DIALOG_WARNING builder; warn resets it to empty after
     * showing the dialog.
     */
    private String WARNING = "";
    private static final String TAG = "Game";
    /**
     * Key of the nested bundle that holds the whole game state in the saved instance state.
     */
    private static String ICICLE_KEY = "dartgame";

    /**
     * Builds each dialog on demand; every button handler calls removeDialog, so the next
     * showDialog builds a new dialog with the current mTmpScore or WARNING.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alert = null;
        switch (id) {
            case DIALOG_FINISH:
                System.gc();
                // The returned count is how many dart choices to offer, counted down from three;
                // for example score 40 gives 3 and offers 1, 2 and 3 darts, while score 130 gives
                // 1 and offers only 3 darts.
                final int dartsused = findDartUsedForFinish(mTmpScore);
                final CharSequence[] dialog_items = new CharSequence[dartsused];

                switch (dartsused) {
                    case 1:
                        dialog_items[0] = "3 Darts";
                        break;
                    case 2:
                        dialog_items[0] = "2 Darts";
                        dialog_items[1] = "3 Darts";
                        break;
                    case 3:
                        dialog_items[0] = "1 Dart";
                        dialog_items[1] = "2 Darts";
                        dialog_items[2] = "3 Darts";
                        break;
                    default:
                        dialog_items[0] = "3 Darts";
                        break;
                }

                // Each item label starts with a single digit, and the handler takes that first
                // character as the dart count, so "2 Darts" submits 2.
                alert = new AlertDialog.Builder(this).setTitle(R.string.select_dialog).setItems(dialog_items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final String seq = dialog_items[which].toString();
                                mTmpDartsUsed = Integer.parseInt(seq.substring(0, 1));
                                submitFinishedResult(mTmpScore, _finishedPlayer, mTmpDartsUsed);

                                // The end of the match is checked only after the finish has been
                                // submitted, so endGame runs only once the submission has set
                                // GAME_ENDED.
                                if (GAME_ENDED) {
                                    endGame(GAME_WINNER);
                                }

                                // Removing the dialog instead of only closing it makes the next
                                // finish rebuild the item list for its own score.
                                removeDialog(DIALOG_FINISH);
                            }
                        }).create();
                alert.setCancelable(false);
                break;
            case DIALOG_WARNING:
                // WARNING is read here when the dialog is built, which is why warn sets it before
                // calling showDialog.
                alert = new AlertDialog.Builder(this).setTitle(R.string.warning_dialog).setMessage(WARNING)
                        .setPositiveButton(getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        removeDialog(DIALOG_WARNING);
                                    }
                                })
                        .create();
                break;
            case DIALOG_HELP:
                View help_view = getLayoutInflater().inflate(R.layout.help_dialog, null);
                alert = new AlertDialog.Builder(this).setTitle(R.string.help_dialog).setView(help_view)
                        .setPositiveButton(getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        removeDialog(DIALOG_HELP);
                                    }
                                })
                        .create();
                break;


            case DIALOG_CONFIRM_QUIT:

                // Confirmation shown for the back key; only the positive button ends the activity,
                // through confirmQuit.
                alert = new AlertDialog.Builder(this)
                        .setTitle("Quit Game?")
                        .setMessage("Are you sure you want to quit the game? All progress will be lost!")
                        .setPositiveButton("Yes, Quit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                removeDialog(DIALOG_CONFIRM_QUIT);
                                confirmQuit();
                            }
                        })
                        .setNegativeButton("No, continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_CONFIRM_QUIT);
                            }
                        })
                        .create();
                break;
        }

        return alert;
    }


    /**
     * Builds a full-screen, keep-awake game screen and either restores a saved match or starts a
     * new one from the intent's GAME_DATA bundle.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.game);

        // Init some basic things
        _ctx = this;


        System.gc();

        // Restore from a saved state if there is one
        if (savedInstanceState != null) {
            // Player keys are numbered from 1 up to numplayers, the same way onSaveInstanceState
            // writes them.
            final Bundle map = savedInstanceState.getBundle(ICICLE_KEY);
            String name, bundle, gameid;

            _players = new Vector<DartPlayer>();

            // restore the darts data.
            for (int i = 1; i <= map.getInt("com.priroza.android.darts.Darts.numplayers"); i++) {
                name = "com.priroza.android.darts.Darts.pname" + i;
                gameid = "com.priroza.android.darts.Darts.pgameid" + i;
                bundle = "com.priroza.android.darts.Darts.player" + i;
                // Each player is rebuilt from its name and game id, then its own nested bundle is
                // loaded back into it.
                DartPlayer restored = new DartPlayer(map.getString(name), map.getInt(gameid), _ctx);
                restored.loadState(map.getBundle(bundle));
                _players.add(restored);
            }


            SCORES = new Vector<ScoreEntry>();
            // Reads at most seven undo entries, by index from 0, and stops at the first index whose
            // id, score and dart count are all zero, since an unwritten key reads back as 0.
            for (int i = 0; i < 7; i++) {
                final String key_id = "com.priroza.android.darts.Darts.key_id" + i;
                final String key_score = "com.priroza.android.darts.Darts.key_score" + i;
                final String key_darts = "com.priroza.android.darts.Darts.key_darts" + i;
                final String key_thrown = "com.priroza.android.darts.Darts.key_thrown" + i;

                final int undo_id = map.getInt(key_id);
                final int undo_score = map.getInt(key_score);
                final int undo_darts = map.getInt(key_darts);
                final int undo_thrown = map.getInt(key_thrown);

                if (undo_id == 0 && undo_score == 0 && undo_darts == 0)
                    break;

                SCORES.add(new ScoreEntry(undo_id, undo_score, undo_darts, undo_thrown));
            }

            GAME_STARTER = map.getInt("com.priroza.android.darts.Darts.game_starter");
            LEG_STARTER = map.getInt("com.priroza.android.darts.Darts.leg_starter");
            SET_STARTER = map.getInt("com.priroza.android.darts.Darts.set_starter");
            START_SCORE = map.getInt("com.priroza.android.darts.Darts.startscore");
            NUM_SETS = map.getInt("com.priroza.android.darts.Darts.numsets");
            NUM_LEGS = map.getInt("com.priroza.android.darts.Darts.num_legs");
            GAME_WINNER = map.getInt("com.priroza.android.darts.Darts.game_winner");
            GAME_ENDED = map.getBoolean("com.priroza.android.darts.Darts.game_ended");
            _current_darting_player = map.getInt("com.priroza.android.darts.Darts.cur_darting_player");
            // The showing index is reset to 0 because the flipper was just refilled and shows its
            // first child; tweenToPlayer below then moves it to the darting player.
            _current_showing_player = 0;

            // Add the current view to the flipper
            addViewsToFlipper();

            // Add said view to scorecard list
            addViewsToScoreCard();

            if (_scorecard != null) {
                TextView _plset = (TextView) _scorecard.findViewById(R.id.players_and_sets);
                _plset.setText(getResources().getString(R.string.setup_first_to) + String.valueOf(NUM_SETS));
            }

            // Make the current showing player, the darting player
            tweenToPlayer(_current_darting_player, MOVE_SHORT);

            // A false argument keeps the turn where it was restored and only refreshes the darting
            // flags, panels and display.
            onSubmitScore(false);


        } else {

            // Fresh start: every setting for startGame comes from the GAME_DATA bundle the
            // launching intent carries.
            final Bundle game_data = getIntent().getBundleExtra("com.priroza.android.darts.Darts.GAME_DATA");

            // Create empty player profiles
            makeSound("letsplaydarts");
            // Players must exist before the flipper and scorecard views are added, because those
            // views come from each DartPlayer.
            fetchPlayers(game_data);
            addViewsToFlipper();

            // Add said view to scorecard list
            addViewsToScoreCard();

            if (_scorecard != null) {
                TextView _plset = (TextView) _scorecard.findViewById(R.id.players_and_sets);
                _plset.setText(getResources().getString(R.string.setup_first_to)
                        + String.valueOf(game_data.getInt("com.priroza.android.darts.Darts.numsets")));
            }

            // startGame runs last, so the flipper and scorecard it updates already hold every
            // player's views.
            startGame(game_data.getInt("com.priroza.android.darts.Darts.numsets"),
                    game_data.getInt("com.priroza.android.darts.Darts.startscore"),
                    game_data.getInt("com.priroza.android.darts.Darts.starter"),
                    game_data.getInt("com.priroza.android.darts.Darts.num_legs"));

        }

    }

    /**
     * Starts an analytics session with the activity's visibility; onStop ends it.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Starts Flurry analytics session
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends Flurry analytics session
        FlurryAgent.onEndSession(this);
    }

    /**
     * Plays the raw resource named "dsc_pro" plus the given suffix, but only when the pref1
     * preference is on; for example makeSound("set") looks up dsc_proset.
     */
    public void makeSound(String num) {
        final Preferences prefs = new Preferences(this);

        if (!prefs.pref1())
            return;

        try {
            // The last player is released, its clip still playing or finished, so two
            // announcements do not overlap and no finished player is left behind.
            if (mediaplayer != null) {
                mediaplayer.release();
            }
            final String tmp = "dsc_pro" + num;
            final int _mediaID = getResources().getIdentifier(tmp, "raw", "com.priroza.android.darts");

            // getIdentifier returns 0 when no resource has that name, so a missing clip is
            // silently skipped.
            if (_mediaID == 0)
                return;

            mediaplayer = MediaPlayer.create(this, _mediaID);
            mediaplayer.setOnCompletionListener(this);

            if (mediaplayer != null)
                mediaplayer.start();

        } catch (Exception e) {
            Toast.makeText(this, "Unable to play sound", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the match into one nested bundle under ICICLE_KEY with the same key names onCreate
     * reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Create the Bundle where we store the game state
        final Bundle map = new Bundle();
        String name, gameid, bundle;
        // Starts at 1 so player keys run from 1 to numplayers, matching the restore loop.
        int count = 1;

        // Store all the player_id's data
        for (DartPlayer player : _players) {
            name = "com.priroza.android.darts.Darts.pname" + count;
            gameid = "com.priroza.android.darts.Darts.pgameid" + count;
            bundle = "com.priroza.android.darts.Darts.player" + count;
            map.putString(name, player.getName());
            map.putInt(gameid, player.getGameId());
            map.putBundle(bundle, player.saveState());
            count++;
        }

        // Store score entries for undo
        for (int i = 0; i < SCORES.size(); i++) {

            // Null entries are skipped, which leaves their index unwritten; on restore an
            // unwritten index reads as zeros and stops the loop.
            if (SCORES.elementAt(i) == null)
                continue;

            final String key_id = "com.priroza.android.darts.Darts.key_id" + i;
            final String key_score = "com.priroza.android.darts.Darts.key_score" + i;
            final String key_darts = "com.priroza.android.darts.Darts.key_darts" + i;
            final String key_thrown = "com.priroza.android.darts.Darts.key_thrown" + i;

            map.putInt(key_id, SCORES.elementAt(i).getScorerId());
            map.putInt(key_score, SCORES.elementAt(i).getScoredPoints());
            map.putInt(key_darts, SCORES.elementAt(i).getNumDarts());
            map.putInt(key_thrown, SCORES.elementAt(i).getThrown());

        }

        // Basic values
        map.putInt("com.priroza.android.darts.Darts.game_starter", GAME_STARTER);
        map.putInt("com.priroza.android.darts.Darts.leg_starter", LEG_STARTER);
        map.putInt("com.priroza.android.darts.Darts.set_starter", SET_STARTER);
        map.putInt("com.priroza.android.darts.Darts.startscore", START_SCORE);
        map.putInt("com.priroza.android.darts.Darts.numsets", NUM_SETS);
        map.putInt("com.priroza.android.darts.Darts.num_legs", NUM_LEGS);
        map.putInt("com.priroza.android.darts.Darts.game_winner", GAME_WINNER);
        map.putBoolean("com.priroza.android.darts.Darts.game_ended", GAME_ENDED);
        map.putInt("com.priroza.android.darts.Darts.cur_darting_player", _current_darting_player);
        map.putInt("com.priroza.android.darts.Darts.cur_showing_player", _current_showing_player);
        // The player count is what the restore loop uses as its upper bound.
        map.putInt("com.priroza.android.darts.Darts.numplayers", _players.size());

        outState.putBundle(ICICLE_KEY, map);
    }

    /**
     * Builds new players from the intent bundle, where names are keyed from index 0; each player's
     * game id is its index, which keeps the id equal to its position in _players.
     */
    private void fetchPlayers(Bundle data) {
        final int num = data.getInt("com.priroza.android.darts.Darts.numplayers");
        _players = new Vector<DartPlayer>();

        for (int i = 0; i < num; i++) {
            String key = "com.priroza.android.darts.Darts.pname" + i;
            // Other code looks players up by position with elementAt and compares getGameId with
            // indexes, so id and position must stay equal.
            _players.add(new DartPlayer(data.getString(key), i, _ctx));

        }
    }

    /**
     * Adds each player's personal view to the flipper, in player order, so flipper child n belongs
     * to player n.
     */
    private void addViewsToFlipper() {
        if (_flipper == null) {
            _flipper = (ViewFlipper) findViewById(R.id.player_flipper);
        }

        if (_flipper != null && _players != null && _ctx != null) {
            for (DartPlayer player : _players) {

                final View mDetails = player.getPersonalView();

                final TextView mName = (TextView) mDetails.findViewById(R.id.name);
                final TextView mScore = (TextView) mDetails.findViewById(R.id.score_submit);

                // The bottom panel is linked to its player, and the score field routes clicks to
                // this activity's onClick.
                final Panel mPanel = (Panel) mDetails.findViewById(R.id.bottomPanel);
                mPanel.attachToPlayer(player);

                mScore.setOnClickListener(this);

                // Tapping a name opens the profile of the player who is showing now, looked up by
                // _current_showing_player rather than by the view that was tapped.
                mName.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        v.setBackgroundResource(R.drawable.player_name_touched);
                        final long dbid = _players.elementAt(_current_showing_player).getDBID();


                        final Intent profileIntent = new Intent(Game.this, Profile.class);
                        final Bundle profile_data = new Bundle();


                        profile_data.putLong("PROFILE_ID", dbid);
                        profileIntent.putExtra("PROFILE_DATA", profile_data);
                        startActivity(profileIntent);
                    }
                });

                _flipper.addView(mDetails);
            }

            // The touch listener goes on the whole flipper so a swipe anywhere over it changes the
            // shown player.
            _flipper.setOnTouchListener(this);
        }
    }

    /**
     * Detaches each player's personal view so a rematch can add freshly built players without
     * leaving the old ones as children.
     */
    private void removeViewsFromFlipper() {
        if (_flipper == null) {
            _flipper = (ViewFlipper) findViewById(R.id.player_flipper);
        }

        if (_flipper != null && _players != null && _ctx != null) {
            for (DartPlayer player : _players) {
                final View mDetails = player.getPersonalView();
                _flipper.removeView(mDetails);
            }

            _flipper.setOnTouchListener(this);
        }
    }

    /**
     * Adds each player's overview row to the scorecard; the row's view id is set to the player's
     * game id so onClick can map a tapped row back to that player.
     */
    private void addViewsToScoreCard() {
        if (_scorecard == null) {
            _scorecard = (TableLayout) findViewById(R.id.scorecard);
        }

        if (_scorecard != null && _players != null && _ctx != null) {
            for (DartPlayer player : _players) {

                final View mScoreCard = player.getOveralView();
                mScoreCard.setId(player.getGameId());
                mScoreCard.setOnClickListener(this);

                _scorecard.addView(mScoreCard);
            }

        }

    }

    /**
     * Removes the overview rows; endGame calls it before adding the finish view so the table shows
     * only the result.
     */
    private void removeViewsFromScoreCard() {
        if (_scorecard == null) {
            _scorecard = (TableLayout) findViewById(R.id.scorecard);
        }

        if (_scorecard != null && _players != null && _ctx != null) {
            for (DartPlayer player : _players) {

                final View mScoreCard = player.getOveralView();
                _scorecard.removeView(mScoreCard);
            }

        }

    }

    /**
     * Inflates the finish panel with the winner message and wires its rematch and quit buttons to
     * onClick.
     */
    private void addFinishViewToScoreCard(String msg) {
        if (_scorecard == null) {
            _scorecard = (TableLayout) findViewById(R.id.scorecard);
        }

        if (_scorecard != null && _players != null && _ctx != null) {
            _finishView = getLayoutInflater().inflate(R.layout.game_finished, null);
            final TextView _win_msg = (TextView) _finishView.findViewById(R.id.win_msg);
            _win_msg.setText(msg);

            _btn_again = (Button) _finishView.findViewById(R.id.btn_again);
            _btn_quit = (Button) _finishView.findViewById(R.id.btn_quit);
            _btn_again.setOnClickListener(this);
            _btn_quit.setOnClickListener(this);

            _scorecard.addView(_finishView);

        }

    }

    /**
     * Removes the finish panel kept in _finishView; the rematch path calls this before rebuilding
     * the game.
     */
    private void removeFinishFromScoreCard() {
        if (_scorecard == null) {
            _scorecard = (TableLayout) findViewById(R.id.scorecard);
        }

        if (_scorecard != null && _players != null && _ctx != null) {
            _scorecard.removeView(_finishView);
        }
    }

    /**
     * Turns a press-and-release on the flipper into a player change; only a horizontal move
     * counts, and every event is consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Important: The following parameter v is of type 'ViewFlippper',
        // Here we use it to check the pressed location of the X and Y axis
        float currentY = 0;
        float currentX = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downYValue = event.getY();
                downXValue = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                currentY = event.getY();
                currentX = event.getX();

                // A horizontal swipe needs more X than Y travel; for example down at (300, 200)
                // and up at (100, 240) gives dx 200 and dy 40, a right-to-left swipe that shows
                // the next player.
                final float dx = Math.abs(downXValue - currentX);
                final float dy = Math.abs(downYValue - currentY);

                // Horizontal swipe
                if (dx > dy) {
                    if (downXValue < currentX) {
                        // Left to Right swipe event
                        tweenToPlayer(_current_showing_player - 1, MOVE_PREV);

                    } else if (downXValue > currentX) {
                        // Right to Left swipe event
                        tweenToPlayer(_current_showing_player + 1, MOVE_NEXT);
                    }

                }
                break;
        }
        // Consume the event
        return true;
    }

    /**
     * Steps the flipper forward one child and keeps _current_showing_player in step, wrapping from
     * the last index back to 0 as the flipper does.
     */
    private void showNextPlayer() {
        // Important: if the flipper does not exist we'll get a
        // nullpointer exception
        if (_flipper != null) {
            // in
            _flipper.setInAnimation(this, R.anim.push_right_in);
            // out
            _flipper.setOutAnimation(this, R.anim.push_left_out);
            _flipper.showNext();

            // set the currently showing player
            if (_current_showing_player < _players.size() - 1) {
                _current_showing_player++;
            } else {
                _current_showing_player = 0;
            }
        }
    }

    /**
     * Steps the flipper back one child and keeps the showing index in step, wrapping from 0 to the
     * last player.
     */
    private void showPrevPlayer() {
        // Important: if the flipper does not exist we'll get a
        // nullpointer exception
        if (_flipper != null) {
            // in
            _flipper.setInAnimation(this, R.anim.push_left_in);
            // out
            _flipper.setOutAnimation(this, R.anim.push_right_out);
            _flipper.showPrevious();

            // set the currently showing player
            if (_current_showing_player > 0) {
                _current_showing_player--;
            } else {
                _current_showing_player = _players.size() - 1;
            }
        }
    }

    /**
     * Flips one step at a time until player id is showing, calling itself after each step, then
     * refreshes the views; an id of -1 wraps to the last player and an id equal to the player
     * count wraps to 0.
     */
    private void tweenToPlayer(int id, int direction) {
        // Check if out of range low
        if (id < 0)
            id = _players.size() - 1;

        // Check if out of range high
        if (id >= _players.size())
            id = 0;

        // Base case: the target is already showing, so only the flags and views are refreshed.
        if (_current_showing_player == id) {
            updateShowingPlayer();

        } else {
            // For MOVE_SHORT the sign of distance picks the way; when it exceeds half the player
            // count it is negated to go round the other way, for example with 4 players going from
            // 0 to 3, distance -3 becomes 3 and one step back reaches 3.
            int distance = _current_showing_player - id;
            // Determine shortest path, instead of full tweening
            if (Math.abs(distance) > _players.size() / 2) {
                distance *= -1;
            }

            // MOVE_PREV and MOVE_NEXT ignore distance and always step one way, so with MOVE_NEXT
            // and 4 players going from 3 to 2 takes three forward steps.
            if (direction == MOVE_PREV) {
                showPrevPlayer();
            } else if (direction == MOVE_NEXT) {
                showNextPlayer();
            } else {
                if (distance > 0) {
                    showPrevPlayer();
                } else {
                    showNextPlayer();
                }
            }

            // Keep tweening until the target player is showing
            tweenToPlayer(id, direction);
        }

    }

    /**
     * Marks only the player whose game id equals the showing index as showing and redraws that
     * player's personal view; every player's overview row is redrawn.
     */
    private void updateShowingPlayer() {
        for (DartPlayer player : _players) {
            if (player.getGameId() == _current_showing_player) {
                player.setShowing(true);
                player.updatePersonalView(GAME_ENDED);

            } else {
                player.setShowing(false);
            }

            player.updateGeneralView();
        }
    }

    /**
     * Passing true hands the turn to the next player, wrapping after the last one; in both cases
     * only the darting player gets the darting flag, the others have their panels closed, and the
     * flipper moves forward to the darting player.
     */
    public void onSubmitScore(boolean showNext) {

        if (showNext) {
            _current_darting_player++;

            // Check if out of range low
            if (_current_darting_player < 0)
                _current_darting_player = _players.size() - 1;

            // Check if out of range high
            if (_current_darting_player >= _players.size())
                _current_darting_player = 0;
        }

        for (DartPlayer player : _players) {
            if (player.getGameId() == _current_darting_player) {
                player.setDarting(true);
            } else {
                player.setPanelOpen(false, false);
                player.setDarting(false);
            }
        }

        tweenToPlayer(_current_darting_player, MOVE_NEXT);
    }

    public void onSubmitSingle() {
        // While the darting player has thrown fewer than three single darts, only their views are
        // refreshed; at three the count is reset and the turn moves on.
        if (_players.elementAt(_current_darting_player).getThrown() < 3) {
            _players.elementAt(_current_darting_player).updateGeneralView();
            _players.elementAt(_current_darting_player).updatePersonalView(GAME_ENDED);
        } else {
            _players.elementAt(_current_darting_player).setThrown(0);
            onSubmitScore(true);
        }
    }

    /*
     * * * * * * * * * *
     * * OnClickListener implementation
     * * * * *
     */

    public void onClick(View v) {
        // The view id is a player's game id only for scorecard rows, where addViewsToScoreCard set
        // it.
        final int curid = v.getId();
        // Setting the stored touch point to the view's corner makes a later ACTION_UP measure from
        // the clicked view instead of an older press.
        downYValue = v.getTop();
        downXValue = v.getLeft();

        // A scorecard row click only shows that player and does not change whose turn it is.
        if (v instanceof TableRow) {
            tweenToPlayer(curid, MOVE_SHORT);
        }
        // The score field and the finish buttons all reach this branch, since Button is a TextView
        // subclass.
        if (v instanceof TextView) {

            if (!GAME_ENDED) {

                // The score panel opens only when the shown player is also the darting player;
                // otherwise a toast names both players.
                if (_current_showing_player == _current_darting_player) {
                    DartPlayer current = _players.elementAt(_current_showing_player);
                    current.setPanelOpen(true, true);

                } else {
                    String sName = _players.elementAt(_current_showing_player).getName();
                    String dName = _players.elementAt(_current_darting_player).getName();

                    Toast.makeText(
                            _ctx,
                            sName + getResources().getString(R.string.error_turn_prefix) + dName
                                    + getResources().getString(R.string.error_turn_posfix), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Rematch: players are rebuilt from the original intent data, so legs and sets
                // start over, while the stored NUM_SETS, START_SCORE, GAME_STARTER and NUM_LEGS
                // keep the same format and starter.
                if (v == _btn_again) {
                    removeFinishFromScoreCard();

                    // Remove the old views
                    removeViewsFromFlipper();

                    // restart the game.
                    final Bundle game_data = getIntent().getBundleExtra("com.priroza.android.darts.Darts.GAME_DATA");

                    fetchPlayers(game_data);
                    addViewsToFlipper();

                    // Add said view to scorecard list
                    addViewsToScoreCard();

                    startGame(NUM_SETS, START_SCORE, GAME_STARTER, NUM_LEGS);

                } else if (v == _btn_quit) {
                    // quit game
                    finish();
                }
            }

        }
    }

    /*
     * * * * * * * * * *
     * * Some misc. methods
     * * * * *
     */

    public void say(String msg, boolean showLong) {

        // Shows msg as a toast, long or short as requested.
        if (showLong) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts msg where the warning builder reads it, then clears it; a later warning gets its own
     * message because the dialog's button removes the dialog.
     */
    public void warn(String msg) {
        WARNING = msg;
        showDialog(DIALOG_WARNING);
        WARNING = "";
    }

    /**
     * Keeps the score and player in fields because the finish dialog's click handler runs later
     * and can take no arguments.
     */
    public void ask4Darts(int score, DartPlayer finished_player) {
        _finishedPlayer = finished_player;
        mTmpScore = score;
        showDialog(DIALOG_FINISH);
    }

    /**
     * Submits the finish without a dialog and records one dart.
     */
    public void dontAsk4Darts(int score, DartPlayer finished_player) {
        submitFinishedResult(score, finished_player, 1);
    }

    /**
     * Hands the finish to the player; with a null player a toast is shown and nothing is recorded.
     */
    public void submitFinishedResult(int score, DartPlayer finished_player, int numdarts) {
        if (finished_player != null) {
            finished_player.submitFinish(score, numdarts);

        } else {
            say("Unkown error, please try to email me with detailed information.", false);
        }
    }

    /*
     * * * * * * * * * *
     * * Game methods
     * * * * *
     */

    private void startGame(int numsets, int startscore, int starter, int numlegs) {
        // Resets every player for the chosen start score and set count before the starters are
        // set.
        for (DartPlayer player : _players) {
            player.newGame(numsets, startscore);
        }

        // Check if starter is valid
        if (starter > _players.size() - 1) {
            say(getResources().getString(R.string.error_invalid_starter), false);
            starter = 0;
        }

        // Resets the undo buffer and all match state, with the starter as game, leg and set
        // starter and darting player; GAME_WINNER of -1 means no winner yet.
        SCORES = new Vector<ScoreEntry>();

        GAME_STARTER = starter;
        LEG_STARTER = starter;
        SET_STARTER = starter;
        START_SCORE = startscore;
        NUM_SETS = numsets;
        NUM_LEGS = numlegs;
        GAME_WINNER = -1;
        GAME_ENDED = false;
        _current_darting_player = starter;
        _current_showing_player = 0;

        // The flipper moves to the starter before onSubmitScore(false) sets the darting flags and
        // panels.
        tweenToPlayer(_current_darting_player, MOVE_SHORT);

        // Flurry Analytics
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("01Type", String.valueOf(startscore));
        params.put("NumPLayers", String.valueOf(_players.size()));
        params.put("NumSets", String.valueOf(NUM_SETS));
        params.put("NumLegs", String.valueOf(NUM_LEGS));

        FlurryAgent.onEvent("01GameStart", params);

        onSubmitScore(false);

    }

    /**
     * Ends the current leg: the player whose game id equals winnerID is credited with it, every
     * player is reset for a new leg, and a set win, match end, the next leg starter and the
     * announcement follow; -1 credits no one.
     */
    public void startNewLeg(int winnerID) {
        System.gc();
        for (DartPlayer player : _players) {
            if (player.getGameId() == winnerID) {
                player.winsLeg();

            }
            player.newLeg();
        }

        // The set winner is checked after the leg is credited, so the leg that completes a set
        // counts toward it.
        int setWinner = haveSetWinner();
        if (setWinner != -1) {
            startNewSet(setWinner);
        }

        // startNewSet may have set LEG_STARTER back to SET_STARTER, so after a set the next leg
        // begins with the player after SET_STARTER; the increment wraps from the last player to 0.
        LEG_STARTER++;

        if (LEG_STARTER > _players.size() - 1)
            LEG_STARTER = 0;

        // A set win plays the set sound and names the new leg starter, while a match end stays
        // silent here because startNewSet has already played its own sound.
        if (setWinner != -1 && !GAME_ENDED) {
            // A set has ended!
            makeSound("set");
            final String msg = getResources().getString(R.string.game_new_set_pre)
                    + _players.elementAt(LEG_STARTER).getName() + getResources().getString(R.string.game_new_set_pos);
            say(msg, true);
        } else if (!GAME_ENDED) {

            // Math.round(Math.random() * 2) yields 0, 1 or 2, with 1 about half the time and 0 and
            // 2 about a quarter each; 0 and 1 announce by leg count and 2 always plays "gameon".
            final int rand = (int) Math.round(Math.random() * 2);
            System.out.println(rand);
            switch (rand) {
                case 0:
                    // Sums every player's legs after the resets above; totals 1 to 4 pick a
                    // numbered-leg clip and any other total plays "gameon".
                    int numLegs = 0;
                    for (DartPlayer player : _players) {
                        numLegs += player.getLegs();
                    }
                    switch (numLegs) {
                        case 1:
                            makeSound("firstleg");
                            break;
                        case 2:
                            makeSound("secondleg");
                            break;
                        case 3:
                            makeSound("thirdleg");
                            break;
                        case 4:
                            makeSound("fourthleg");
                            break;
                        default:
                            makeSound("gameon");
                            break;
                    }
                    break;
                case 1:
                    numLegs = 0;
                    for (DartPlayer player : _players) {
                        numLegs += player.getLegs();
                    }
                    switch (numLegs) {
                        case 1:
                            makeSound("firstleg");
                            break;
                        case 2:
                            makeSound("secondleg");
                            break;
                        case 3:
                            makeSound("thirdleg");
                            break;
                        case 4:
                            makeSound("fourthleg");
                            break;
                        default:
                            makeSound("gameon");
                            break;
                    }
                    break;
                default:
                    makeSound("gameon");
                    break;

            }

            // No set win, but a leg has ended!
            final String msg = getResources().getString(R.string.game_new_leg_pre)
                    + _players.elementAt(LEG_STARTER).getName() + getResources().getString(R.string.game_new_set_pos);
            say(msg, true);
        }
        // The undo buffer is emptied so a new leg cannot undo turns from the one that ended, then
        // the leg starter becomes the darting player.
        SCORES = new Vector<ScoreEntry>();
        _current_darting_player = LEG_STARTER;
        tweenToPlayer(_current_darting_player, MOVE_SHORT);

        onSubmitScore(false);
    }

    /**
     * Returns the game id of the first player, in player order, whose legs reach NUM_LEGS and who
     * is not held back by TieBreak, or -1; for example with NUM_LEGS 3 a player needs 3 legs.
     */
    private int haveSetWinner() {
        for (DartPlayer player : _players) {
            if (player.getLegs() > NUM_LEGS - 1) {

                if (!TieBreak(player)) {
                    return player.getGameId();
                }

            }
        }
        return -1;
    }


    /**
     * Credits the set to the player whose game id equals winnerID, resets every player for a new
     * set, and ends the match when someone has reached NUM_SETS; -1 credits no one.
     */
    private void startNewSet(int winnerID) {
        for (DartPlayer player : _players) {
            if (player.getGameId() == winnerID) {
                player.winsSet();
            }
            player.newSet();
        }

        int matchWinner = haveMatchWinner();
        if (matchWinner != -1) {

            // Math.round(Math.random()) gives 0 or 1 about evenly, choosing between the two
            // match-end clips.
            final int rand = (int) Math.round(Math.random());

            switch (rand) {
                case 0:
                    // Game, shot and a match
                    makeSound("gameshot");
                    break;
                default:
                    // What a game
                    makeSound("whatagame");
                    break;
            }

            // Only marks the match as ended; the finish screen comes from endGame, called by the
            // finish dialog or the menu.
            GAME_WINNER = matchWinner;
            GAME_ENDED = true;
        }

        // The next leg's starter goes back to the set starter, and startNewLeg then moves it on by
        // one.
        LEG_STARTER = SET_STARTER;
        SET_STARTER++;

        if (SET_STARTER > _players.size() - 1)
            SET_STARTER = 0;
    }

    /**
     * When the pref7 option is on and the player is in the deciding set, a set must be won by two
     * legs: if any other player is within one leg, a toast is shown and true holds the set open.
     */
    private boolean TieBreak(DartPlayer almostDone) {
        boolean tie = false;
        final Preferences prefs = new Preferences(this);

        // The deciding set is reached when the player has at least NUM_SETS - 1 sets; for example
        // with NUM_SETS 3, two sets qualify.
        if (prefs.pref7() && almostDone.getSets() >= NUM_SETS - 1) {
            final int legs = almostDone.getLegs();

            for (DartPlayer player : _players) {
                // The player being tested is skipped so its own zero leg difference is never
                // counted as a tie.
                if (almostDone.equals(player)) {

                } else if (Math.abs(player.getLegs() - legs) < 2) {
                    // Tie detected
                    if (NUM_LEGS > 1) {
                        say(getResources().getString(R.string.game_tie), false);
                        tie = true;
                        break;
                    }

                }
            }

        }

        return tie;
    }

    /**
     * Returns the game id of the first player, in player order, whose sets reach NUM_SETS, or -1
     * when there is none.
     */
    public int haveMatchWinner() {
        for (DartPlayer player : _players) {
            if (player.getSets() >= NUM_SETS) {
                return player.getGameId();
            }
        }
        return -1;
    }

    /**
     * Shows the match result: the player whose game id equals winnerID is credited with the match
     * and logged to analytics, every panel is closed and every view redrawn, and the scorecard
     * rows give way to the finish panel.
     */
    public void endGame(int winnerID) {
        // With -1, as from the lost-match menu item, no name is added and the message holds only
        // the rematch text.
        String msg = "";
        for (DartPlayer player : _players) {
            if (player.getGameId() == winnerID) {
                player.winsMatch();
                msg = player.getName() + " " + getResources().getString(R.string.msg_wins_match);

                // Flurry Analytics
                final HashMap<String, String> params = new HashMap<String, String>();

                params.put("WinnerName", player.getName());
                FlurryAgent.onEvent("01GameWon", params);

            }
            player.setPanelOpen(false, true);
            player.updateGeneralView();
            player.updatePersonalView(GAME_ENDED);
        }

        msg += getResources().getString(R.string.msg_rematch);

        removeViewsFromScoreCard();
        addFinishViewToScoreCard(msg);
    }

    /*
     * * * * * * * * * *
     * * Game logic methods
     * * * * *
     */
    public void storeTurn(int id, int score, int darts, int thrown) {
        // Appends a turn for undo and drops the oldest entry once the buffer reaches 8, so it
        // holds at most 7; for example the 8th call leaves entries 2 to 8.
        SCORES.add(new ScoreEntry(id, score, darts, thrown));
        if (SCORES.size() >= 8)
            SCORES.remove(0);
    }

    /**
     * A player is the starter when its game id equals the leg starter index.
     */
    public boolean isStarter(DartPlayer player) {
        return player.getGameId() == LEG_STARTER;
    }

    /**
     * Reverses the most recent turn and makes its scorer the darting player again; with an empty
     * buffer a warning dialog is shown instead.
     */
    private void undoLastMove() {
        if (SCORES.size() <= 0) {
            warn(getResources().getString(R.string.warning_default_message));
        } else {
            final ScoreEntry lastTurn = SCORES.lastElement();
            final DartPlayer scorer = _players.elementAt(lastTurn.getScorerId());
            if (scorer != null) {
                // An entry with a non-zero thrown value stands for one single dart; up to three
                // such entries at the end are popped together and their points and darts added up,
                // for example three entries of 20, 20 and 5 points undo 45 in one call.
                if (lastTurn.getThrown() > 0) {
                    int total = 0;
                    int thrown = 0;
                    // Undo up to three single darts
                    for (int i = 1; i <= 3; i++) {
                        // The loop stops taking entries at the first one with thrown equal to 0,
                        // so a normal turn entered before the singles stays in the buffer.
                        if (SCORES.size() > 0 && SCORES.elementAt(SCORES.size() - 1).getThrown() != 0) {
                            total += SCORES.elementAt(SCORES.size() - 1).getScoredPoints();
                            thrown += SCORES.elementAt(SCORES.size() - 1).getNumDarts();
                            SCORES.removeElementAt(SCORES.size() - 1);
                        }
                    }

                    scorer.undoSubmit(total, thrown);
                } else {
                    // A normal turn entry is undone on its own and removed.
                    scorer.undoSubmit(lastTurn.getScoredPoints(), lastTurn.getNumDarts());
                    SCORES.removeElementAt(SCORES.size() - 1);
                }

                // The scorer gets the turn back; onSubmitScore(false) sets the darting flags
                // without moving the turn on.
                _current_darting_player = lastTurn.getScorerId();
                tweenToPlayer(_current_darting_player, MOVE_SHORT);

                onSubmitScore(false);

            }
        }
    }

    /**
     * Accepts a whole-turn score from 0 to 180 except for the values listed.
     */
    public boolean isValid(int score) {
        return (score <= 180 && score >= 0 && score != 179 && score != 178 && score != 176 && score != 175
                && score != 173 && score != 172 && score != 169 && score != 166 && score != 163);
    }

    /**
     * Accepts a single-dart score from 0 to 60 except for the values listed.
     */
    public boolean isValidSingle(int score) {
        return score <= 60 && score >= 0 && score != 59 && score != 58 && score != 56 && score != 55 && score != 53
                && score != 52 && score != 49 && score != 47 && score != 46 && score != 44 && score != 43 && score != 41
                && score != 37 && score != 35 && score != 31 && score != 29 && score != 23;
    }

    /**
     * Gives the number of dart choices for the finish dialog: 0 above 170, 1 from 121 to 170, 3
     * for even scores up to 60, and 2 for other scores up to 120; for example 61 gives 2, 55 gives
     * 2 and 40 gives 3.
     */
    private int findDartUsedForFinish(int score) {
        int dartsused = 1;
        if (score > 170)
            dartsused = 0;
        else if (score <= 120) {
            // The inner test of score % 2 == 1 is always false here, since the outer test excludes
            // odd scores, so this branch always gives 3.
            if (score <= 60 && score % 2 != 1) {
                dartsused = (score % 2 == 1) ? 2 : 3;
            } else {
                dartsused = 2;
            }
        }

        return dartsused;
    }

    /**
     * Searches for a checkout that ends on the user's favourite double from preference pref6,
     * returning it as one text line or an empty string.
     */
    public String getFavFinish(int score) {
        final Preferences prefs = new Preferences(this);

        // Set default to player choice ;-)
        int fav_double = prefs.pref6() + 1;
        final String _bull = "Bull";

        if (fav_double >= 21) {
            fav_double = 25;
        }

        int fav_score = fav_double * 2;
        String finish = "";

        // Scores above fav_score + 120 or below fav_score get no suggestion, since two scoring
        // darts plus the double cannot fit.
        if (score > fav_score + 120) {
            return finish;
        }
        if (score < fav_score) {
            return finish;
        }

        // The factor loop has only a default branch, so each pass runs the same search; a match
        // returns at once and no match falls through to an empty result.
        for (int factor = 1; factor <= 3; factor++) {
            switch (factor) {
                default:
                    // Both leading darts are tried from 20 down to 0, and for each pair the
                    // patterns are tested in order, so the first fit with the highest darts wins;
                    // a 0 dart prints as blank.
                    for (int dart1 = 20; dart1 >= 0; dart1--) {
                        for (int dart2 = 20; dart2 >= 0; dart2--) {
                            // For example with a favourite double of 16, fav_score 32, and score
                            // 100, no pattern fits for dart2 20 or 19, then with dart1 20 and
                            // dart2 18 the bull pattern fits, 32 + 18 + 50 = 100, giving "Bull 18
                            // D16".
                            if (score - ((dart1 * 3) + fav_score + (dart2 * 3)) == 0) {
                                return ((dart2 > 0) ? "T" + dart2 : "")
                                        + ((dart1 > 0) ? " T" + dart1 : "")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            } else if (score - (fav_score + dart1 + (dart2 * 3)) == 0) {
                                return ((dart2 > 0) ? "T" + dart2 : "")
                                        + " "
                                        + ((dart1 > 0) ? dart1 : "")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            } else if (score - (fav_score + dart2 + (dart1 * 3)) == 0) {
                                return ((dart1 > 0) ? "T" + dart1 : "")
                                        + " "
                                        + ((dart2 > 0) ? dart2 : "")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            } else if (score - (fav_score + dart2 + 25) == 0) {
                                return "S." + _bull + " "
                                        + ((dart2 > 0) ? dart2 : "")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            } else if (score - (fav_score + dart2 + 50) == 0) {
                                return _bull + " "
                                        + ((dart2 > 0) ? dart2 : "")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            } else if (score - (fav_score + dart1 + dart2) == 0) {
                                return ((dart1 > 0) ? dart1 : "")
                                        +
                                        " "
                                        + ((dart2 > 0) ? dart2 : "")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            } else if (score - (fav_score + dart1 + (dart2 * 2)) == 0) {
                                return ((dart2 > 0) ? "D" + dart2 : "")
                                        + " "
                                        + ((dart1 > 0) ? dart1 : "")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            } else if (score - ((dart1 * 2) + fav_score + (dart2 * 2)) == 0) {
                                return ((dart2 > 0) ? "D" + dart2 : "")
                                        + ((dart1 > 0) ? " D" + dart1 : " ")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            } else if (score - ((dart1 * 2) + fav_score + (dart2 * 3)) == 0) {
                                return ((dart2 > 0) ? "T" + dart2 : "")
                                        + ((dart1 > 0) ? " D" + dart1 : " ")
                                        + " "
                                        + ((fav_double == 25) ? _bull : "D" + fav_double)
                                        + "\n";
                            }
                        }
                    }
                    break;
            }
        }

        return finish;
    }

    /*
     * * * * * * * * * *
     * * * * Finish score! * * * * * *
     * * * * * * * * * *
     */
    public String getFinish(int score) {
        // Looks up a fixed checkout text for the score and puts the favourite-double line from
        // getFavFinish in front of it; scores with no case, such as 159 or anything above 170, get
        // the no-finish resource text.
        final String _bull = "Bull";
        final String no_finish = getResources().getString(R.string.player_board_finish_txt);
        String finish;

        switch (score) {
            case 2:
                finish = "D1";
                break;
            case 3:
                finish = "1 D1";
                break;
            case 4:
                finish = "D2";
                break;
            case 5:
                finish = "1 D2";
                break;
            case 6:
                finish = "Shanghai 1 \nD3";
                break;
            case 7:
                finish = "3 D2";
                break;
            case 8:
                finish = "D4";
                break;
            case 9:
                finish = "1 D4";
                break;
            case 10:
                finish = "D5";
                break;
            case 11:
                finish = "3 D4";
                break;
            case 12:
                finish = "Shanghai 2 \nD6";
                break;
            case 13:
                finish = "1 D6";
                break;
            case 14:
                finish = "D7";
                break;
            case 15:
                finish = "3 D6";
                break;
            case 16:
                finish = "D8";
                break;
            case 17:
                finish = "1 D8";
                break;
            case 18:
                finish = "Shanghai 3 \n";
                break;
            case 19:
                finish = "3 D8";
                break;
            case 20:
                finish = "D10";
                break;
            case 21:
                finish = "5 D8";
                break;
            case 22:
                finish = "D11";
                break;
            case 23:
                finish = "7 D8";
                break;
            case 24:
                finish = "Shanghai 4 \nD12";
                break;
            case 25:
                finish = "9 D8";
                break;
            case 26:
                finish = "D13";
                break;
            case 27:
                finish = "11 D8";
                break;
            case 28:
                finish = "D14";
                break;
            case 29:
                finish = "13 D8";
                break;
            case 30:
                finish = "Shanghai 5 \nD15";
                break;
            case 31:
                finish = "15 D8";
                break;
            case 32:
                finish = "D16";
                break;
            case 33:
                finish = "1 D16";
                break;
            case 34:
                finish = "D17";
                break;
            case 35:
                finish = "3 D16";
                break;
            case 36:
                finish = "Shanghai 6 \nD18";
                break;
            case 37:
                finish = "5 D16";
                break;
            case 38:
                finish = "D19";
                break;
            case 39:
                finish = "7 D16";
                break;
            case 40:
                finish = "D20\n8 D16";
                break;
            case 41:
                finish = "9 D16";
                break;
            case 42:
                finish = "Shanghai 7 \n10 D16";
                break;
            case 43:
                finish = "11 D16";
                break;
            case 44:
                finish = "12 D16";
                break;
            case 45:
                finish = "13 D16";
                break;
            case 46:
                finish = "10 D18";
                break;
            case 47:
                finish = "15 D16";
                break;
            case 48:
                finish = "Shanghai 8 \n16 D16";
                break;
            case 49:
                finish = "17 D16";
                break;
            case 50:
                finish = "18 D16";
                break;
            case 51:
                finish = "19 D16";
                break;
            case 52:
                finish = "20 D16";
                break;
            case 53:
                finish = "13 D20";
                break;
            case 54:
                finish = "Shanghai 9 \n18 D18";
                break;
            case 55:
                finish = "15 D20";
                break;
            case 56:
                finish = "16 D20";
                break;
            case 57:
                finish = "17 D20";
                break;
            case 58:
                finish = "18 D20";
                break;
            case 59:
                finish = "19 D20";
                break;
            case 60:
                finish = "Shanghai 10 \n20 D20";
                break;
            case 61:
                finish = "S." + _bull + " D18";
                break;
            case 62:
                finish = "T10 D16";
                break;
            case 63:
                finish = "T13 D12";
                break;
            case 64:
                finish = "T16 D8";
                break;
            case 65:
                finish = "S." + _bull + " D20";
                break;
            case 66:
                finish = "Shanghai 11 \nT10 D18";
                break;
            case 67:
                finish = "T17 D8";
                break;
            case 68:
                finish = "T20 D4";
                break;
            case 69:
                finish = "T15 D12";
                break;
            case 70:
                finish = "T18 D8";
                break;
            case 71:
                finish = "T13 D16";
                break;
            case 72:
                finish = "Shanghai 12 \nT12 D18";
                break;
            case 73:
                finish = "T19 D8";
                break;
            case 74:
                finish = "T14 D16";
                break;
            case 75:
                finish = "T17 D12";
                break;
            case 76:
                finish = "T20 D8";
                break;
            case 77:
                finish = "T19 D10";
                break;
            case 78:
                finish = "Shanghai 13 \nT18 D12";
                break;
            case 79:
                finish = "T19 D11";
                break;
            case 80:
                finish = "T20 D10";
                break;
            case 81:
                finish = "T15 D18";
                break;
            case 82:
                finish = _bull + " D16";
                break;
            case 83:
                finish = "T17 D16";
                break;
            case 84:
                finish = "Shanghai 14 \nT20 D12";
                break;
            case 85:
                finish = "T15 D20";
                break;
            case 86:
                finish = "T18 D16";
                break;
            case 87:
                finish = "T17 D18";
                break;
            case 88:
                finish = "T20 D14";
                break;
            case 89:
                finish = "T19 D16";
                break;
            case 90:
                finish = "Shanghai 15 \nT20 D15";
                break;
            case 91:
                finish = "T17 D20";
                break;
            case 92:
                finish = "T20 D16";
                break;
            case 93:
                finish = "T19 D18";
                break;
            case 94:
                finish = "T18 D20";
                break;
            case 95:
                finish = "T19 D19";
                break;
            case 96:
                finish = "Shanghai 16 \nT20 D18";
                break;
            case 97:
                finish = "T19 D20";
                break;
            case 98:
                finish = "T20 D19";
                break;
            case 99:
                finish = "T17 16 D16";
                break;
            case 100:
                finish = "T20 D20";
                break;
            case 101:
                finish = "T20 9 D16 \n T17 " + _bull;
                break;
            case 102:
                finish = "Shanghai 17 \nT20 10 D16";
                break;
            case 103:
                finish = "T20 11 D16";
                break;
            case 104:
                finish = "T18 18 D16 \n T18 " + _bull;
                break;
            case 105:
                finish = "T20 13 D16";
                break;
            case 106:
                finish = "T20 10 D18";
                break;
            case 107:
                finish = "T19 18 D16 \n T19 " + _bull;
                break;
            case 108:
                finish = "Shanghai 18 \nT20 16 D16";
                break;
            case 109:
                finish = "T20 17 D16";
                break;
            case 110:
                finish = "T20 18 D16 \n T20 " + _bull;
                break;
            case 111:
                finish = "T20 19 D16";
                break;
            case 112:
                finish = "T20 20 D16";
                break;
            case 113:
                finish = "T20 13 D20";
                break;
            case 114:
                finish = "Shanghai 19 \nT20 18 D18";
                break;
            case 115:
                finish = "19 T20 D18";
                break;
            case 116:
                finish = "T20 20 D18";
                break;
            case 117:
                finish = "T20 17 D20";
                break;
            case 118:
                finish = "T20 18 D20";
                break;
            case 119:
                finish = "19 T20 D20";
                break;
            case 120:
                finish = "Shanghai 20";
                break;
            case 121:
                finish = "S." + _bull + " T20 D18";
                break;
            case 122:
                finish = "T18 T18 D7";
                break;
            case 123:
                finish = "19 T18 " + _bull;
                break;
            case 124:
                finish = "T20 14 " + _bull;
                break;
            case 125:
                finish = "S." + _bull + " T20 D20";
                break;
            case 126:
                finish = "T19 T19 D6";
                break;
            case 127:
                finish = "T20 T17 D8";
                break;
            case 128:
                finish = "18 T20 " + _bull;
                break;
            case 129:
                finish = "19 T20 " + _bull;
                break;
            case 130:
                finish = "T20 20 " + _bull;
                break;
            case 131:
                finish = "T20 T13 D16";
                break;
            case 132:
                finish = "S." + _bull + " T19 " + _bull;
                break;
            case 133:
                finish = "T20 T19 D8";
                break;
            case 134:
                finish = "T20 T14 D16";
                break;
            case 135:
                finish = "S." + _bull + " T20 " + _bull;
                break;
            case 136:
                finish = "T20 T20 D8";
                break;
            case 137:
                finish = "T20 T15 D16";
                break;
            case 138:
                finish = "T20 T18 D12";
                break;
            case 139:
                finish = "T20 T13 D20";
                break;
            case 140:
                finish = "T20 T20 D10";
                break;
            case 141:
                finish = "T20 T15 D18";
                break;
            case 142:
                finish = "T20 " + _bull + " D16";
                break;
            case 143:
                finish = "T20 T17 D16";
                break;
            case 144:
                finish = "T20 T20 D12";
                break;
            case 145:
                finish = "T20 T15 D20";
                break;
            case 146:
                finish = "T20 T18 D16";
                break;
            case 147:
                finish = "T20 T17 D18";
                break;
            case 148:
                finish = "T20 T20 D14";
                break;
            case 149:
                finish = "T20 T19 D16";
                break;
            case 150:
                finish = "T20 T18 D18";
                break;
            case 151:
                finish = "T20 T17 D20";
                break;
            case 152:
                finish = "T20 T20 D16";
                break;
            case 153:
                finish = "T20 T19 D18";
                break;
            case 154:
                finish = "T20 T18 D20";
                break;
            case 155:
                finish = "T20 T19 D19";
                break;
            case 156:
                finish = "T20 T20 D18";
                break;
            case 157:
                finish = "T20 T19 D20";
                break;
            case 158:
                finish = "T20 T20 D19";
                break;
            case 160:
                finish = "T20 " + _bull + " " + _bull + "\nT20 T20 D20";
                break;
            case 161:
                finish = "T20 T17 " + _bull;
                break;
            case 164:
                finish = "T20 T18 " + _bull;
                break;
            case 167:
                finish = "T20 T19 " + _bull;
                break;
            case 170:
                finish = "T20 T20 " + _bull;
                break;

            default:
                finish = no_finish;
                break;
        }

        // The favourite line is empty when getFavFinish finds nothing, so then only the table text
        // or the no-finish text is shown.
        return getFavFinish(score) + finish;
    }

    /* Options menu builtins */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the quit confirmation instead of leaving at once; other keys go to
        // the default handling.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_CONFIRM_QUIT);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Inflates the game menu, and with more than one player hides its last three items when it has
     * at least three.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.game_menu, menu);
        if (_players.size() > 1) {
            if (menu.size() >= 3) {
                menu.getItem(menu.size() - 1).setVisible(false);
                menu.getItem(menu.size() - 2).setVisible(false);
                menu.getItem(menu.size() - 3).setVisible(false);
            }
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Dispatches menu items; the lost leg, set and match items pass -1 as the winner, so the
        // leg, set or match ends with no player credited.
        switch (item.getItemId()) {
            case R.id.undo:
                undoLastMove();
                break;
            case R.id.pref:
                final Intent intent = new Intent(this, Prefs.class);
                startActivity(intent);
                break;
            case R.id.quit:
                finish();
                break;
            case R.id.lost_leg:
                startNewLeg(-1);
                break;
            case R.id.lost_set:
                startNewSet(-1);
                break;
            case R.id.lost_match:
                GAME_ENDED = true;
                endGame(-1);
                break;
        }

        return true;
    }

    /**
     * Frees the ad view and the announcer's media player before the activity goes away.
     */
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (mediaplayer != null) {
            mediaplayer.release();
            mediaplayer = null;
        }

        super.onDestroy();
    }

    /**
     * Ends the activity; called from the quit dialog's positive button.
     */
    public void confirmQuit() {
        finish();
    }

    /**
     * Runs when a clip finishes and tries to prepare the player again; an IllegalStateException
     * from that call is logged instead of thrown.
     */
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            if (!mp.isPlaying()) {
                try {
                    mp.prepareAsync();
                } catch (IllegalStateException e) {
                    Log.i(TAG, "IllegalState in Game onCompletion: " + e.toString());
                }
            }
        }
    }

}
