/*
 * Collects two to eight player names for a cricket darts game and returns them to the calling
 * activity. Eight name fields and eight radio buttons share one slot index. Only the slot at
 * numplayers is open for a new name, and each accepted name unlocks the next slot. Tapping a field
 * opens a dialog that lists frequent players from the database beside a free-text box, and the
 * chosen text goes through unlockNextButton. CURRENTINDEX and CURRENTNAME carry the edited slot
 * from onClick into that dialog and are reset on every way out of it, and the start button packs
 * names, starter slot and count into a Bundle result.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Vector;

/**
 * Acts as its own click, touch and focus listener for the eight fields and the start button, so
 * every handler branches on which view fired.
 */
public class SetupCricket extends Activity implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {
	//Dialogs
	private static final int DIALOG_FREQUENT_PLAYERS=1;
	private static final int DIALOG_WARNING=2;

	//Strings
	private String CURRENTNAME="";
	
	//Ints
	private int CURRENTINDEX=-1;
	/**
	 * Count of filled slots and also the index of the next empty slot; it only grows, from 0 up to
	 * the eight fields held in _txtFields.
	 */
	private int numplayers=0;
	
	//GUI Stuff
	private Button _cont;
	private TextView _title;
	private RadioButton _radio1;
	private RadioButton _radio2;
	private RadioButton _radio3;
	private RadioButton _radio4;	
	private RadioButton _radio5;
	private RadioButton _radio6;
	private RadioButton _radio7;
	private RadioButton _radio8;
	private EditText _edit1;
	private EditText _edit2;
	private EditText _edit3;
	private EditText _edit4;	
	private EditText _edit5;
	private EditText _edit6;
	private EditText _edit7;
	private EditText _edit8;
	
	//Vectors
	private Vector<EditText> _txtFields;
	/**
	 * Element i here pairs with element i of _txtFields, and both vectors are indexed by
	 * numplayers, CURRENTINDEX and the starter counter in onClick.
	 */
	private Vector<RadioButton> _radioBtns; 
	
	//Other
	private Context _ctx;
	private ViewFlipper _flipper;
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case DIALOG_FREQUENT_PLAYERS:
			LayoutInflater factory = LayoutInflater.from(_ctx);
			final View textEntryView = factory.inflate(R.layout.frequent_player_dialog, null);
			final EditText editText = (EditText) textEntryView.findViewById(R.id.text_input);	
			// An empty CURRENTNAME means a new slot, so the box starts blank; otherwise the
			// current name is pre-filled and focused so it can be edited.
			if(CURRENTNAME.equals("")){
				editText.setText("");
				editText.clearComposingText();
			}
			else{
				editText.setText(CURRENTNAME);
				editText.requestFocus();
			}

			Cursor frequent_players_cursor = null;
			try {
				DataBaseAdapter _db = new DataBaseAdapter(this);
	 			_db.open();
	 			frequent_players_cursor = _db.fetchFrequentPlayers();
	 			// Rewinds to before the first row so the while loop below starts reading at row 0.
	 			frequent_players_cursor.moveToPosition(-1);
	 			_db.close();    			
			} catch (Exception e) {
				Toast.makeText(this, "Unable to use the database on your device!",Toast.LENGTH_LONG).show(); 
				// On any database failure a toast is shown and an empty two-column cursor takes
				// its place, so the dialog still opens with the text box and no list items.
				frequent_players_cursor = new MatrixCursor(new String[] { "_id", "PLAYER_NAME" });
			}

			// Sized to the row count and filled in cursor order; three rows give menu items at
			// positions 0, 1 and 2, which match whichButton in the item listener.
			final CharSequence[] all_names = new CharSequence[frequent_players_cursor.getCount()]; 

			// if cursor found something
			int count=0;
			while(frequent_players_cursor.moveToNext()){
				int columnIndex_n = frequent_players_cursor.getColumnIndex("PLAYER_NAME");
				String pname = frequent_players_cursor.getString( columnIndex_n); 
				all_names[count] = pname;
				count++;
			}
			frequent_players_cursor.close();

