/*
 * Holds one feed entry (title, link, description and date) that is filled in field by field and
 * can be reset for reuse. It also derives display text and an image from the HTML description.
 * Every setter except setDescription keeps the first value it receives, and isComplete reports
 * when all four fields are set.
 */
package com.priroza.android.darts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Article {
	private String title;
	private URL url;
	private String description;
	private String date;

	public Article() {
	}

	public Article(String title, URL url, String description, String date) {
		super();
		this.title = title;
		this.url = url;
		this.description = description;
		this.date = date;
	}

	public void setTitle(String title) {
		if (this.title == null) {
			this.title = title;
		}
	}

	/**
	 * Unlike the other setters this one appends, so a description delivered in several pieces is
	 * joined in arrival order.
	 */
	public void setDescription(String description) {
		if (this.description == null) {
			this.description = description;
		} else {
			this.description += description;
		}
	}

	public void setDate(String date) {
		if (this.date == null) {
			this.date = date;
		}
	}

	public void setURL(URL url) {
		if (this.url == null) {
			this.url = url;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public URL getURL() {
		return url;
	}

	/**
	 * Keeps only the text before the first "<p>" and replaces three numeric HTML entities with
	 * plain punctuation.
	 */
	public String getStrippedDescription() {
		String stripped = description;

		if (stripped != null) {
			String[] splitter1 = stripped.split("<p>");
			if (splitter1.length > 0) {
				stripped = splitter1[0];
			}
		}

		return stripped == null ? null : stripped.replaceAll("&#8217;", "'").replaceAll("&#8219;", "'").replaceAll("&#8230;", "...");

	}

	/**
	 * Skips to the text after the first "/>" that follows "<img", then cuts it at "</p>". For
	 * example, <p><img src="a"/>Hi</p> gives Hi.
	 */
	public String getFilteredDescription() {
		String stripped = description;

		if (stripped != null) {
			String[] splitter1 = stripped.split("<img");
			if (splitter1.length > 1) {
				stripped = splitter1[1];
				String[] splitter2 = stripped.split("/>");
				if (splitter2.length > 1) {
					stripped = splitter2[1];
				}
			}
		}

		if (stripped != null && stripped.contains("</p>")) {
			stripped = stripped.split("</p>")[0];
		}
		return stripped;
	}

	/**
	 * Takes the text between the first two double quotes after the first "src=", then downloads
	 * and decodes it on the calling thread. Returns null when there is no quoted value or when the
	 * URL or the connection fails.
	 */
	public Bitmap getRemoteImage() {
		if (description != null && description.contains("src=")) {
			String[] src = description.split("src=");
			if (src.length > 1) {
				String[] split = src[1].split("\"");
				if (split.length < 2) {
					return null;
				}
				try {
					URL aURL = new URL(split[1]);
					try {
						URLConnection conn = aURL.openConnection();
						conn.connect();
						BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
						Bitmap img = BitmapFactory.decodeStream(bis);
						bis.close();
						return img;
					} catch (IOException e) {
						Log.d("DEBUGTAG", "Connection Error");
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public void reset() {
		title = null;
		url = null;
		description = null;
		date = null;
	}

	public boolean isComplete() {
		return (url != null && title != null && description != null && date != null);
	}
}
