/*
 * Runs the news screen against a local HTTP server that the JVM's http proxy properties point to,
 * or against a port with nothing listening. The server holds its reply on a latch until the test
 * has pressed next and prev, so those buttons are used before any page exists. waitFor then pumps
 * the main looper until the results of the background load appear. The @After method clears both
 * proxy properties and stops the server, so later tests do not inherit them.
 */
package com.priroza.android.darts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The news feed. News keeps its own feed address; the JVM's proxy settings point it at a
 * local server that serves feed.xml, or at a closed port.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Null in tests that start no server, which is why stop() checks it.
	 */
	private HttpServer server;

	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void eachItemOfTheFeedBecomesAPage() throws Exception {
		byte[] feed;
		// Reads the whole resource first so its exact length can go in the response header.
		try (InputStream in = getClass().getResourceAsStream("feed.xml")) {
			feed = in.readAllBytes();
		}
		// The handler blocks on this until the early clicks are done.
		CountDownLatch tapped = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, read back with getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// Blocks the server's thread, not the test's, so the screen's load stays pending
				// meanwhile.
				tapped.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().add("Content-Type", "application/rss+xml");
			exchange.sendResponseHeaders(200, feed.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(feed);
			}
		});
		server.start();
		// Routes the screen's requests through the proxy properties to this server, whatever host
		// its feed address names.
		proxyTo(server.getAddress().getPort());

		News news = Play.fromHome(R.id.Button04, News.class);
		try {
			// next and prev before the feed has come in
			news.findViewById(R.id.next_btn).performClick();
			news.findViewById(R.id.prev_btn).performClick();
		} finally {
			// Released in finally so that a failing click cannot leave the handler blocked
			// forever.
			tapped.countDown();
		}
		ViewFlipper pages = (ViewFlipper) news.findViewById(R.id.feed_flipper);
		// feed.xml holds three items, one page each.
		waitFor(() -> pages.getChildCount() == 3);

		View first = pages.getCurrentView();
		assertEquals("Nine-darter on the big stage", text(first, R.id.feed_title));
		assertEquals("A perfect leg in the final", text(first, R.id.feed_description));
		assertEquals("Mon, 14 Dec 2026 20:00:00 GMT", text(first, R.id.feed_date));

		news.findViewById(R.id.next_btn).performClick();
		assertEquals("Sixteen teams & one trophy", text(pages.getCurrentView(), R.id.feed_description));
		pages.getCurrentView().findViewById(R.id.feed_link_txt).performClick();
		Intent browse = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.org/news/2", browse.getDataString());

		// From the second item, one prev reaches the first and the next wraps to the third, the
		// last page.
		news.findViewById(R.id.prev_btn).performClick();
		news.findViewById(R.id.prev_btn).performClick();
		assertEquals("Checkout of the week", text(pages.getCurrentView(), R.id.feed_title));
		// Both the link text and the link view start a browser intent for the item's address.
		pages.getCurrentView().findViewById(R.id.feed_link).performClick();
		assertEquals("http://example.org/news/3", shadowOf(news).getNextStartedActivity().getDataString());
	}

	@Test
	public void aFailedConnectionSaysSoAndShowsNoPage() throws Exception {
		int closed;
		// Binds a free port and closes it at once, so nothing should be listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		proxyTo(closed);

		News news = Play.fromHome(R.id.Button04, News.class);
		String message = news.getString(R.string.error_article_connection);
		// The load fails off the main thread, so the test waits for the error toast to be posted.
		waitFor(() -> ShadowToast.showedToast(message));
		assertEquals(0, ((ViewFlipper) news.findViewById(R.id.feed_flipper)).getChildCount());
	}

	@Test
	public void anArticleWithoutDescriptionGivesNoText() {
		Article article = new Article();
		// Both description getters return null when no description was set.
		assertNull(article.getStrippedDescription());
		assertNull(article.getFilteredDescription());
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Lets the main looper run what the background thread posts until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for at most ten seconds before failing.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Runs whatever the loader thread has posted to the main looper so far.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
