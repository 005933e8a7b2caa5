/*
 * Records every media player the game creates, through Robolectric's create listener, and checks
 * which raw clip each was given and in what order. Starting a game creates one clip, and each
 * scored turn creates one more. After pref1 is set to false, a further turn creates none.
 */
package com.priroza.android.darts;

import static com.priroza.android.darts.Play.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The announcer's clips, found in res/raw and played while sounds are on. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	private final List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void listen() {
		// Every data source gets a 250 ms duration and no preparation delay, so the shadow player
		// accepts any clip the app sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
		// Players are appended in creation order, so index 0 is the game's opening clip and index
		// 2 is the second turn's clip.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			played.add(shadow);
		});
	}

	@Test
	public void theClipOfEachTurnIsPlayedWhileSoundsAreOn() {
		Game game = Play.start(501, 1, 1, "Anna", "Bob").get();
		turn(game, 60);
		turn(game, 180);
		assertEquals(clip(R.raw.dsc_proletsplaydarts), played.get(0).getDataSource());
		assertEquals(clip(R.raw.dsc_pro60), played.get(1).getDataSource());
		assertEquals(clip(R.raw.dsc_pro180), played.get(2).getDataSource());
		assertTrue(players.get(2).isPlaying());

		// With pref1 false, the turn of 100 must create no player, so the count stays at three.
		new Preferences(RuntimeEnvironment.getApplication()).setPref1(false);
		turn(game, 100);
		assertEquals(3, played.size());
	}

	/**
	 * Builds the android.resource URI from the package and the numeric resource id, the form the
	 * data sources are compared against.
	 */
	private static DataSource clip(int id) {
		return DataSource.toDataSource("android.resource://com.priroza.android.darts/" + id);
	}
}
