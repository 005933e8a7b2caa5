/*
 * Tracks one player's state in a game of cricket darts and draws it on two views: a compact
 * summary row and a personal scoring board with single, double and triple buttons for 20 down to
 * 15 and the bull. Board numbers map to slots 0 to 6 (20 is 0, 15 is 5, bull is 6) in every
 * per-number vector. A button click goes through onClick to submit, which updates the hit and
 * point counters, redraws the board, records the dart with the host activity and, after the third
 * dart, hands the turn back; undoSubmit steps one dart back. The Context passed in is cast to
 * Cricket throughout, and it supplies the closed, threat and possible vectors that drive the
 * board. newGame must run before the views are built or darts are submitted, because it creates
 * the vectors that the other methods use.
 */
package com.priroza.android.darts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Vector;

/**
 * Acts as both the click and the touch listener for its own board widgets: touches only restyle
 * buttons, while clicks record darts.
 */
public class CricketPlayer implements View.OnClickListener, View.OnTouchListener {

  @SuppressWarnings("unused")
  private static final String TAG = "CricketPlayer";

  private boolean _playing;
  @SuppressWarnings("unused")
  private DataBaseAdapter _db;
  /**
   * Sum of the seven per-number point fields, recomputed by updatePersonalView; loadState can also
   * set it directly from a Bundle.
   */
  private int _points;
  private String _name;
  /**
   * Name shown on the summary row; it starts equal to _name and is the only name that loadState
   * restores.
   */
  private String _displayname;
  private int _gameId;
  /**
   * True while this player is throwing; onClick and onTouch ignore input while it is false.
   */
  private boolean _turn;
  /**
   * True when this player's board is the one on screen; together with _turn it decides whether the
   * board is drawn enabled.
   */
  private boolean _showing;

  /**
   * Summary row, inflated lazily by getOveralView; its background also serves as the selection
   * flag read by isSelected.
   */
  private View _sc;
  private TextView _name_tview;
  private TextView _points_tview;
  private TableRow _active_trow;
  private ImageView _dart_iview;

  /**
   * Personal board, inflated lazily by getPersonalView; while it is null, updatePersonalView does
   * nothing and returns false.
   */
  private View _pv;
  private Bundle _savedState;
  private Context _ctx;

  /**
   * Points scored on each number once this player had it closed; each hit beyond the third adds
   * the number's value, e.g. a fourth hit on 18 adds 18.
   */
  private int _points_20;
  private int _points_19;
  private int _points_18;
  private int _points_17;
  private int _points_16;
  private int _points_15;
  private int _points_bull;

  /**
   * Total hits on each number, not capped at 3; a value of 3 or more means this player has closed
   * that number, and the display clamps it to three marks.
   */
  private int _hit_20;
  private int _hit_19;
  private int _hit_18;
  private int _hit_17;
  private int _hit_16;
  private int _hit_15;
  private int _hit_bull;

  private TextView _score_20;
  private TextView _score_19;
  private TextView _score_18;
  private TextView _score_17;
  private TextView _score_16;
  private TextView _score_15;
  private TextView _score_bull;

  private TextView _scored_on_20;
  private TextView _scored_on_19;
  private TextView _scored_on_18;
  private TextView _scored_on_17;
  private TextView _scored_on_16;
  private TextView _scored_on_15;
  private TextView _scored_on_bull;

  private ImageView _can_score_on_20;
  private ImageView _can_score_on_19;
  private ImageView _can_score_on_18;
  private ImageView _can_score_on_17;
  private ImageView _can_score_on_16;
  private ImageView _can_score_on_15;
  private ImageView _can_score_on_bull;

  private ImageView _thread_on_20;
  private ImageView _thread_on_19;
  private ImageView _thread_on_18;
  private ImageView _thread_on_17;
  private ImageView _thread_on_16;
  private ImageView _thread_on_15;
  private ImageView _thread_on_bull;

  private TextView _name_personal;
  private Button _single_20;
  private Button _single_19;
  private Button _single_18;
  private Button _single_17;
  private Button _single_16;
  private Button _single_15;
  private Button _single_bull;

  private Button _double_20;
  private Button _double_19;
  private Button _double_18;
  private Button _double_17;
  private Button _double_16;
  private Button _double_15;
  private Button _double_bull;

  private Button _triple_20;
  private Button _triple_19;
  private Button _triple_18;
  private Button _triple_17;
  private Button _triple_16;
  private Button _triple_15;

  /**
   * Button groups used to restyle every button of one kind at once; the bull has no triple, so
   * _t_btns holds six buttons while _d_btns and _s_btns hold seven.
   */
  private Vector<View> _s_btns;
  private Vector<View> _d_btns;
  private Vector<View> _t_btns;
  private Vector<View> _tv_btns;

  private TextView _total_score;
  private ImageView _dart1;
  private ImageView _dart2;
  private ImageView _dart3;
  private ImageView _skip_go;

  /**
   * Darts left in the current turn, counting down from 3; submit resets it to 3 after the last
   * dart, and the name button also forces it back to 3.
   */
  private int _num_thrown = 3;
  /**
   * Table row ids of rows already replaced by a closed entry; disable checks this so that a row is
   * swapped only once.
   */
  private Vector<Integer> _alreadyClosed;
  /**
   * Board numbers of closed rows (25 for the bull), appended in step with _alreadyClosed and
   * _closedViews so that the same position in each refers to the same row.
   */
  private Vector<Integer> _closedIndices;
  /**
   * Drawable ids for 0 to 3 marks; the trailing zero entries are never reached by
   * updatePersonalView, because it clamps hit counts above 3 to index 3.
   */
  private Vector<Integer> hitVector;
  /**
   * One flag per slot, true while this player has fewer than 3 hits on that number; submit clears
   * it, and undoSubmit or setOpenAgain sets it back.
   */
  private Vector<Boolean> openVector;

