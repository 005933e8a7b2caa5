/*
 * Shows one player's profile: the player id comes from the launching intent, and the medal codes
 * and the player's statistics row are read from DataBaseAdapter. The screen is then filled with a
 * flipper of cups, a row of medal icons and eighteen statistic fields. onCreate must call
 * createHandles first, because it finds the views and creates the vectors that fetchMedals and the
 * later steps fill. Buttons and horizontal swipes on the flipper move between cups, and _whoison
 * tracks the shown cup so the title stays in step.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;

import java.util.Vector;

/**
 * Listens to clicks for the arrow buttons, and to touches both for the buttons' pressed look and
 * for swipes on the flipper.
 */
public class Profile extends Activity implements View.OnClickListener, View.OnTouchListener {
	private long _id;
	private TextView title;
	private TextView trophytitle;
	/**
	 * Medal codes in database order: below zero means not completed, zero means failed, and one to
	 * three give a place.
	 */
	private Vector<Integer> _medals;
	private Vector<TextView> _txts;
	/**
	 * Both hold eighteen views in layout order; _txts is indexed by statistic, _imgs by the
	 * position among completed achievements.
	 */
	private Vector<ImageView> _imgs;
	private Button _nextBtn;
	private Button _prevBtn;
	private DataBaseAdapter _db;
	private ViewFlipper _flipper;
	
	/**
	 * Zero-based index of the cup on show; the navigation methods wrap it at both ends.
	 */
	private int _whoison; //index of shown pricy
	private int _numOfCups; //nr of cups
	
	/**
	 * Touch-down coordinates, kept until the matching ACTION_UP to measure the swipe.
	 */
	private float downXValue;
	private float downYValue;
	
