/*
 * Holds one scoring record: the scorer id, the points scored, the number of darts and the thrown
 * count, set once in the constructor and read through getters.
 */
package com.priroza.android.darts;

public class ScoreEntry {
	private int _id;
	private int _score;
	private int _numdarts;
	private int _thrown;
	private boolean _single;
	
	public ScoreEntry(int id, int score, int numdarts, int thrown){
		_id = id;
		_score = score;
		_numdarts = numdarts;
		_thrown = thrown;
	}
	
	public int getScorerId(){
		return _id;
	}

	public int getScoredPoints(){
		return _score;
	}

	public int getNumDarts(){
		return _numdarts;
	}

	public int getThrown(){
		return _thrown;
	}
}
