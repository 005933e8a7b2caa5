/*
 * Collects up to eight player names and the match options on two pages of a ViewFlipper, then
 * returns them to the calling activity as an Intent result. Tapping a name field records which
 * slot is being edited in CURRENTINDEX and CURRENTNAME, then opens the frequent-players dialog. A
 * listed pick or a typed name goes to unlockNextButton, which fills that slot or the next free one
 * and reveals the slot after it. The continue button first flips to the options page (whoison goes
 * from 0 to 1). A second press packs names, starter, start score, sets and legs into a Bundle and
 * finishes. numplayers counts filled slots, and every dialog exit path resets the edit target.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Vector;

/**
 * Activity to setup the game. Create players, select start-score, number of
 * sets and number of legs per set.
 */
public class Setup01 extends Activity
	implements Button.OnClickListener, Button.OnTouchListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {
	
  	/**
  	 * _nextBtn and _prevBtn flip between the player page and the options page; _cont flips on its
  	 * first press and returns the result on its second.
  	 */
  	private Button _nextBtn;
  	private Button _prevBtn;
  	private Button _cont;
  	private TextView _title;
  	/**
  	 * Holds the two setup pages; whoison records which one is showing.
  	 */
  	private ViewFlipper _flipper;
  	
  	/**
  	 * Name fields in slot order; only the first starts visible and enabled, and each later one is
  	 * revealed by unlockNextButton once the slot before it is filled.
  	 */
  	private EditText _edit1;
  	private EditText _edit2;
  	private EditText _edit3;
  	private EditText _edit4;
  	private EditText _edit5;
  	private EditText _edit6;
  	private EditText _edit7;
  	private EditText _edit8;
  	
  	/**
  	 * Paired by position with the name fields; the checked one chooses who throws first and is
  	 * sent as its slot index.
  	 */
  	private RadioButton _radio1;
  	private RadioButton _radio2;
  	private RadioButton _radio3;
  	private RadioButton _radio4;
  	private RadioButton _radio5;
  	private RadioButton _radio6;
  	private RadioButton _radio7;
  	private RadioButton _radio8;
  	
  	/**
  	 * Index-aligned lists: element i of _txtFields and element i of _radioBtns belong to the same
  	 * player slot, which lets unlockNextButton and onClick address slots by number.
  	 */
  	private Vector<EditText> _txtFields;
  	private Vector<RadioButton> _radioBtns;

	private Spinner mDropDown;
	private TextView mBestOfText;
	private TextView mNumLegsText;
	
	private SeekBar mSeekBar;
	private SeekBar mSeekBar2;
	
	/**
	 * Both hold raw seek bar progress, which is zero-based, so the value shown and sent is one
	 * higher; progress 2 means 3.
	 */
	private int mBestOf;
	private int mNumLegs;
	
  	private static final int DIALOG_FREQUENT_PLAYERS = 1;
  	 	
  	/**
  	 * 0 while the player page is shown and 1 on the options page; the _cont handler uses it to
  	 * choose between flipping and finishing.
  	 */
  	private int whoison;
  	
  	/**
  	 * Set in onCreate and used by onCreateDialog to get the layout inflater.
  	 */
  	private Context _ctx;
  	
  	/**
  	 * Edit target for the dialog: CURRENTINDEX is the slot being renamed, or -1 to append a new
  	 * player, and CURRENTNAME prefills the input. The list pick, an accepted OK and a cancel all
  	 * reset both.
  	 */
  	private String CURRENTNAME = "";
  	private int CURRENTINDEX = -1;
  	
  	private AdView adView;
  	
	/**
	 * Builds the frequent-player dialog afresh on each showDialog, because every closing path
	 * calls removeDialog and drops the cached instance. That is what lets a new CURRENTNAME and a
	 * freshly queried name list appear each time. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
	    Dialog dialog = null;
	    switch (id){
	    case DIALOG_FREQUENT_PLAYERS:
	    	LayoutInflater factory = LayoutInflater.from(_ctx);
	    	// The dialog content is located in res/layout/frequent_player_dialog.xml
	    	final View textEntryView = factory.inflate(R.layout.frequent_player_dialog, null);
	    	
	        final EditText et = (EditText)textEntryView.findViewById(R.id.text_input);
	        // An empty CURRENTNAME means a new slot, so the input starts blank; otherwise it is
	        // prefilled with the name being replaced and given focus.
	        if (CURRENTNAME.equals(""))
	        	{
		        	et.setText("");
		        	et.clearComposingText();
	    	        
	        	}
	        else
	        	{
		        	et.setText(CURRENTNAME);
		        	et.requestFocus();
	        	}
	        
	    	DataBaseAdapter _db;
	        Cursor frequent = null;
	        // If opening or querying the database throws, a toast is shown. An empty MatrixCursor
	        // with the same two columns takes the cursor's place, so the loop below finds no rows
	        // and the dialog offers typed entry only.
	        try {
	        	_db = new DataBaseAdapter(this);
	        	_db.open();
		        frequent = _db.fetchFrequentPlayers();
		        // Placing the cursor before the first row makes the moveToNext loop below start at
		        // row one.
		        frequent.moveToPosition(-1);
		        _db.close();
			} catch (Exception e1) {
				Toast.makeText(this, 
						"Unable to use the database on your device!",
						Toast.LENGTH_LONG).show();
				frequent = new MatrixCursor(new String[] { "_id", "PLAYER_NAME" });
			}
	        
	        int count = 0;
	        // Sized from the row count and filled in cursor order, so the list index `which` in
	        // the click handler maps straight back to a name here.
	        final CharSequence all_names[] = new CharSequence[frequent.getCount()];
	        
	        while (frequent.moveToNext()){	
	        	final int id_value =  frequent.getColumnIndex("PLAYER_NAME");
	        	String pname = frequent.getString(id_value);
		        all_names[count] = pname;
		        count++;
	    	}
	        frequent.close();
		        
	      	 dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.select_dialog_players)
	            .setView(textEntryView)
	            .setItems(all_names, new
	                DialogInterface.OnClickListener() {
			            // A listed name fills the slot being edited, or is appended when
			            // CURRENTINDEX is -1; the dialog is then discarded and the edit target
			            // reset.
			            public void onClick(DialogInterface dialog, int which) {
			            	unlockNextButton(all_names[which].toString(),CURRENTINDEX); 
			            	removeDialog(DIALOG_FREQUENT_PLAYERS);
			            	CURRENTINDEX = -1;
			            	CURRENTNAME = "";
			            }
			        }
	            )
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int whichButton) {
	            		CharSequence t = et.getText();
	            		// Newlines are removed first. Input that is then empty or exactly one
	            		// space is refused with a toast, and CURRENTINDEX and CURRENTNAME are left
	            		// as they were. Longer runs of trailing spaces are trimmed later by
	            		// unlockNextButton.
	            		String input = t.toString().replace("\n", "");
	            		if (input.equals("") || input.equals(" "))
	            			say("No player name entered. Try again.");
	            		else
	            			{
					            // Both branches pass the slot on; -1 means append.
					            if (CURRENTINDEX == -1)
					            	unlockNextButton(input,-1);
					            else
					            	unlockNextButton(input,CURRENTINDEX);
					            CURRENTNAME = "";
					            CURRENTINDEX = -1;
					            removeDialog(DIALOG_FREQUENT_PLAYERS);
	            			}
	            		
	            	}
	            })
	            .create();
	        // Back or outside-touch cancel resets the edit target and discards the dialog,
	        // matching the other exit paths.
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	public void onCancel(DialogInterface dialog) {
	        		CURRENTNAME = "";
	        		CURRENTINDEX = -1;
	        		removeDialog(DIALOG_FREQUENT_PLAYERS);
	        	}
	        });
	    }
	    return dialog;
	  }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if
		// requestWindowFeature comes after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setup);
		
        // Look up the AdView as a resource and load a request.
        adView = (AdView)this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
		
		_ctx = this;
		
		_cont = (Button)findViewById(R.id.continue_btn);
		
		_prevBtn = (Button)findViewById(R.id.prev_btn);
		_prevBtn.setOnClickListener(this);
		_nextBtn = (Button)findViewById(R.id.next_btn);
		_nextBtn.setOnClickListener(this);
		
		_prevBtn.setOnTouchListener(this);
		_nextBtn.setOnTouchListener(this);
		
		_title = (TextView)findViewById(R.id.title);
		
		_edit1 = (EditText)findViewById(R.id.EditText01);
		_edit2 = (EditText)findViewById(R.id.EditText02);
		_edit3 = (EditText)findViewById(R.id.EditText03);
		_edit4 = (EditText)findViewById(R.id.EditText04);
		_edit5 = (EditText)findViewById(R.id.EditText05);
		_edit6 = (EditText)findViewById(R.id.EditText06);
		_edit7 = (EditText)findViewById(R.id.EditText07);
		_edit8 = (EditText)findViewById(R.id.EditText08);
	
		_radio1 = (RadioButton)findViewById(R.id.RadioButton01);
		_radio2 = (RadioButton)findViewById(R.id.RadioButton02);
		_radio3 = (RadioButton)findViewById(R.id.RadioButton03);
		_radio4 = (RadioButton)findViewById(R.id.RadioButton04);
		_radio5 = (RadioButton)findViewById(R.id.RadioButton05);
		_radio6 = (RadioButton)findViewById(R.id.RadioButton06);
		_radio7 = (RadioButton)findViewById(R.id.RadioButton07);
		_radio8 = (RadioButton)findViewById(R.id.RadioButton08);
	
		// Slots 2 to 8 start hidden, disabled and drawn with the disabled background. Only slot 1
		// and its radio button are live, and that radio is checked, so the first player starts by
		// default.
		_edit2.setVisibility(View.INVISIBLE);
		_edit3.setVisibility(View.INVISIBLE);
		_edit4.setVisibility(View.INVISIBLE);
		_edit5.setVisibility(View.INVISIBLE);
		_edit6.setVisibility(View.INVISIBLE);
		_edit7.setVisibility(View.INVISIBLE);
		_edit8.setVisibility(View.INVISIBLE);
		
		_radio2.setVisibility(View.INVISIBLE);
		_radio3.setVisibility(View.INVISIBLE);
		_radio4.setVisibility(View.INVISIBLE);
		_radio5.setVisibility(View.INVISIBLE);
		_radio6.setVisibility(View.INVISIBLE);
		_radio7.setVisibility(View.INVISIBLE);
		_radio8.setVisibility(View.INVISIBLE);
		
		_txtFields = new Vector<EditText>();
		_txtFields.add(_edit1);
		_txtFields.add(_edit2);
		_txtFields.add(_edit3);
		_txtFields.add(_edit4);
		_txtFields.add(_edit5);
		_txtFields.add(_edit6);
		_txtFields.add(_edit7);
		_txtFields.add(_edit8);
		
		_radioBtns = new Vector<RadioButton>();
		_radioBtns.add(_radio1);
		_radioBtns.add(_radio2);
		_radioBtns.add(_radio3);
		_radioBtns.add(_radio4);
		_radioBtns.add(_radio5);
		_radioBtns.add(_radio6);
		_radioBtns.add(_radio7);
		_radioBtns.add(_radio8);
		
		_cont.setOnClickListener(this);
		_edit1.setOnClickListener(this);
		_edit2.setOnClickListener(this);
		_edit3.setOnClickListener(this);
		_edit4.setOnClickListener(this);
		_edit5.setOnClickListener(this);
		_edit6.setOnClickListener(this);
		_edit7.setOnClickListener(this);
		_edit8.setOnClickListener(this);

		_edit1.setOnTouchListener(this);
		_edit2.setOnTouchListener(this);
		_edit3.setOnTouchListener(this);
		_edit4.setOnTouchListener(this);
		_edit5.setOnTouchListener(this);
		_edit6.setOnTouchListener(this);
		_edit7.setOnTouchListener(this);
		_edit8.setOnTouchListener(this);
		
		_cont.setOnTouchListener(this);
		
		_cont.setOnFocusChangeListener(this);
		
		_edit1.setOnFocusChangeListener(this);
		_edit2.setOnFocusChangeListener(this);
		_edit3.setOnFocusChangeListener(this);
		_edit4.setOnFocusChangeListener(this);
		_edit5.setOnFocusChangeListener(this);
		_edit6.setOnFocusChangeListener(this);
		_edit7.setOnFocusChangeListener(this);
		_edit8.setOnFocusChangeListener(this);

		// TYPE_NULL stops the soft keyboard opening when a field is tapped, so the tap reaches
		// onClick and the dialog instead of direct typing. unlockNextButton switches filled slots
		// to TYPE_CLASS_TEXT.
		_edit1.setInputType(EditorInfo.TYPE_NULL);
		_edit2.setInputType(EditorInfo.TYPE_NULL);
		_edit3.setInputType(EditorInfo.TYPE_NULL);
		_edit4.setInputType(EditorInfo.TYPE_NULL);
		_edit5.setInputType(EditorInfo.TYPE_NULL);
		_edit6.setInputType(EditorInfo.TYPE_NULL);
		_edit7.setInputType(EditorInfo.TYPE_NULL);
		_edit8.setInputType(EditorInfo.TYPE_NULL);
		
		_radio1.setChecked(true);
		_edit2.setEnabled(false);
		_edit3.setEnabled(false);
		_edit4.setEnabled(false);
		_edit5.setEnabled(false);
		_edit6.setEnabled(false);
		_edit7.setEnabled(false);
		_edit8.setEnabled(false);
		
		_edit2.setBackgroundResource(R.drawable.edit_name_field_disabled);
		_edit3.setBackgroundResource(R.drawable.edit_name_field_disabled);
		_edit4.setBackgroundResource(R.drawable.edit_name_field_disabled);
		_edit5.setBackgroundResource(R.drawable.edit_name_field_disabled);
		_edit6.setBackgroundResource(R.drawable.edit_name_field_disabled);
		_edit7.setBackgroundResource(R.drawable.edit_name_field_disabled);
		_edit8.setBackgroundResource(R.drawable.edit_name_field_disabled);
		
		_radio2.setEnabled(false);
		_radio3.setEnabled(false);
		_radio4.setEnabled(false);
		_radio5.setEnabled(false);
		_radio6.setEnabled(false);
		_radio7.setEnabled(false);
		_radio8.setEnabled(false);
		
		whoison = 0;
		
		_flipper = (ViewFlipper)findViewById(R.id.setup_flipper);
		
		// The spinner position and the sets bar start from values read through Preferences; the
		// legs bar always starts at progress 2.
		Preferences myprefs = new Preferences(this);
		
    	mDropDown = (Spinner)findViewById(R.id.game_select);
    	mDropDown.setSelection(myprefs.pref4());
    	
    	// displays the number of sets in a match and the number of games/legs in a set.
    	mBestOf = myprefs.pref5();
    	mSeekBar = (SeekBar)this.findViewById(R.id.SeekBar01);
    	mSeekBar.setProgress(mBestOf);
    	mSeekBar.setOnSeekBarChangeListener(this);
    	
    	// default case: 3 legs per set
    	mNumLegs = 2;
    	mSeekBar2 = (SeekBar)this.findViewById(R.id.SeekBar02);
    	mSeekBar2.setProgress(mNumLegs);
    	mSeekBar2.setOnSeekBarChangeListener(this);
 	
    	mBestOfText = (TextView) findViewById(R.id.choose_best_of);
    	mBestOfText.setText(getResources().getString(R.string.setup_first_to));
    	// Labels show progress plus one, matching the values sent in the result.
    	mBestOfText.append(String.valueOf(mBestOf+1));
    	
    	mNumLegsText = (TextView) findViewById(R.id.choose_num_legs);
    	mNumLegsText.setText(getResources().getString(R.string.num_legs));
    	mNumLegsText.append(String.valueOf(mNumLegs+1));
	}
	
	@Override
	public void onDestroy() {
		// Releases the banner view before the activity goes away.
		if (adView != null) {
			adView.destroy();
	    }
	    super.onDestroy();
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    // Opens an analytics session in onStart; onStop closes it, so the two calls always pair
	    // up.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
	private void say(String msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	private int numplayers = 0;
	/**
	 * Puts a name into a slot. With edit_field -1 it writes slot numplayers and advances the
	 * count; otherwise it renames slot edit_field and leaves the count alone. A null name only
	 * shows a toast. With all eight slots filled and edit_field -1, the call does nothing.
	 */
	public void unlockNextButton(String previous_text,int edit_field) {
		if (previous_text == null) 
			{ say("No player name entered. Try again."); return; }
		else 
			{
				// Appending needs a free slot, but renaming an existing slot is always allowed.
				if (numplayers < _txtFields.size() || edit_field != -1)
				{
					// strip trailing spaces before filling in the name
					do
					{
					// Each pass drops one trailing space until the last character is not a space.
					// For example, "Ann  " becomes "Ann " and then "Ann". An all-space name such
					// as "  " shrinks to empty, so the loop ends and falls through to the toast
					// below.
					if (previous_text.charAt(previous_text.length()-1) != ' ')
						{
							if (previous_text.length() > 0)
							{
								if (edit_field == -1) // normal case
								{
								_txtFields.elementAt(numplayers).setText(previous_text);
								_txtFields.elementAt(numplayers).clearFocus();
								// A filled slot gets a text input type and becomes clickable and
								// focusable. Its radio button is enabled so that player can be
								// chosen to start.
								_txtFields.elementAt(numplayers).setInputType(EditorInfo.TYPE_CLASS_TEXT);
								_txtFields.elementAt(numplayers).setClickable(true);
								_txtFields.elementAt(numplayers).setFocusable(true);
								_radioBtns.elementAt(numplayers).setEnabled(true);
								numplayers++;
								}
								else // selected a player you already have so just update the text box
								{
									if (_txtFields.size() > edit_field && _radioBtns.size() > edit_field)
										_txtFields.elementAt(edit_field).setText(previous_text);
									_txtFields.elementAt(edit_field).clearFocus();
									_txtFields.elementAt(edit_field).setInputType(EditorInfo.TYPE_CLASS_TEXT);
									_txtFields.elementAt(edit_field).setClickable(true);
									_txtFields.elementAt(edit_field).setFocusable(true);
									_radioBtns.elementAt(edit_field).setEnabled(true);
								}
		
								// After either branch, the next empty slot, if numplayers is below
								// 8, is enabled, shown with the normal background and focused.
								// After a rename this is the same slot that was already showing.
								if (numplayers < _txtFields.size())
							       {
							    	_txtFields.elementAt(numplayers).setEnabled(true);
							    	_txtFields.elementAt(numplayers).setBackgroundResource(R.drawable.edit_name_field);
								    _txtFields.elementAt(numplayers).setVisibility(View.VISIBLE);
								    _radioBtns.elementAt(numplayers).setVisibility(View.VISIBLE);
								    _txtFields.elementAt(numplayers).requestFocus();
							       }
									// The method ends on the first pass that finds a name not
									// ending in a space.
									return;
							}
						else
							{ 
								say("No player name entered. Try again."); 
								return; 
							}
						}
					else
						previous_text = previous_text.substring(0,previous_text.length()-1);
					}while (previous_text.length() > 0);
					// Reached only when stripping spaces leaves nothing.
					say("No player name entered. Try again."); 
				}
			}
	}
	
	/**
	 * Dispatches on view identity for _cont, _nextBtn, _prevBtn and the eight name fields, all of
	 * which have this activity as their click listener.
	 */
	public void onClick(View v) {
		if (v == _cont)
		{		
			if (numplayers > 0)
			{
				// A second press, made from the options page, builds the result.
				if (whoison != 0) // on the game options page
				{
					Intent data = new Intent();
					
					Bundle mBundle = new Bundle();
					
					int playercounter = 0;
					
					// Names are stored under consecutive keys pname0, pname1 and so on, with empty
					// fields skipped. playercounter ends as the number of names sent. Because
					// slots fill in order, the key numbers follow slot order.
					for(EditText edit : _txtFields)
						{
						if (edit.getText().toString().equals("")) // skip empty fields
							continue;
						String name = "com.priroza.android.darts.Darts.pname"+playercounter; 
						mBundle.putString(name,edit.getText().toString());
						playercounter++;
						}
					
					// The starter is the position of the first checked radio button. If none is
					// checked, no starter key is written.
					int startcounter = 0;
					for(RadioButton radio : _radioBtns)
						{
						if (radio.isChecked())
							{ mBundle.putInt("com.priroza.android.darts.Darts.starter", startcounter); break; }
						startcounter++;
						}

					// The start score is parsed from the text of the spinner's selected view, so
					// every entry must be integer text; "501" becomes 501, and anything else makes
					// parseInt throw.
					String myval = ((TextView)mDropDown.getSelectedView()).getText().toString();
					int startscore = Integer.parseInt(myval);
					
					mBundle.putInt("com.priroza.android.darts.Darts.numsets", mBestOf + 1); // add 1 because bestof seekbar starts at 0.
					mBundle.putInt("com.priroza.android.darts.Darts.startscore", startscore);
					mBundle.putInt("com.priroza.android.darts.Darts.numplayers", playercounter);
					mBundle.putInt("com.priroza.android.darts.Darts.num_legs", mNumLegs + 1); // leg number starts at 0 but we want it to read 1 leg etc.
					data.putExtra("com.priroza.android.darts.Darts.SETUP_DATA", mBundle);
					
					// Hands the bundle back to the activity that started this one, then closes
					// this screen.
					setResult(RESULT_OK, data);
					
					finish(); // exit
				}
				else
				{
					// The first press from the player page flips forward just as the next button
					// does.
					_title.setText(getResources().getString(R.string.setup_title_0));
					if (_flipper != null)
					{
						_flipper.setInAnimation(this, R.anim.push_right_in);
						_flipper.setOutAnimation(this, R.anim.push_left_out);
						_flipper.showNext();
				    	whoison++;
				    	_cont.setText(R.string.game_start);
					}
				}
			}
			else
				Toast.makeText(this, getResources().getString(R.string.setup_error_1), Toast.LENGTH_SHORT).show();
			
		}
		else if (v == _nextBtn)
		{
			// Moving on needs at least one named player; otherwise a short toast is shown.
			if (numplayers > 0)
			{
				_title.setText(getResources().getString(R.string.setup_title_0));
				if (_flipper != null)
				{
					_flipper.setInAnimation(this, R.anim.push_right_in);
					_flipper.setOutAnimation(this, R.anim.push_left_out);
					_flipper.showNext();
					_cont.setText(getResources().getString(R.string.setup_start));
			    	whoison++;
				}
			}
			else
				Toast.makeText(this, getResources().getString(R.string.setup_error_2), Toast.LENGTH_SHORT).show();
			
		}
		else if (v == _prevBtn)
		{
			// Going back only works from the options page, and it restores the continue button's
			// label for the player page.
			if (whoison > 0)
			{
				_title.setText(getResources().getString(R.string.setup_title_1));
				if (_flipper != null)
				{
					_flipper.setInAnimation(this, R.anim.push_left_in);
					_flipper.setOutAnimation(this, R.anim.push_right_out);
					_flipper.showPrevious();
					_cont.setText(getResources().getString(R.string.setup_next));
			    	whoison--;
				}
			}
		}
		else if (v == _edit1)
		{
			// Tapping an empty field opens the dialog in append mode with CURRENTINDEX still -1.
			// Tapping a filled field targets that slot (0 here) and prefills its current name. The
			// other seven branches do the same for indexes 1 to 7.
			if (_edit1.getText().toString().equals(""))
				showDialog(DIALOG_FREQUENT_PLAYERS);
			else
			{
				CURRENTINDEX = 0;
				CURRENTNAME = _edit1.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);
			}
		}
		else if (v == _edit2)
		{
			if (_edit2.getText().toString().equals(""))
				showDialog(DIALOG_FREQUENT_PLAYERS);
			else
			{
				CURRENTINDEX = 1;
				CURRENTNAME = _edit2.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);
			}
		}
		else if (v == _edit3)
		{
			if (_edit3.getText().toString().equals(""))
				showDialog(DIALOG_FREQUENT_PLAYERS);
			else
			{
				CURRENTINDEX = 2;
				CURRENTNAME = _edit3.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);
			}
		}
		else if (v == _edit4)
		{
			if (_edit4.getText().toString().equals(""))
				showDialog(DIALOG_FREQUENT_PLAYERS);
			else
			{
				CURRENTINDEX = 3;
				CURRENTNAME = _edit4.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);
			}
		}
		else if (v == _edit5)
		{
			if (_edit5.getText().toString().equals(""))
				showDialog(DIALOG_FREQUENT_PLAYERS);
			else
			{
				CURRENTINDEX = 4;
				CURRENTNAME = _edit5.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);
			}
		}
		else if (v == _edit6)
		{
			if (_edit6.getText().toString().equals(""))
				showDialog(DIALOG_FREQUENT_PLAYERS);
			else
			{
				CURRENTINDEX = 5;
				CURRENTNAME = _edit6.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);
			}
		}
		else if (v == _edit7)
		{
			if (_edit7.getText().toString().equals(""))
				showDialog(DIALOG_FREQUENT_PLAYERS);
			else
			{
				CURRENTINDEX = 6;
				CURRENTNAME = _edit7.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);
			}
		}
		else if (v == _edit8)
		{
			if (_edit8.getText().toString().equals(""))
				showDialog(DIALOG_FREQUENT_PLAYERS);
			else
			{
				CURRENTINDEX = 7;
				CURRENTNAME = _edit8.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);
			}
		}
		
	}
	
	/**
	 * Focuses the view and forces the soft keyboard open for it.
	 */
	private void showKeyboard(View v){
		v.requestFocus();
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Losing focus restores the normal background, plus the normal text colour for buttons.
	 * Gaining focus only changes a button's text colour.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus)
		{
			if (v instanceof EditText)
				((EditText)v).setBackgroundResource(R.drawable.edit_name_field);
			else if (v instanceof Button)
			{
				((Button)v).setBackgroundResource(R.drawable.btn);
				((Button)v).setTextColor(Color.parseColor(getResources().getString(R.color.menu_btn_normal)));
			}
		}
		else
		{
			if (v instanceof Button)
			{
				((Button)v).setTextColor(Color.parseColor(getResources().getString(R.color.menu_btn_focus)));
			}
		}
	}

	/**
	 * Swaps in the pressed artwork on touch down and the normal artwork on release. Returning
	 * false lets the event continue, so onClick still fires.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (v == _prevBtn)
				((Button)v).setBackgroundResource(R.drawable.prev_down);
			else if (v == _nextBtn)
				((Button)v).setBackgroundResource(R.drawable.next_down);
			else if (v instanceof EditText)
				((EditText)v).setBackgroundResource(R.drawable.edit_name_field_focussed);
			else if (v instanceof Button)
				((Button)v).setBackgroundResource(R.drawable.btn_touched);
			
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (v == _prevBtn)
				((Button)v).setBackgroundResource(R.drawable.prev);
			else if (v == _nextBtn)
				((Button)v).setBackgroundResource(R.drawable.next);
			else if (v instanceof EditText)
				((EditText)v).setBackgroundResource(R.drawable.edit_name_field);
			else if (v instanceof Button)
				((Button)v).setBackgroundResource(R.drawable.btn);
		}
		return false;
	}
	
	/**
	 * Both labels update live as a bar moves, and the new progress is stored so the result uses
	 * the latest value.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int curProgress, boolean fromUser) {
		if (seekBar == mSeekBar)
		{
			mBestOfText.setText(getResources().getString(R.string.setup_first_to));
			mBestOfText.append(String.valueOf(curProgress+1));
			mBestOf = curProgress;
		}
		else if (seekBar == mSeekBar2)
		{
			mNumLegsText.setText("Number of legs in a set: ");
			mNumLegsText.append(String.valueOf(curProgress+1));
			mNumLegs = curProgress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	/**
	 * Stores the final progress again when the finger lifts, so both listeners leave the same
	 * value.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		if (seekbar == mSeekBar)
			mBestOf = seekbar.getProgress();
		else if (seekbar == mSeekBar2)
			mNumLegs = seekbar.getProgress();
	}
	
}
