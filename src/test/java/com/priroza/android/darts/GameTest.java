/*
 * Plays 01 matches on the Game activity under Robolectric, using the shared helpers in Play to
 * start matches, enter scores on a board's keypad and play turns. It checks the scorecard rows,
 * board texts, statistics, toasts and dialogs that follow. The tests cover turns, single-dart
 * mode, busts, refused scores, checkouts and the darts dialog, undo, the options menu, tie-breaks
 * and re-creation of the activity. soundsOff runs before each test and clears preference 1.
 */
package com.priroza.android.darts;

import static com.priroza.android.darts.Play.board;
import static com.priroza.android.darts.Play.enter;
import static com.priroza.android.darts.Play.shown;
import static com.priroza.android.darts.Play.text;
import static com.priroza.android.darts.Play.turn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A 01 match played on the keypad, single darts, undo and the menu, re-creation. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void soundsOff() {
		// setPref1(false) runs before every test, so each match starts with this preference
		// cleared.
		new Preferences(RuntimeEnvironment.getApplication()).setPref1(false);
	}

	@Test
	public void playsAMatchFromTheKeypadToTheFinishView() {
		Game game = Play.start(101, 1, 1, "Anna", "Jan Smit").get();
		View anna = board(game, 0);
		// Tapping the score on the darting player's board opens her keypad.
		anna.findViewById(R.id.score_submit).performClick();
		assertEquals(View.VISIBLE, anna.findViewById(R.id.panelContent).getVisibility());

		// A 60 leaves Anna 101 − 60 = 41 and passes the turn to Jan.
		enter(anna, 60);
		assertSame(board(game, 1), shown(game));
		assertEquals("41", text(row(game, 0), R.id.player_score));

		// tapping Anna's scorecard row shows her board, updated, but the keypad is Jan's
		row(game, 0).performClick();
		assertSame(anna, shown(game));
		assertEquals("41", text(anna, R.id.score_submit));
		assertEquals(game.getColor(R.color.gray_end_pressed),
				((TextView) anna.findViewById(R.id.score_submit)).getCurrentTextColor());
		// The finish help for 41 includes 9 then double 16 (9 + 32 = 41).
		assertTrue(text(anna, R.id.finish_help).contains("9 D16"));
		// The first left-area value 20.0 matches 60 over three darts.
		assertEquals("20.0", stat(anna, R.id.left_area, 0));
		assertEquals("1", stat(anna, R.id.right_area, 3));
		// Tapping her score while Jan is darting gives a toast that names Jan.
		anna.findViewById(R.id.score_submit).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Jan Smit"));

		anna.findViewById(R.id.name).performClick();
		Intent profile = shadowOf(game).getNextStartedActivity();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());

		// A swipe leftward from x 300 to x 100 goes from Anna's board to Jan's.
		swipe(game, 300, 100);
		assertSame(board(game, 1), shown(game));
		// Jan's 45 leaves him 101 − 45 = 56.
		turn(game, 45);
		assertEquals("56", text(row(game, 1), R.id.player_score));

		// Anna's 41 checks her out, and the darts dialog stays open after a back press.
		turn(game, 41);
		AlertDialog darts = ShadowAlertDialog.getLatestAlertDialog();
		darts.onBackPressed();
		assertTrue(darts.isShowing());
		Play.checkoutDarts(2);
		assertTrue(text(game.findViewById(R.id.scorecard), R.id.win_msg).startsWith("Anna "));

		game.findViewById(R.id.btn_again).performClick();
		assertNull(game.findViewById(R.id.win_msg));
		assertEquals("101", text(row(game, 0), R.id.player_score));
		// After the rematch Anna is back at 101 and checks out in one turn. Quit then finishes the
		// activity.
		turn(game, 101);
		Play.checkoutDarts(3);
		game.findViewById(R.id.btn_quit).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void singleDartsPassTheTurnAfterThreeDartsOrABust() {
		Game game = Play.start(101, 1, 1, "Anna", "Bob").get();
		View anna = board(game, 0);
		// In single mode each enter is one dart. The turn passes after the third dart: 20 + 20 + 5
		// leaves 101 − 45 = 56.
		anna.findViewById(R.id.single_mode_btn).performClick();
		enter(anna, 20);
		assertEquals("81", text(anna, R.id.score_submit));
		enter(anna, 20);
		assertSame(anna, shown(game));
		enter(anna, 5);
		assertSame(board(game, 1), shown(game));
		assertEquals("56", text(row(game, 0), R.id.player_score));

		View bob = board(game, 1);
		bob.findViewById(R.id.single_mode_btn).performClick();
		enter(bob, 59);
		// 59 is refused with panel_error_6, since Panel tests single-dart validity first in single
		// mode.
		assertEquals(string(R.string.panel_error_6), ShadowToast.getTextOfLatestToast());
		enter(bob, 60);
		assertEquals("41", text(row(game, 1), R.id.player_score));
		// In single mode the bust takes back Bob's 60, putting him back at 101, and hands the turn
		// to Anna.
		bob.findViewById(R.id.bust_btn).performClick();
		assertSame(anna, shown(game));
		assertEquals("101", text(row(game, 1), R.id.player_score));

		// Anna's single 20 followed by a bust leaves her at 56 again.
		enter(anna, 20);
		anna.findViewById(R.id.bust_btn).performClick();
		assertEquals("56", text(row(game, 0), R.id.player_score));
		row(game, 0).performClick();
		// The average stays 15.0, which is 45 over three darts, so the busted turn is not counted.
		assertEquals("15.0", stat(anna, R.id.left_area, 0));
		assertEquals("5", stat(anna, R.id.right_area, 5));
	}

	@Test
	public void undoAndTheGameMenu() {
		Game game = Play.start(101, 1, 1, "Anna", "Bob").get();
		// Undo with no turn played shows the default warning dialog.
		shadowOf(game).clickMenuItem(R.id.undo);
		assertEquals(string(R.string.warning_default_message), message());
		Play.confirm();

		turn(game, 60);
		turn(game, 45);
		// Undoing Bob's 45 shows his board at 101 again, with a dialog that names him.
		shadowOf(game).clickMenuItem(R.id.undo);
		assertSame(board(game, 1), shown(game));
		assertEquals("101", text(row(game, 1), R.id.player_score));
		assertTrue(message().startsWith("Bob" + string(R.string.warning_undo_prefix)));

		// A RoboMenu created by the game shows whether each item is visible: lost_leg is hidden
		// with two players and shown with one.
		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.lost_leg).isVisible());
		shadowOf(game).clickMenuItem(R.id.pref);
		assertEquals(Prefs.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// The back key finishes the game only after Play.confirm.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(game.isFinishing());
		Play.confirm();
		assertTrue(game.isFinishing());

		Game solo = Play.start(101, 1, 1, "Anna").get();
		menu = new RoboMenu(solo);
		solo.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.lost_leg).isVisible());
		turn(solo, 60);
		// lost_leg puts the solo player back at 101, and the legs stay at 0.
		shadowOf(solo).clickMenuItem(R.id.lost_leg);
		assertEquals("101", text(row(solo, 0), R.id.player_score));
		assertEquals("0", text(row(solo, 0), R.id.player_legs));
		// After lost_match the message is only the rematch text.
		shadowOf(solo).clickMenuItem(R.id.lost_match);
		assertEquals(string(R.string.msg_rematch), text(solo.findViewById(R.id.scorecard), R.id.win_msg));
		shadowOf(solo).clickMenuItem(R.id.quit);
		assertTrue(solo.isFinishing());
	}

	@Test
	public void anEndedMatchOpensNoKeypadAndAGivenUpOneCanBePlayedAgain() {
		Game game = Play.start(101, 1, 1, "Anna", "Bob").get();
		turn(game, 101);
		Play.checkoutDarts(3);
		for (int n = 0; n < 2; n++) {
			// Panel passes a closed handle's tap to Game, so after the match has ended neither
			// keypad opens.
			board(game, n).findViewById(R.id.panelHandle).performClick();
			assertEquals(View.GONE, board(game, n).findViewById(R.id.panelContent).getVisibility());
		}

		Game solo = Play.start(101, 1, 1, "Anna").get();
		turn(solo, 60);
		shadowOf(solo).clickMenuItem(R.id.lost_match);
		// A match given up with lost_match can be played again from 101.
		solo.findViewById(R.id.btn_again).performClick();
		assertNull(solo.findViewById(R.id.win_msg));
		assertEquals("101", text(row(solo, 0), R.id.player_score));
	}

	@Test
	public void aSingleDartCheckoutLeavesNoDartsForTheNextLeg() {
		Game game = Play.start(201, 1, 2, "Anna").get();
		// The 99 leaves 102. The single darts 60, 10 and 32 then check out with no darts dialog,
		// winning the first of two legs.
		turn(game, 99);
		View anna = board(game, 0);
		anna.findViewById(R.id.single_mode_btn).performClick();
		enter(anna, 60);
		enter(anna, 10);
		enter(anna, 32);
		assertEquals("1", text(row(game, 0), R.id.player_legs));
		// The next leg starts at 201. The bust takes back only the new leg's 60, because Panel
		// resets the thrown darts after a single-dart checkout.
		enter(anna, 60);
		anna.findViewById(R.id.bust_btn).performClick();
		assertEquals("201", text(row(game, 0), R.id.player_score));
	}

	@Test
	public void anUndoneTurnLeavesTheCheckoutPercentageAsIfNeverThrown() {
		Game game = Play.start(201, 1, 1, "Anna").get();
		turn(game, 101);
		turn(game, 40);
		// Undoing the 40 goes through Play.confirm, and the next turn is played from 100 again.
		shadowOf(game).clickMenuItem(R.id.undo);
		Play.confirm();
		turn(game, 100);
		Play.checkoutDarts(2);
		// The fourth left-area value is the checkout percentage after a two-dart finish.
		assertEquals("50.0%", stat(board(game, 0), R.id.left_area, 3));
	}

	@Test
	public void eachSetOpensWithTheNextPlayer() {
		Game game = Play.start(101, 3, 1, "Anna", "Jan", "Piet").get();
		// Each leg is won in one turn from 101. After each checkout the next player's board is
		// shown, first board 1 and then board 2.
		turn(game, 101);
		Play.checkoutDarts(2);
		assertSame(board(game, 1), shown(game));
		turn(game, 101);
		Play.checkoutDarts(2);
		assertSame(board(game, 2), shown(game));
	}

	@Test
	public void undoingTheLowestScoreSaysSo() {
		Game game = Play.start(301, 1, 1, "Anna", "Bob").get();
		turn(game, 60);
		turn(game, 45);
		turn(game, 26);
		// Anna's 26 is lower than her 60, so undoing it adds the loscore text to the undo message.
		shadowOf(game).clickMenuItem(R.id.undo);
		assertEquals("Anna" + string(R.string.warning_undo_prefix) + string(R.string.warning_undo_subfix)
				+ string(R.string.warning_undo_loscore), message());
	}

	@Test
	public void aRecreatedGameKeepsTheMatch() {
		ActivityController<Game> controller = Play.start(301, 3, 3, "Anna", "Bob");
		Game game = controller.get();
		// From 301, Anna scores 100 and then 41 to reach 160, and Bob scores 60 to reach 241.
		turn(game, 100);
		turn(game, 60);
		turn(game, 41);

		// After re-creation the scores, the "first to 3" header and Bob's turn at 241 are all
		// kept.
		controller.recreate();
		Game again = controller.get();
		assertNotSame(game, again);
		assertEquals("160", text(row(again, 0), R.id.player_score));
		assertEquals("241", text(row(again, 1), R.id.player_score));
		assertEquals(game.getString(R.string.setup_first_to) + "3", text(again.findViewById(R.id.scorecard), R.id.players_and_sets));
		assertSame(board(again, 1), shown(again));
		assertEquals("241", text(board(again, 1), R.id.score_submit));
		// Bob's 60 leaves 181, and the turn goes back to Anna.
		turn(again, 60);
		assertSame(board(again, 0), shown(again));
		assertEquals("181", text(row(again, 1), R.id.player_score));

		// Anna scores 20 to reach 140, Bob 20 to reach 161, and Anna 30 to reach 110. After
		// another re-creation, undo takes back the 30 and returns her to 140.
		turn(again, 20);
		turn(again, 20);
		turn(again, 30);
		controller.recreate();
		shadowOf(controller.get()).clickMenuItem(R.id.undo);
		assertEquals("140", text(row(controller.get(), 0), R.id.player_score));
	}

	@Test
	public void refusedScoresKeepTheTurnAndSayWhy() {
		Game game = Play.start(301, 1, 1, "Anna", "Bob").get();
		View anna = board(game, 0);
		// Submitting with nothing typed is refused with panel_error_1.
		anna.findViewById(R.id.submit_btn).performClick();
		assertEquals(string(R.string.panel_error_1), ShadowToast.getTextOfLatestToast());
		// 179 fails the three-dart validity test and gets panel_error_2. The 142 after it is
		// accepted and leaves 159.
		enter(anna, 179);
		assertEquals(string(R.string.panel_error_2), ShadowToast.getTextOfLatestToast());
		enter(anna, 142);

		// Bob busts, so his score stays 301 and the turn returns to Anna.
		board(game, 1).findViewById(R.id.bust_btn).performClick();
		assertSame(anna, shown(game));
		assertEquals("301", text(row(game, 1), R.id.player_score));

		// Each score follows Panel's refusal order. 160 is more than 159 (error 3). 158 would
		// leave 1 (error 4). 159 falls through to the last reason (error 5).
		int[] refused = { 160, 158, 159 };
		int[] reasons = { R.string.panel_error_3, R.string.panel_error_4, R.string.panel_error_5 };
		for (int i = 0; i < refused.length; i++) {
			enter(anna, refused[i]);
			assertEquals(string(reasons[i]), ShadowToast.getTextOfLatestToast());
		}
		assertSame(anna, shown(game));
		assertEquals("159", text(anna, R.id.score_submit));
	}

	@Test
	public void theCheckoutDialogOffersTheDartsTheScoreAllows() {
		// The dialog lists only the dart counts that the checkout score allows.
		assertArrayEquals(new String[] { "3 Darts" }, checkoutItems(130));
		assertArrayEquals(new String[] { "2 Darts", "3 Darts" }, checkoutItems(101));
		assertArrayEquals(new String[] { "1 Dart", "2 Darts", "3 Darts" }, checkoutItems(40));
	}

	@Test
	public void theTieBreakHoldsTheDecidingSetUntilTwoLegsClear() {
		Game game = Play.start(40, 1, 2, "Anna", "Bob").get();
		// After three legs Anna has 2, yet no winner is shown and the tie toast has appeared.
		winLegs(game, 3);
		assertTrue(ShadowToast.showedToast(string(R.string.game_tie)));
		assertNull(game.findViewById(R.id.win_msg));
		assertEquals("2", text(row(game, 0), R.id.player_legs));
		// The darting player busts, so Anna takes the next leg and wins the match.
		shown(game).findViewById(R.id.bust_btn).performClick();
		winLegs(game, 1);
		assertTrue(text(game.findViewById(R.id.scorecard), R.id.win_msg).startsWith("Anna "));

		// With preference 7 cleared, the same three legs end the match at once.
		new Preferences(RuntimeEnvironment.getApplication()).setPref7(false);
		game = Play.start(40, 1, 2, "Anna", "Bob").get();
		winLegs(game, 3);
		assertTrue(text(game.findViewById(R.id.scorecard), R.id.win_msg).startsWith("Anna "));
	}

	/** The darting player checks out 40 in each of the given number of legs. */
	private static void winLegs(Game game, int legs) {
		// Each leg is a 40 checked out with one dart by whoever is darting at that moment.
		for (int i = 0; i < legs; i++) {
			turn(game, 40);
			Play.checkoutDarts(1);
		}
	}

	private static String[] checkoutItems(int score) {
		// A solo game is started at the given score, and that score is submitted in one turn so
		// the darts dialog opens.
		turn(Play.start(score, 1, 1, "Anna").get(), score);
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		String[] texts = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			texts[i] = items[i].toString();
		}
		return texts;
	}

	/** Player n's row in the scorecard, below its header row. */
	private static View row(Game game, int n) {
		return ((TableLayout) game.findViewById(R.id.scorecard)).getChildAt(n + 1);
	}

	private static String stat(View board, int area, int n) {
		// This returns the value text of child n of the given statistics area.
		return text(((ViewGroup) board.findViewById(area)).getChildAt(n), R.id.value);
	}

	private static void swipe(Game game, float fromX, float toX) {
		View flipper = game.findViewById(R.id.player_flipper);
		// The swipe passes down then up straight to Game.onTouch, 10 ms apart, at y 200 and y 210.
		game.onTouch(flipper, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		game.onTouch(flipper, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 210, 0));
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This returns the message of the latest dialog shown.
		return shadowOf(dialog).getMessage().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
