/*
 * Stand-in for the analytics service's agent: the app calls it from every screen, but no
 * analytics service is rebuilt here. Each call is accepted and nothing is recorded or sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}

	public static void onPageView() {
	}
}
