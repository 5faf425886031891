package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Innings {

	public String team;
	public String longName;
	public int runs;
	public int wickets;
	public float overs;
	public int maxOvers;
	public List<String> batsmen = new ArrayList<>();
	public List<String> bowlers = new ArrayList<>();

	/**
	 * Holds the score of each over of an inning
	 * */
	public List<Over> inningOvers = new ArrayList<>();
	/**
	 * Inner (non-static) class, so each Over holds a reference to its Innings and can only be
	 * built through addOver.
	 */
	public class Over {
		public int num; // over number
		public int run; // total runs at end of the over
		public int wik; // total wicket fell at end of the over

		Over () {}
	}

	public Innings(){}

	/**
	 * Overs are appended in call order; nothing sorts or checks duplicate over numbers.
	 */
	public void addOver(int num, int run, int wik) {
		Over over = new Over();
		over.num = num;
		over.run = run;
		over.wik = wik;
		inningOvers.add(over);
	}
}
