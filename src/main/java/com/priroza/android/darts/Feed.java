/*
 * Holds one feed's id, URL and title as plain public fields.
 */
package com.priroza.android.darts;

import java.net.URL;

public class Feed {
	public long feedId;
	public URL url;
	public String title;
}
