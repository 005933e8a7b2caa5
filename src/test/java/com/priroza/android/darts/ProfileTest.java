/*
 * Checks the profile screen that a Game name tap and HiScore's intent open: its numbered stat
 * fields, its medal images and its flipper of sixteen cups. Matches are played through Play's
 * keypad helpers, so every figure comes from what the game stored. Helpers find stat_N and
 * medal_imgN by resource name, and swipe feeds one down and one up touch event straight to a
 * flipper to test paging by gesture.
 */
package com.priroza.android.darts;

import static com.priroza.android.darts.Play.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A player's profile with statistics, medals and cups. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void soundsOff() {
		// Sets the first stored preference to false before every test.
		new Preferences(RuntimeEnvironment.getApplication()).setPref1(false);
	}

	@Test
	public void showsTheStatsMedalsAndCupsThatPageAndSwipe() {
		Game game = playAnnaAndJan();
		// a swipe shows Anna's board again, whose name opens the profile
		swipe(game.findViewById(R.id.player_flipper), 300, 100, 0);
		assertSame(Play.board(game, 0), Play.shown(game));
		Play.shown(game).findViewById(R.id.name).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();

		assertEquals("anna's profile", text(profile, R.id.profile_of_txt));
		// stat_7, the best leg, is left out: the match's last leg is not stored
		String[] stats = {"20.2", "0", "0", "0", "1", "20.2", null, "41", "41", "60", "41", "5", "1",
				"1", "1", "1", "100.0 %", "100.0 %"};
		// Null entries skip a field; the others are checked against stat_1 upward, index plus one.
		for (int i = 0; i < stats.length; i++) {
			if (stats[i] != null) {
				assertEquals("stat_" + (i + 1), stats[i], text(profile, id(profile, "stat_" + (i + 1))));
			}
		}
		// The one-dart preference is on by default, so the label says 1 Dart and stat_1 is the
		// per-dart 20.2.
		assertTrue(text(profile, R.id.stat_description_1).startsWith("* 1 Dart "));
		// Anna is first in category 1, so medal_img1 shows medal1.
		assertEquals(R.drawable.medal1, medal(profile, 1));

		ViewFlipper cups = profile.findViewById(R.id.price_flipper);
		// One cup page per category, sixteen in all.
		assertEquals(16, cups.getChildCount());
		assertEquals("Cup 1 of 16", text(profile, R.id.title));
		assertEquals("1st place: OVERALL AVERAGE ", cupText(cups, 0));
		profile.findViewById(R.id.next_btn).performClick();
		assertEquals("Cup 2 of 16", text(profile, R.id.title));
		assertEquals(1, cups.getDisplayedChild());
		// Two prevs from cup 2 wrap past cup 1 to cup 16.
		profile.findViewById(R.id.prev_btn).performClick();
		profile.findViewById(R.id.prev_btn).performClick();
		assertEquals("Cup 16 of 16", text(profile, R.id.title));
		assertEquals(15, cups.getDisplayedChild());
		// A right-to-left swipe acts as next and wraps 16 to 1.
		swipe(cups, 300, 100, 0);
		assertEquals("Cup 1 of 16", text(profile, R.id.title));
		assertEquals(0, cups.getDisplayedChild());
		// A left-to-right swipe acts as prev and wraps 1 to 16.
		swipe(cups, 100, 300, 0);
		assertEquals("Cup 16 of 16", text(profile, R.id.title));
		// A 50 px sideways move with a 200 px drop does not page, so cup 16 stays.
		swipe(cups, 100, 150, 200);
		assertEquals("Cup 16 of 16", text(profile, R.id.title));
		assertEquals(15, cups.getDisplayedChild());
	}

	@Test
	public void averagesShowPerTurnWithTheOneDartPreferenceOff() {
		playAnnaAndJan();
		// Changed after the match, so it affects only how the profile shows the figures.
		new Preferences(RuntimeEnvironment.getApplication()).setPref3(false);
		Profile profile = open("anna");
		assertTrue(text(profile, R.id.stat_description_1).startsWith("* 3 Dart "));
		// The per-turn average is three times the per-dart one: 20.2 × 3 = 60.6.
		assertEquals(60.6, Double.parseDouble(text(profile, R.id.stat_1)), 0.001);
		assertEquals(60.6, Double.parseDouble(text(profile, R.id.stat_6)), 0.001);
	}

	@Test
	public void medalsGoToTheTopThreeOfACategoryByPlace() {
		Play.fourPlayerMatch();
		// overall average, highest first: piet 27, anna 20.2, jan 15, kees 8.67
		// lowest score, lowest first: kees 26, anna 41, jan 45, piet 81
		String[] names = {"piet", "anna", "jan", "kees"};
		// Place 1 to 3 in category 1 gives medal1 to medal3; 0 means no medal, as for kees in
		// fourth.
		int[] averageMedals = {R.drawable.medal1, R.drawable.medal2, R.drawable.medal3, 0};
		// Ranked lowest first, kees's 26 earns medal1 and piet's 81 none.
		int[] lowScoreMedals = {0, R.drawable.medal2, R.drawable.medal3, R.drawable.medal1};
		for (int i = 0; i < names.length; i++) {
			Profile profile = open(names[i]);
			assertEquals(names[i], averageMedals[i], medal(profile, 1));
			assertEquals(names[i], lowScoreMedals[i], medal(profile, 11));
			String cups = allCupTexts(profile.findViewById(R.id.price_flipper));
			// A cup for a category is in the flipper exactly when its medal was given.
			assertEquals(names[i], averageMedals[i] != 0, cups.contains("OVERALL AVERAGE"));
			assertEquals(names[i], lowScoreMedals[i] != 0, cups.contains("LOWEST SCORE"));
		}
		assertTrue(allCupTexts(open("jan").findViewById(R.id.price_flipper))
				.contains("3rd place: OVERALL AVERAGE "));
		assertTrue(allCupTexts(open("kees").findViewById(R.id.price_flipper))
				.contains("1st place: LOWEST SCORE "));
	}

	/** Anna 60, Jan 45, Anna checks out 41 in two darts, from 101. */
	private static Game playAnnaAndJan() {
		// Anna is left on 41 after her 60 and checks it out, which opens the checkout dialog.
		Game game = Play.start(101, 1, 1, "Anna", "Jan").get();
		turn(game, 60);
		turn(game, 45);
		turn(game, 41);
		// Picks the "2 ..." item, so Anna's leg counts five darts.
		Play.checkoutDarts(2);
		return game;
	}

	/** Opens the player's profile with the intent HiScore gives it. */
	private static Profile open(String name) {
		// The stored name is lower-case, the form the screens show after a match.
		DataBaseAdapter db = new DataBaseAdapter(RuntimeEnvironment.getApplication()).open();
		long id = db.fetchPlayerByName(name).getLong(0);
		db.close();
		Bundle data = new Bundle();
		data.putLong("PROFILE_ID", id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class)
				.putExtra("PROFILE_DATA", data);
		return Robolectric.buildActivity(Profile.class, intent).setup().get();
	}

	private static String text(Profile profile, int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	private static int id(Profile profile, String name) {
		return profile.getResources().getIdentifier(name, "id", profile.getPackageName());
	}

	/** The drawable resource shown behind medal_imgN, 0 for none. */
	private static int medal(Profile profile, int n) {
		// getCreatedFromResId gives the resource id the background drawable came from, for
		// comparison with R.drawable.medalN.
		Drawable background = profile.findViewById(id(profile, "medal_img" + n)).getBackground();
		return background == null ? 0 : shadowOf(background).getCreatedFromResId();
	}

	private static String cupText(ViewFlipper cups, int i) {
		return ((TextView) cups.getChildAt(i).findViewById(R.id.price_description)).getText().toString();
	}

	private static String allCupTexts(ViewFlipper cups) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < cups.getChildCount(); i++) {
			// The separator keeps texts of neighbouring cups apart for the contains checks.
			all.append(cupText(cups, i)).append('|');
		}
		return all.toString();
	}

	/** A finger put down at (fromX, 100) and lifted at (toX, 100 + dy) on the flipper. */
	private static void swipe(View flipper, float fromX, float toX, float dy) {
		// The two events are 10 ms apart at y 100, and only the up event adds dy.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0);
		MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100 + dy, 0);
		flipper.dispatchTouchEvent(down);
		flipper.dispatchTouchEvent(up);
	}
}
