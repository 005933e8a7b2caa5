/*
 * Shows the seven stored settings as four check boxes and three spinners, and saves each change at
 * once through Preferences. onCreate builds a full-screen, untitled layout. Then init finds the
 * widgets, loads their current values and only afterwards attaches this activity as their
 * listener, so the two callbacks just map the changed widget to its setter.
 */
package com.priroza.android.darts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;

public class Prefs extends Activity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	/**
	 * Created in init on first use; every read and write on this screen goes through it.
	 */
	private Preferences _myprefs;
	
	private CheckBox _pref1;
	private CheckBox _pref2;
	private CheckBox _pref3;
	private Spinner _pref4;
	private Spinner _pref5;
	private Spinner _pref6;
	private CheckBox _pref7;
	
	@SuppressWarnings("unused")
	private static final String TAG = "Prefs";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so these two
		// calls must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preferences);
		
		init();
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
	
	private void init(){
		_pref1 = (CheckBox)findViewById(R.id.CheckBox01);
		_pref2 = (CheckBox)findViewById(R.id.CheckBox02);
		_pref3 = (CheckBox)findViewById(R.id.CheckBox03);
		_pref4 = (Spinner)findViewById(R.id.Spinner01);
		_pref5 = (Spinner)findViewById(R.id.Spinner02);
		_pref6 = (Spinner)findViewById(R.id.Spinner03);
		_pref7 = (CheckBox)findViewById(R.id.CheckBox04);
		
		if (_myprefs == null){
			_myprefs = new Preferences(this);
		}
		// Values are applied before the listeners are attached, so ticking the boxes here does not
		// fire onCheckedChanged and write the same values back.
		_pref1.setChecked(_myprefs.pref1());
		_pref2.setChecked(_myprefs.pref2());
		_pref3.setChecked(_myprefs.pref3());
		// Spinners get the stored position index, not a score or count; it must be a valid index
		// for that spinner's entries.
		_pref4.setSelection(_myprefs.pref4());
		_pref5.setSelection(_myprefs.pref5());
		_pref6.setSelection(_myprefs.pref6());
		_pref7.setChecked(_myprefs.pref7());
		
		_pref1.setOnCheckedChangeListener(this);
		_pref2.setOnCheckedChangeListener(this);
		_pref3.setOnCheckedChangeListener(this);
		_pref4.setOnItemSelectedListener(this);
		_pref5.setOnItemSelectedListener(this);
		_pref6.setOnItemSelectedListener(this);
		_pref7.setOnCheckedChangeListener(this);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Widgets are matched by identity, and each event comes from one box, so at most one
		// branch runs.
		if (buttonView == _pref1){
			_myprefs.setPref1(isChecked);
		}
		if (buttonView == _pref2){
			_myprefs.setPref2(isChecked);
		}
		if (buttonView == _pref3){
			_myprefs.setPref3(isChecked);
		}
		if (buttonView == _pref7){
			_myprefs.setPref7(isChecked);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (_pref4 == parent){
			_myprefs.setPref4(position);
		}
		if (_pref5 == parent){
			_myprefs.setPref5(position);
		}
		if (_pref6 == parent){
			_myprefs.setPref6(position);
		}
		
	}

	/**
	 * Clearing the selection leaves the stored value as it was.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
