/*
 * Reads an RSS 2.0 feed with the platform's SAX parser and turns each <item> into an Article with
 * its title, link, description and publication date. updateArticles does the network work, so it
 * runs on a background thread; when the feed cannot be read, the user is told on the UI thread
 * and the article list stays empty.
 */
package com.priroza.android.darts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

public class RSSHandler extends DefaultHandler {

	private static final String TAG = "RSSHandler";

	private final Vector<Article> _articles = new Vector<Article>();

	/** Reused for every item: filled while the item is parsed, copied out and reset at its end. */
	private final Article _current = new Article();
	private final StringBuilder _text = new StringBuilder();
	private boolean _inItem;
	private boolean _inDescription;

	/**
	 * Fetches and parses the feed at feed.url; the articles read so far are dropped first. A
	 * failed connection or a malformed feed shows error_article_connection and leaves no
	 * articles.
	 */
	public void updateArticles(final Context ctx, Feed feed) {
		_articles.clear();
		try {
			InputStream in = feed.url.openStream();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(in, this);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "Unable to read the feed " + feed.url + ": " + e);
			_articles.clear();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(ctx, R.string.error_article_connection, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/** The articles of the last update, in feed order; empty, never null, when there are none. */
	public Vector<Article> getArticles() {
		return _articles;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		final String name = elementName(localName, qName);
		_text.setLength(0);
		if (name.equals("item")) {
			_inItem = true;
			_current.reset();
		} else if (_inItem && name.equals("description")) {
			_inDescription = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (_inDescription) {
			// Article appends the description's pieces as they arrive.
			_current.setDescription(new String(ch, start, length));
		} else if (_inItem) {
			_text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (!_inItem) {
			return;
		}
		final String name = elementName(localName, qName);
		final String text = _text.toString().trim();

		if (name.equals("title")) {
			_current.setTitle(text);
		} else if (name.equals("link")) {
			try {
				_current.setURL(new URL(text));
			} catch (MalformedURLException e) {
				Log.w(TAG, "Bad link in feed: " + text);
			}
		} else if (name.equals("pubDate")) {
			_current.setDate(text);
		} else if (name.equals("description")) {
			_inDescription = false;
		} else if (name.equals("item")) {
			_inItem = false;
			if (_current.isComplete()) {
				_articles.add(new Article(_current.getTitle(), _current.getURL(),
						_current.getDescription(), _current.getDate()));
			}
		}
		_text.setLength(0);
	}

	private static String elementName(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}
}