  /**
   * Original table rows removed by disable, kept so that getClosedView can hand them out later.
   */
  private Vector<View> _closedViews;

  private static final int BLACK = android.graphics.Color.BLACK;
  private static final int WHITE = android.graphics.Color.WHITE;
  private static final int DARK_RED = Color.parseColor("#aa0000");
  private static final int YELLOW = Color.parseColor("#ffcc00");
  private static final int GRAY = Color.parseColor("#474747");

  /**
   * Stores the identity and the context; the context must be a Cricket activity because every view
   * and callback casts it. No vectors exist until newGame runs.
   */
  public CricketPlayer(String name, int gameid, Context context) {
    this._name = name;
    this._displayname = _name;
    this._gameId = gameid;
    this._turn = false;
    this._showing = false;
    this._ctx = context;
    initPlayer();
  }

  private void initPlayer() {
  }

  @SuppressWarnings("unused")
  private void updatePlayerStatsInDB(int scored, int numdarts, int checkout) {
  }

  private long _id;

  /**
   * Resets every counter for a fresh game and builds new vectors, which drops any record of closed
   * rows; views that are already built are not redrawn here.
   */
  public void newGame() {
    this._playing = true;
    this._points = 0;
    this._points_20 = 0;
    this._points_19 = 0;
    this._points_18 = 0;
    this._points_17 = 0;
    this._points_16 = 0;
    this._points_15 = 0;
    this._points_bull = 0;

    this._hit_20 = 0;
    this._hit_19 = 0;
    this._hit_18 = 0;
    this._hit_17 = 0;
    this._hit_16 = 0;
    this._hit_15 = 0;
    this._hit_bull = 0;
    this._num_thrown = 3;

    this._alreadyClosed = new Vector<Integer>();
    _closedViews = new Vector<View>();
    _closedIndices = new Vector<Integer>();

    hitVector = new Vector<Integer>();
    hitVector.add(R.drawable.hit_0);
    hitVector.add(R.drawable.hit_1);
    hitVector.add(R.drawable.hit_2);
    hitVector.add(R.drawable.hit_3);
    hitVector.add(0);
    hitVector.add(0);
    hitVector.add(0);
    hitVector.add(0);
    hitVector.add(0);
    hitVector.add(0);
    hitVector.add(0);

    openVector = new Vector<Boolean>();
    openVector.add(true);
    openVector.add(true);
    openVector.add(true);
    openVector.add(true);
    openVector.add(true);
    openVector.add(true);
    openVector.add(true);

  }

  public void winsMatch() {
  }

  /**
   * Returns the live vector held in the field, so callers see every later change that submit or
   * undoSubmit makes.
   */
  public Vector<Boolean> getOpenVector() {
    return openVector;
  }

  public int getGameId() {
    return this._gameId;
  }

  public int getPoints() {
    return _points;
  }

  public String getName() {
    // Falls back to a fixed label when the constructor received a null name; the summary row shows
    // _displayname instead.
    return this._name == null ? "Unknown player" : this._name;
  }

  /**
   * Only sets the flag; the views reflect it on the next updatePersonalView or updateGeneralView.
   */
  public void setDarting(boolean turn) {
    this._turn = turn;
  }

  public boolean isDarting() {
    return this._turn;
  }

  public boolean isShowing() {
    return this._showing;
  }

  public boolean isSelected() {
    // Selected means the summary row has a background, which updateGeneralView sets only while
    // _showing is true; before the row is built this returns false.
    return this._sc == null ? false : this._sc.getBackground() != null;
  }

  public void setShowing(boolean show) {
    this._showing = show;
  }

  /**
   * Inflates the summary row once through the Cricket activity's inflater and caches its child
   * views. It must run before updatePersonalView, which writes the point total into _points_tview.
   */
  public View getOveralView() {
    if (_sc == null) {
      LayoutInflater factory2 = ((Cricket) _ctx).getLayoutInflater();
      this._sc = factory2.inflate(R.layout.player_cricket_entry, null);
    }
    if (_name_tview == null) {
      _name_tview = (TextView) _sc.findViewById(R.id.player_name);
      _points_tview = (TextView) _sc.findViewById(R.id.player_points);
      _active_trow = (TableRow) _sc.findViewById(R.id.player_score_entry);
      _dart_iview = (ImageView) _sc.findViewById(R.id.turn);
    }
    return _sc;
  }

  public View getPV() {
    return this._pv;
  }

  /**
   * Position of a board number in _closedIndices, or -1 if that number's row has not been closed;
   * the same position indexes getClosedView and restoreVectors.
   */
  public int getClosedIndex(int number) {
    return _closedIndices.indexOf(number);
  }

  /**
   * Throws ArrayIndexOutOfBoundsException when the position is outside _closedViews.
   */
  public View getClosedView(int view) {
    return _closedViews.elementAt(view);
  }

  public Vector<Integer> getAlreadyClosed() {
    return _alreadyClosed;
  }

  /**
   * viewId is a position, so _alreadyClosed and _closedViews drop the entry at that position,
   * while number is boxed and removed from _closedIndices by value. The three vectors stay aligned
   * only if viewId came from getClosedIndex(number).
   */
  public void restoreVectors(int number, int viewId) {
    _alreadyClosed.removeElementAt(viewId);
    _closedIndices.removeElement(number);
    _closedViews.removeElementAt(viewId);
  }

  /**
   * index is a slot from 0 to 6, not a board number.
   */
  public void setOpenAgain(int index) {
    openVector.setElementAt(true, index);
  }

