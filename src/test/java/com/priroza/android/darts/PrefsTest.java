/*
 * Opens the settings screen from the home screen's menu, checks its defaults, changes each
 * control, and then reads the result back three ways: through the Preferences store, through a new
 * settings screen, and through the screens that follow the settings. Setup01 and a one-player Game
 * started afterwards must show the stored values, so the preferences the settings screen writes
 * are state shared by every screen in the test. Spinners are checked by position except for the
 * double spinner, whose selected entry is read by its text.
 */
package com.priroza.android.darts;

import static com.priroza.android.darts.Play.shown;
import static com.priroza.android.darts.Play.text;
import static com.priroza.android.darts.Play.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen shows and stores the preferences that the game and setup follow. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	@Test
	public void theSettingsAreShownStoredAndFollowed() {
		Darts darts = Robolectric.buildActivity(Darts.class).setup().get();
		shadowOf(darts).clickMenuItem(R.id.settings);
		Prefs prefs = Robolectric.buildActivity(Prefs.class, shadowOf(darts).getNextStartedActivity()).setup().get();
		// All four boxes start checked.
		int[] boxes = { R.id.CheckBox01, R.id.CheckBox02, R.id.CheckBox03, R.id.CheckBox04 };
		for (int box : boxes) {
			assertTrue(((CheckBox) prefs.findViewById(box)).isChecked());
		}
		// The defaults are positions 2 and 2, and D16 on the third spinner.
		assertEquals(2, spinner(prefs, R.id.Spinner01).getSelectedItemPosition());
		assertEquals(2, spinner(prefs, R.id.Spinner02).getSelectedItemPosition());
		assertEquals("D16", spinner(prefs, R.id.Spinner03).getSelectedItem());

		prefs.findViewById(R.id.CheckBox01).performClick();
		prefs.findViewById(R.id.CheckBox03).performClick();
		spinner(prefs, R.id.Spinner01).setSelection(0);
		spinner(prefs, R.id.Spinner02).setSelection(4);
		spinner(prefs, R.id.Spinner03).setSelection(19);
		// Idles the looper so the spinners' selection listeners run and store the new values.
		shadowOf(Looper.getMainLooper()).idle();

		Context app = RuntimeEnvironment.getApplication();
		Preferences stored = new Preferences(app);
		// The assertions tie CheckBox01 to pref1, CheckBox03 to pref3, and the three spinners to
		// pref4, pref5 and pref6 by position.
		assertFalse(stored.pref1());
		assertFalse(stored.pref3());
		assertEquals(0, stored.pref4());
		assertEquals(4, stored.pref5());
		assertEquals(19, stored.pref6());
		// A new screen reads what was stored, so position 19 now shows D20.
		Prefs again = Robolectric.buildActivity(Prefs.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.CheckBox03)).isChecked());
		assertEquals("D20", spinner(again, R.id.Spinner03).getSelectedItem());

		Setup01 setup = Robolectric.buildActivity(Setup01.class).setup().get();
		// pref4 at position 0 makes 101 the setup's default game, and pref5 at 4 sets the seek bar
		// to 4.
		assertEquals("101", spinner(setup, R.id.game_select).getSelectedItem());
		assertEquals(4, ((SeekBar) setup.findViewById(R.id.SeekBar01)).getProgress());

		// three-dart averages and the favourite double in the checkout hint
		Game game = Play.start(101, 1, 1, "Anna").get();
		turn(game, 60);
		View board = shown(game);
		// With pref3 off, a 60 in three darts shows as 60.0, one figure per turn.
		assertEquals("60.0", text(((ViewGroup) board.findViewById(R.id.left_area)).getChildAt(0), R.id.value));
		assertEquals(app.getString(R.string.game_stat_9),
				text(((ViewGroup) board.findViewById(R.id.left_area)).getChildAt(6), R.id.description));
		// The first line of the checkout hint names D20, the double chosen above.
		assertTrue(text(board, R.id.finish_help).startsWith(" 1 D20\n"));
	}

	private static Spinner spinner(android.app.Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}
}
