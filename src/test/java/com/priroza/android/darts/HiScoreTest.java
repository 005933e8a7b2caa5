/*
 * Checks the high-score screen against a four-player 101 match played through the game's keypads.
 * Each test opens the screen from its home button, reads the list rows as "rank name value"
 * strings, and drives paging, taps and long-press menus. The database adapter field reads stored
 * player rows directly, so results on screen can be compared with the data; each test opens and
 * closes it around its own queries. Rows are read only after the main looper is idled, so list
 * updates that are still queued have been applied first.
 */
package com.priroza.android.darts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The high-score lists of the players' statistics. */
@RunWith(RobolectricTestRunner.class)
public class HiScoreTest {

	private DataBaseAdapter db;

	@Before
	public void soundsOff() {
		// Sets the first stored preference to false before every test, so each match plays with it
		// off.
		new Preferences(RuntimeEnvironment.getApplication()).setPref1(false);
		db = new DataBaseAdapter(RuntimeEnvironment.getApplication());
	}

	@Test
	public void ranksThePlayersPagesWithWrapAndATapOpensTheProfile() {
		Play.fourPlayerMatch();
		HiScore hiScore = Play.fromHome(R.id.Button03, HiScore.class);
		assertEquals("Category 1 of 16", text(hiScore, R.id.title));
		assertEquals("Players ranked by overall average.", text(hiScore, R.id.hiscore_description));
		// Values are averages per dart, e.g. piet 81 in three darts is 81 / 3 = 27, and anna's 60
		// + 41 over 3 + 2 darts is 101 / 5 = 20.2.
		assertEquals(List.of("1 piet 27", "2 anna 20.2", "3 jan 15", "4 kees 8.66667"), rows(hiScore));

		// Keeps the first category's cursor so the test can show that paging closes the previous
		// one.
		Cursor first = ((SimpleCursorAdapter) list(hiScore).getAdapter()).getCursor();
		// Prev on category 1 wraps round to 16.
		hiScore.findViewById(R.id.prev_btn).performClick();
		assertTrue(first.isClosed());
		assertEquals("Category 16 of 16", text(hiScore, R.id.title));
		assertEquals("Players ranked by number of games played.", text(hiScore, R.id.hiscore_description));
		hiScore.findViewById(R.id.next_btn).performClick();
		assertEquals("Category 1 of 16", text(hiScore, R.id.title));

		ListView list = list(hiScore);
		// Position 1 is anna, second by overall average; a tap starts her Profile.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertOpensProfileOf("anna", hiScore);
	}

	@Test
	public void eachCategoryRanksHighestFirstButTheLowestFinishAndScoreLowestFirst() {
		Play.fourPlayerMatch();
		HiScore hiScore = Play.fromHome(R.id.Button03, HiScore.class);
		for (int n = 1; n <= 16; n++) {
			assertEquals("Category " + n + " of 16", text(hiScore, R.id.title));
			// Categories 9 and 11 put the lowest value first; every other category puts the
			// highest first.
			boolean lowestFirst = n == 9 || n == 11;
			List<String> rows = rows(hiScore);
			assertEquals(4, rows.size());
			for (String row : rows) {
				double value = value(row);
				// A row's rank must equal how many rows are at least as good, itself included, so
				// tied rows share the lower rank: values 1, 1, 0, 0 give ranks 2, 2, 4, 4.
				int atLeastAsGood = 0;
				for (String other : rows) {
					if (lowestFirst ? value(other) <= value : value(other) >= value) {
						atLeastAsGood++;
					}
				}
				assertTrue(n + ": " + rows, row.startsWith(atLeastAsGood + " "));
			}
			// The rows must also be sorted by value in the category's direction.
			for (int i = 1; i < rows.size(); i++) {
				double before = value(rows.get(i - 1));
				double after = value(rows.get(i));
				assertTrue(n + ": " + rows, lowestFirst ? before <= after : before >= after);
			}
			if (n == 5) {
				// The order of names among equal values is not fixed, so only ranks and values are
				// compared.
				assertEquals(List.of("2 1", "2 1", "4 0", "4 0"), ranksAndValues(rows));
			} else if (n == 9) {
				assertEquals("1 anna 41", rows.get(0));
				// Three players tie on the same value, so the counting rule gives each of them
				// rank 4.
				assertEquals(List.of("1 41", "4 171", "4 171", "4 171"), ranksAndValues(rows));
			} else if (n == 10) {
				// anna's two turns, 60 and 41, show as 60 in category 10 and as 41 in category 11.
				assertEquals(List.of("1 piet 81", "2 anna 60", "3 jan 45", "4 kees 26"), rows);
			} else if (n == 11) {
				assertEquals(List.of("1 kees 26", "2 anna 41", "3 jan 45", "4 piet 81"), rows);
			}
			hiScore.findViewById(R.id.next_btn).performClick();
		}
		// Next after category 16 wraps back to category 1.
		assertEquals("Category 1 of 16", text(hiScore, R.id.title));
	}