  /**
   * Inflates the personal board once, looks up every button and indicator, registers this object
   * as click and touch listener on the name and on every hit button, and clears the threat and
   * possible icons. Later calls just return the cached view.
   */
  public View getPersonalView() {

    if (_pv == null) {
      LayoutInflater factory2 = ((Cricket) _ctx).getLayoutInflater();
      this._pv = factory2.inflate(R.layout.player_cricket_board, null);
    }

    if (_name_personal == null) {

      _name_personal = (TextView) _pv.findViewById(R.id.name);
      _name_personal.setOnClickListener(this);
      _total_score = (TextView) _pv.findViewById(R.id.total_score);
      _total_score.setText(String.valueOf(_points));
      _dart1 = (ImageView) _pv.findViewById(R.id.dart_1);
      _dart2 = (ImageView) _pv.findViewById(R.id.dart_2);
      _dart3 = (ImageView) _pv.findViewById(R.id.dart_3);

      _skip_go = (ImageView) _pv.findViewById(R.id.skip_image_btn);

      _triple_20 = (Button) _pv.findViewById(R.id.btn_triple_20);
      _double_20 = (Button) _pv.findViewById(R.id.btn_double_20);
      _single_20 = (Button) _pv.findViewById(R.id.btn_single_20);

      _triple_19 = (Button) _pv.findViewById(R.id.btn_triple_19);
      _double_19 = (Button) _pv.findViewById(R.id.btn_double_19);
      _single_19 = (Button) _pv.findViewById(R.id.btn_single_19);

      _triple_18 = (Button) _pv.findViewById(R.id.btn_triple_18);
      _double_18 = (Button) _pv.findViewById(R.id.btn_double_18);
      _single_18 = (Button) _pv.findViewById(R.id.btn_single_18);

      _triple_17 = (Button) _pv.findViewById(R.id.btn_triple_17);
      _double_17 = (Button) _pv.findViewById(R.id.btn_double_17);
      _single_17 = (Button) _pv.findViewById(R.id.btn_single_17);

      _triple_16 = (Button) _pv.findViewById(R.id.btn_triple_16);
      _double_16 = (Button) _pv.findViewById(R.id.btn_double_16);
      _single_16 = (Button) _pv.findViewById(R.id.btn_single_16);

      _triple_15 = (Button) _pv.findViewById(R.id.btn_triple_15);
      _double_15 = (Button) _pv.findViewById(R.id.btn_double_15);
      _single_15 = (Button) _pv.findViewById(R.id.btn_single_15);

      _double_bull = (Button) _pv.findViewById(R.id.btn_double_bull);

      _single_bull = (Button) _pv.findViewById(R.id.btn_single_bull);

      _triple_20.setOnClickListener(this);
      _double_20.setOnClickListener(this);
      _single_20.setOnClickListener(this);

      _triple_19.setOnClickListener(this);
      _double_19.setOnClickListener(this);
      _single_19.setOnClickListener(this);

      _triple_18.setOnClickListener(this);
      _double_18.setOnClickListener(this);
      _single_18.setOnClickListener(this);

      _triple_17.setOnClickListener(this);
      _double_17.setOnClickListener(this);
      _single_17.setOnClickListener(this);

      _triple_16.setOnClickListener(this);
      _double_16.setOnClickListener(this);
      _single_16.setOnClickListener(this);

      _triple_15.setOnClickListener(this);
      _double_15.setOnClickListener(this);
      _single_15.setOnClickListener(this);

      _double_bull.setOnClickListener(this);
      _single_bull.setOnClickListener(this);

      // The name field joins the button groups so that touch feedback treats it like a button;
      // clicking it ends the turn in onClick.
      this._tv_btns = new Vector<View>();
      _tv_btns.add(_name_personal);

      this._t_btns = new Vector<View>();
      this._d_btns = new Vector<View>();
      this._s_btns = new Vector<View>();

      _t_btns.add(_triple_20);
      _d_btns.add(_double_20);
      _s_btns.add(_single_20);

      _t_btns.add(_triple_19);
      _d_btns.add(_double_19);
      _s_btns.add(_single_19);

      _t_btns.add(_triple_18);
      _d_btns.add(_double_18);
      _s_btns.add(_single_18);

      _t_btns.add(_triple_17);
      _d_btns.add(_double_17);
      _s_btns.add(_single_17);

      _t_btns.add(_triple_16);
      _d_btns.add(_double_16);
      _s_btns.add(_single_16);

      _t_btns.add(_triple_15);
      _d_btns.add(_double_15);
      _s_btns.add(_single_15);

      // The bull has only double and single buttons, so it is appended after the six numbers in
      // those two groups only.
      _d_btns.add(_double_bull);
      _s_btns.add(_single_bull);

      for (View v : _tv_btns) {
        v.setOnTouchListener(this);
      }

      for (View v : _t_btns) {
        v.setOnTouchListener(this);
      }

      for (View v : _d_btns) {
        v.setOnTouchListener(this);
      }

      for (View v : _s_btns) {
        v.setOnTouchListener(this);
      }

      _score_20 = (TextView) _pv.findViewById(R.id.entry_20);
      _score_19 = (TextView) _pv.findViewById(R.id.entry_19);
      _score_18 = (TextView) _pv.findViewById(R.id.entry_18);
      _score_17 = (TextView) _pv.findViewById(R.id.entry_17);
      _score_16 = (TextView) _pv.findViewById(R.id.entry_16);
      _score_15 = (TextView) _pv.findViewById(R.id.entry_15);
      _score_bull = (TextView) _pv.findViewById(R.id.entry_bull);

      _scored_on_20 = (TextView) _pv.findViewById(R.id.entry_scored_points_on_20);
      _scored_on_19 = (TextView) _pv.findViewById(R.id.entry_scored_points_on_19);
      _scored_on_18 = (TextView) _pv.findViewById(R.id.entry_scored_points_on_18);
      _scored_on_17 = (TextView) _pv.findViewById(R.id.entry_scored_points_on_17);
      _scored_on_16 = (TextView) _pv.findViewById(R.id.entry_scored_points_on_16);
      _scored_on_15 = (TextView) _pv.findViewById(R.id.entry_scored_points_on_15);
      _scored_on_bull = (TextView) _pv.findViewById(R.id.entry_scored_points_on_bull);

      _thread_on_20 = (ImageView) _pv.findViewById(R.id.entry_image_danger_20);
      _thread_on_19 = (ImageView) _pv.findViewById(R.id.entry_image_danger_19);
      _thread_on_18 = (ImageView) _pv.findViewById(R.id.entry_image_danger_18);
      _thread_on_17 = (ImageView) _pv.findViewById(R.id.entry_image_danger_17);
      _thread_on_16 = (ImageView) _pv.findViewById(R.id.entry_image_danger_16);
      _thread_on_15 = (ImageView) _pv.findViewById(R.id.entry_image_danger_15);
      _thread_on_bull = (ImageView) _pv.findViewById(R.id.entry_image_danger_bull);
      // Passing 0 removes the background, so no icon shows until updatePersonalView sets one.
      _thread_on_20.setBackgroundResource(0);
      _thread_on_19.setBackgroundResource(0);
      _thread_on_18.setBackgroundResource(0);
      _thread_on_17.setBackgroundResource(0);
      _thread_on_16.setBackgroundResource(0);
      _thread_on_15.setBackgroundResource(0);
      _thread_on_bull.setBackgroundResource(0);

      _can_score_on_20 = (ImageView) _pv.findViewById(R.id.entry_image_score_on_20);
      _can_score_on_19 = (ImageView) _pv.findViewById(R.id.entry_image_score_on_19);
      _can_score_on_18 = (ImageView) _pv.findViewById(R.id.entry_image_score_on_18);
      _can_score_on_17 = (ImageView) _pv.findViewById(R.id.entry_image_score_on_17);
      _can_score_on_16 = (ImageView) _pv.findViewById(R.id.entry_image_score_on_16);
      _can_score_on_15 = (ImageView) _pv.findViewById(R.id.entry_image_score_on_15);
      _can_score_on_bull = (ImageView) _pv.findViewById(R.id.entry_image_score_on_bull);
      _can_score_on_20.setBackgroundResource(0);
      _can_score_on_19.setBackgroundResource(0);
      _can_score_on_18.setBackgroundResource(0);
      _can_score_on_17.setBackgroundResource(0);
      _can_score_on_16.setBackgroundResource(0);
      _can_score_on_15.setBackgroundResource(0);
      _can_score_on_bull.setBackgroundResource(0);

    }

    return this._pv;
  }

