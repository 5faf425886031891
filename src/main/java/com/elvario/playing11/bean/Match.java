/*
 * Match fixture mapped by the Firebase Realtime Database, with excluded helpers for display text
 * and timing. getTimeInMillis parses the UTC ts string once and caches the result. Every timing
 * check combines that value with DateUtil.getNowMillis, the state constants and RemoteConfig
 * offsets. isUpcoming, isOngoing and isFinished split time around the selection opening and
 * closing offsets, while isLive covers the match itself.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Keep
public class Match {

	@Exclude
	public static final String MATCH_PRE = "PRE";
	@Exclude
	public static final String MATCH_LIVE = "LIVE";
	@Exclude
	public static final String MATCH_POST = "POST";
	@Exclude
	public static final String MATCH_POSTPONED = "POSTPONED";

	@Exclude
	public static final Match dummy = new Match();

	public int num = 0;
	public String ci = "";
	public String t1 = "";
	public String t2 = "";
	public String ti = "";
	public String venue = "";
	public String ts = "";
	public String state = "";
	public boolean done;

	public String toss = "";
	public String toss_choice = "";

	public String gid = "";

	public String r_s1 = "";
	public String r_s2 = "";
	public String r_o1 = "";
	public String r_o2 = "";
	public String r_info = "";
	public String r_win = "";
	
	@Exclude
	public String pre_img = "";
	@Exclude
	public String pre_title = "";
	@Exclude
	public String pre_text = "";
	@Exclude
	public String cpt1 = "";
	@Exclude
	public String cpt2 = "";

	@Exclude
	public String getUrlScore() {
		return ci;
	}
	@Exclude
	public String getUrlPreview() {
		// Cuts ci at its last '/' and appends /match-preview, so a/b/c gives a/b/match-preview; a
		// ci without any '/' makes substring throw.
		int idx = getUrlScore().lastIndexOf('/');
		String url = getUrlScore().substring(0, idx);
		return url + "/match-preview";
	}

	/**
	 * Zero means not yet computed; once set, the value is never refreshed, so later changes to ts
	 * go unseen.
	 */
	@Exclude
	private long timeInMillis = 0;

	@Exclude
	public long getTimeInMillis() {
		if (timeInMillis == 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Fallback for when ts fails to parse: the time of that first call is cached instead.
			// A valid ts such as 2021-04-09 14:00:00 gives 1617976800000.
			Date date = Calendar.getInstance().getTime();
			try {
				date = format.parse(ts);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			timeInMillis = date.getTime();
		}
		return timeInMillis;
	}

	@Exclude
	public String getDisplayString() {
		return getNumber() + "  •  " + t1 + " v " + t2;
	}

	@Exclude
	public String getDetailsString() {
		StringBuilder sb = new StringBuilder();
		sb.append(ti);
		if (ti.length() > 0)
			sb.append("  •  ");
		sb.append(DateUtil.getFormattedDateTime(getTimeInMillis()));
		sb.append("  •  ");
		sb.append(venue);

		return sb.toString();
	}

	public Match(){}

	@Exclude
	private String key;
	@Exclude
	public void setKey(String key) {
		this.key = key;
	}
	@Exclude
	public String getKey() {
		return key;
	}
	@Exclude
	public int getNumber() {
		return num;
	}

	@Exclude
	public String getPreviewTitle() {
		return pre_title.length() > 0 ? pre_title : "Match " + getDisplayString();
	}
	@Exclude
	public String getPreviewContent() {
		return pre_text.length() > 0 ? pre_text : "Preview not available";
	}

	/**
	 * Compares year, month and day in the device's default time zone, not UTC; postponed matches
	 * never count.
	 */
	@Exclude
	public boolean isTodayMatch() {
		Calendar today = Calendar.getInstance();
		Calendar matchDay = Calendar.getInstance();
		today.setTimeInMillis(DateUtil.getNowMillis());
		matchDay.setTimeInMillis(getTimeInMillis());
		return  !state.equals(MATCH_POSTPONED) &&
				today.get(Calendar.YEAR) == matchDay.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == matchDay.get(Calendar.MONTH)
				&& today.get(Calendar.DATE) == matchDay.get(Calendar.DATE);
	}

	/**
	 * True strictly inside a local-time window from 00:00:01 on the day before to 23:59:59 on the
	 * day after, so a match on the 10th counts from the 9th through the 11th.
	 */
	@Exclude
	public boolean isNearby() {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		start.setTimeInMillis(getTimeInMillis());
		start.add(Calendar.DATE, -1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 1);

		end.setTimeInMillis(getTimeInMillis());
		end.add(Calendar.DATE, 1);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);

		long now = DateUtil.getNowMillis();
		return  !state.equals(MATCH_POSTPONED) &&
				now > start.getTimeInMillis() && now < end.getTimeInMillis();
	}

	@Exclude
	public boolean isCompleted() {
		return  state.equals(MATCH_POST) || r_win.equals("NR");
	}

	@Exclude
	public boolean isPreview() {
		return state.equals(MATCH_PRE) || state.equals(MATCH_LIVE);
	}

	/**
	 * Postponed matches always count; otherwise the state must be PRE or LIVE and now must still
	 * be before start minus the opening offset.
	 */
	@Exclude
	public boolean isUpcoming() {
		long now = DateUtil.getNowMillis();
		long start_s = getTimeInMillis() - RemoteConfig.getInstance().selectionOpen_ms();
		return  state.equals(MATCH_POSTPONED) || (
				(state.equals(MATCH_PRE) || state.equals(MATCH_LIVE))
				&& now < start_s);
	}

	/**
	 * POST is included, so a completed match also counts once now passes start minus the closing
	 * offset.
	 */
	@Exclude
	public boolean isFinished() {
		long now = DateUtil.getNowMillis();
		long finCheck = getTimeInMillis() - RemoteConfig.getInstance().selectionClose_ms();
		return  (state.equals(MATCH_PRE) || state.equals(MATCH_LIVE) || state.equals(MATCH_POST))
				&& now > finCheck;
	}

	/**
	 * With a 24 h opening offset and a 30 min closing offset, a 19:30 match is ongoing from 19:30
	 * the day before through 19:00, with both ends included.
	 */
	@Exclude
	public boolean isOngoing() {
		return  (state.equals(MATCH_PRE) || state.equals(MATCH_LIVE))
					&& !isFinished() && !isUpcoming();
	}

	@Exclude
	public boolean isLive() {
		long now = DateUtil.getNowMillis();
		long mTime = getTimeInMillis();
		return (state.equals(MATCH_PRE) || state.equals(MATCH_LIVE)) &&
				now > mTime &&
				now < mTime + RemoteConfig.getInstance().matchLive_ms();
	}
}