			// One dialog combines the inflated text box (setView) with the name list (setItems); a
			// list pick and the OK button both hand their name to unlockNextButton.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.select_dialog_players).setView(textEntryView)
				.setItems(all_names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked a menu item at position whichButton */
						unlockNextButton(all_names[whichButton].toString(), CURRENTINDEX);
						// removeDialog rather than dismiss, so the next showDialog calls
						// onCreateDialog again and rebuilds the pre-fill and the name list from
						// current state.
						removeDialog(DIALOG_FREQUENT_PLAYERS);
						CURRENTINDEX=-1;
						CURRENTNAME="";
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked OK */
						CharSequence t=editText.getText();
						// Newlines are removed before checking; only an empty string or a single
						// space is rejected here, and longer runs of trailing spaces are trimmed
						// in unlockNextButton.
						String input= t.toString().replace("\n", "");
						if(input.equals("") || input.equals(" ")){
							say("No player name entered. Try again.");
						}
						else{
							if(CURRENTINDEX==-1){
								unlockNextButton(input,-1);
							}
							else{
								unlockNextButton(input,CURRENTINDEX);
							}
							CURRENTNAME="";
							CURRENTINDEX=-1;
							removeDialog(DIALOG_FREQUENT_PLAYERS);
						}
					}
				}).create();
			// Cancelling by back or an outside tap also resets the edit state, so a later tap on
			// an empty field is not treated as a rename of the old slot.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					CURRENTNAME="";
					CURRENTINDEX=-1;
					removeDialog(DIALOG_FREQUENT_PLAYERS);
				}
			});
	    break;
	    case DIALOG_WARNING:	    	
			// Shows the R.string.cricket_warning text; OK removes the dialog so it is rebuilt on
			// its next showing.
			dialog = new AlertDialog.Builder(this).setTitle("Warning")
			.setMessage(getResources().getString(R.string.cricket_warning))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int whichButton) {	
	 				removeDialog(DIALOG_WARNING);
	 			}
	 		}).create();
	    break;
	    }
	    // Stays null for any id other than the two handled cases.
	    return dialog;
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, so these window settings
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.setup);
        
        //ADS HERE
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// Loads the banner ad into the adView from the inflated layout.
		adView.loadAd(new AdRequest());
		
        _ctx = this;
        
		//Find views -> Then Edittext ( Always an EditText for next players, hidden )
		//				Then RadioButtons ( Beeing Checked )
		_cont=(Button)findViewById(R.id.continue_btn);
		_cont.setText(R.string.game_start);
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
		
		//Make hidden
		_edit2.setVisibility(EditText.INVISIBLE);
		_edit3.setVisibility(EditText.INVISIBLE);
		_edit4.setVisibility(EditText.INVISIBLE);
		_edit5.setVisibility(EditText.INVISIBLE);
		_edit6.setVisibility(EditText.INVISIBLE);	
		_edit7.setVisibility(EditText.INVISIBLE);
		_edit8.setVisibility(EditText.INVISIBLE);
		_radio2.setVisibility(RadioButton.INVISIBLE);
		_radio3.setVisibility(RadioButton.INVISIBLE);
		_radio4.setVisibility(RadioButton.INVISIBLE);
		_radio5.setVisibility(RadioButton.INVISIBLE);
		_radio6.setVisibility(RadioButton.INVISIBLE);
		_radio7.setVisibility(RadioButton.INVISIBLE);
		_radio8.setVisibility(RadioButton.INVISIBLE);
		
		_txtFields = new Vector<EditText>();
		_txtFields.add(_edit1);
		_txtFields.add(_edit2);
		_txtFields.add(_edit3);
		_txtFields.add(_edit4);
		_txtFields.add(_edit5);
		_txtFields.add(_edit6);
		_txtFields.add(_edit7);
		_txtFields.add(_edit8);
		
		_radioBtns  = new Vector<RadioButton>();
		_radioBtns.add(_radio1);
		_radioBtns.add(_radio2);
		_radioBtns.add(_radio3);
		_radioBtns.add(_radio4);
		_radioBtns.add(_radio5);
		_radioBtns.add(_radio6);
		_radioBtns.add(_radio7);
		_radioBtns.add(_radio8);
		
    	_cont.setOnClickListener(this);

    	//Add listeners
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
    	
    	//Make un-editable
		_edit1.setInputType(InputType.TYPE_NULL);
		_edit2.setInputType(InputType.TYPE_NULL);
		_edit3.setInputType(InputType.TYPE_NULL);
		_edit4.setInputType(InputType.TYPE_NULL);
		_edit5.setInputType(InputType.TYPE_NULL);
		_edit6.setInputType(InputType.TYPE_NULL);
		_edit7.setInputType(InputType.TYPE_NULL);
		_edit8.setInputType(InputType.TYPE_NULL);
    	
		// Slot 1 is the default starter until another radio is checked.
		_radio1.setChecked(true);
				
		//Disable 2 - 8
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
		
		//Disable radio 2 - 8
		_radio2.setEnabled(false);
		_radio3.setEnabled(false);
		_radio4.setEnabled(false);
		_radio5.setEnabled(false);
		_radio6.setEnabled(false);
		_radio7.setEnabled(false);
		_radio8.setEnabled(false);
		
		//Flipper
		_flipper = (ViewFlipper)findViewById(R.id.setup_flipper);
    }

    @Override
	public void onStart() {
		super.onStart();
		// Opens a Flurry analytics session that onStop closes, so each session spans the
		// activity's visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

    
    private void say(String msg){
    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Trims and checks the name, then writes it into slot which, or for -1 into the next free slot
     * while advancing numplayers. Afterwards, if fewer than eight slots are filled, slot
     * numplayers is made visible, enabled and focused with its radio shown. A null name, or one
     * that is empty after trimming, gives a toast and changes nothing; with all eight slots full a
     * -1 call does nothing.
     */
    public void unlockNextButton(String previous, int which){
		if(previous!=null){
			if(numplayers<_txtFields.size() || which!=-1){
				// strip trailing spaces
				do{
					if(previous.charAt(previous.length()-1)==' '){
						previous=previous.substring(0, previous.length()-1);
					}
					else{
						if(previous.length()>0){
							break;
						}
						else{			
							say("No player name entered. Try again.");
							return;
						}
					}
				}while(previous.length()>0);

				if(previous.length()==0){
					say("No player name entered. Try again.");
					return;
				}

				// New-name path: the field keeps the text, becomes text-typed, clickable and
				// focusable, its radio is enabled so it can be chosen as starter, and numplayers
				// moves on.
				if(which==-1){
					_txtFields.elementAt(numplayers).setText(previous);
					_txtFields.elementAt(numplayers).clearFocus();
					_txtFields.elementAt(numplayers).setInputType(InputType.TYPE_CLASS_TEXT);
					_txtFields.elementAt(numplayers).setClickable(true);
					_txtFields.elementAt(numplayers).setFocusable(true);
					_radioBtns.elementAt(numplayers).setEnabled(true);
					++numplayers;
				}
				else{
					// Rename path writes into the tapped slot and leaves numplayers unchanged.
					_txtFields.elementAt(which).setText(previous);
					_txtFields.elementAt(which).clearFocus();
					_txtFields.elementAt(which).setInputType(InputType.TYPE_CLASS_TEXT);
					_txtFields.elementAt(which).setClickable(true);
					_txtFields.elementAt(which).setFocusable(true);
					_radioBtns.elementAt(which).setEnabled(true);
				}
				//Prepare next player if any
				if(numplayers<_txtFields.size()){
					//Set next editView enabled
					_txtFields.elementAt(numplayers).setEnabled(true);
					// After a rename this block runs again on the slot that is already open, so
					// nothing new is unlocked.
					_txtFields.elementAt(numplayers).setBackgroundResource(R.drawable.edit_name_field);
					//Set next editView visible
					_txtFields.elementAt(numplayers).setVisibility(EditText.VISIBLE);
					//Set next radio visible
					_radioBtns.elementAt(numplayers).setVisibility(RadioButton.VISIBLE);
					_txtFields.elementAt(numplayers).requestFocus();
				}			
			}
		}
		else{
			say("No player name entered. Try again.");
		}
    }
    
	@Override
	public void onClick(View v) {
		if(v == _cont){
			// At least two filled slots are needed to start.
			if(numplayers>1){
				Intent data = new Intent();
				Bundle map = new Bundle();
				
				//Finally add players
				int playercounter = 0;	
				// Keys are numbered only over non-empty fields in slot order, so names land at
				// cpname0 upward without gaps; three filled slots give cpname0, cpname1, cpname2
				// and cnumplayers 3.
				for(EditText edit:_txtFields){
					if(!(edit.getText().toString().equals(""))){
						String key = ("com.priroza.android.darts.Darts.cpname" + playercounter);
						map.putString(key, edit.getText().toString());
						++playercounter;
					}
				}
				
				// The starter is the slot index of the first checked radio; with the third radio
				// checked cstarter is 2, and if none is checked the key is absent.
				int startcounter = 0;
				for(RadioButton radio:_radioBtns){
					if(radio.isChecked()){
						map.putInt("com.priroza.android.darts.Darts.cstarter", startcounter);
						break;
					}
					++startcounter;				
				}

				//Add total
				map.putInt("com.priroza.android.darts.Darts.cnumplayers", playercounter);
				
				// All values travel in one nested Bundle; RESULT_OK followed by finish hands it
				// back to the activity that started this one.
				data.putExtra("com.priroza.android.darts.Darts.SETUP_DATA_CRICKET", map);
				setResult(RESULT_OK, data);
				finish();
			}
			else{
				// Fewer than two players shows a short toast and keeps the activity open.
				Toast.makeText(this, getResources().getString(R.string.cricket_warning_2), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v == _edit1){
			// An empty field leaves CURRENTINDEX at -1 so the dialog adds a new player; a filled
			// field records its index 0 and name so the dialog renames it. Fields 2 to 8 below
			// follow the same pattern with indices 1 to 7.
			if(_edit1.getText().toString().equals("")){
				showDialog(DIALOG_FREQUENT_PLAYERS);						
			}
			else{
				CURRENTINDEX=0;
				CURRENTNAME = _edit1.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);		
			}
		}
		else if(v == _edit2){
			if(_edit2.getText().toString().equals("")){
				showDialog(DIALOG_FREQUENT_PLAYERS);						
			}
			else{
				CURRENTINDEX=1;
				CURRENTNAME = _edit2.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);		
			}
		}
		else if(v == _edit3){
			if(_edit3.getText().toString().equals("")){
				showDialog(DIALOG_FREQUENT_PLAYERS);						
			}
			else{
				CURRENTINDEX=2;
				CURRENTNAME = _edit3.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);		
			}
		}
		else if(v == _edit4){
			if(_edit4.getText().toString().equals("")){
				showDialog(DIALOG_FREQUENT_PLAYERS);						
			}
			else{
				CURRENTINDEX=3;
				CURRENTNAME = _edit4.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);		
			}
		}
		else if(v == _edit5){
			if(_edit5.getText().toString().equals("")){
				showDialog(DIALOG_FREQUENT_PLAYERS);						
			}
			else{
				CURRENTINDEX=4;
				CURRENTNAME = _edit5.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);		
			}
		}
		else if(v == _edit6){
			if(_edit6.getText().toString().equals("")){
				showDialog(DIALOG_FREQUENT_PLAYERS);						
			}
			else{
				CURRENTINDEX=5;
				CURRENTNAME = _edit6.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);		
			}
		}
		else if(v == _edit7){
			if(_edit7.getText().toString().equals("")){
				showDialog(DIALOG_FREQUENT_PLAYERS);						
			}
			else{
				CURRENTINDEX=6;
				CURRENTNAME = _edit7.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);		
			}
		}
		else if(v == _edit8){
			if(_edit8.getText().toString().equals("")){
				showDialog(DIALOG_FREQUENT_PLAYERS);						
			}
			else{
				CURRENTINDEX=7;
				CURRENTNAME = _edit8.getText().toString();
				showDialog(DIALOG_FREQUENT_PLAYERS);		
			}
		}
	}
	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus only recolours the start button's text; a field's pressed look comes from
		// onTouch instead.
		if(hasFocus){
			if(v instanceof Button){
				((Button) v).setTextColor(Color.parseColor(getResources().getString(R.color.menu_btn_focus)));
			}
		}
		else{
			// Losing focus restores the normal field background, or the normal button background
			// and text colour.
			if(v instanceof EditText){
				((EditText)v).setBackgroundResource(R.drawable.edit_name_field);			
			}
			else if(v instanceof Button){
				((Button) v).setBackgroundResource(R.drawable.btn);
				((Button) v).setTextColor(Color.parseColor(getResources().getString(R.color.menu_btn_normal)));
			}
		}		
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press shows the touched background and the release restores the normal one, for fields
		// and the start button alike.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(v instanceof EditText){
				((EditText) v).setBackgroundResource(R.drawable.edit_name_field_focussed);
			}
			else if(v instanceof Button){
				((Button) v).setBackgroundResource(R.drawable.btn_touched);
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_UP){
			if(v instanceof EditText){
				((EditText) v).setBackgroundResource(R.drawable.edit_name_field);
			}
			else if(v instanceof Button){
				((Button) v).setBackgroundResource(R.drawable.btn);
			}
		}
		
		// Returning false lets the event continue to normal handling, so clicks and focus changes
		// still reach onClick and onFocusChange.
		return false;
	}

	@Override
	public void onDestroy() {
		// No extra teardown beyond the superclass.
		super.onDestroy();
	}

}
