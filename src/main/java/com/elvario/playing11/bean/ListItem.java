/*
 * Generic row wrapper that pairs a payload with an int view type, kept from code shrinking. The
 * TYPE_ constants are grouped by screen and share one number space, and every value is distinct,
 * so each constant stands for one kind of row. ViewType is a source-only IntDef over these values,
 * used for lint checks on annotated ints.
 */
package com.elvario.playing11.bean;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class ListItem<T> {

	/**
	 * Values only need to be distinct, not ordered; each group takes a block of numbers, such as
	 * the 10s for the dashboard and the 1000s for admin.
	 */
	public static final int TYPE_SPACER = 0;

	public static final int TYPE_TITLE = 1;

	// Dashboard
	public static final int TYPE_DASHBOARD_WAITING = 10;
	public static final int TYPE_DASHBOARD_FLIPPER = 11;
	public static final int TYPE_DASHBOARD_NOTICE = 12;
	public static final int TYPE_DASHBOARD_FEED = 13;
	public static final int TYPE_DASHBOARD_NEW_LEAGUE = 14;

	// Schedule
	public static final int TYPE_SCHEDULE_DATE = 20;
	public static final int TYPE_SCHEDULE_MATCH = 21;

	// Match
	public static final int TYPE_MATCH_TIMER = 22;
	public static final int TYPE_MATCH_TITLE = 23;
	public static final int TYPE_MATCH_PREVIEW = 24;
	public static final int TYPE_MATCH_PRE_BAT = 25;
	public static final int TYPE_MATCH_PRE_BALL = 26;
	public static final int TYPE_MATCH_PRE_LAST = 27;
	public static final int TYPE_MATCH_TOSS = 28;

	// Match List
	public static final int TYPE_SCH_MATCH_PAST = 29;
	public static final int TYPE_SCH_MATCH_OPEN = 30;
	public static final int TYPE_SCH_MATCH_LOCK = 31;
	public static final int TYPE_SCH_MATCH_NEXT = 32;

	// League
	public static final int TYPE_LEAGUE_ACTION = 35;
	public static final int TYPE_LEAGUE_MEMBER = 36;

	// Player Selection
	public static final int TYPE_SELECTABLE_PLAYER = 41;
	/**
	 * Declared after 41 but numbered 40; nothing in this class depends on declaration order.
	 */
	public static final int TYPE_SELECTABLE_PLAYER_TYPE = 40;

	// Profile
	public static final int TYPE_PROFILE_INFO = 70;
	public static final int TYPE_PROFILE_LEAGUES = 71;
	public static final int TYPE_PROFILE_ACTION = 72;

	// Standings
	public static final int TYPE_STANDING_INFO = 60;
	public static final int TYPE_STANDING_LEADER = 61;
	public static final int TYPE_STANDING_MEMBER = 62;
	public static final int TYPE_STANDING_MEDALS = 63;
	public static final int TYPE_STANDING_BREAK = 64;
	public static final int TYPE_STANDING_ACTION = 65;

	// Flippers
	public static final int TYPE_FLIPPER_LEADER = 90;
	public static final int TYPE_FLIPPER_MATCH = 91;

	// About
	public static final int TYPE_ABOUT_INFO = 80;
	public static final int TYPE_ABOUT_CONTENT = 81;

	// Notify
	public static final int TYPE_MISSED = 109;
	public static final int TYPE_MATCH_SUMMARY = 110;
	public static final int TYPE_RECENT_EVENT = 111;

	// Summary
	public static final int TYPE_SUM_PLAYER = 107;
	public static final int TYPE_SUM_TITLE = 106;
	public static final int TYPE_SUM_MEMBER = 108;

	// Scorecard Balls
	public static final int TYPE_BALL_PLAYER = 105;
	public static final int TYPE_BALL_TITLE = 104;

	// Scorecard Bat
	public static final int TYPE_BAT_PLAYER = 102;
	public static final int TYPE_BAT_TITLE = 101;
	public static final int TYPE_BAT_DNB = 103;

	// Scorecard Team
	public static final int TYPE_TEAM_TITLE = 100;
	/**
	 * 56 sits in the 50s block with the Players and Standings types, not beside the other
	 * scorecard types at 100 and above, and it is still unique.
	 */
	public static final int TYPE_TEAM_MATCHES = 56;

	// Players
	public static final int TYPE_TEAMS_TEAM = 50;
	public static final int TYPE_TEAMS_TITLE = 55;
	public static final int TYPE_TEAMS_PLAYER = 54;

	// Standings
	public static final int TYPE_STANDINGS_TITLE = 51;
	/**
	 * STANDINGS with a trailing S uses the 50s block, separate from the STANDING types in the 60s;
	 * the two names differ by one letter only.
	 */
	public static final int TYPE_STANDINGS_TEAM = 52;
	public static final int TYPE_STANDINGS_GROUP = 53;

	// Group Dashboard
	public static final int TYPE_GRP_TIMELINE_INFO = 130;
	public static final int TYPE_GRP_TIMELINE_LEFT = 131;
	public static final int TYPE_GRP_TIMELINE_RIGHT = 132;
	public static final int TYPE_GRP_MEMBERS = 133;
	public static final int TYPE_GRP_MATCH_WINNER = 134;

	// Player Info
	public static final int TYPE_PLAYER_INFO = 121;
	public static final int TYPE_PLAYER_INFO_ROW = 122;
	public static final int TYPE_PLAYER_NO_STATS = 123;
	public static final int TYPE_PLAYER_STAT_HEADER = 124;
	public static final int TYPE_PLAYER_STAT_LEADER = 125;
	public static final int TYPE_PLAYER_STAT_PLAYER = 126;

	// Admin
	public static final int TYPE_ADMIN_LEAGUES = 1001;
	public static final int TYPE_ADMIN_SERIES = 1002;
	public static final int TYPE_ADMIN_CONFIG = 1003;
	public static final int TYPE_ADMIN_PLAYER_SELECT = 1004;
	public static final int TYPE_ADMIN_RESULT_UPDATE = 1005;
	public static final int TYPE_ADMIN_SCORECARD = 1006;

	/**
	 * Holds one of the TYPE_ constants; the constructor stores whatever int it is given.
	 */
	public int viewType;
	/**
	 * Payload of type T; this class neither reads nor checks it.
	 */
	public T object;

	/**
	 * Source retention drops the annotation at compile time, so it only feeds lint and IDE checks
	 * and costs nothing at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({
			// Allowed values for @ViewType; a new constant meant to pass those checks must be
			// listed here as well, because declaring it above is not enough.
			TYPE_SPACER,

			TYPE_TITLE,

			TYPE_DASHBOARD_WAITING,
			TYPE_DASHBOARD_FLIPPER,
			TYPE_DASHBOARD_NOTICE,
			TYPE_DASHBOARD_FEED,
			TYPE_DASHBOARD_NEW_LEAGUE,

			TYPE_SCHEDULE_DATE,
			TYPE_SCHEDULE_MATCH,

			TYPE_MATCH_TIMER,
			TYPE_MATCH_TITLE,
			TYPE_MATCH_PREVIEW,
			TYPE_MATCH_PRE_BAT,
			TYPE_MATCH_PRE_BALL,
			TYPE_MATCH_PRE_LAST,
			TYPE_MATCH_TOSS,
			TYPE_MATCH_SUMMARY,

			TYPE_SCH_MATCH_PAST,
			TYPE_SCH_MATCH_LOCK,
			TYPE_SCH_MATCH_OPEN,
			TYPE_SCH_MATCH_NEXT,

			TYPE_LEAGUE_ACTION,
			TYPE_LEAGUE_MEMBER,

			TYPE_SELECTABLE_PLAYER,
			TYPE_SELECTABLE_PLAYER_TYPE,

			TYPE_PROFILE_INFO,
			TYPE_PROFILE_LEAGUES,
			TYPE_PROFILE_ACTION,

			TYPE_ABOUT_INFO,
			TYPE_ABOUT_CONTENT,

			TYPE_SUM_TITLE,
			TYPE_SUM_PLAYER,
			TYPE_SUM_MEMBER,
			TYPE_MISSED,

			TYPE_BAT_TITLE,
			TYPE_BAT_PLAYER,
			TYPE_BAT_DNB,

			TYPE_BALL_TITLE,
			TYPE_BALL_PLAYER,

			TYPE_TEAMS_TEAM,
			TYPE_TEAMS_PLAYER,
			TYPE_TEAMS_TITLE,

			TYPE_TEAM_TITLE,
			TYPE_TEAM_MATCHES,

			TYPE_STANDING_INFO,
			TYPE_STANDING_LEADER,
			TYPE_STANDING_MEMBER,
			TYPE_STANDING_MEDALS,
			TYPE_STANDING_BREAK,
			TYPE_STANDING_ACTION,

			TYPE_STANDINGS_TITLE,
			TYPE_STANDINGS_TEAM,
			TYPE_STANDINGS_GROUP,

			TYPE_FLIPPER_LEADER,
			TYPE_FLIPPER_MATCH,

			TYPE_GRP_TIMELINE_INFO,
			TYPE_GRP_TIMELINE_LEFT,
			TYPE_GRP_TIMELINE_RIGHT,
			TYPE_GRP_MEMBERS,
			TYPE_GRP_MATCH_WINNER,

			TYPE_PLAYER_INFO,
			TYPE_PLAYER_INFO_ROW,
			TYPE_PLAYER_NO_STATS,
			TYPE_PLAYER_STAT_HEADER,
			TYPE_PLAYER_STAT_LEADER,
			TYPE_PLAYER_STAT_PLAYER,

			TYPE_ADMIN_LEAGUES,
			TYPE_ADMIN_SERIES,
			TYPE_ADMIN_CONFIG,
			TYPE_ADMIN_PLAYER_SELECT,
			TYPE_ADMIN_RESULT_UPDATE,
			TYPE_ADMIN_SCORECARD
	})

	@interface ViewType {}

	/**
	 * The payload comes first and the type second; for example, new ListItem<>(null, TYPE_SPACER)
	 * builds a spacer row with no payload.
	 */
	public ListItem(T object, int type) {
		this.object = object;
		viewType = type;
	}
}
