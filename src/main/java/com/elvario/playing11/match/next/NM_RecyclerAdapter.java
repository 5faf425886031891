/*
 * Builds and shows the rows of the screen for a match that has not started: a match title row, a
 * timer row, and then, for each of the two teams that TeamProvider can resolve, a team title row
 * followed by a single row holding that team's players. The rows are built only in update, which
 * PlayerProvider and TeamProvider call as observers registered in the constructor, so the list
 * stays empty until one of them notifies. Each ListItem carries a view type that decides both
 * which holder onCreateViewHolder makes and how onBindViewHolder fills it. The owner must remove
 * the adapter from both providers when done, as NextMatchActivity does in onDestroy.
 */
package com.elvario.playing11.match.next;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.MatchTitleHolder;
import com.elvario.playing11.view.holder.PlayersHolder;
import com.elvario.playing11.view.holder.SpacerHolder;
import com.elvario.playing11.view.holder.TimerHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NM_RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

	/**
	 * View type ids come back unchanged from each ListItem in getItemViewType, so they only have
	 * to be distinct from each other.
	 */
	private static final int VIEW_TYPE_SPACE = 0;
	private static final int VIEW_TYPE_TIMER = 22;
	private static final int VIEW_TYPE_MATCH_TITLE = 23;
	private static final int VIEW_TYPE_PLAYERS = 50;
	private static final int VIEW_TYPE_TITLE = 55;

	private PlayerProvider playerProvider;
	private TeamProvider teamProvider;
	private Match match;
	/**
	 * Rows in display order, replaced wholesale on every update; each item's object is a Team for
	 * title rows, a List of Player for player rows, and null for the match title and timer rows.
	 */
	private List<ListItem> itemList;

	/**
	 * Registering with both singletons is what makes update run, so no rows exist until a provider
	 * notifies after construction.
	 */
	public NM_RecyclerAdapter(Match match) {
		this.match = match;
		itemList = new ArrayList<>();
		playerProvider = PlayerProvider.getInstance();
		teamProvider = TeamProvider.getInstance();
		playerProvider.addObserver(this);
		teamProvider.addObserver(this);
	}

	@Override
	public void update(Observable observable, Object o) {
		itemList.clear();

		Team t1 = teamProvider.getTeam(match.t1);
		Team t2 = teamProvider.getTeam(match.t2);
		itemList.add(new ListItem(null, VIEW_TYPE_MATCH_TITLE));
		itemList.add(new ListItem(null, VIEW_TYPE_TIMER));
		if (t1 != null) {
			itemList.add(new ListItem(t1, VIEW_TYPE_TITLE));
			List<Player> list = new ArrayList<>();
			for (String pid : t1.pids) {
				Player player = PlayerProvider.getInstance().getPlayer(pid);
				// Tags each player with its team's key before it goes into the row. Every pid in
				// the team must resolve to a player here, since the result is dereferenced at
				// once.
				player.tm = t1.getKey();
				list.add(player);
			}
			itemList.add(new ListItem(list, VIEW_TYPE_PLAYERS));
		}

		if (t2 != null) {
			itemList.add(new ListItem(t2, VIEW_TYPE_TITLE));
			List<Player> list = new ArrayList<>();
			for (String pid : t2.pids) {
				Player player = PlayerProvider.getInstance().getPlayer(pid);
				player.tm = t2.getKey();
				list.add(player);
			}
			itemList.add(new ListItem(list, VIEW_TYPE_PLAYERS));
		}

		// The view is told of every rebuild, also while the app is not active.
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		switch (viewType) {

			case VIEW_TYPE_PLAYERS:
				return PlayersHolder.create(context, parent);

			case VIEW_TYPE_TIMER:
				return TimerHolder.create(context, parent);

			case VIEW_TYPE_MATCH_TITLE:
				return MatchTitleHolder.create(context, parent);

			case VIEW_TYPE_TITLE:
				return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_team_title, parent, false));

			case VIEW_TYPE_SPACE:
				return SpacerHolder.create(context, parent);
			default:
				break;
		}

		return null;

	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {

			case VIEW_TYPE_TITLE:
				((TitleViewHolder) holder).bind((Team) itemList.get(position).object);
				break;
			case VIEW_TYPE_MATCH_TITLE:
				MatchTitleHolder.bind(holder, match);
				break;
			case VIEW_TYPE_TIMER:
				TimerHolder.bind(holder, "Selection Opens In", match);
				break;
			case VIEW_TYPE_PLAYERS:
				PlayersHolder.bind(holder, (List<Player>) itemList.get(position).object);
				break;

			default:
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
	 * Holds the name, logo, background image and colour strip of one team title row.
	 */
	private class TitleViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		ImageView logo;
		ImageView image;
		ImageView color;

		TitleViewHolder(@NonNull View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.team_name);
			logo = itemView.findViewById(R.id.team_logo);
			image = itemView.findViewById(R.id.team_image);
			color = itemView.findViewById(R.id.team_color);

		}

		/**
		 * Visibility is set on every bind because holders are reused across rows. ic_bg must not
		 * be null; when it is empty no background image is loaded.
		 */
		void bind(Team team) {
			Team.loadImage(logo.getContext(), team, logo, true);
			logo.setVisibility(View.VISIBLE);
			image.setVisibility(View.VISIBLE);
			color.setVisibility(View.VISIBLE);
			color.setBackgroundColor(team.getColor());
			if (!team.ic_bg.isEmpty()) {
				Util.loadImage(image.getContext(), image, team.ic_bg, false);
			}
			name.setText(team.fn);
		}
	}
}
