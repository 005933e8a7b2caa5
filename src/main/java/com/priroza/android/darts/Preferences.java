package com.priroza.android.darts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	/**name of shared preferences*/
	public static final String MYPREFS = "DartScoreCardPreferences";
	private SharedPreferences _myprefs;
	private Context _ctx;
	
	public Preferences (Context ctx){
		_ctx = ctx;
		_myprefs = loadPreferences();
	}
	
	protected void savePreferences(){
		SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("enable_sounds", true);
		editor.putBoolean("vibrations", true);
		editor.putBoolean("single_avg", true);
		editor.putInt("01_def_score", 2);
		editor.putInt("01_def_sets", 2);
		editor.putInt("fav_double", 15);
		editor.putBoolean("tie_break", true);
        editor.commit();
	}
	
	public SharedPreferences loadPreferences(){
        SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        return mySharedPreferences;
	}
	
	/**Preference enable sounds on or off*/
	public boolean pref1(){
		if (_myprefs == null)
			_myprefs = loadPreferences();
		return _myprefs.getBoolean("enable_sounds", true);
	}

	/**Set Preference enable sounds on or off*/
	public void setPref1(boolean checked){
		SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("enable_sounds", checked);
        editor.commit();
	}
	
	/**Preference enable vibrations on or off*/
	public boolean pref2(){
		if (_myprefs == null)
			_myprefs = loadPreferences();
		return _myprefs.getBoolean("vibrations", true);
	}
	
	/**Set Preference enable vibrations on or off*/
	public void setPref2(boolean checked){
		SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("vibrations", checked);
        editor.commit();
	}
	
	/**Preference single avg or not on or off*/
	public boolean pref3(){
		if (_myprefs == null)
			_myprefs = loadPreferences();
		return _myprefs.getBoolean("single_avg", true);
	}
	
	/**Set Preference single avg or not on or off*/
	public void setPref3(boolean checked){
		SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("single_avg", checked);
        editor.commit();
	}
	
	/**Preference default starting 01 score (spinner position)*/
	public int pref4(){
		if (_myprefs == null)
			_myprefs = loadPreferences();
		return _myprefs.getInt("01_def_score", 2);
	}
	
	/**Set Preference default starting 01 score (spinner position)*/
	public void setPref4(int val){
		SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("01_def_score", val);
        editor.commit();
	}
	
	/**Preference default number of sets (spinner position)*/
	public int pref5(){
		if (_myprefs == null)
			_myprefs = loadPreferences();
		return _myprefs.getInt("01_def_sets", 2);
	}
	
	/**Set Preference default number of sets (spinner position)*/
	public void setPref5(int val){
		SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("01_def_sets", val);
        editor.commit();
	}
	
	/**Preference default favorite double number (spinner position)*/
	public int pref6(){
		if (_myprefs == null)
			_myprefs = loadPreferences();
		return _myprefs.getInt("fav_double", 15);
	}
	
	/**Set Preference default favorite double number (spinner position)*/
	public void setPref6(int val){
		SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("fav_double", val);
        editor.commit();
	}
	
	/**Preference tie break on or off*/
	public boolean pref7(){
		if (_myprefs == null)
			_myprefs = loadPreferences();
		return _myprefs.getBoolean("tie_break", true);
	}
	
	/**Set Preference tie break on or off*/
	public void setPref7(boolean val){
		SharedPreferences mySharedPreferences = _ctx.getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("tie_break", val);
        editor.commit();
	}
}
