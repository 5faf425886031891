/*
 * Shows, for one match in one league, a row per member who made a selection, followed by a single
 * row of name chips for members who did not. The adapter observes the selection, live-score and
 * user providers. Each notification runs update, which rebuilds the selection list, the early-bird
 * key, the per-player scale factors, the sort order and the chips, then refreshes the list.
 * Finished matches use a full row with medals and points. Other matches use a compact row that
 * greys out players who are missing from the live playing XI. Both row types read itemList,
 * earlyBirdKey and scoreProvider when they are bound.
 */
package com.elvario.playing11.match.previous;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.provider.ci.LiveScoreProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.UiUtil;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.FlowLayout;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Positions 0 to itemList.size()-1 hold selections, and one extra position after them holds the
 * missed row when there is at least one chip.
 */
public class PM_SelectedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {
	private Context context;
	private List<Selection> itemList;
	/**
	 * Chip views built in update and moved into the missed row's FlowLayout on each bind; the
	 * current user's chip is kept at index 0.
	 */
	private List<TextView> missedTexts;
	private Match match;
	private League league;
	private LiveScoreProvider scoreProvider;

	private final int VIEW_TYPE_SELECTED = 0;
	private final int VIEW_TYPE_SELECTED_MINI = 1;
	private final int VIEW_TYPE_MISSED = 2;

	/**
	 * Key of the member whose kept selection has the smallest timestamp; set in update and
	 * compared against each row's key in both holders.
	 */
	private String earlyBirdKey = "";


	/**
	 * No rows exist until a provider notifies and update runs, so getItemCount is 0 until then.
	 */
	public PM_SelectedRecyclerAdapter(Context context, Match match, League league) {
		super();

		this.match = match;
		this.league = league;

		this.context = context;
		this.itemList = new ArrayList<>();
		this.missedTexts = new ArrayList<>();

		SelectionProvider.getInstance().addObserver(this);
		// null when the match has no score URL
		scoreProvider = LiveScoreProvider.getInstance(match);
		if (scoreProvider != null)
			scoreProvider.addObserver(this);

		UserProvider.getInstance().addObserver(this);
	}

