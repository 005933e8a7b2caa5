/*
 * Shows a three-page, fullscreen help screen. A ViewFlipper slides between the pages when the prev
 * and next buttons are pressed. At each step, the title counter, header and description are
 * rewritten for the current page. The field whoison holds the page index, which is changed only by
 * showPrev and showNext, and getHeader and getDescription turn that index into the text for the
 * page.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;

public class Help extends Activity implements OnClickListener {

	private ViewFlipper _flipper;
	private Button _nextBtn;
	private Button _prevBtn;
	private TextView _header;
	private TextView _description;
	private TextView _title;

	/**
	 * MAX is the highest page index, not the page count. The title shows MAX + 1, so a value of 2
	 * gives "of 3".
	 */
	private int MAX = 2;
	/**
	 * Zero-based index of the visible page. It must move together with the flipper's own child
	 * index, or the text would describe a different page.
	 */
	private int whoison;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.help);

		this._nextBtn = (Button) findViewById(R.id.next_btn);
		this._prevBtn = (Button) findViewById(R.id.prev_btn);

		this._nextBtn.setOnClickListener(this);
		this._prevBtn.setOnClickListener(this);

		this._flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);

		this._description = (TextView) findViewById(R.id.help_description);
		this._header = (TextView) findViewById(R.id.help_header);

		this._title = (TextView) findViewById(R.id.title);
		// The counter starts at page 1 to match whoison = 0 below. Later updates are made in
		// showPrev and showNext.
		_title.setText("HELP (1 of " + (MAX + 1) + ")");

		this.whoison = 0;

		FlurryAgent.onEvent("HelpSection");

		this._header.setText(getHeader(this.whoison));
		this._description.setText(getDescription(this.whoison));

	}

	public void onClick(View v) {
		if (v == this._prevBtn) {
			// These bounds checks stop navigation at the first and last pages. As a result, the
			// wrap branches inside showPrev and showNext are never reached from here.
			if (this.whoison > 0) {
				showPrev();
			}
		} else if (v == this._nextBtn) {
			// NEXT
			if (this.whoison < MAX) {
				showNext();
			}
		}
	}

	/**
	 * The slide direction is reversed compared with showNext, so going back looks like pushing the
	 * page off to the right.
	 */
	private void showPrev() {
		if (_flipper != null) {
			_flipper.setInAnimation(this, R.anim.push_left_in);
			_flipper.setOutAnimation(this, R.anim.push_right_out);
			_flipper.showPrevious();

			this.whoison--;
			if (this.whoison < 0)
				this.whoison = MAX;
			// For example, whoison 1 with MAX 2 gives "HELP (2 of 3)".
			_title.setText("HELP (" + (whoison + 1) + " of " + (MAX + 1) + ")");

			this._header.setText(getHeader(this.whoison));
			this._description.setText(getDescription(this.whoison));

		}
	}

	private void showNext() {
		if (_flipper != null) {
			_flipper.setInAnimation(this, R.anim.push_right_in);
			_flipper.setOutAnimation(this, R.anim.push_left_out);
			_flipper.showNext();

			this.whoison++;
			if (this.whoison > MAX)
				this.whoison = 0;

			_title.setText("HELP (" + (whoison + 1) + " of " + (MAX + 1) + ")");

			this._header.setText(getHeader(this.whoison));
			this._description.setText(getDescription(this.whoison));

		}

	}

	/**
	 * Indices 0 to 2 each have a header, and any other index keeps the default "Help".
	 * getDescription below follows the same rule.
	 */
	private String getHeader(int which) {
		String retval = "Help";
		switch (which) {
		case 0:
			retval = "General Area";
			break;
		case 1:
			retval = "Personal Area";
			break;
		case 2:
			retval = "Keyboard Input";
			break;
		}
		return retval;
	}

	private String getDescription(int which) {
		String retval = "Help";

		switch (which) {
		case 0:
			retval = "Easily see what your opponents score's is.";
			break;
		case 1:
			retval = "Personal Area shows your score and possible finishes.";
			break;
		case 2:
			retval = "Use the keyboard to enter your score.";
			break;
		}

		return retval;
	}

}