	private TextView _avg1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.profile);
		// The intent must carry a PROFILE_DATA bundle holding PROFILE_ID; without the bundle this
		// line throws.
		_id = getIntent().getBundleExtra("PROFILE_DATA").getLong("PROFILE_ID");
		createHandles();
		fetchMedals(_id);
		addMedalsToPriceCabinet();
		addValuesToDescription();
	}
	
	public void onStart() {
        super.onStart();
        // The second argument is the Flurry API key.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
	
	private void createHandles(){
		_prevBtn = (Button)findViewById(R.id.prev_btn);
		_nextBtn = (Button)findViewById(R.id.next_btn);
		
		_prevBtn.setOnClickListener(this);
		_nextBtn.setOnClickListener(this);
		
		_prevBtn.setOnTouchListener(this);
		_nextBtn.setOnTouchListener(this);
		
		
		
		title = (TextView)findViewById(R.id.profile_of_txt);
		trophytitle = (TextView)findViewById(R.id.title);
		
		_flipper = (ViewFlipper)findViewById(R.id.price_flipper);
		_flipper.setOnTouchListener(this);
		
		_medals = new Vector<Integer>();
		_txts = new Vector<TextView>();
		_imgs = new Vector<ImageView>();
		
		_txts.add((TextView)findViewById(R.id.stat_1));
		_txts.add((TextView)findViewById(R.id.stat_2));
		_txts.add((TextView)findViewById(R.id.stat_3));
		_txts.add((TextView)findViewById(R.id.stat_4));
		_txts.add((TextView)findViewById(R.id.stat_5));
		_txts.add((TextView)findViewById(R.id.stat_6));
		_txts.add((TextView)findViewById(R.id.stat_7));
		_txts.add((TextView)findViewById(R.id.stat_8));
		_txts.add((TextView)findViewById(R.id.stat_9));
		_txts.add((TextView)findViewById(R.id.stat_10));
		_txts.add((TextView)findViewById(R.id.stat_11));
		_txts.add((TextView)findViewById(R.id.stat_12));
		_txts.add((TextView)findViewById(R.id.stat_13));
		_txts.add((TextView)findViewById(R.id.stat_14));
		_txts.add((TextView)findViewById(R.id.stat_15));
		_txts.add((TextView)findViewById(R.id.stat_16));
		_txts.add((TextView)findViewById(R.id.stat_17));
		_txts.add((TextView)findViewById(R.id.stat_18));

		_imgs.add((ImageView)findViewById(R.id.medal_img1));
		_imgs.add((ImageView)findViewById(R.id.medal_img2));
		_imgs.add((ImageView)findViewById(R.id.medal_img3));
		_imgs.add((ImageView)findViewById(R.id.medal_img4));
		_imgs.add((ImageView)findViewById(R.id.medal_img5));
		_imgs.add((ImageView)findViewById(R.id.medal_img6));
		_imgs.add((ImageView)findViewById(R.id.medal_img7));
		_imgs.add((ImageView)findViewById(R.id.medal_img8));
		_imgs.add((ImageView)findViewById(R.id.medal_img9));
		_imgs.add((ImageView)findViewById(R.id.medal_img10));
		_imgs.add((ImageView)findViewById(R.id.medal_img11));
		_imgs.add((ImageView)findViewById(R.id.medal_img12));
		_imgs.add((ImageView)findViewById(R.id.medal_img13));
		_imgs.add((ImageView)findViewById(R.id.medal_img14));
		_imgs.add((ImageView)findViewById(R.id.medal_img15));
		_imgs.add((ImageView)findViewById(R.id.medal_img16));
		_imgs.add((ImageView)findViewById(R.id.medal_img17));
		_imgs.add((ImageView)findViewById(R.id.medal_img18));
		
		_avg1 = (TextView)findViewById(R.id.stat_description_1);
		
	}
	
	private void fetchMedals(long id){ // fetch all medals of the player
		connectToDb();
		// Each fetch opens the database and closes it again right after.
		int[] medals = _db.fetchMedals(id);
		closeDb();
		for (int i=0; i<medals.length; i++){
			_medals.add(medals[i]);
		}
	}
	
	/**
	 * counter counts only non-negative codes and serves as both the icon slot and the achievement
	 * index. Example: codes [2, -1, 0, 1] give a second-place cup with icon 0 set, skip -1, clear
	 * icon 1 for the failure, then add a first-place cup with icon 2, so _numOfCups ends at 2.
	 */
	private void addMedalsToPriceCabinet(){
		if (_medals != null){
			_whoison = 0;
			_numOfCups= 0;
			int counter = 0;
			for (int medal : _medals){
				if (medal >= 0){ //don't process NOT_COMPLETED achievements
					int medal_id = 0;
					if (medal > 0){ //don't show "FAILED" medals (as 0 cups :)
						_numOfCups++; //inc number of cups
						
						View cup = getLayoutInflater().inflate(R.layout.cup, null);
						// Codes above three match no case and leave both ids at zero, so such a
						// cup has no image and its icon slot is cleared.
						int resid = 0;
						switch (medal){
							case 1:
								resid = R.drawable.cup1;
								medal_id = R.drawable.medal1;
								break;
							case 2:
								resid = R.drawable.cup2;
								medal_id = R.drawable.medal2;
								break;
							case 3:
								resid = R.drawable.cup3;
								medal_id = R.drawable.medal3;
								break;
						}
						//set cup image
						cup.findViewById(R.id.price_holder).setBackgroundResource(resid);
						//set cup desc
						TextView tv = (TextView)cup.findViewById(R.id.price_description);
						// The category name is picked by counter, the count of non-negative codes
						// before this one, not by the position in _medals.
						tv.setText(getPriceDescription(counter, medal));
						//add cup
						_flipper.addView(cup);
					}
					// Guards the eighteen icon slots: further achievements still get a cup but no
					// icon.
					if (counter < _imgs.size()){
						_imgs.elementAt(counter).setBackgroundResource(medal_id);
					}
					counter++;
				}
			}
			// The title reads: leading text, one-based cup number, middle text, cup count, closing
			// text; with two cups it starts at 1 of 2.
			trophytitle.setText(getResources().getString(R.string.profile_title_pre) + String.valueOf(_whoison+1) + " " + getResources().getString(R.string.profile_title_pis) + " " + _numOfCups+ getResources().getString(R.string.profile_title_pos));
		}
	}
	
	private void addValuesToDescription(){
		connectToDb();
		Cursor cursor = _db.fetchPlayerById(_id);
		closeDb();
		
		//fetch values
		title.setText(cursor.getString(1)+getResources().getString(R.string.profile_title_profile));
		
		Preferences prefs = new Preferences(this);
		// With pref3 off, averages are shown per three darts: stored columns 2, 7 and 8 are
		// multiplied by three, so 20.5 shows as 61.5. With it on, they are shown unchanged.
		if (!prefs.pref3()){
			_txts.elementAt(0).setText(String.valueOf(cursor.getDouble(2) * 3));
			_txts.elementAt(5).setText(String.valueOf(cursor.getDouble(7) * 3));
			_txts.elementAt(6).setText(String.valueOf(cursor.getDouble(8) * 3));
			_avg1.setText("* 3 Dart " + getResources().getString(R.string.profile_avg_msg));
		}else{
			_avg1.setText("* 1 Dart " + getResources().getString(R.string.profile_avg_msg));
			_txts.elementAt(0).setText(String.valueOf(cursor.getDouble(2)));
			_txts.elementAt(5).setText(String.valueOf(cursor.getDouble(7)));
			_txts.elementAt(6).setText(String.valueOf(cursor.getDouble(8)));
		}
		// Throughout, field i shows column i+2 of the row; only fields 0, 5 and 6 are read as
		// doubles.
		_txts.elementAt(1).setText(String.valueOf(cursor.getInt(3)));
		_txts.elementAt(2).setText(String.valueOf(cursor.getInt(4)));
		_txts.elementAt(3).setText(String.valueOf(cursor.getInt(5)));
		_txts.elementAt(4).setText(String.valueOf(cursor.getInt(6)));
		
		_txts.elementAt(7).setText(String.valueOf(cursor.getInt(9)));
		_txts.elementAt(8).setText(String.valueOf(cursor.getInt(10)));
		_txts.elementAt(9).setText(String.valueOf(cursor.getInt(11)));
		_txts.elementAt(10).setText(String.valueOf(cursor.getInt(12)));
		_txts.elementAt(11).setText(String.valueOf(cursor.getInt(13)));
		
		_txts.elementAt(12).setText(String.valueOf(cursor.getInt(14)));
		_txts.elementAt(13).setText(String.valueOf(cursor.getInt(15)));
		_txts.elementAt(14).setText(String.valueOf(cursor.getInt(16)));
		_txts.elementAt(15).setText(String.valueOf(cursor.getInt(17)));
		
		//calculate interesting win and double stuff!
		double check_perc = 0;
		// Column 15 over column 14, guarded against a zero denominator. Math.round gives a whole
		// number, so 3 of 8 gives 37.5, rounds to 38 and shows as 38.0 %.
		if (cursor.getInt(14) != 0){
			check_perc = Math.round((double)cursor.getInt(15) / cursor.getInt(14) * 100);
		}
		_txts.elementAt(16).setText(String.valueOf(check_perc) + " %");
		// Icon slots 16 and 17 are cleared here, overriding any medal icon that
		// addMedalsToPriceCabinet set there earlier.
		_imgs.elementAt(16).setBackgroundResource(0);
		double win_perc = 0;
		if (cursor.getInt(17) != 0){
			// Column 16 over column 17 with the same rounding: 5 of 12 gives 41.67, shown as 42.0
			// %.
			win_perc = Math.round((double)cursor.getInt(16) / cursor.getInt(17) * 100);
		}
		_txts.elementAt(17).setText(String.valueOf(win_perc) + " %");
		_imgs.elementAt(17).setBackgroundResource(0);
		cursor.close();
	}
	
	/**
	 * Builds a place label plus a category: places 1 to 3 each pick their own string, and anything
	 * else picks the fourth. The category is ALL_FIELDS[which+2] split on underscores, with each
	 * part upper-cased and followed by a space, so a name a_b gives "A B ". Past the end of
	 * ALL_FIELDS, only the label is returned.
	 */
	private String getPriceDescription(int which, int place){
		String retval = "";
		switch (place){
			case 1:
				retval = retval + getResources().getString(R.string.profile_price_1);
				break;
			case 2: 
				retval = retval + getResources().getString(R.string.profile_price_2);
				break;
			case 3:
				retval = retval + getResources().getString(R.string.profile_price_3);
				break;
			default:
				retval = retval + getResources().getString(R.string.profile_price_4);
				break;
		}
		which = which+2; // we start with index 2 in all fields array
		if (which < DataBaseAdapter.ALL_FIELDS.length){
			String[] tmp_cat = DataBaseAdapter.ALL_FIELDS[which].split("_");
			String cat = "";
			for (int i=0; i<tmp_cat.length; i++){
				cat = cat + tmp_cat[i].toUpperCase() + " ";
			}
			retval = retval + cat;
		}
		
		return retval;
	}
	
	//database methods
	/**
	 * Connect to sqlite database;
	 */
	private void connectToDb(){
		// The adapter is created once and reused; open and close run around each query.
		if (_db == null) _db = new DataBaseAdapter(this);
		try{
			_db.open();
		}catch(SQLException sqle){
			throw sqle;
		}
	}
	//close database handle
	private void closeDb(){
		_db.close();
	}

	public void onClick(View v) {
		if (v == _nextBtn){
			showNextPrize();
		}else if (v == _prevBtn){
			showPrevPrize();
		}
	}
	
	/**
	 * ViewFlipper wraps on its own, and _whoison wraps to match, so with three cups it goes 0, 1,
	 * 2, 0.
	 */
	private void showNextPrize(){
		if (_flipper != null){
			_flipper.setInAnimation(this, R.anim.push_right_in);
			_flipper.setOutAnimation(this, R.anim.push_left_out);
			_flipper.showNext();
			_whoison++;
			if (_whoison > _numOfCups-1){
				_whoison = 0;
			}
			trophytitle.setText(getResources().getString(R.string.profile_title_pre) + String.valueOf(_whoison+1) + " " + getResources().getString(R.string.profile_title_pis) + " " + _numOfCups+ getResources().getString(R.string.profile_title_pos));
		}
	}
	
	private void showPrevPrize(){
		if (_flipper != null){
			// Mirror of showNextPrize with the opposite animations; from 0, _whoison wraps to
			// _numOfCups-1.
			_flipper.setInAnimation(this, R.anim.push_left_in);
			_flipper.setOutAnimation(this, R.anim.push_right_out);
			_flipper.showPrevious();
			_whoison--;
			if (_whoison < 0){
				_whoison = _numOfCups-1;
			}
			trophytitle.setText(getResources().getString(R.string.profile_title_pre) + String.valueOf(_whoison+1) + " " + getResources().getString(R.string.profile_title_pis) + " " + _numOfCups + getResources().getString(R.string.profile_title_pos));
		}
	}

	/**
	 * Button touches only swap between the pressed and normal backgrounds, and return false so the
	 * click listener still runs. Flipper touches record the down point and judge the swipe on
	 * release.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		//the flipper consumes its touches so it also receives the up event
		boolean consumed = true;
		if (v instanceof Button){
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				if (v == _prevBtn){
					((Button)v).setBackgroundResource(R.drawable.prev_down);
				}else if (v == _nextBtn){
					((Button)v).setBackgroundResource(R.drawable.next_down);
					}
			}else if (event.getAction() == MotionEvent.ACTION_UP){
					if (v == _prevBtn){
						((Button)v).setBackgroundResource(R.drawable.prev);
					}else if (v == _nextBtn){
						((Button)v).setBackgroundResource(R.drawable.next);
					}
			}
			consumed = false;
		}else{
			switch (event.getAction()){
		    	case MotionEvent.ACTION_DOWN: {
		    		downYValue = event.getY();
		    		downXValue = event.getX();
		                break;   	
		            }
		    	case MotionEvent.ACTION_UP: {
		                float currentY = event.getY();
		                float currentX = event.getX();
		                float dx = Math.abs(downXValue - currentX);
		                float dy = Math.abs(downYValue - currentY);
		                // Only a mostly horizontal drag counts: left to right shows the previous
		                // cup, right to left the next. Example: down at (200, 100) and up at (50,
		                // 120) give dx 150 against dy 20, so the next cup is shown. A tap with no
		                // movement does nothing.
		                if (dx > dy){
		                	if (downXValue < currentX){
		                		showPrevPrize();
			                }
			                if (downXValue > currentX){
			                	showNextPrize();
			                }
		                }
		                break;   	
		            } 
		    }
		}
		return consumed;
	}
}
