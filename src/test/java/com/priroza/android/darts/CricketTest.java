/*
 * Drives the Cricket activity under Robolectric by tapping the hit buttons on whichever board the
 * player flipper shows at that moment. After each step it reads the scorecard rows, the board
 * totals and the number rows of each board. The tests cover scoring, closing, collapsing closed
 * numbers, undo, ties and the end-of-match message. start builds the launch intent from a bundle
 * of names, the player count and the starter, and darts turns a short notation into button taps.
 * The other helpers find views by their position in the flipper or the scorecard.
 */
package com.priroza.android.darts;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Cricket played on the boards' hit buttons, undo, the finish view. */
@RunWith(RobolectricTestRunner.class)
public class CricketTest {

	/**
	 * Prefix for every key: the bundle goes under KEY + "GAME_DATA_CRICKET", and its entries go
	 * under KEY + "cpname" plus the index, "cnumplayers" and "cstarter".
	 */
	private static final String KEY = "com.priroza.android.darts.Darts.";

	/** Bob, then Anna, turn by turn ("-" is a tap on the name), after Anna's "T20 T20 -"; Anna wins. */
	private static final String[] ANNA_WINS = { "T20 T19 T18", "T19 T18 T17", "T17 T16 T15",
			"T16 T15 DB", "DB SB -", "SB" };

