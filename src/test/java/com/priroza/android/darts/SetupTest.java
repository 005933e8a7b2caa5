/*
 * Drives the 01 and cricket setup screens through their name dialogs: tapping a name field opens
 * an AlertDialog whose text input is filled and confirmed, or, once players are stored, lists
 * their names to pick from. Matches started with Play.start serve only to put players in the
 * database. The tests check the result bundle each setup returns, and that Darts, handed that
 * result through receiveResult, starts Game or Cricket with the very same bundle. Helpers find the
 * name fields by resource name and move seek bars the way a drag ends.
 */
package com.priroza.android.darts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 01 and cricket setups, their name dialog and the bundles they hand to Darts. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	/**
	 * The prefix of every extra and bundle key that the setups and Darts use.
	 */
	private static final String KEY = "com.priroza.android.darts.Darts.";

	@Before
	public void soundsOff() {
		// Sets the first stored preference to false before every test.
		new Preferences(RuntimeEnvironment.getApplication()).setPref1(false);
	}

	@Test
	public void setup01ReturnsTheMatchAndDartsStartsGame() {
		// Started only so bob and anna are stored players for the pick list.
		Play.start(101, 1, 1, "Bob", "Anna");
		Play.start(101, 1, 1, "Anna");
		Darts darts = Robolectric.buildActivity(Darts.class).setup().get();
		darts.findViewById(R.id.Button01).performClick();
		// Darts starts the setup for a result; this same intent is handed back to receiveResult
		// later.
		Intent asked = shadowOf(darts).getNextStartedActivityForResult().intent;
		Setup01 setup = Robolectric.buildActivity(Setup01.class, asked).setup().get();

		// Trailing spaces are trimmed from the typed name.
		type(setup, 0, "Zoe  ");
		assertEquals("Zoe", field(setup, 0).getText().toString());
		field(setup, 1).performClick();
		AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
		// The stored names are listed lower-case and sorted, though bob was stored first.
		assertArrayEquals(new CharSequence[] {"anna", "bob"}, shadowOf(names).getItems());
		shadowOf(names).clickOnItem(0);
		field(setup, 1).performClick();
		// A second pick in the same field replaces anna with bob.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("bob", field(setup, 1).getText().toString());
		// Field 3 stays empty, so only two players are set.
		assertEquals("", field(setup, 2).getText().toString());
		// RadioButton02 makes the second player start, starter 1 below.
		setup.findViewById(R.id.RadioButton02).performClick();

		setup.findViewById(R.id.continue_btn).performClick();
		// Idles so the flipper's move to the game page is applied.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewFlipper) setup.findViewById(R.id.setup_flipper)).getDisplayedChild());
		assertEquals(setup.getString(R.string.setup_title_0), text(setup, R.id.title));
		assertEquals(setup.getString(R.string.game_start), text(setup, R.id.continue_btn));
		// The game page starts on 501, first to 3 sets.
		assertEquals("501", ((TextView) ((Spinner) setup.findViewById(R.id.game_select)).getSelectedView())
				.getText().toString());
		assertEquals(setup.getString(R.string.setup_first_to) + "3", text(setup, R.id.choose_best_of));
		((Spinner) setup.findViewById(R.id.game_select)).setSelection(3);
		// The labels show bar position plus one: bar 0 gives first to 1 set, bar 4 gives 5 legs.
		slide(setup, R.id.SeekBar01, 0);
		slide(setup, R.id.SeekBar02, 4);
		assertEquals(setup.getString(R.string.setup_first_to) + "1", text(setup, R.id.choose_best_of));
		assertTrue(text(setup, R.id.choose_num_legs).endsWith(" 5"));
		shadowOf(Looper.getMainLooper()).idle();

		// A second continue, now on the game page, returns the bundle and finishes the screen.
		setup.findViewById(R.id.continue_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		Bundle match = shadowOf(setup).getResultIntent().getBundleExtra(KEY + "SETUP_DATA");
		assertEquals("Zoe", match.getString(KEY + "pname0"));
		assertEquals("bob", match.getString(KEY + "pname1"));
		assertEquals(2, match.getInt(KEY + "numplayers"));
		assertEquals(1, match.getInt(KEY + "starter"));
		assertEquals(701, match.getInt(KEY + "startscore"));
		assertEquals(1, match.getInt(KEY + "numsets"));
		assertEquals(5, match.getInt(KEY + "num_legs"));
		assertTrue(setup.isFinishing());

		// Hands the setup's result to Darts as though the setup had returned.
		shadowOf(darts).receiveResult(asked, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
		Intent game = shadowOf(darts).getNextStartedActivity();
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		// Darts forwards the same bundle object that the setup returned.
		assertSame(match, game.getBundleExtra(KEY + "GAME_DATA"));
	}

	@Test
	public void setup01RefusesBlankNamesAndNoPlayersAndReadsTheDefaultScore() {
		// Position 0 of pref4 stands for the 101 game, as the settings test shows.
		new Preferences(RuntimeEnvironment.getApplication()).setPref4(0);
		Setup01 setup = Robolectric.buildActivity(Setup01.class).setup().get();
		// An empty name is refused with a toast.
		type(setup, 0, "");
		assertTrue(ShadowToast.showedToast("No player name entered. Try again."));
		// Blanks are trimmed to empty and refused too, the second toast.
		type(setup, 0, "   ");
		assertEquals("", field(setup, 0).getText().toString());
		assertEquals(2, ShadowToast.shownToastCount());
		// With no players, continue shows setup_error_1 and keeps the first page.
		setup.findViewById(R.id.continue_btn).performClick();
		assertEquals(setup.getString(R.string.setup_error_1), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewFlipper) setup.findViewById(R.id.setup_flipper)).getDisplayedChild());

		type(setup, 0, "Anna");
		setup.findViewById(R.id.continue_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		setup.findViewById(R.id.continue_btn).performClick();
		Bundle match = shadowOf(setup).getResultIntent().getBundleExtra(KEY + "SETUP_DATA");
		// Defaults: 101 from pref4, and 3 sets and 3 legs from the untouched bars.
		assertEquals(101, match.getInt(KEY + "startscore"));
		assertEquals(3, match.getInt(KEY + "numsets"));
		assertEquals(3, match.getInt(KEY + "num_legs"));
	}

	@Test
	public void setup01EditsANameInPlaceAndTakesEightPlayers() {
		Setup01 setup = Robolectric.buildActivity(Setup01.class).setup().get();
		type(setup, 0, "Anna");
		// Typing into field 1 again edits that name instead of filling field 2.
		type(setup, 0, "Annie");
		assertEquals("Annie", field(setup, 0).getText().toString());
		assertEquals("", field(setup, 1).getText().toString());
		// With one name set, field 3 is still hidden.
		assertEquals(TextView.INVISIBLE, field(setup, 2).getVisibility());
		fillAndEditEight(setup);

		setup.findViewById(R.id.continue_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		setup.findViewById(R.id.continue_btn).performClick();
		Bundle match = shadowOf(setup).getResultIntent().getBundleExtra(KEY + "SETUP_DATA");
		assertEquals(8, match.getInt(KEY + "numplayers"));
		assertEquals("Eve", match.getString(KEY + "pname2"));
	}

	@Test
	public void setupCricketNeedsTwoPlayersAndDartsStartsCricket() {
		// Stores bob as the only name offered for picking.
		Play.start(101, 1, 1, "Bob");
		Darts darts = Robolectric.buildActivity(Darts.class).setup().get();
		darts.findViewById(R.id.Button02).performClick();
		Intent asked = shadowOf(darts).getNextStartedActivityForResult().intent;
		SetupCricket setup = Robolectric.buildActivity(SetupCricket.class, asked).setup().get();

		type(setup, 0, "Zoe ");
		// One player is refused with cricket_warning_2, and the screen stays open.
		setup.findViewById(R.id.continue_btn).performClick();
		assertEquals(setup.getString(R.string.cricket_warning_2), ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		type(setup, 1, "Al");
		field(setup, 1).performClick();
		// Picking the first stored name replaces the typed Al with bob.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("", field(setup, 2).getText().toString());
		setup.findViewById(R.id.RadioButton02).performClick();

		// Cricket has a single page, so one continue returns the result.
		setup.findViewById(R.id.continue_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		// Cricket uses its own keys, with a c before each name.
		Bundle match = shadowOf(setup).getResultIntent().getBundleExtra(KEY + "SETUP_DATA_CRICKET");
		assertEquals("Zoe", match.getString(KEY + "cpname0"));
		assertEquals("bob", match.getString(KEY + "cpname1"));
		assertEquals(2, match.getInt(KEY + "cnumplayers"));
		assertEquals(1, match.getInt(KEY + "cstarter"));

		shadowOf(darts).receiveResult(asked, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
		Intent cricket = shadowOf(darts).getNextStartedActivity();
		assertEquals(Cricket.class.getName(), cricket.getComponent().getClassName());
		assertSame(match, cricket.getBundleExtra(KEY + "GAME_DATA_CRICKET"));
	}

	@Test
	public void setupCricketEditsANameInPlaceAndTakesEightPlayers() {
		SetupCricket setup = Robolectric.buildActivity(SetupCricket.class).setup().get();
		type(setup, 0, "Anna");
		type(setup, 0, "Annie");
		assertEquals("Annie", field(setup, 0).getText().toString());
		fillAndEditEight(setup);
		setup.findViewById(R.id.continue_btn).performClick();
		Bundle match = shadowOf(setup).getResultIntent().getBundleExtra(KEY + "SETUP_DATA_CRICKET");
		assertEquals(8, match.getInt(KEY + "cnumplayers"));
		assertEquals("Eve", match.getString(KEY + "cpname2"));
	}

	/**
	 * Leaves the first player's dialog with back, fills fields 2 to 8, then renames the third
	 * player with all eight taken.
	 */
	private static void fillAndEditEight(Activity setup) {
		field(setup, 0).performClick();
		// Back closes the dialog and leaves field 1 as Annie.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 1; i < 8; i++) {
			type(setup, i, "P" + i);
		}
		assertEquals("Annie", field(setup, 0).getText().toString());
		// The dialog opens with the field's current text ready for editing.
		field(setup, 2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("P2", ((EditText) dialog.findViewById(R.id.text_input)).getText().toString());
		((EditText) dialog.findViewById(R.id.text_input)).setText("Eve");
		Play.confirm();
		assertEquals("Eve", field(setup, 2).getText().toString());
	}

	/** Taps the name field, types the name into the dialog and presses OK. */
	private static void type(Activity setup, int n, String name) {
		field(setup, n).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.text_input)).setText(name);
		Play.confirm();
	}

	private static EditText field(Activity setup, int n) {
		return setup.findViewById(setup.getResources().getIdentifier(
				String.format("EditText%02d", n + 1), "id", setup.getPackageName()));
	}

	/** Moves a seek bar and lets go, the way the framework reports a drag. */
	private static void slide(Setup01 setup, int id, int progress) {
		SeekBar bar = setup.findViewById(id);
		bar.setProgress(progress);
		// setProgress does not end a drag, so the screen's onStopTrackingTouch is called directly,
		// as the framework does when the finger lifts.
		setup.onStopTrackingTouch(bar);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
