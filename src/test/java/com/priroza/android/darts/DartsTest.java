/*
 * Starts the home activity and clicks each of its buttons and options menu items, checking which
 * activity each one starts. It then hands setup results back to the home screen. The bundle
 * returned by the 01 setup must reach Game as the same object, and the cricket setup's bundle must
 * reach Cricket the same way.
 */
package com.priroza.android.darts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The home screen's buttons, options menu and setup results. */
@RunWith(RobolectricTestRunner.class)
public class DartsTest {

	@Test
	public void buttonsMenuAndSetupResultsStartTheirScreens() {
		Darts darts = Robolectric.buildActivity(Darts.class).setup().get();
		ShadowActivity home = shadowOf(darts);

		darts.findViewById(R.id.Button01).performClick();
		// Button01 and Button02 start their setup screens for a result. Those intents are kept so
		// that receiveResult can answer them later.
		ShadowActivity.IntentForResult setup01 = home.getNextStartedActivityForResult();
		assertEquals(Setup01.class.getName(), setup01.intent.getComponent().getClassName());
		darts.findViewById(R.id.Button02).performClick();
		ShadowActivity.IntentForResult cricket = home.getNextStartedActivityForResult();
		assertEquals(SetupCricket.class.getName(), cricket.intent.getComponent().getClassName());
		// Each assertStarts call consumes the activity its own action started, so the checks
		// cannot see one another's activities.
		assertStarts(HiScore.class, darts, () -> darts.findViewById(R.id.Button03).performClick());
		assertStarts(News.class, darts, () -> darts.findViewById(R.id.Button04).performClick());

		assertStarts(HiScore.class, darts, () -> home.clickMenuItem(R.id.hiscore));
		assertStarts(Help.class, darts, () -> home.clickMenuItem(R.id.help));
		assertStarts(Prefs.class, darts, () -> home.clickMenuItem(R.id.settings));

		Bundle game = new Bundle();
		game.putInt("com.priroza.android.darts.Darts.numplayers", 1);
		// receiveResult with setup01's intent makes home handle the result as coming from that
		// setup screen. The SETUP_DATA bundle must then leave as GAME_DATA to Game, as the same
		// object.
		home.receiveResult(setup01.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.priroza.android.darts.Darts.SETUP_DATA", game));
		Intent started = home.getNextStartedActivity();
		assertEquals(Game.class.getName(), started.getComponent().getClassName());
		assertSame(game, started.getBundleExtra("com.priroza.android.darts.Darts.GAME_DATA"));

		Bundle match = new Bundle();
		// The cricket result needs no content: an empty bundle under SETUP_DATA_CRICKET is passed
		// on as GAME_DATA_CRICKET.
		home.receiveResult(cricket.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.priroza.android.darts.Darts.SETUP_DATA_CRICKET", match));
		started = home.getNextStartedActivity();
		assertEquals(Cricket.class.getName(), started.getComponent().getClassName());
		assertSame(match, started.getBundleExtra("com.priroza.android.darts.Darts.GAME_DATA_CRICKET"));

		// Button05 finishes the home screen.
		darts.findViewById(R.id.Button05).performClick();
		assertTrue(darts.isFinishing());
	}

	/**
	 * The action runs first, then the next started activity is taken from the shadow's queue and
	 * its class name is compared.
	 */
	private static void assertStarts(Class<?> screen, Activity from, Runnable action) {
		action.run();
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