	@Test
	public void longPressMenuViewsClearsAndDeletesThePlayer() {
		Play.fourPlayerMatch();
		HiScore hiScore = Play.fromHome(R.id.Button03, HiScore.class);
		// Position 1 is anna's row.
		AlertDialog menu = longPress(hiScore, 1);
		assertEquals("Options for anna", shadowOf(menu).getTitle().toString());
		assertEquals("View anna's statistics", item(menu, 0));
		shadowOf(menu).clickOnItem(0);
		// Runs the queued action of the menu item before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensProfileOf("anna", hiScore);

		menu = longPress(hiScore, 1);
		assertEquals("Clear anna's statistics", item(menu, 1));
		shadowOf(menu).clickOnItem(1);
		// Clearing keeps anna in the list, now with value 0 and ranked last.
		assertEquals(List.of("1 piet 27", "2 jan 15", "3 kees 8.66667", "4 anna 0"), rows(hiScore));
		db.open();
		Cursor anna = db.fetchPlayerByName("anna");
		// Columns 16 and 17 of her stored row are reset to 0 as well.
		assertEquals(0, anna.getInt(16));
		assertEquals(0, anna.getInt(17));
		db.close();

		// After the clear, piet is still at position 0.
		menu = longPress(hiScore, 0);
		assertEquals("Delete player piet", item(menu, 2));
		shadowOf(menu).clickOnItem(2);
		assertEquals(List.of("1 jan 15", "2 kees 8.66667", "3 anna 0"), rows(hiScore));
		db.open();
		assertEquals(0, db.fetchPlayerByName("piet").getCount());
		// Deleting removes the row from the table itself, leaving three players.
		assertEquals(3, db.fetchAllPlayers().getCount());
		db.close();
	}

	@Test
	public void anEmptyDatabaseSaysSo() {
		// No match is played in this test, so the screen has no players to rank.
		HiScore hiScore = Play.fromHome(R.id.Button03, HiScore.class);
		assertEquals(hiScore.getString(R.string.hiscore_empty), text(hiScore, R.id.hiscore_description));
		assertEquals(0, list(hiScore).getCount());
	}

	private static ListView list(HiScore hiScore) {
		return hiScore.findViewById(R.id.hi_score_list);
	}

	/** The shown rows as "rank name value". */
	private static List<String> rows(HiScore hiScore) {
		// Runs pending main-looper work so the list shows the latest cursor before its child views
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list(hiScore);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.hiscore_rank) + " "
					+ text(list.getChildAt(i), R.id.hiscore_name) + " "
					+ text(list.getChildAt(i), R.id.hiscore_value));
		}
		return rows;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static double value(String row) {
		// The value is the text after the last space, e.g. "4 kees 8.66667" gives 8.66667.
		return Double.parseDouble(row.substring(row.lastIndexOf(' ') + 1));
	}

	/** Rank and value of each row, for rows whose order among equal values is not fixed. */
	private static List<String> ranksAndValues(List<String> rows) {
		List<String> out = new ArrayList<>();
		for (String row : rows) {
			// Keeps the rank up to the first space and the value from the last space on, e.g. "2
			// anna 1" gives "2 1".
			out.add(row.substring(0, row.indexOf(' ')) + row.substring(row.lastIndexOf(' ')));
		}
		return out;
	}

	/** Long-presses the row, as a user opens its context menu, and returns the menu's dialog. */
	private static AlertDialog longPress(HiScore hiScore, int position) {
		// Called for its looper idle, so the row views exist before the long press.
		rows(hiScore);
		assertTrue(list(hiScore).getChildAt(position).performLongClick());
		// The context menu is the latest AlertDialog shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String item(AlertDialog menu, int i) {
		return menu.getListView().getAdapter().getItem(i).toString();
	}

	private void assertOpensProfileOf(String name, HiScore hiScore) {
		// Takes the next started intent off the shadow's queue, so each call sees a new start.
		Intent profile = shadowOf(hiScore).getNextStartedActivity();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		db.open();
		long id = db.fetchPlayerByName(name).getLong(0);
		db.close();
		// The intent carries the player's database id, column 0 of the row, under PROFILE_ID in
		// the PROFILE_DATA bundle.
		assertEquals(id, profile.getBundleExtra("PROFILE_DATA").getLong("PROFILE_ID"));
	}
}