	@Override
	public void update(Observable observable, Object arg) {
		String userKey = Util.getUserKey(context);
		List<User> users = new ArrayList<>();
		Map<String, Boolean> members = new HashMap<>();

		users.clear();
		members.clear();

		// In a global league the member set is the current user plus everyone they follow; the map
		// values are unused, because only containsKey is consulted.
		if (league.isGlobal()) {
			UserProvider uProvider = UserProvider.getInstance();
			User u = uProvider.getUser(Util.getUserKey(context));
			List<String> following = u.toFollowingList();
			for (String key : following) {
				users.add(uProvider.getUser(key));
				members.put(key, false);
			}
			users.add(uProvider.getUser(userKey));
			members.put(userKey, false);
		} else {
			users = LeagueProvider.getInstance().getMembers(league.getKey());
			members = league.members;
		}

		// Every member starts out as missed, and each member who has a selection for this match is
		// removed below, so only those without one remain.
		Map<String, User> missedUsers = new HashMap<>();
		for (User m : users) {
			missedUsers.put(m.key(), m);
		}

		SelectionProvider sProvider = SelectionProvider.getInstance();
		itemList.clear();
		List<Selection> selections = sProvider.getSelections(match);

		// A strict < lets the first of several equal timestamps win; for example, timestamps 100,
		// 90, 90 pick the second selection.
		long minTs = Long.MAX_VALUE;
		for (Selection s : selections) {
			// Selections from users outside the member set are dropped and never shown.
			if (members.containsKey(s.getKey())) {
				itemList.add(s);
				missedUsers.remove(s.getKey());

				if (s.ts < minTs) {
					minTs = s.ts;
					earlyBirdKey = s.getKey();
				}
			}
		}

		// The result is keyed by player id and then by user key, giving that user's scale factor
		// for that player.
		Map<String, Map<String, Float>> selScalings = sProvider.getSelectionScales(league, selections);
		Series series = SeriesProvider.getInstance().getActiveSeries();
		// When scaling is off, both scales are reset to 1.0 on every update so that factors from
		// an earlier update are not kept.
		boolean hasScaling = series != null && series.selScale && !league.isGlobal();

		for (Selection s : itemList) {

			if (hasScaling) {
				if (selScalings.containsKey(s.pid1) && selScalings.get(s.pid1).containsKey(s.getKey())) {
					s.scale1 = selScalings.get(s.pid1).get(s.getKey());
				} else {
					s.scale1 = 1.0f;
				}
				if (selScalings.containsKey(s.pid2) && selScalings.get(s.pid2).containsKey(s.getKey())) {
					s.scale2 = selScalings.get(s.pid2).get(s.getKey());
				} else {
					s.scale2 = 1.0f;
				}
			} else {
				s.scale1 = 1.0f;
				s.scale2 = 1.0f;
			}
		}
		// Global leagues never show the early-bird icon, so the key found above is discarded.
		if (league.isGlobal()) {
			earlyBirdKey = "";
		}

		// Points come from the league's scorecards and are keyed by each scorecard's own key,
		// limited to current members.
		Map<String, Integer> points = new HashMap<>();
		for (Map.Entry<String, Scorecard> entry : league.points.entrySet()) {

			if (members.containsKey(entry.getValue().getKey())) {
				points.put(entry.getValue().getKey(), entry.getValue().points);
			}
		}
		// Finished matches order by league rank, others by points descending
		Collections.sort(itemList, (o1, o2) -> {
			if (match.done) {
				// Equal ranks compare as 0. Missing ranks count as Integer.MAX_VALUE and sort last.
				return Integer.compare(o1.rank.containsKey(league.getKey()) ? o1.rank.get(league.getKey()) : Integer.MAX_VALUE,
					o2.rank.containsKey(league.getKey()) ? o2.rank.get(league.getKey()) : Integer.MAX_VALUE);

			} else {
				// Selections with no entry in points sort after those with one; two without compare
				// as 0, and so do equal points.
				if (!points.containsKey(o1.getKey()) || !points.containsKey(o2.getKey())) {
					return Boolean.compare(!points.containsKey(o1.getKey()), !points.containsKey(o2.getKey()));
				}

				// The arguments are reversed to get descending order: if o1 has 30 and o2 has 50,
				// compare(50, 30) returns 1, so o1 sorts after o2.
				return Integer.compare(points.get(o2.getKey()), points.get(o1.getKey()));
			}
		});


		// Chips for other members follow HashMap iteration order, while the current user's chip is
		// inserted at the front and labelled "You".
		missedTexts.clear();
		for (Map.Entry<String, User> entry : missedUsers.entrySet()) {
			if (entry.getKey().equals(userKey))
				missedTexts.add(0, Util.buildChipView(context, "You"));
			else
				missedTexts.add(Util.buildChipView(context, (entry.getValue()).name));
		}

		// The view is told of every rebuild, also while the app is inactive.
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// getItemViewType only returns these three types, so the null default is not reached
		// through it.
		switch (viewType) {
			case VIEW_TYPE_SELECTED:
				return new SelectedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mp_selected, parent, false));
			case VIEW_TYPE_SELECTED_MINI:
				return new SelectedMiniViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mp_selected_mini, parent, false));
			case VIEW_TYPE_MISSED:
				return new MissedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mc_waiting, parent, false));
			default:
				return null;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case VIEW_TYPE_SELECTED:
				((SelectedViewHolder) holder).bind(itemList.get(position));
				break;
			case VIEW_TYPE_SELECTED_MINI:
				((SelectedMiniViewHolder) holder).bind(itemList.get(position));
				break;
			case VIEW_TYPE_MISSED:
				MissedViewHolder vh = (MissedViewHolder) holder;
				// Clearing first keeps the chips from being added twice when the same holder is
				// bound again.
				vh.layout.removeAllViews();
				for (TextView t : missedTexts)
					vh.layout.addView(t);
				break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position < itemList.size()) {
			// Every selection row in a list uses the same layout, chosen by whether the match is
			// done.
			return match.done ? VIEW_TYPE_SELECTED : VIEW_TYPE_SELECTED_MINI;
		} else
			return VIEW_TYPE_MISSED;
	}

	@Override
	public int getItemCount() {
		// The missed row is counted only when at least one chip exists.
		return itemList.size() + (missedTexts.size() > 0 ? 1 : 0);
	}


	/**
	 * Full row for finished matches, showing a medal, scaled points per player and in total, and
	 * the selection time.
	 */
	private class SelectedViewHolder extends RecyclerView.ViewHolder {
		TextView name, points, time;
		TextView player1, player2;
		TextView points1, points2;
		ImageView badge, earlyBird;
		ImageView pImage1, pImage2;

		LinearLayout background;

		SelectedViewHolder(View view) {
			super(view);
			name = view.findViewById(R.id.selected_user_name);
			points = view.findViewById(R.id.selected_points);
			time = view.findViewById(R.id.selected_time);
			player1 = view.findViewById(R.id.selected_player1);
			player2 = view.findViewById(R.id.selected_player2);
			points1 = view.findViewById(R.id.selected_points1);
			points2 = view.findViewById(R.id.selected_points2);
			badge = view.findViewById(R.id.selected_badge);
			earlyBird = view.findViewById(R.id.selected_early_bird);
			background = view.findViewById(R.id.background);
			pImage1 = view.findViewById(R.id.selected_player1_image);
			pImage2 = view.findViewById(R.id.selected_player2_image);
		}

		void bind(Selection s) {
			UserProvider uProvider = UserProvider.getInstance();
			User u = uProvider.getUser(s.getKey());

			// The array is indexed directly by rank, so index 0 is a filler and ranks 1, 2 and 3
			// map to gold, silver and bronze.
			int[] medals = {R.drawable.ic_medal_gold, R.drawable.ic_medal_gold, R.drawable.ic_medal_silver, R.drawable.ic_medal_bronze};
			int rank = s.rank.containsKey(league.getKey()) ? s.rank.get(league.getKey()) : Integer.MAX_VALUE;

			// A missing rank reads as Integer.MAX_VALUE and gets no badge, and a medal also needs
			// a positive raw point total.
			if (rank > 0 && rank < 4 && s.pt1 + s.pt2 > 0) {
				badge.setImageResource(medals[rank]);
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setVisibility(View.INVISIBLE);
			}

			if (u != null)
				name.setText(u.name);
			else
				name.setText(s.getKey());

			// A saturation of 0 makes the filter render images in greyscale; it is applied to
			// players whose p1in or p2in flag is false.
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
			PlayerProvider pProvider = PlayerProvider.getInstance();
			Player p1 = pProvider.getPlayer(s.pid1);
			Player p2 = pProvider.getPlayer(s.pid2);
			// Rows are recycled, so a filter left over from a previous binding must be cleared
			// before deciding again.
			pImage1.clearColorFilter();
			pImage2.clearColorFilter();

			// Percent with no fraction digits: a scale of 1.25 prints as 125%, so the label reads
			// " [125%]".
			MessageFormat msgFmt = new MessageFormat("{0,number,percent}");
			NumberFormat wholePercent = NumberFormat.getPercentInstance();
			wholePercent.setMaximumFractionDigits(0);
			msgFmt.setFormatByArgumentIndex(0, wholePercent);

			String scale1 = " [" + msgFmt.format(new Object[]{s.scale1}) + "]";
			String scale2 = " [" + msgFmt.format(new Object[]{s.scale2}) + "]";
			Series series = SeriesProvider.getInstance().getActiveSeries();
			// Unlike update, this check ignores whether the league is global, and in that case
			// update has set every scale to 1.0, so the label shows [100%].
			boolean hasScaling = series != null && series.selScale;

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			if (p1 != null) {
				ssb.append(p1.getDisplayName());
				p1.loadImage(context, pImage1, false);
				if (!s.p1in) pImage1.setColorFilter(cf);
			} else {
				ssb.append(s.pid1);
				pImage1.setImageResource(R.mipmap.player_dummy);
			}
			if (hasScaling) {
				// The span gives only the bracketed scale a 9dp text size, leaving the player name
				// at the view's size.
				ssb.append(scale1, new AbsoluteSizeSpan(UiUtil.dp2pix(9)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			player1.setText(ssb);


			ssb.clear();
			if (p2 != null) {
				ssb.append(p2.getDisplayName());
				p2.loadImage(context, pImage2, false);

				if (!s.p2in) pImage2.setColorFilter(cf);
			} else {
				ssb.append(s.pid2);
				pImage2.setImageResource(R.mipmap.player_dummy);
			}
			if (hasScaling) {
				ssb.append(scale2, new AbsoluteSizeSpan(UiUtil.dp2pix(9)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			player2.setText(ssb);

			// Each product is truncated toward zero and padded to width 4: pt1 = 7 with scale 1.5
			// gives 10.
			points1.setText(String.format("%4d", (int) (s.pt1 * s.scale1)));
			points2.setText(String.format("%4d", (int) (s.pt2 * s.scale2)));
			// The total truncates the float sum rather than adding the shown parts, so two parts
			// of 10.5 show 10 each but a total of 21.
			points.setText(String.format("%4d", (int) (s.pt1 * s.scale1 + s.pt2 * s.scale2)));

			earlyBird.setVisibility(s.getKey().equals(earlyBirdKey) ? View.VISIBLE : View.INVISIBLE);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(s.ts);
			// The timestamp is read as epoch milliseconds and shown in the device's default time
			// zone.
			time.setText(DateFormat.format("dd/MM HH:mm", calendar).toString());

			// The signed-in user's own row gets a highlighted background and text colours.
			boolean isUser = Util.getUserKey(context).equals(s.getKey());
			background.setBackgroundColor(ContextCompat.getColor(context, isUser ? R.color.color_18 : R.color.color_bg_000));
			int highlightTextColor = ContextCompat.getColor(context, isUser ? R.color.color_00 : R.color.color_bg_700);
			name.setTextColor(highlightTextColor);
			int textColor = ContextCompat.getColor(context, isUser ? R.color.color_00 : R.color.color_bg_400);
			time.setTextColor(textColor);
			player1.setTextColor(textColor);
			player2.setTextColor(textColor);
			points1.setTextColor(textColor);
			points2.setTextColor(textColor);
			// These three calls must follow the plain colour assignments above, because they
			// replace colour_19-free values with colour_19 for negative points.
			points.setTextColor(s.pt1 + s.pt2 < 0 ? ContextCompat.getColor(context, R.color.color_19) : textColor);
			points1.setTextColor(s.pt1 < 0 ? ContextCompat.getColor(context, R.color.color_19) : textColor);
			points2.setTextColor(s.pt2 < 0 ? ContextCompat.getColor(context, R.color.color_19) : textColor);

		}
	}

	/**
	 * Compact row for matches that are not finished, showing names and scale labels without
	 * points.
	 */
	private class SelectedMiniViewHolder extends RecyclerView.ViewHolder {
		TextView time, name;
		TextView player1, player2;
		ImageView pImage1, pImage2;
		ImageView earlyBird;

		LinearLayout background;

		SelectedMiniViewHolder(View view) {
			super(view);
			time = view.findViewById(R.id.selected_time);
			name = view.findViewById(R.id.selected_user_name);
			player1 = view.findViewById(R.id.selected_player1);
			player2 = view.findViewById(R.id.selected_player2);
			pImage1 = view.findViewById(R.id.selected_player1_image);
			pImage2 = view.findViewById(R.id.selected_player2_image);
			earlyBird = view.findViewById(R.id.selected_early_bird);
			background = view.findViewById(R.id.background);
		}

		public void bind(Selection s) {
			UserProvider uProvider = UserProvider.getInstance();
			User u = uProvider.getUser(s.getKey());

			if (u != null)
				name.setText(u.name);
			else
				name.setText(s.getKey());
			time.setText(DateUtil.getFormattedDateTime(s.ts));

			PlayerProvider pProvider = PlayerProvider.getInstance();
			Player p1 = pProvider.getPlayer(s.pid1);
			Player p2 = pProvider.getPlayer(s.pid2);

			MessageFormat msgFmt = new MessageFormat("{0,number,percent}");
			NumberFormat wholePercent = NumberFormat.getPercentInstance();
			wholePercent.setMaximumFractionDigits(0);
			msgFmt.setFormatByArgumentIndex(0, wholePercent);

			String scale1 = " [" + msgFmt.format(new Object[]{s.scale1}) + "]";
			// The second label is mirrored, with the bracket ahead of the name and a trailing
			// space, so it reads like "[90%] Name".
			String scale2 = "[" + msgFmt.format(new Object[]{s.scale2}) + "] ";
			Series series = SeriesProvider.getInstance().getActiveSeries();

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(p1.getDisplayName());
			if (series != null && series.selScale) {
				ssb.append(scale1, new AbsoluteSizeSpan(UiUtil.dp2pix(9)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			player1.setText(ssb);

			ssb.clear();
			if (series != null && series.selScale) {
				ssb.append(scale2, new AbsoluteSizeSpan(UiUtil.dp2pix(9)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ssb.append(p2.getDisplayName());
			player2.setText(ssb);

			p1.loadImage(context, pImage1, false);
			p2.loadImage(context, pImage2, false);

			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
			pImage1.clearColorFilter();
			pImage2.clearColorFilter();

			// A player counts as in when listed for either team, and greying is skipped entirely
			// unless both playing XIs are available.
			List<String> playerList1 = scoreProvider != null ? scoreProvider.getPlayingXI(match.t1) : null;
			List<String> playerList2 = scoreProvider != null ? scoreProvider.getPlayingXI(match.t2) : null;
			if (playerList1 != null && playerList2 != null) {
				boolean p1in = playerList1.contains(s.pid1) || playerList2.contains(s.pid1);
				boolean p2in = playerList1.contains(s.pid2) || playerList2.contains(s.pid2);
				if (!p1in) pImage1.setColorFilter(cf);
				if (!p2in) pImage2.setColorFilter(cf);
			}

			earlyBird.setVisibility(s.getKey().equals(earlyBirdKey) ? View.VISIBLE : View.INVISIBLE);
			boolean isUser = Util.getUserKey(context).equals(s.getKey());
			background.setBackgroundColor(ContextCompat.getColor(context, isUser ? R.color.color_18 : R.color.color_bg_000));
			int highlightTextColor = ContextCompat.getColor(context, isUser ? R.color.color_00 : R.color.color_bg_700);
			name.setTextColor(highlightTextColor);
			// Here the time uses the stronger highlight colour, whereas the full row uses the
			// lighter one.
			time.setTextColor(highlightTextColor);

			int lightTextColor = ContextCompat.getColor(context, isUser ? R.color.color_00 : R.color.color_bg_400);
			player1.setTextColor(lightTextColor);
			player2.setTextColor(lightTextColor);
		}
	}

	/**
	 * Holds the single missed row; its title is fixed here, and its chips are filled in
	 * onBindViewHolder.
	 */
	private class MissedViewHolder extends RecyclerView.ViewHolder {
		public FlowLayout layout;

		public MissedViewHolder(View view) {
			super(view);
			layout = view.findViewById(R.id.item_list);

			TextView t = view.findViewById(R.id.item_title);
			t.setText("Missed...");
		}
	}
}
