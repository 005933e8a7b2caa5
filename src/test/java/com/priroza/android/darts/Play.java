package com.priroza.android.darts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts a 01 match with the intent Darts gives Game, and plays it through the boards' keypads;
 * opens the other screens from the home screen's buttons.
 */
final class Play {

	private Play() {
	}

	static ActivityController<Game> start(int startScore, int sets, int legs, String... names) {
		Bundle match = new Bundle();
		for (int i = 0; i < names.length; i++) {
			match.putString("com.priroza.android.darts.Darts.pname" + i, names[i]);
		}
		match.putInt("com.priroza.android.darts.Darts.numplayers", names.length);
		match.putInt("com.priroza.android.darts.Darts.starter", 0);
		match.putInt("com.priroza.android.darts.Darts.startscore", startScore);
		match.putInt("com.priroza.android.darts.Darts.numsets", sets);
		match.putInt("com.priroza.android.darts.Darts.num_legs", legs);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class)
				.putExtra("com.priroza.android.darts.Darts.GAME_DATA", match);
		return Robolectric.buildActivity(Game.class, intent).setup();
	}

	/** Opens the screen that the home screen's button starts, with the intent it gives. */
	static <T extends Activity> T fromHome(int button, Class<T> screen) {
		Darts darts = Robolectric.buildActivity(Darts.class).setup().get();
		darts.findViewById(button).performClick();
		Intent intent = shadowOf(darts).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Piet 81, Jan 45, Kees 26 and Anna 60 then a 41 checkout in two darts, from 101. */
	static Game fourPlayerMatch() {
		Game game = start(101, 1, 1, "Anna", "Jan", "Piet", "Kees").get();
		turn(game, 60);
		turn(game, 45);
		turn(game, 81);
		turn(game, 26);
		turn(game, 41);
		checkoutDarts(2);
		return game;
	}

	/** Player n's board in the flipper. */
	static View board(Game game, int n) {
		return ((ViewFlipper) game.findViewById(R.id.player_flipper)).getChildAt(n);
	}

	static View shown(Game game) {
		return ((ViewFlipper) game.findViewById(R.id.player_flipper)).getCurrentView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Clears what is typed on the board's keypad, types the score and presses Submit. */
	static void enter(View board, int score) {
		while (text(board, R.id.score_txt).length() > 0) {
			board.findViewById(R.id.delete_btn).performClick();
		}
		for (char digit : String.valueOf(score).toCharArray()) {
			board.findViewById(board.getResources().getIdentifier("submit" + digit, "id",
					board.getContext().getPackageName())).performClick();
		}
		board.findViewById(R.id.submit_btn).performClick();
	}

	/** Enters the score on the shown board, the darting player's. */
	static void turn(Game game, int score) {
		enter(shown(game), score);
	}

	/** Presses the positive button of the dialog on top and lets its handler run. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item of the checkout dialog that starts with the given number of darts. */
	static void checkoutDarts(int darts) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().startsWith(darts + " ")) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(darts + " darts not offered");
	}
}
