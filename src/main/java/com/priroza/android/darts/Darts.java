/*
 * Home screen activity that runs full-screen without a title bar, wires five menu buttons and
 * routes the user to the setup, game, high score, news, help and settings screens. The first two
 * buttons open a setup screen for a result, and onActivityResult then takes the returned setup
 * bundle and hands it on to the matching game screen. Focus and touch callbacks apply one shared
 * highlight style, so keypad and finger input look the same. An analytics session is opened in
 * onStart and closed in onStop, covering the period the screen is visible.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

/**
 * Serves as the click, focus and touch listener for every button, so each callback tells the
 * buttons apart by comparing the view reference with the stored fields.
 */
public class Darts extends Activity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
	
	private static final int PLAY_GAME = 0;
	private static final int PLAY_CRICKET = 1;
	private static final int HELP = 1;
	static final int CHOOSE_PLAYER = 1;
	static final int CHOOSE_PLAYER_CRICKET = 2;
	private static int GAME_MODE = PLAY_GAME;
	
	private Button homeBtn1;
	private Button homeBtn2;
	private Button homeBtn3;
	private Button homeBtn4;
	private Button quitBtn;
	
	/**
	 * ARGB text colors: the first is applied when a button is highlighted, the second when the
	 * highlight is removed.
	 */
	private static final int COLOR_FOCUS = 0xAA0000FF;
	private static final int COLOR_NO_FOCUS = 0xFFFFFFFF;
	private static final int GAME_01 = 0;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The no-title feature has to be requested before setContentView, otherwise Android
        // throws; the fullscreen flag also hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);       
        setContentView(R.layout.main);
        // init finds the buttons by id, so it must run after the layout is set, or findViewById
        // returns null and the listener calls fail.
        init();
    }
    
    public void onStart() {
    	super.onStart();
    	// Paired with onEndSession in onStop, so each start and stop cycle forms one analytics
    	// session.
    	FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }
    
    public void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    private void init() {
    	
    	homeBtn1 = (Button) findViewById(R.id.Button01);
    	homeBtn1.setOnFocusChangeListener(this);
    	homeBtn1.setOnTouchListener(this);
    	homeBtn1.setOnClickListener(this);
    	// Pressing up on the first button jumps to the quit button, and pressing down on the quit button
    	// returns to Button01, so keypad focus wraps around the list.
    	homeBtn1.setNextFocusUpId(R.id.Button05);
    	
    	homeBtn2 = (Button) findViewById(R.id.Button02);
    	homeBtn2.setOnFocusChangeListener(this);
    	homeBtn2.setOnTouchListener(this);
    	homeBtn2.setOnClickListener(this);
    	
    	homeBtn3 = (Button) findViewById(R.id.Button03);
    	homeBtn3.setOnFocusChangeListener(this);
    	homeBtn3.setOnTouchListener(this);
    	homeBtn3.setOnClickListener(this);
    	
    	homeBtn4 = (Button) findViewById(R.id.Button04);
    	homeBtn4.setOnFocusChangeListener(this);
    	homeBtn4.setOnTouchListener(this);
    	homeBtn4.setOnClickListener(this);
    	
    	quitBtn = (Button) findViewById(R.id.Button05);
    	quitBtn.setOnFocusChangeListener(this);
    	quitBtn.setOnTouchListener(this);
    	quitBtn.setOnClickListener(this);
    	quitBtn.setNextFocusDownId(R.id.Button01);
    }
    
	public void onClick(View v) {
		
		// Perform action on clicks
		if (v == homeBtn1) {
			
			// Started for a result so that onActivityResult can collect the chosen setup under
			// request code CHOOSE_PLAYER.
			startActivityForResult((new Intent(this, Setup01.class)), 
					CHOOSE_PLAYER);
			
		} else if (v == homeBtn2) {
			
			startActivityForResult((new Intent(this, SetupCricket.class)), 
					CHOOSE_PLAYER_CRICKET);
			
		} else if (v == homeBtn3) {
			
			// High scores and news return nothing, so a plain startActivity is enough.
			startActivity(new Intent(this, HiScore.class));
			
		} else if (v == homeBtn4) {
			
			startActivity(new Intent(this, News.class));
			
		} else if (v == quitBtn) {
			
			finish();
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOOSE_PLAYER) {
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the returned Intent has to carry the setup bundle under this key; a
				// missing Intent would throw here.
				Bundle game_data = data.getBundleExtra(
						"com.priroza.android.darts.Darts.SETUP_DATA");
				// The bundle is passed through unchanged to the game screen, under a different
				// extra key.
				Intent game_intent = new Intent(this, Game.class);
				game_intent.putExtra("com.priroza.android.darts.Darts.GAME_DATA", 
						game_data);
				startActivityForResult(game_intent, PLAY_GAME);
			}
		}
		
		if (requestCode == CHOOSE_PLAYER_CRICKET) {
			if (resultCode == RESULT_OK) {
				// Mirrors the branch above with the cricket keys and activity, so both setup
				// screens must use their own extra names.
				Bundle game_data = data.getBundleExtra(
						"com.priroza.android.darts.Darts.SETUP_DATA_CRICKET");
				Intent game_intent = new Intent(this, Cricket.class);
				game_intent.putExtra("com.priroza.android.darts.Darts.GAME_DATA_CRICKET", 
						game_data);
				startActivityForResult(game_intent, PLAY_CRICKET);
			}
		}
		
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		
		// Gaining focus swaps in the touched background and the highlight color, and losing focus
		// restores the normal look.
		if (hasFocus) {
			((Button) v).setBackgroundResource(R.drawable.btn_touched);
			((Button) v).setTextColor(COLOR_FOCUS);
		} else {
			((Button) v).setBackgroundResource(R.drawable.btn);
			((Button) v).setTextColor(COLOR_NO_FOCUS);
		}		
		
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((Button) v).setBackgroundResource(R.drawable.btn_touched);
			((Button) v).setTextColor(COLOR_FOCUS);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			((Button) v).setBackgroundResource(R.drawable.btn);
			((Button) v).setTextColor(COLOR_NO_FOCUS);
		}
		// Returning false leaves the event unconsumed, so the button still receives the click that
		// triggers onClick.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		// Returning true is what makes the inflated menu appear.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent intent = null;
		switch(item.getItemId()) {
			case R.id.hiscore:
				intent = new Intent(this, HiScore.class);
				startActivity(intent);
				return true;
			case R.id.help:
				intent = new Intent(this, Help.class);
				startActivity(intent);
				return true;
			case R.id.settings:
				intent = new Intent(this, Prefs.class);
				startActivity(intent);
				return true;
			default:
				break;
		}
		
		// Unknown item ids also report the selection as handled.
		return true;
	}

}
