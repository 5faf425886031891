/*
 * Builds the rows of a player profile list from provider data and binds each row to its own holder
 * type. The adapter subscribes to PlayerStatsProvider and PlayerCareerProvider as a
 * java.util.Observer. Each notification calls update, which rebuilds itemList in a fixed order:
 * the player header, then a stats summary, fantasy, batting and bowling summary rows, then one
 * batting row and one bowling row per match. Each ListItem carries a view type and a payload.
 * onCreateViewHolder picks the layout and holder from the type, and onBindViewHolder casts the
 * payload to the class that update stored for that type. PlayerInfo and PlayerMatch are the
 * payloads built for info rows and match rows.
 */
package com.elvario.playing11.main.player;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.PlayerStat;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.PlayerStatsProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.ci.PlayerCareerProvider;
import com.elvario.playing11.utils.Constants;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.utils.WordUtils;
import com.elvario.playing11.view.holder.SimpleHolder;
import com.elvario.playing11.view.holder.SpacerHolder;
import com.elvario.playing11.view.holder.TitleHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds no rows until a provider first calls update, so the list starts empty.
 */
public class PlayerProfileRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

	/**
	 * The nested holders read this outer player for the image and team key, not
	 * PlayerMatch.player, so every match row shows the profile's player.
	 */
	private Player player;
	private Context context;
	/**
	 * One entry per visible row, in display order; getItemViewType and onBindViewHolder both index
	 * into it by adapter position.
	 */
	private List<ListItem> itemList;

	/**
	 * Registering here means the caller must later call deleteObserver on both providers, as the
	 * activity does in onDestroy, or the providers keep a reference to this adapter.
	 */
	public PlayerProfileRecyclerAdapter(Context context, Player player) {
		this.context = context;
		this.player = player;
		this.itemList = new ArrayList<>();

		PlayerStatsProvider.getInstance().addObserver(this);
		PlayerCareerProvider.getInstance(player).addObserver(this);
	}

	// View types: 0 spacer, 1 title, 101/102 batting heading/row, 104/105 bowling heading/row,
	// 121 player info, 122 info row, 123 no stats
	@Override
	public void update(Observable observable, Object o) {
		// Clears and rebuilds in full so that repeated notifications never duplicate rows, then
		// tells the RecyclerView.
		itemList.clear();
		// The header row is added even when there are no stats, so a player without a summary
		// shows the header plus a single no-stats row.
		itemList.add(new ListItem(player, ListItem.TYPE_PLAYER_INFO));
		PlayerStat summary = PlayerStatsProvider.getInstance().getPlayerStatsSummary(player.getKey());
		if (summary != null) {
			PlayerInfo info = new PlayerInfo();
			info.label1 = "Matches";
			info.value1 = "" + summary.xtra.matches;
			info.label2 = "Catches";
			info.value2 = "" + summary.xtra.catches;
			info.label3 = "Run Outs";
			info.value3 = "" + summary.xtra.runouts;
			info.label4 = "MoM";
			info.value4 = "" + summary.xtra.mom;
			itemList.add(new ListItem(info, ListItem.TYPE_PLAYER_INFO_ROW));

			itemList.add(new ListItem("Fantasy Summary", ListItem.TYPE_TITLE));
			info = new PlayerInfo();
			NumberFormat format = NumberFormat.getInstance();
			info.label1 = "Points";
			info.value1 = format.format(summary.points);
			info.label2 = "Average";
			// Guarded so that a player with zero matches shows "0" instead of dividing by zero;
			// for example, 450 points over 6 matches formats as 75.
			info.value2 = summary.xtra.matches > 0 ? format.format(summary.points / summary.xtra.matches) : "0";
			info.label3 = "Max";
			info.value3 = format.format(summary.xtra.maxP);
			info.label4 = "Min";
			info.value4 = format.format(summary.xtra.minP);
			itemList.add(new ListItem(info, ListItem.TYPE_PLAYER_INFO_ROW));

			// Any nonzero batting points, negative included, add the batting summary; exactly zero
			// skips both the summary here and the per-match batting list below.
			if (summary.bat.points != 0) {
				itemList.add(new ListItem("Batting Summary", ListItem.TYPE_TITLE));
				info = new PlayerInfo();
				info.label1 = "Innings";
				info.value1 = "" + summary.bat.innings;
				info.label2 = "Runs";
				info.value2 = "" + summary.bat.runs;
				info.label3 = "Strike Rate";
				// String.format without a locale uses the device default, so the decimal separator
				// can vary, for example 134.50 or 134,50.
				info.value3 = String.format("%.2f", summary.bat.sr);
				info.label4 = "Average";
				// 99999 marks an average that cannot be computed
				info.value4 = "" + (summary.bat.avg == Constants.INVALID_STAT ? "-" : summary.bat.avg);
				itemList.add(new ListItem(info, ListItem.TYPE_PLAYER_INFO_ROW));

				info = new PlayerInfo();
				info.label1 = "6s";
				info.value1 = "" + summary.bat.r6;
				info.label2 = "50s";
				info.value2 = "" + summary.bat.r50;
				info.label3 = "100s";
				info.value3 = "" + summary.bat.r100;
				info.label4 = "Best";
				info.value4 = "" + summary.bat.high;
				itemList.add(new ListItem(info, ListItem.TYPE_PLAYER_INFO_ROW));
			}

			if (summary.ball.points != 0) {
				itemList.add(new ListItem("Bowling Summary", ListItem.TYPE_TITLE));
				info = new PlayerInfo();
				info.label1 = "Wickets";
				info.value1 = "" + summary.ball.wickets;
				info.label2 = "Overs";
				info.value2 = "" + summary.ball.overs;
				info.label3 = "Maidens";
				info.value3 = "" + summary.ball.maidens;
				info.label4 = "Runs";
				info.value4 = "" + summary.ball.runs;
				itemList.add(new ListItem(info, ListItem.TYPE_PLAYER_INFO_ROW));

				info = new PlayerInfo();
				info.label1 = "Economy";
				info.value1 = String.format("%.2f", summary.ball.econ);
				info.label2 = "Best";
				// Best bowling joins wickets and runs with a dash, for example 3 wickets for 25
				// runs shows as "3-25".
				info.value2 = summary.ball.wBest + "-" + summary.ball.rBest;
				info.label3 = "5w";
				info.value3 = "" + summary.ball.w5;
				info.label4 = "Dots";
				info.value4 = "" + summary.ball.r0;
				itemList.add(new ListItem(info, ListItem.TYPE_PLAYER_INFO_ROW));
			}

			// The points checks are repeated so that all summary sections come before the
			// per-match lists, with batting matches listed before bowling matches.
			if (summary.bat.points != 0) {
				itemList.add(new ListItem("Batting Stats", ListItem.TYPE_TITLE));
				itemList.add(new ListItem(null, ListItem.TYPE_BAT_TITLE));
				Map<String, Scorecard> scorecardMap = PlayerStatsProvider.getInstance().getPlayerStats(player.getKey());
				// Only matches returned for the player's team are walked, in the provider's order,
				// so a scorecard whose match is not in that list gets no row.
				for (Match match : MatchProvider.getInstance().getComputedMatches(player.tm)) {
					if (scorecardMap.containsKey(match.getKey())) {
						// A match is listed when the player faced at least one ball or earned
						// nonzero batting points; an entry with zero balls and zero points gets no
						// row.
						if (scorecardMap.get(match.getKey()).batting != null && (scorecardMap.get(match.getKey()).batting.b > 0 || scorecardMap.get(match.getKey()).batting.p != 0)) {
							PlayerMatch pm = new PlayerMatch();
							pm.player = player;
							pm.match = match;
							pm.scorecard = scorecardMap.get(match.getKey());
							itemList.add(new ListItem(pm, ListItem.TYPE_BAT_PLAYER));
						}
					}
				}
			}

			if (summary.ball.points != 0) {
				itemList.add(new ListItem("Bowling Stats", ListItem.TYPE_TITLE));
				itemList.add(new ListItem(null, ListItem.TYPE_BALL_TITLE));
				Map<String, Scorecard> scorecardMap = PlayerStatsProvider.getInstance().getPlayerStats(player.getKey());
				for (Match match : MatchProvider.getInstance().getComputedMatches(player.tm)) {
					if (scorecardMap.containsKey(match.getKey())) {
						// A bowling row needs more than zero overs, so a bowling entry with no
						// overs bowled is left out.
						if (scorecardMap.get(match.getKey()).bowling != null && scorecardMap.get(match.getKey()).bowling.o > 0) {
							PlayerMatch pm = new PlayerMatch();
							pm.player = player;
							pm.match = match;
							pm.scorecard = scorecardMap.get(match.getKey());
							itemList.add(new ListItem(pm, ListItem.TYPE_BALL_PLAYER));
						}
					}
				}
			}
		} else {
			itemList.add(new ListItem(null, ListItem.TYPE_PLAYER_NO_STATS));
		}
		// The whole list is replaced, so every row is reported as changed rather than only the
		// rows that moved.
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each case returns a holder whose class matches the cast in onBindViewHolder for the same
		// type.
		switch (viewType) {
			case ListItem.TYPE_SPACER:
				return SpacerHolder.create(context, parent);

			case ListItem.TYPE_TITLE:
				return TitleHolder.create(context, parent);

			case ListItem.TYPE_PLAYER_INFO: {
				View view = LayoutInflater.from(context).inflate(R.layout.item_player_info, parent, false);
				return new PlayerInfoViewHolder(view);
			}

			case ListItem.TYPE_PLAYER_NO_STATS: {
				View view = LayoutInflater.from(context).inflate(R.layout.item_player_no_stats, parent, false);
				return new SimpleHolder(view);
			}

			case ListItem.TYPE_PLAYER_INFO_ROW: {
				View view = LayoutInflater.from(context).inflate(R.layout.item_player_info_row, parent, false);
				return new InfoRowViewHolder(view);
			}

			case ListItem.TYPE_BAT_PLAYER: {
				View view = LayoutInflater.from(context).inflate(R.layout.item_ml_batting, parent, false);
				return new BatStatHolder(view);
			}

			case ListItem.TYPE_BAT_TITLE: {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ml_bat_title, parent, false);
				return new SimpleHolder(view);
			}

			case ListItem.TYPE_BALL_PLAYER: {
				View view = LayoutInflater.from(context).inflate(R.layout.item_ml_bowling, parent, false);
				return new BallStatHolder(view);
			}

			case ListItem.TYPE_BALL_TITLE: {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ml_ball_title, parent, false);
				return new SimpleHolder(view);
			}
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Types missing from this switch, such as the batting and bowling headings and the
		// no-stats row, use fixed layouts and need no data.
		int type = getItemViewType(position);
		switch (type) {
			case ListItem.TYPE_TITLE:
				// Each cast relies on the payload class that update stored: a String for titles, a
				// Player for the header, a PlayerInfo for info rows, and a PlayerMatch for match
				// rows.
				TitleHolder.bind(holder, (String) itemList.get(position).object);
				break;
			case ListItem.TYPE_SPACER:
				SpacerHolder.bind(holder, (Integer) itemList.get(position).object);
				break;
			case ListItem.TYPE_PLAYER_INFO:
				((PlayerInfoViewHolder) holder).bind((Player) itemList.get(position).object);
				break;
			case ListItem.TYPE_PLAYER_INFO_ROW:
				((InfoRowViewHolder) holder).bind((PlayerInfo) itemList.get(position).object);
				break;
			case ListItem.TYPE_BAT_PLAYER:
				((BatStatHolder) holder).bind((PlayerMatch) itemList.get(position).object);
				break;
			case ListItem.TYPE_BALL_PLAYER:
				((BallStatHolder) holder).bind((PlayerMatch) itemList.get(position).object);
				break;
		}
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return itemList.get(position).viewType;
	}

	/**
	 * Shows one PlayerInfo as four label and value columns, with the label above its value as
	 * pairs 1 to 4.
	 */
	private class InfoRowViewHolder extends RecyclerView.ViewHolder {
		TextView title1;
		TextView title2;
		TextView title3;
		TextView title4;
		TextView info1;
		TextView info2;
		TextView info3;
		TextView info4;

		InfoRowViewHolder(View itemView) {
			super(itemView);
			title1 = itemView.findViewById(R.id.player_info_t1);
			title2 = itemView.findViewById(R.id.player_info_t2);
			title3 = itemView.findViewById(R.id.player_info_t3);
			title4 = itemView.findViewById(R.id.player_info_t4);
			info1 = itemView.findViewById(R.id.player_info_i1);
			info2 = itemView.findViewById(R.id.player_info_i2);
			info3 = itemView.findViewById(R.id.player_info_i3);
			info4 = itemView.findViewById(R.id.player_info_i4);
		}

		public void bind(PlayerInfo info) {
			title1.setText(info.label1);
			title2.setText(info.label2);
			title3.setText(info.label3);
			title4.setText(info.label4);
			info1.setText(info.value1);
			info2.setText(info.value2);
			info3.setText(info.value3);
			info4.setText(info.value4);
		}
	}

	private class PlayerInfoViewHolder extends RecyclerView.ViewHolder {

		TextView fname;
		TextView lname;
		ImageView image;
		TextView team;
		TextView role;
		TextView country;
		TextView dob;
		TextView bat;
		TextView ball;
		View card;

		PlayerInfoViewHolder(View itemView) {
			super(itemView);
			fname = itemView.findViewById(R.id.player_first_name);
			lname = itemView.findViewById(R.id.player_last_name);
			image = itemView.findViewById(R.id.player_image);
			role = itemView.findViewById(R.id.player_info_role);
			team = itemView.findViewById(R.id.player_info_team);
			country = itemView.findViewById(R.id.player_info_country);
			dob = itemView.findViewById(R.id.player_info_dob);
			bat = itemView.findViewById(R.id.player_info_bat);
			ball = itemView.findViewById(R.id.player_info_ball);
			card = itemView.findViewById(R.id.player_card);
		}

		public void bind(Player player) {
			fname.setText(player.fn);
			lname.setText(player.ln);

			// Only for a super user is the player key added to the country text, for example
			// "India" with key "p12" shows as "India (p12)".
			String text = Util.isSuperUser(context) ? " (" + player.getKey() + ")" : "";
			country.setText(player.ct + text);
			role.setText(WordUtils.capitalize(player.rl, ' '));
			player.loadImage(context, image, false);

			// The card color and team name come from the team key the activity set, so they match
			// the status bar tint.
			Team team = TeamProvider.getInstance().getTeam(player.tm);
			int color = team.getColor();
			card.setBackgroundColor(color);
			this.team.setText(team.fn);

			dob.setText(player.getAge());
			bat.setText(WordUtils.capitalize(player.bat, ' '));
			ball.setText(WordUtils.capitalize(player.ball, ' '));
		}
	}

	/**
	 * An inner (non-static) class, so it reads the adapter's context and player fields directly.
	 */
	class BatStatHolder extends RecyclerView.ViewHolder {

		private ImageView image;
		private TextView name;
		private TextView points;
		private TextView runs;
		private TextView balls;
		private TextView fours;
		private TextView sixes;
		private TextView sr;
		private TextView info;
		private View notout;

		private BatStatHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.scoreboard_image);
			name = itemView.findViewById(R.id.scoreboard_bat_name);
			points = itemView.findViewById(R.id.scoreboard_bat_points);
			runs = itemView.findViewById(R.id.scoreboard_bat_runs);
			balls = itemView.findViewById(R.id.scoreboard_bat_balls);
			fours = itemView.findViewById(R.id.scoreboard_bat_4s);
			sixes = itemView.findViewById(R.id.scoreboard_bat_6s);
			sr = itemView.findViewById(R.id.scoreboard_bat_sr);
			info = itemView.findViewById(R.id.scoreboard_bat_info);
			notout = itemView.findViewById(R.id.scoreboard_bat_notout);
		}

		/**
		 * sc.batting is dereferenced at once; update only adds batting rows whose batting entry is
		 * non-null.
		 */
		void bind(PlayerMatch pm) {
			Scorecard sc = pm.scorecard;
			points.setText(String.valueOf(sc.batting.p));
			runs.setText(String.valueOf(sc.batting.r));
			balls.setText(String.valueOf(sc.batting.b));
			fours.setText(String.valueOf(sc.batting.r4));
			sixes.setText(String.valueOf(sc.batting.r6));
			sr.setText(String.valueOf(sc.batting.sr));
			info.setText(pm.match.getDetailsString());
			player.loadImage(context, image, false);
			// Holders are recycled, so the marker is reset to INVISIBLE on every bind; without the
			// reset, a row could keep the VISIBLE state of a row bound earlier.
			notout.setVisibility(View.INVISIBLE);
			if (sc.batting != null && sc.batting.no) {
				notout.setVisibility(View.VISIBLE);
			}
			// The opponent is whichever team key is not the player's: if tm equals t1 the row
			// shows t2, otherwise t1.
			String opponent = player.tm.equals(pm.match.t1) ? pm.match.t2 : pm.match.t1;
			SpannableStringBuilder opponentText = new SpannableStringBuilder("vs " + opponent);
			if (sc.other != null && sc.other.mom) {
				// With SPAN_EXCLUSIVE_EXCLUSIVE, the accent color covers only the appended marker,
				// not the "vs" text.
				opponentText.append(" \uD83C\uDFC6", new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.colorAccent)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			name.setText(opponentText);
		}
	}

	class BallStatHolder extends RecyclerView.ViewHolder {

		private ImageView image;
		private TextView name;
		private TextView points;
		private TextView runs;
		private TextView overs;
		private TextView maiden;
		private TextView zeros;
		private TextView fours;
		private TextView sixes;
		private TextView econ;
		private TextView wicket;
		private TextView wide;
		private TextView noball;
		private TextView count;
		private TextView info;

		private BallStatHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.scoreboard_image);
			name = itemView.findViewById(R.id.scoreboard_ball_name);

			points = itemView.findViewById(R.id.scoreboard_ball_points);
			runs = itemView.findViewById(R.id.scoreboard_ball_runs);
			overs = itemView.findViewById(R.id.scoreboard_ball_overs);
			maiden = itemView.findViewById(R.id.scoreboard_ball_maiden);
			zeros = itemView.findViewById(R.id.scoreboard_ball_0s);
			fours = itemView.findViewById(R.id.scoreboard_ball_4s);
			sixes = itemView.findViewById(R.id.scoreboard_ball_6s);
			econ = itemView.findViewById(R.id.scoreboard_ball_econ);
			wicket = itemView.findViewById(R.id.scoreboard_ball_wickets);
			wide = itemView.findViewById(R.id.scoreboard_ball_wides);
			noball = itemView.findViewById(R.id.scoreboard_ball_noball);
			count = itemView.findViewById(R.id.scoreboard_count);
			info = itemView.findViewById(R.id.scoreboard_ball_info);
		}

		/**
		 * sc.bowling is dereferenced directly; update only adds bowling rows whose bowling entry
		 * is non-null with overs above zero.
		 */
		void bind(PlayerMatch playerMatch) {
			Scorecard sc = playerMatch.scorecard;
			points.setText(String.valueOf(sc.bowling.p));
			runs.setText(String.valueOf(sc.bowling.r));
			overs.setText(String.valueOf(sc.bowling.o));
			zeros.setText(String.valueOf(sc.bowling.r0));
			fours.setText(String.valueOf(sc.bowling.r4));
			sixes.setText(String.valueOf(sc.bowling.r6));
			econ.setText(String.valueOf(sc.bowling.e));
			wicket.setText(String.valueOf(sc.bowling.w));
			maiden.setText(String.valueOf(sc.bowling.m));
			wide.setText(String.valueOf(sc.bowling.wb));
			noball.setText(String.valueOf(sc.bowling.nb));
			info.setText(playerMatch.match.getDetailsString());
			// Set visible on every bind, so a recycled view never keeps a hidden state.
			info.setVisibility(View.VISIBLE);
			player.loadImage(context, image, false);
			String opponent = player.tm.equals(playerMatch.match.t1) ? playerMatch.match.t2 : playerMatch.match.t1;
			SpannableStringBuilder opponentText = new SpannableStringBuilder("vs " + opponent);
			if (sc.other != null && sc.other.mom) {
				// Adds the same marker as the batting row when sc.other.mom is set, but colored
				// with color_bg_700 instead of the accent color.
				opponentText.append(" \uD83C\uDFC6", new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.color_bg_700)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			name.setText(opponentText);
		}
	}

	/**
	 * One row of four label and value pairs. update fills every field as text, and
	 * InfoRowViewHolder.bind copies them to the view in the same order.
	 */
	class PlayerInfo {
		String label1;
		String value1;
		String label2;
		String value2;
		String label3;
		String value3;
		String label4;
		String value4;
	}

	/**
	 * Pairs one match with the player's scorecard for it. update fills all three fields, but the
	 * holders read only match and scorecard.
	 */
	class PlayerMatch {
		Player player;
		Match match;
		Scorecard scorecard;
	}

}