	@Test
	public void playsAGameToTheWinnerThenRematchAndQuit() {
		// Anna darts first because start always sets cstarter to 0.
		Cricket game = start("Anna", "Bob");
		View anna = board(game, 0);
		// Her first T20 closes 20, and the second scores 3 × 20 = 60 because Bob still has 20
		// open.
		darts(game, "T20 T20");
		assertEquals("60", text(anna, R.id.total_score));
		assertEquals("60", text(row(game, 0), R.id.player_points));
		// The "-" ends her turn with one dart unused, and the flipper moves on to Bob's board.
		darts(game, "-");
		assertSame(board(game, 1), shown(game));
		// A hit on Anna's board while Bob is darting is refused with a toast that names her.
		anna.findViewById(R.id.btn_single_19).performClick();
		assertEquals("Anna" + string(R.string.error_turn_prefix), ShadowToast.getTextOfLatestToast());

		darts(game, ANNA_WINS);
		assertEquals("Anna " + string(R.string.msg_wins_match) + string(R.string.msg_rematch), winMessage(game));

		// The rematch sets the points back to 0 and opens again with Anna's board.
		game.findViewById(R.id.btn_again).performClick();
		assertNull(game.findViewById(R.id.win_msg));
		assertEquals("0", text(row(game, 0), R.id.player_points));
		assertSame(board(game, 0), shown(game));
		darts(game, "T20 T20 -");
		darts(game, ANNA_WINS);
		game.findViewById(R.id.btn_quit).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void marksCloseANumberAndPointsCountOnlyWhileAnotherHasItOpen() {
		Cricket game = start("Anna", "Bob", "Cid");
		// S20 D20 gives her three marks, which only close 20, so her total stays 0. The next S20
		// is a fourth mark and scores 20 while Bob and Cid still have 20 open.
		darts(game, "S20 D20");
		assertEquals("0", text(board(game, 0), R.id.total_score));
		darts(game, "S20");
		assertEquals("20", text(row(game, 0), R.id.player_points));

		// Bob's T20 closes 20 and his D20 scores 40 because Cid has not closed it. His S19 comes
		// next and completes his three darts.
		darts(game, "T20 D20");
		assertEquals("40", text(board(game, 1), R.id.total_score));
		assertNotNull("Cid has 20 open", board(game, 1).findViewById(R.id.btn_single_20));

		// Cid's fourth mark on 20 scores nothing: Anna and Bob have closed it
		darts(game, "S19", "S20 T20");
		// Cid's "S20 T20" is four marks on 20. It closes 20 for him but adds no points, and his
		// board then shows the closed row.
		assertEquals("0", text(row(game, 2), R.id.player_points));
		assertEquals("20 closed | 0 points", text(board(game, 2), R.id.closed_tf));

		// the marks beyond the third score: 2 + 3 on 19, 2 + 2 on bull
		darts(game, "-", "D19 T19 DB", "DB DB");
		// Anna has 20 plus two extra marks on 19 (38), which makes 58. Bob has 40 plus one extra
		// bull mark (25), which makes 65.
		assertEquals("58", text(row(game, 0), R.id.player_points));
		assertEquals("65", text(row(game, 1), R.id.player_points));
	}

	@Test
	public void aNumberClosedByAllCollapsesAndUndoBringsItBack() {
		Cricket game = start("Anna", "Bob");
		// Undo before any dart has been thrown shows the default warning dialog.
		shadowOf(game).clickMenuItem(R.id.undo);
		assertEquals(string(R.string.warning_default_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Play.confirm();

		View anna = board(game, 0);
		View bob = board(game, 1);
		// Anna's T20 S20 T19 closes 20 with 20 points and closes 19. Bob's T19 T20 closes both, so
		// rows tr1 (20) and tr2 (19) leave every board. A closed row is added at the end of the
		// table for each one, in the order that board closed them.
		darts(game, "T20 S20 T19", "T19 T20");
		assertEquals(asList("tr3", "tr4", "tr5", "tr6", "tr7", "19 closed | 0 points", "20 closed | 0 points"), rows(bob));
		// The "-" ends Bob's turn so that Anna's board, with her own closing order, can be read.
		darts(game, "-");
		assertEquals(asList("tr3", "tr4", "tr5", "tr6", "tr7", "20 closed | 20 points", "19 closed | 0 points"), rows(anna));

		// undo takes back Bob's T20, then his T19: each row comes back in its place, its closed row goes
		shadowOf(game).clickMenuItem(R.id.undo);
		// Undo goes back to the board of the player whose dart it takes back.
		assertSame(bob, shown(game));
		assertEquals(asList("tr1", "tr3", "tr4", "tr5", "tr6", "tr7", "19 closed | 0 points"), rows(bob));
		assertEquals(asList("tr1", "tr3", "tr4", "tr5", "tr6", "tr7", "19 closed | 0 points"), rows(anna));
		shadowOf(game).clickMenuItem(R.id.undo);
		List<String> open = asList("tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7");
		assertEquals(open, rows(bob));
		assertEquals(open, rows(anna));
		// Anna keeps her 20 because both undos took back only Bob's darts.
		assertEquals("20", text(anna, R.id.total_score));

		// The back key does not finish the game on its own. Only after Play.confirm does
		// isFinishing become true.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(game.isFinishing());
		Play.confirm();
		assertTrue(game.isFinishing());
	}

	@Test
	public void aTieListsOnlyThePlayersLevelAtTheTop() {
		Cricket game = start("Anna", "Bob", "Cid");
		darts(game, "T20 S20 T19", "T19 T18 T17", "T20 S20 T18", "T18 T17 T16", "T20 T16 T15",
				"T17 T16 T15", "T15 DB SB", "DB SB -", "T19 DB SB");
		// The tie message lists only Anna and Cid, the two players level on 20 points at the top.
		assertEquals(string(R.string.cricket_end_2) + "- Anna (20)\n- Cid (20)\n" + string(R.string.msg_rematch),
				winMessage(game));
	}

	/**
	 * Player i's name goes under cpname plus i. setup() takes the activity through creation to
	 * resumed before get returns it.
	 */
	private static Cricket start(String... names) {
		Bundle data = new Bundle();
		for (int i = 0; i < names.length; i++) {
			data.putString(KEY + "cpname" + i, names[i]);
		}
		data.putInt(KEY + "cnumplayers", names.length);
		data.putInt(KEY + "cstarter", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Cricket.class)
				.putExtra(KEY + "GAME_DATA_CRICKET", data);
		return Robolectric.buildActivity(Cricket.class, intent).setup().get();
	}

	/** Throws on the shown (darting) board: T20, D19, S15, DB, SB; "-" taps the name to end the turn. */
	private static void darts(Cricket game, String... turns) {
		for (String turn : turns) {
			for (String dart : turn.split(" ")) {
				if (dart.equals("-")) {
					shown(game).findViewById(R.id.name).performClick();
					continue;
				}
				// Any dart that does not start with T or D counts as a single, so "SB" is a single
				// bull and "S20" a single 20.
				String kind = dart.startsWith("T") ? "triple" : dart.startsWith("D") ? "double" : "single";
				// "B" maps to bull, so DB becomes btn_double_bull and T20 becomes btn_triple_20.
				String number = dart.substring(1).equals("B") ? "bull" : dart.substring(1);
				int id = game.getResources().getIdentifier("btn_" + kind + "_" + number, "id", game.getPackageName());
				// Each tap goes to the board shown at that moment, so the darts follow the turn as
				// it passes from player to player.
				shown(game).findViewById(id).performClick();
			}
		}
	}

	/** The board's number rows by id, or the text of a closed row. */
	private static List<String> rows(View board) {
		ViewGroup table = board.findViewById(R.id.TableLayout01);
		List<String> rows = new ArrayList<>();
		// Child 0 of the table is skipped, and only the rows after it are listed.
		for (int i = 1; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			TextView closed = row.findViewById(R.id.closed_tf);
			// A row that holds closed_tf is reported by its text. Any other row is reported by its
			// id's entry name, such as "tr3".
			rows.add(closed != null ? closed.getText().toString() : board.getResources().getResourceEntryName(row.getId()));
		}
		return rows;
	}

	private static View board(Cricket game, int n) {
		// The flipper's children are the boards in player order, so n is the player index.
		return ((ViewFlipper) game.findViewById(R.id.player_flipper)).getChildAt(n);
	}

	private static View shown(Cricket game) {
		// The shown board is the darting player's, unless a scorecard tap or a swipe has changed
		// it.
		return ((ViewFlipper) game.findViewById(R.id.player_flipper)).getCurrentView();
	}

	/** Player n's row in the scorecard, below its header row. */
	private static View row(Cricket game, int n) {
		return ((ViewGroup) game.findViewById(R.id.scorecard)).getChildAt(n + 1);
	}

	private static String winMessage(Cricket game) {
		// This finds win_msg inside the scorecard. When the message has been removed, findViewById
		// returns null and the cast's getText throws.
		return text(game.findViewById(R.id.scorecard), R.id.win_msg);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
