/*
 * Stand-in for the ad service's banner view: the setup and high score layouts hold one, but no
 * ad service is rebuilt here. It is an empty view that loads and shows no ads.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
