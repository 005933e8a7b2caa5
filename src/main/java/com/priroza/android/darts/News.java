/*
 * Loads articles from a fixed RSS feed on a background thread through RSSHandler. Once loaded, it
 * builds one feed_item page per article inside a ViewFlipper on the UI thread. The prev and next
 * buttons flip pages with slide animations and keep whoison, the article index, in step with the
 * flipper, wrapping at both ends. Tapping a page's link text or image opens the current article's
 * URL with ACTION_VIEW. The fields articles and whoison are set by the loader thread and read by
 * the UI callbacks. Until loading finishes, articles is null and navigation does nothing.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class News extends Activity implements OnTouchListener, OnClickListener {

	private static final String TAG = "News";

	/**
	 * Feed description handed to RSSHandler.updateArticles. It is filled once in onCreate.
	 */
	private Feed feed;

	/**
	 * Null until the loader thread assigns the handler's result. Pages are built only when the
	 * result is non-empty.
	 */
	private Vector<Article> articles;

	private ViewFlipper _flipper;
	private Button _nextBtn;
	private Button _prevBtn;

	/**
	 * Collects every inflated page in the same order as it is added to the flipper.
	 */
	private Vector<View> _views;
	private Vector<Bitmap> _bitmaps;

	/**
	 * Index of the article whose page is showing. The link click in onClick uses it to pick the
	 * URL.
	 */
	private int whoison;

	private float downXValue;
	private float downYValue;

	// Feed variables
	private final long feedId = 1;
	private final String feedName = "BBC Sport";
	private final String feedUrl = "http://feeds2.feedburner.com/Theoche";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.news);

		this._prevBtn = (Button) findViewById(R.id.prev_btn);
		this._nextBtn = (Button) findViewById(R.id.next_btn);

		this._prevBtn.setOnClickListener(this);
		this._nextBtn.setOnClickListener(this);

		this._prevBtn.setOnTouchListener(this);
		this._nextBtn.setOnTouchListener(this);

		feed = new Feed();
		try {
			feed.feedId = feedId;
			feed.title = feedName;

			// A malformed URL is only printed, and the loader thread still starts with the feed as
			// far as it was filled.
			feed.url = new URL(feedUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		this._flipper = (ViewFlipper) findViewById(R.id.feed_flipper);
		// The flipper shares the touch handler. onTouch changes only the two buttons and returns
		// false, so touches on pages pass through unchanged.
		this._flipper.setOnTouchListener(this);

		// Captured so the anonymous thread can hand this activity to RSSHandler.
		final News news = this;

		// Load the articles in the background, then build the pages on the UI thread
		Thread t = new Thread() {
			@Override
			public void run() {
				RSSHandler rh = new RSSHandler();
				rh.updateArticles(news, feed);
				articles = rh.getArticles();

				if (articles.size() > 0) {
					whoison = 0;

					_bitmaps = new Vector<Bitmap>();
					_views = new Vector<View>();

					inflateFeedItems();
				}
			}
		};
		t.start();

		FlurryAgent.onEvent("NewsStarted");
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Posts the page building to the UI thread, because Android views may only be changed there.
	 * Pages are added in list order, so flipper child i shows article i, which whoison relies on.
	 */
	private void inflateFeedItems() {
		final Context news = this;
		runOnUiThread(new Runnable() {
			public void run() {
				if (articles == null)
					return;

				// The link text and image on every page share the activity as their click
				// listener. onClick tells them apart from the buttons by checking the view type.
				for (Article a : News.this.articles) {
					View tmp = LayoutInflater.from(news).inflate(
							R.layout.feed_item, null);

					((TextView) tmp.findViewById(R.id.feed_title)).setText(a
							.getTitle());

					String txt = a.getStrippedDescription();

					((TextView) tmp.findViewById(R.id.feed_description))
							.setText(Html.fromHtml(txt),
									TextView.BufferType.SPANNABLE);

					((TextView) tmp.findViewById(R.id.feed_date)).setText(a
							.getDate());

					((TextView) tmp.findViewById(R.id.feed_link_txt))
							.setOnClickListener((OnClickListener) news);
					((ImageView) tmp.findViewById(R.id.feed_link))
							.setOnClickListener((OnClickListener) news);
					News.this._views.add(tmp);

					News.this._flipper.addView(tmp);
				}

			}
		});

	}

	private void showNext() {
		if (articles == null)
			return;
		if (_flipper != null) {
			_flipper.setInAnimation(this, R.anim.push_right_in);
			_flipper.setOutAnimation(this, R.anim.push_left_out);
			_flipper.showNext();

			FlurryAgent.onPageView();

			// Wraps together with the flipper, which also wraps. For example, with 3 articles,
			// next from index 2 goes back to 0.
			this.whoison++;

			if (this.whoison > articles.size() - 1)
				this.whoison = 0;

			System.gc();

		}

	}

	private void showPrev() {
		if (articles == null)
			return;
		if (_flipper != null) {
			_flipper.setInAnimation(this, R.anim.push_left_in);
			_flipper.setOutAnimation(this, R.anim.push_right_out);
			_flipper.showPrevious();

			FlurryAgent.onPageView();

			// Going back from index 0 wraps to the last article, matching showPrevious on the
			// flipper's first child.
			this.whoison--;
			if (this.whoison < 0)
				this.whoison = articles.size() - 1;

			System.gc();

		}
	}

	public boolean onTouch(View view, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (view == _prevBtn) {
				((Button) view).setBackgroundResource(R.drawable.prev_down);
			} else if (view == _nextBtn) {
				((Button) view).setBackgroundResource(R.drawable.next_down);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (view == _prevBtn) {
				((Button) view).setBackgroundResource(R.drawable.prev);
			} else if (view == _nextBtn) {
				((Button) view).setBackgroundResource(R.drawable.next);
			}
		}
		return false;

	}

	/**
	 * The button checks must come before the instanceof test, because Button is a TextView and
	 * would otherwise be treated as a link. A link tap opens the URL of articles[whoison].
	 */
	public void onClick(View view) {
		if (view == _prevBtn) {
			showPrev();
		} else if (view == _nextBtn) {
			showNext();
		} else if (view instanceof ImageView || view instanceof TextView) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse((articles.elementAt(whoison).getURL()).toString()));
			startActivity(i);
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
