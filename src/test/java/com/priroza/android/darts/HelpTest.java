/*
 * Drives the help screen as a user reaches it: the home screen's help menu item yields the intent
 * that starts Help, and the test then steps the page flipper with the next and previous buttons,
 * checking after each step the shown page, the title with its page count and the page header.
 */
package com.priroza.android.darts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three help pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void nextAndPrevPageThroughThreePagesWithTheCountInTheTitle() {
		Darts darts = Robolectric.buildActivity(Darts.class).setup().get();
		shadowOf(darts).clickMenuItem(R.id.help);
		Help help = Robolectric.buildActivity(Help.class, shadowOf(darts).getNextStartedActivity()).setup().get();
		ViewFlipper pages = (ViewFlipper) help.findViewById(R.id.ViewFlipper01);
		assertPage(help, pages, 0, "HELP (1 of 3)", "General Area");

		// Prev on the first page stays on index 0 instead of wrapping to the last page.
		help.findViewById(R.id.prev_btn).performClick();
		assertPage(help, pages, 0, "HELP (1 of 3)", "General Area");
		help.findViewById(R.id.next_btn).performClick();
		assertPage(help, pages, 1, "HELP (2 of 3)", "Personal Area");
		// From index 1 the first click reaches index 2 and the second stays there, so next does
		// not wrap on the last page.
		help.findViewById(R.id.next_btn).performClick();
		help.findViewById(R.id.next_btn).performClick();
		assertPage(help, pages, 2, "HELP (3 of 3)", "Keyboard Input");
		help.findViewById(R.id.prev_btn).performClick();
		assertPage(help, pages, 1, "HELP (2 of 3)", "Personal Area");
	}

	/**
	 * Compares the flipper's zero-based child index with the one-based count in the title, e.g.
	 * index 1 with "HELP (2 of 3)".
	 */
	private static void assertPage(Help help, ViewFlipper pages, int page, String title, String header) {
		assertEquals(page, pages.getDisplayedChild());
		assertEquals(title, ((TextView) help.findViewById(R.id.title)).getText().toString());
		assertEquals(header, ((TextView) help.findViewById(R.id.help_header)).getText().toString());
	}
}
