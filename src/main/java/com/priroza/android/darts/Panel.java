/*
 * The score keypad at the bottom of a 01 player's board (R.id.bottomPanel in player_board): a
 * handle that opens and closes it, and the content with the digit keys. The typed score is
 * submitted for the attached player as a whole turn, or, in single mode, as one dart at a time.
 */
package com.priroza.android.darts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Panel extends LinearLayout implements View.OnClickListener {

	private static final int MAX_DIGITS = 3;
	private static final int SLIDE_DURATION = 250;

	private static final int[] KEYS = { R.id.submit0, R.id.submit1, R.id.submit2, R.id.submit3,
			R.id.submit4, R.id.submit5, R.id.submit6, R.id.submit7, R.id.submit8, R.id.submit9,
			R.id.delete_btn, R.id.submit_btn, R.id.bust_btn, R.id.single_mode_btn, R.id.hide_btn };

	private Button _handle;
	private View _content;
	private TextView _score_txt;
	private Button _single_btn;

	private DartPlayer _player;
	private boolean _open;
	private boolean _single;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		_handle = (Button) findViewById(R.id.panelHandle);
		_content = findViewById(R.id.panelContent);
		_score_txt = (TextView) findViewById(R.id.score_txt);
		_single_btn = (Button) findViewById(R.id.single_mode_btn);

		_handle.setOnClickListener(this);
		for (int key : KEYS) {
			findViewById(key).setOnClickListener(this);
		}
	}

	/** From now on the keypad enters scores for this player. */
	public void attachToPlayer(DartPlayer player) {
		_player = player;
	}

	/** True while darts are entered one at a time. */
	public boolean inSingleMode() {
		return _single;
	}

	/**
	 * Shows or hides the keypad at once; with animate the keypad slides up when it opens, and the
	 * handle slides down to its resting place when it closes.
	 */
	public void setOpen(boolean open, boolean animate) {
		final int contentHeight = _content.getHeight();
		_open = open;
		_content.setVisibility(open ? VISIBLE : GONE);
		_handle.setBackgroundResource(open ? R.drawable.drawer_opened : R.drawable.drawer_closed);

		if (animate) {
			final Animation slide;
			if (open) {
				slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			} else {
				slide = new TranslateAnimation(0, 0, -contentHeight, 0);
			}
			slide.setDuration(SLIDE_DURATION);
			(open ? _content : _handle).startAnimation(slide);
		}
	}

	public void onClick(View v) {
		final int id = v.getId();

		if (v == _handle) {
			// Closes an open keypad; otherwise the tap is the game's, as tapping the score is, so
			// only the darting player's keypad opens and none once the match is over.
			if (_open) {
				setOpen(false, true);
			} else {
				((Game) getContext()).onClick(v);
			}
		} else if (id == R.id.hide_btn) {
			setOpen(false, true);
		} else if (id == R.id.single_mode_btn) {
			_single = !_single;
			_single_btn.setBackgroundResource(_single ? R.drawable.key_btn_down : R.drawable.key_btn);
		} else if (id == R.id.delete_btn) {
			final CharSequence typed = _score_txt.getText();
			if (typed.length() > 0) {
				_score_txt.setText(typed.subSequence(0, typed.length() - 1));
			}
		} else if (id == R.id.submit_btn) {
			submitTyped();
		} else if (id == R.id.bust_btn) {
			bust();
		} else if (_score_txt.getText().length() < MAX_DIGITS) {
			// a digit key: its text is its digit
			_score_txt.append(((Button) v).getText());
		}
	}

	private void submitTyped() {
		final String typed = _score_txt.getText().toString();
		if (typed.length() == 0) {
			say(R.string.panel_error_1);
			return;
		}

		final int score = Integer.parseInt(typed);
		final Game game = (Game) getContext();

		if (_single) {
			final int result = _player.submitSingle(score);
			if (result == 1) {
				_score_txt.setText("");
				game.onSubmitSingle();
			} else if (result == 0) {
				// The checkout went through without the darts dialog, so the turn's darts start
				// over and the match end is shown as the dialog would show it.
				_score_txt.setText("");
				_player.setThrown(0);
				final int winner = game.haveMatchWinner();
				if (winner != -1) {
					game.endGame(winner);
				}
			} else {
				say(refusal(game, score));
			}
		} else {
			final int result = _player.submit(score);
			if (result == 1) {
				_score_txt.setText("");
				game.onSubmitScore(true);
			} else if (result == 0) {
				// a checkout: Game's finish dialog now asks for the darts used
				_score_txt.setText("");
			} else {
				say(refusal(game, score));
			}
		}
	}

	/** Scores nothing for this turn (single mode: takes back this turn's darts) and hands it on. */
	private void bust() {
		final Game game = (Game) getContext();
		_score_txt.setText("");
		if (_single) {
			_player.submitSingleBust();
			game.onSubmitSingle();
		} else {
			_player.submit(0);
			game.onSubmitScore(true);
		}
	}

	/** The reason a score was refused, in the order DartPlayer tests them. */
	private int refusal(Game game, int score) {
		final int left = _player.getScore();
		if (_single && !game.isValidSingle(score)) {
			return R.string.panel_error_6;
		} else if (!_single && !game.isValid(score)) {
			return R.string.panel_error_2;
		} else if (score > left) {
			return R.string.panel_error_3;
		} else if (left - score == 1) {
			return R.string.panel_error_4;
		}
		return R.string.panel_error_5;
	}

	private void say(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