  /**
   * Redraws the whole personal board from the counters, and returns false without changing
   * anything if the board has not been built. threadsV may be null, while possibleV and the closed
   * vector from Cricket must hold seven entries whenever checkoutNow is false. The board is styled
   * enabled when this player is both throwing and showing, or whenever checkoutNow is true.
   */
  public boolean updatePersonalView(boolean checkoutNow, Vector<Boolean> threadsV, Vector<Boolean> possibleV) {
    boolean result = true;
    if (_name_personal != null) {
      // The name field shows a miss label because clicking it ends the turn without further hits.
      _name_personal.setText(this._ctx.getResources().getString(R.string.cricket_miss));

      // Example: 40 points on 20 and 18 on 18 give a total of 58.
      _points = (this._points_20 + this._points_19 + this._points_18 + this._points_17 + this._points_16 + this._points_15 + this._points_bull);

      _points_tview.setText(String.valueOf(this._points));
      _total_score.setText(String.valueOf(this._points));

      // Hit counts keep growing past 3, so any value above 3 is clamped to the three-mark
      // drawable; without this, counts of 4 to 10 would reach the zero entries and 11 or more
      // would throw.
      if (this._hit_20 > 3) {
        _scored_on_20.setBackgroundResource(hitVector.elementAt(3));
      } else {
        _scored_on_20.setBackgroundResource(hitVector.elementAt(this._hit_20));
      }

      if (this._hit_19 > 3) {
        _scored_on_19.setBackgroundResource(hitVector.elementAt(3));
      } else {
        _scored_on_19.setBackgroundResource(hitVector.elementAt(this._hit_19));
      }

      if (this._hit_18 > 3) {
        _scored_on_18.setBackgroundResource(hitVector.elementAt(3));
      } else {
        _scored_on_18.setBackgroundResource(hitVector.elementAt(this._hit_18));
      }

      if (this._hit_17 > 3) {
        _scored_on_17.setBackgroundResource(hitVector.elementAt(3));
      } else {
        _scored_on_17.setBackgroundResource(hitVector.elementAt(this._hit_17));
      }

      if (this._hit_16 > 3) {
        _scored_on_16.setBackgroundResource(hitVector.elementAt(3));
      } else {
        _scored_on_16.setBackgroundResource(hitVector.elementAt(this._hit_16));
      }

      if (this._hit_15 > 3) {
        _scored_on_15.setBackgroundResource(hitVector.elementAt(3));
      } else {
        _scored_on_15.setBackgroundResource(hitVector.elementAt(this._hit_15));
      }

      if (this._hit_bull > 3) {
        _scored_on_bull.setBackgroundResource(hitVector.elementAt(3));
      } else {
        _scored_on_bull.setBackgroundResource(hitVector.elementAt(this._hit_bull));
      }

      _scored_on_20.setText(String.valueOf(this._points_20));
      _scored_on_19.setText(String.valueOf(this._points_19));
      _scored_on_18.setText(String.valueOf(this._points_18));
      _scored_on_17.setText(String.valueOf(this._points_17));
      _scored_on_16.setText(String.valueOf(this._points_16));
      _scored_on_15.setText(String.valueOf(this._points_15));
      _scored_on_bull.setText(String.valueOf(this._points_bull));

      // Shows one dart icon per dart left: with 3 left all three show, with 1 left only the first.
      if (this._num_thrown > 0) {
        _dart1.setBackgroundResource(R.drawable.dart);
      } else {
        _dart1.setBackgroundResource(0);
      }

      if (this._num_thrown > 1) {
        _dart2.setBackgroundResource(R.drawable.dart);
      } else {
        _dart2.setBackgroundResource(0);
      }

      if (this._num_thrown > 2) {
        _dart3.setBackgroundResource(R.drawable.dart);
      } else {
        _dart3.setBackgroundResource(0);
      }

      // During checkout, row closing and the hint icons are skipped, so only the counts and the
      // button styling update.
      if (!checkoutNow) {
        Vector<Boolean> temp = ((Cricket) _ctx).getClosedVector(this);

        // A closed slot swaps its table row for a summary line through disable; otherwise the
        // can-score icon follows possibleV.
        if (temp.elementAt(0)) {
          disable(R.id.tr1, _triple_20, _double_20, _single_20, _scored_on_20, (TextView) _pv.findViewById(R.id.entry_20), _can_score_on_20, _thread_on_20);
        } else {
          if (possibleV.elementAt(0)) {
            _can_score_on_20.setBackgroundResource(R.drawable.can_score);
          } else {
            _can_score_on_20.setBackgroundResource(0);
          }
        }
        if (temp.elementAt(1)) {
          disable(R.id.tr2, _triple_19, _double_19, _single_19, _scored_on_19, (TextView) _pv.findViewById(R.id.entry_19), _can_score_on_19, _thread_on_19);
        } else {
          if (possibleV.elementAt(1)) {
            _can_score_on_19.setBackgroundResource(R.drawable.can_score);
          } else {
            _can_score_on_19.setBackgroundResource(0);
          }
        }
        if (temp.elementAt(2)) {
          disable(R.id.tr3, _triple_18, _double_18, _single_18, _scored_on_18, (TextView) _pv.findViewById(R.id.entry_18), _can_score_on_18, _thread_on_18);
        } else {
          if (possibleV.elementAt(2)) {
            _can_score_on_18.setBackgroundResource(R.drawable.can_score);
          } else {
            _can_score_on_18.setBackgroundResource(0);
          }
        }
        if (temp.elementAt(3)) {
          disable(R.id.tr4, _triple_17, _double_17, _single_17, _scored_on_17, (TextView) _pv.findViewById(R.id.entry_17), _can_score_on_17, _thread_on_17);
        } else {
          if (possibleV.elementAt(3)) {
            _can_score_on_17.setBackgroundResource(R.drawable.can_score);
          } else {
            _can_score_on_17.setBackgroundResource(0);
          }
        }
        if (temp.elementAt(4)) {
          disable(R.id.tr5, _triple_16, _double_16, _single_16, _scored_on_16, (TextView) _pv.findViewById(R.id.entry_16), _can_score_on_16, _thread_on_16);
        } else {
          if (possibleV.elementAt(4)) {
            _can_score_on_16.setBackgroundResource(R.drawable.can_score);
          } else {
            _can_score_on_16.setBackgroundResource(0);
          }
        }
        if (temp.elementAt(5)) {
          disable(R.id.tr6, _triple_15, _double_15, _single_15, _scored_on_15, (TextView) _pv.findViewById(R.id.entry_15), _can_score_on_15, _thread_on_15);
        } else {
          if (possibleV.elementAt(5)) {
            _can_score_on_15.setBackgroundResource(R.drawable.can_score);
          } else {
            _can_score_on_15.setBackgroundResource(0);
          }
        }
        if (temp.elementAt(6)) {
          // The bull row has no triple button, so null is passed in its place.
          disable(R.id.tr7, null, _double_bull, _single_bull, _scored_on_bull, (TextView) _pv.findViewById(R.id.entry_bull), _can_score_on_bull, _thread_on_bull);
        } else {
          if (possibleV.elementAt(6)) {
            _can_score_on_bull.setBackgroundResource(R.drawable.can_score);
          } else {
            _can_score_on_bull.setBackgroundResource(0);
          }
        }
        // Threat icons change only when a vector is supplied; with null they keep whatever they
        // last showed.
        if (threadsV != null) {
          if (threadsV.elementAt(0)) {
            _thread_on_20.setBackgroundResource(R.drawable.can_receive);
          } else {
            _thread_on_20.setBackgroundResource(0);
          }
          if (threadsV.elementAt(1)) {
            _thread_on_19.setBackgroundResource(R.drawable.can_receive);
          } else {
            _thread_on_19.setBackgroundResource(0);
          }
          if (threadsV.elementAt(2)) {
            _thread_on_18.setBackgroundResource(R.drawable.can_receive);
          } else {
            _thread_on_18.setBackgroundResource(0);
          }
          if (threadsV.elementAt(3)) {
            _thread_on_17.setBackgroundResource(R.drawable.can_receive);
          } else {
            _thread_on_17.setBackgroundResource(0);
          }
          if (threadsV.elementAt(4)) {
            _thread_on_16.setBackgroundResource(R.drawable.can_receive);
          } else {
            _thread_on_16.setBackgroundResource(0);
          }
          if (threadsV.elementAt(5)) {
            _thread_on_15.setBackgroundResource(R.drawable.can_receive);
          } else {
            _thread_on_15.setBackgroundResource(0);
          }
          if (threadsV.elementAt(6)) {
            _thread_on_bull.setBackgroundResource(R.drawable.can_receive);
          } else {
            _thread_on_bull.setBackgroundResource(0);
          }
        }
      }
      // The enabled look applies while this player throws and is on screen, or during checkout
      // regardless of turn; otherwise the buttons get disabled drawables and black text.
      if ((this._turn && this._showing) || checkoutNow) {
        _name_personal.setBackgroundResource(R.drawable.player_name);
        _name_personal.setTextColor(android.graphics.Color.WHITE);
        _skip_go.setBackgroundResource(R.drawable.skip);
        for (View view : _t_btns) {
          view.setBackgroundResource(R.drawable.triple_btn);
          ((Button) view).setTextColor(WHITE);
        }
        for (View view : _d_btns) {
          view.setBackgroundResource(R.drawable.double_btn);
          ((Button) view).setTextColor(WHITE);
        }
        for (View view : _s_btns) {
          view.setBackgroundResource(R.drawable.single_btn);
          ((Button) view).setTextColor(WHITE);
        }

      } else {
        _name_personal.setBackgroundResource(R.drawable.player_name_disabled);
        _name_personal.setTextColor(this._ctx.getResources().getColor(R.color.gray_end_pressed));
        _skip_go.setBackgroundResource(R.drawable.skip_disabled);
        for (View view : _t_btns) {
          view.setBackgroundResource(R.drawable.triple_btn_disabled);
          ((Button) view).setTextColor(BLACK);
        }
        for (View view : _d_btns) {
          view.setBackgroundResource(R.drawable.double_btn_disabled);
          ((Button) view).setTextColor(BLACK);
        }
        for (View view : _s_btns) {
          view.setBackgroundResource(R.drawable.single_btn_disabled);
          ((Button) view).setTextColor(BLACK);
        }
      }
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Refreshes the summary row: the name, the total, the current-darter icon while _turn is true,
   * and the selected background while _showing is true. Returns false if the row has not been
   * built yet.
   */
  public boolean updateGeneralView() {
    boolean result = false;
    if (_name_tview != null) {
      _name_tview.setText(this._displayname);
      _points_tview.setText(String.valueOf(this._points));

      // draw dart if my turn
      if (this._turn) _dart_iview.setBackgroundResource(R.drawable.current_darter);
      else _dart_iview.setBackgroundResource(0);
      if (this._showing) _sc.setBackgroundResource(R.drawable.table_header_selected);
      else _sc.setBackgroundResource(0);
      result = true;
    }
    return result;
  }

  /**
   * Removes one dart of times hits on number and gives the dart back. When the turn is full (3
   * left), the undo reaches into the previous turn, so the count goes from 3 to 0 to 1. When an
   * undo brings the count back up to 3, the host is told through onSubmitScore(false).
   */
  public void undoSubmit(int vid, int number, int times) {
    if (_num_thrown == 3) { // undoing into the previous turn
      _num_thrown = 0;
    }

    this._num_thrown++;
    int oldhit = 0;
    int oldpoints = 0;
    int index = 0;
    switch (number) {
      case 15:
        oldpoints = this._points_15;
        oldhit = this._hit_15;
        index = 5;
        break;
      case 16:
        oldpoints = this._points_16;
        oldhit = this._hit_16;
        index = 4;
        break;
      case 17:
        oldpoints = this._points_17;
        oldhit = this._hit_17;
        index = 3;
        break;
      case 18:
        oldpoints = this._points_18;
        oldhit = this._hit_18;
        index = 2;
        break;
      case 19:
        oldpoints = this._points_19;
        oldhit = this._hit_19;
        index = 1;
        break;
      case 20:
        oldpoints = this._points_20;
        oldhit = this._hit_20;
        index = 0;
        break;
      case 25:
        oldpoints = this._points_bull;
        oldhit = this._hit_bull;
        index = 6;
        break;
      default:
        ((Cricket) this._ctx).say("invalid submit call: " + String.valueOf(number), true);
        break;
    }

    // Points drop by number times times but never below zero. Example: 40 points and 5 hits on 20,
    // undo a triple: 40 minus 60 is not above 0, so points become 0 and hits become 2.
    if (oldpoints == 0) { // no points to remove, only hits
      oldhit = (oldhit - times);
    } else {
      // oldpoints is > 0. needs to be adjusted
      if (oldpoints - (number * times) > 0) {
        oldpoints = oldpoints - (number * times);
        oldhit = (oldhit - times);
      } else {
        oldhit = (oldhit - times);
        oldpoints = 0;
      }
    }

    if (oldpoints < 0) {
      oldpoints = 0;
    }

    if (oldhit < 0) {
      oldhit = 0;
    }

    // Under 3 hits the number is open again, so its flag is set and any row this player closed for
    // it is asked back through enable.
    if (oldhit < 3) {
      this.openVector.set(index, true);
      enable(number, index);
    }

    switch (number) {
      case 15:
        this._points_15 = oldpoints;
        this._hit_15 = oldhit;
        break;
      case 16:
        this._points_16 = oldpoints;
        this._hit_16 = oldhit;
        break;
      case 17:
        this._points_17 = oldpoints;
        this._hit_17 = oldhit;
        break;
      case 18:
        this._points_18 = oldpoints;
        this._hit_18 = oldhit;
        break;
      case 19:
        this._points_19 = oldpoints;
        this._hit_19 = oldhit;
        break;
      case 20:
        this._points_20 = oldpoints;
        this._hit_20 = oldhit;
        break;
      case 25:
        this._points_bull = oldpoints;
        this._hit_bull = oldhit;
        break;
      default:
        ((Cricket) this._ctx).say("invalid submit call: " + String.valueOf(number), true);
        break;
    }

    if (this._num_thrown == 3) {
      ((Cricket) this._ctx).onSubmitScore(false);
    }
  }

  /**
   * Only these five values go into the Bundle; the per-number hit and point counters and the dart
   * count are not saved, so loadState leaves them as this instance holds them.
   */
  public Bundle saveState() {
    this._savedState = new Bundle();
    this._savedState.putBoolean("playing", _playing);
    this._savedState.putBoolean("turn", _turn);
    this._savedState.putBoolean("show", _showing);
    this._savedState.putInt("points", _points);
    this._savedState.putString("displayname", _displayname);
    return this._savedState;
  }

  /**
   * Keys must match those written by saveState; a missing key reads as false, 0 or null.
   */
  public void loadState(Bundle loadState) {
    this._playing = loadState.getBoolean("playing");
    this._turn = loadState.getBoolean("turn");
    this._showing = loadState.getBoolean("show");
    this._points = loadState.getInt("points");
    this._displayname = loadState.getString("displayname");
  }

  @Override
  public void onClick(View v) {
    // While it is not this player's turn, a click only shows a message that starts with the
    // player's name.
    if (_turn) {
      Preferences pref = new Preferences(((Cricket) _ctx));
      // Vibrates for 30 milliseconds on each accepted click while that preference is on.
      if (pref.pref2()) {
        ((Vibrator) ((Cricket) _ctx).getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
      }
      // The current hit and point fields are passed by value, so submit works on a snapshot and
      // writes the results back through its own switch.
      if (v == _triple_20) {
        submit(0, 20, 3, _hit_20, _points_20);
      } else if (v == _triple_19) {
        submit(1, 19, 3, _hit_19, _points_19);
      } else if (v == _triple_18) {
        submit(2, 18, 3, _hit_18, _points_18);
      } else if (v == _triple_17) {
        submit(3, 17, 3, _hit_17, _points_17);
      } else if (v == _triple_16) {
        submit(4, 16, 3, _hit_16, _points_16);
      } else if (v == _triple_15) {
        submit(5, 15, 3, _hit_15, _points_15);
      } else if (v == _double_20) {
        submit(0, 20, 2, _hit_20, _points_20);
      } else if (v == _double_19) {
        submit(1, 19, 2, _hit_19, _points_19);
      } else if (v == _double_18) {
        submit(2, 18, 2, _hit_18, _points_18);
      } else if (v == _double_17) {
        submit(3, 17, 2, _hit_17, _points_17);
      } else if (v == _double_16) {
        submit(4, 16, 2, _hit_16, _points_16);
      } else if (v == _double_15) {
        submit(5, 15, 2, _hit_15, _points_15);

      } else if (v == _double_bull) {
        submit(6, 25, 2, _hit_bull, _points_bull);
      } else if (v == _single_20) {
        submit(0, 20, 1, _hit_20, _points_20);
      } else if (v == _single_19) {
        submit(1, 19, 1, _hit_19, _points_19);
      } else if (v == _single_18) {
        submit(2, 18, 1, _hit_18, _points_18);
      } else if (v == _single_17) {
        submit(3, 17, 1, _hit_17, _points_17);
      } else if (v == _single_16) {
        submit(4, 16, 1, _hit_16, _points_16);
      } else if (v == _single_15) {
        submit(5, 15, 1, _hit_15, _points_15);

      } else if (v == _single_bull) {
        submit(6, 25, 1, _hit_bull, _points_bull);

      } else if (v == _name_personal) {
        // The name button ends the turn at once, even with darts unused; resetting the count to 3
        // first prepares the next turn.
        _num_thrown = 3;
        ((Cricket) _ctx).onSubmitScore(true);
      }
    } else { // it's not my turn

      String msg = this._name + ((Cricket) _ctx).getResources().getString(R.string.error_turn_prefix);
      ((Cricket) _ctx).say(msg, false);
    }
  }

  /**
   * Records one dart: vid is the slot, number is the board value (25 for the bull) and times is 1
   * to 3. Nothing happens when no darts remain. The new counts are written back, the board is
   * redrawn, the dart is stored with the host, and after the third dart the count resets to 3 and
   * the turn is submitted.
   */
  private void submit(int vid, int number, int times, int oldhit, int oldpoints) {
    if (this._num_thrown > 0) {
      int scoredhit = 0;
      int scoredpoints = 0;
      // Every hit scores here. Example: with 3 hits already on 19, a double adds 38 points and
      // makes 5 hits.
      if (oldhit >= 3) {
        // you hit more than 3 times before..
        scoredpoints = (number * times);
        oldpoints += scoredpoints;
        scoredhit = oldhit + times;
      } else {
        // Still not past 3 after this dart, so it only adds marks; for example, 1 hit plus a
        // double makes 3 with no points.
        if (oldhit + times <= 3) {
          scoredpoints = 0;
          scoredhit = oldhit + times;
        } else { // oldhit < 3
          // This dart crosses 3, so the hits beyond 3 score unless the host's closed vector marks
          // the slot closed. Example: 2 hits plus a triple on 20 give 5 hits and (2+3-3)*20 = 40
          // points.
          scoredhit = oldhit + times;
          int total = oldhit;
          /* set open vector - even if closed */
          this.openVector.set(vid, false);
          Vector<Boolean> temp = ((Cricket) _ctx).getClosedVector(this);
          if (temp.elementAt(vid)) {
            // closed
            scoredpoints = 0;
          } else {
            scoredpoints = (total + times - 3) * number;
          }
          oldpoints += scoredpoints;
        }
      }

      // A total of exactly 3, such as 1 hit plus a double, reaches here without the crossing
      // branch having cleared the flag, so the slot is closed here.
      if (scoredhit >= 3) { // it's already 3
        this.openVector.set(vid, false);
        
      }

      switch (number) {
        case 15:
          this._points_15 = oldpoints;
          this._hit_15 = scoredhit;
          break;
        case 16:
          this._points_16 = oldpoints;
          this._hit_16 = scoredhit;
          break;
        case 17:
          this._points_17 = oldpoints;
          this._hit_17 = scoredhit;
          break;
        case 18:
          this._points_18 = oldpoints;
          this._hit_18 = scoredhit;
          break;
        case 19:
          this._points_19 = oldpoints;
          this._hit_19 = scoredhit;
          break;
        case 20:
          this._points_20 = oldpoints;
          this._hit_20 = scoredhit;
          break;
        case 25:
          this._points_bull = oldpoints;
          this._hit_bull = scoredhit;
          break;
        default:
          ((Cricket) this._ctx).say("invalid submit call: " + String.valueOf(number), true);
          break;
      }

      // The count drops before the redraw so that the dart icons show the darts remaining.
      this._num_thrown--;

      updatePersonalView(false, ((Cricket) _ctx).getThreadVector(this), ((Cricket) _ctx).getPossibleVector(this));
      ((Cricket) _ctx).storeTurn(getGameId(), number, times);
      // After the third dart the count is reset before the host is told, so the next turn starts
      // with 3 darts.
      if (this._num_thrown == 0) {
        this._num_thrown = 3;
        ((Cricket) _ctx).onSubmitScore(true);
      }
    }
  }

  /**
   * Asks the host to restore a row only if this player actually closed that number's row.
   */
  private void enable(int number, int index) {
    if (this._closedIndices.contains(number)) {
      ((Cricket) this._ctx).enableViews(number, index);
    }
  }

  /**
   * Replaces an open number's table row with a one-line closed entry built from the single
   * button's label and the points text. It records the row id, the board number and the removed
   * row at the same position in the three closed vectors. A row that is already closed, or a
   * missing board, button, points view or context, leaves everything unchanged.
   */
  private void disable(int trid, Button t, Button d, Button s, TextView points, TextView score, ImageView poss, ImageView thread) {
    if (_alreadyClosed.contains(trid)) {

    } else {
      if (_pv != null && s != null && points != null && _ctx != null) {
        TableLayout tl = (TableLayout) _pv.findViewById(R.id.TableLayout01);
        TableRow tr_remove = (TableRow) _pv.findViewById(trid);
        View tr_add = ((Cricket) _ctx).getLayoutInflater().inflate(R.layout.closed_cricket_entry, null);
        String pre = ((Cricket) _ctx).getResources().getString(R.string.cricket_disable_1);
        String pos = ((Cricket) _ctx).getResources().getString(R.string.cricket_disable_2);
        String msg = s.getText().toString() + " " + pre + " | " + points.getText().toString() + " "
            + pos;
        ((TextView) tr_add.findViewById(R.id.closed_tf)).setText(msg);
        // The new entry is added before the old row is removed; the removed row is kept in
        // _closedViews rather than discarded.
        tl.addView(tr_add);
        tl.removeView(tr_remove);
        // add to already Closed list.
        _alreadyClosed.add(trid);
        String ts = s.getText().toString();

        // The bull's single button is labelled "B" and stored as 25; any other label is parsed as
        // an integer, so a non-numeric label throws NumberFormatException.
        if (ts.equals("B"))
          _closedIndices.add(25);
        else
          _closedIndices.add(Integer.valueOf(ts));

        _closedViews.add(tr_remove);

      }
    }

  }

  /**
   * Gives press feedback during this player's turn by swapping drawables; it always returns false
   * so that the click listener still fires.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (!_turn) return false;

    switch (event.getAction()) {
      // On press, every button is reset to its normal look and only the touched one gets its
      // pressed drawable.
      case MotionEvent.ACTION_DOWN:
        // first reset all
        for (View view : _tv_btns) {
          view.setBackgroundResource(R.drawable.player_name);
          if (view == v) {
            view.setBackgroundResource(R.drawable.player_name_touched);

          }
        }
        for (View view : _t_btns) {
          view.setBackgroundResource(R.drawable.triple_btn);
          if (view == v) {
            view.setBackgroundResource(R.drawable.triple_btn_touched);

          }
        }
        for (View view : _d_btns) {
          view.setBackgroundResource(R.drawable.double_btn);
          if (view == v) {
            view.setBackgroundResource(R.drawable.double_btn_touched);

          }
        }
        for (View view : _s_btns) {
          view.setBackgroundResource(R.drawable.single_btn);
          if (view == v) {
            view.setBackgroundResource(R.drawable.single_btn_touched);
          }
        }
        break;

      // On release, every button goes back to its normal look, whichever one was pressed.
      case MotionEvent.ACTION_UP:
        // reset all
        for (View view : _tv_btns) {
          view.setBackgroundResource(R.drawable.player_name);

        }
        for (View view : _t_btns) {
          view.setBackgroundResource(R.drawable.triple_btn);
        }
        for (View view : _d_btns) {
          view.setBackgroundResource(R.drawable.double_btn);
        }
        for (View view : _s_btns) {
          view.setBackgroundResource(R.drawable.single_btn);
        }
        break;

      default:
        break;
    }
    return false;
  }

 

}
