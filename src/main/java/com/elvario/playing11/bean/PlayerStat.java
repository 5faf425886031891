/*
 * Aggregated statistics for one player, split into batting, bowling and extra sections. Each
 * section is a non-static inner class created along with the outer object. The key is kept outside
 * the mapped fields through excluded accessors.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.elvario.playing11.utils.Constants;

@Keep
public class PlayerStat {

	private String key;
	@Exclude
	public void setKey(String key) {
		this.key = key;
	}
	@Exclude
	public String getKey() { return key; }

	public String name = "";
	public int points = 0;
	public int matches = 0;

	public BatStat bat = new BatStat();
	public class BatStat {
		public int innings = 0;
		public int runs = 0;
		public int balls = 0;

		public int high = 0;
		public boolean highNO = false;

		public int r4 = 0;
		public int r6 = 0;
		public int r50 = 0;
		public int r100 = 0;
		public int notout = 0;
		public int points = 0;
		public int avg = 0;
		public float sr = 0f;

		BatStat() {}
	}

	public BallStat ball = new BallStat();
	public class BallStat {
		public int innings = 0;
		public int runs = 0;
		public float overs = 0f;
		public float econ = 0f;

		public int r0 = 0;
		public int r4 = 0;
		public int r6 = 0;
		public int w5 = 0;

		public int wBest = 0;
		/**
		 * Starts at Constants.INVALID_STAT rather than at 0, unlike wBest.
		 */
		public int rBest = Constants.INVALID_STAT;

		public int wickets = 0;
		public int maidens = 0;
		public int wides = 0;
		public int noballs = 0;

		public int points = 0;

		BallStat() {}
	}

	public ExtraStat xtra = new ExtraStat();
	public class ExtraStat {
		public int mom = 0;
		public int catches = 0;
		public int runouts = 0;
		public int points = 0;
		/**
		 * Sentinel starting values: any value above -99999 beats maxP and any value below 99999
		 * beats minP, so the first value compared in that range sets both.
		 */
		public int maxP = -99999;
		public int minP = 99999;
		public int matches = 0;

		ExtraStat() {}
	}

	public PlayerStat(){}

}
