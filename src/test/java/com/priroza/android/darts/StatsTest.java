/*
 * Plays a short 101 match through Play and reads each player's database row back by name to check
 * the stored figures. It then starts a second match with the same two names and checks that the
 * existing rows are reused and counted again rather than duplicated.
 */
package com.priroza.android.darts;

import static com.priroza.android.darts.Play.turn;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each player's statistics row in the database, kept up by the 01 match. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	private DataBaseAdapter db;

	@Before
	public void soundsOff() {
		// Sounds go off before each test so that no clips are created while the turns are played.
		new Preferences(RuntimeEnvironment.getApplication()).setPref1(false);
		db = new DataBaseAdapter(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aMatchUpdatesEachPlayersRowAndAKnownNameReusesIt() {
		// Turns alternate: Anna scores 60 and then finishes the remaining 41 with two darts, while
		// Jan scores 45 in between.
		Game game = Play.start(101, 1, 1, "Anna", "Jan Smit").get();
		turn(game, 60);
		turn(game, 45);
		turn(game, 41);
		Play.checkoutDarts(2);

		Cursor anna = player("Anna");
		// 20.2 is 101 points over 5 darts (3 + 2), which matches column 13; Jan's 15.0 below is 45
		// points over 3 darts.
		assertEquals(20.2, anna.getDouble(2), 0.001);
		assertEquals(1, anna.getInt(6));
		assertEquals(41, anna.getInt(9));
		assertEquals(60, anna.getInt(11));
		assertEquals(41, anna.getInt(12));
		assertEquals(5, anna.getInt(13));
		assertEquals(1, anna.getInt(15));
		assertEquals(1, anna.getInt(16));
		assertEquals(1, anna.getInt(17));
		Cursor jan = player("Jan Smit");
		// The name is stored lowercased, yet the lookup by "Jan Smit" still finds this row.
		assertEquals("jan smit", jan.getString(1));
		assertEquals(15.0, jan.getDouble(2), 0.001);
		assertEquals(0, jan.getInt(16));

		// Same names in swapped order: column 17 rises to 2 for both players while the table still
		// holds two rows.
		Play.start(101, 1, 1, "Jan Smit", "Anna");
		assertEquals(2, player("Anna").getInt(17));
		assertEquals(2, player("Jan Smit").getInt(17));
		db.open();
		assertEquals(2, db.fetchAllPlayers().getCount());
		db.close();
	}

	/** The player's row, read in the column order of DataBaseAdapter.ALL_FIELDS. */
	private Cursor player(String name) {
		db.open();
		Cursor row = db.fetchPlayerByName(name);
		// Exactly one row per name is expected, so a duplicate insert for a known name would fail
		// here.
		assertEquals(1, row.getCount());
		db.close();
		return row;
	}
}
