/*
 * Builds the scrollable preview of one match from data held by PreviewProvider: section titles,
 * then recent head-to-head results, then pairs of top batters and of top bowlers. The constructor
 * subscribes to three providers and asks PreviewProvider for data. Each notification from any of
 * them calls update, which rebuilds the whole item list and refreshes the view. onCreateViewHolder
 * and onBindViewHolder pick a holder class by each ListItem's viewType and pass the item's object
 * to that holder's bind method. Recent-match rows share one expanded position across the adapter,
 * so at most one row shows its details at a time.
 */
package com.elvario.playing11.match.current;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import com.elvario.playing11.main.player.PlayerProfileActivity;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.PlayerStatsProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.ci.PreviewProvider;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Recycler view adapter to load preview data of matches
 */
public class CM_PreviewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    /**
     * Used to inflate layouts, load images and start the player profile screen from row clicks.
     */
    private Context context;
    /**
     * Flat list of rows in display order; its size is the item count and each entry's viewType
     * picks the holder class.
     */
    private List<ListItem> itemList;
    /**
     * Key for the PreviewProvider instance whose data fills the list; the preview article row also
     * reads its image, title and content.
     */
    private Match match;
    /**
     * Adapter position of the one recent-match row whose details are shown; Integer.MAX_VALUE
     * means no row is expanded, since no real position reaches it.
     */
    private int expandedPosition = Integer.MAX_VALUE;

    /**
     * Registration comes before the request, so a response from PreviewProvider reaches update
     * through the observer callback.
     */
    public CM_PreviewRecyclerAdapter(Context context, Match match) {
        this.context = context;
        this.match = match;
        itemList = new ArrayList<>();
        // Any of these three providers firing triggers a full rebuild in update; the observable
        // and argument passed in are not inspected.
        MatchProvider.getInstance().addObserver(this);
        PlayerStatsProvider.getInstance().addObserver(this);
        PreviewProvider.getInstance(match).addObserver(this);
        // The list stays empty until a provider notifies, because the constructor itself adds no
        // items.
        PreviewProvider.getInstance(match).request();
    }

    /**
     * Rebuilds the list from scratch on every notification, so repeated notifications never
     * duplicate rows. With 5 recent matches, 4 batters and 5 bowlers, it yields 12 rows: title at
     * 0, matches at 1–5, title at 6, batter pairs at 7–8, title at 9, bowler pairs at 10–11. The
     * expanded position is kept across rebuilds.
     */
    @Override
    public void update(Observable o, Object arg) {
        itemList.clear();

        PreviewProvider previewProvider = PreviewProvider.getInstance(match);

        List<PreviewProvider.RecentMatch> recentMatches = previewProvider.getRecentMatches();
        // An empty recent list leaves out the section and its title entirely.
        if (recentMatches.size() > 0) {
            itemList.add(new ListItem("Head 2 head - last 5", ListItem.TYPE_TITLE));
            for (PreviewProvider.RecentMatch m : recentMatches) {
                itemList.add(new ListItem(m, ListItem.TYPE_MATCH_PRE_LAST));
            }
        }

        List<PreviewProvider.BestBatter> bestBatters = previewProvider.getBestBatters();
        // The batter section appears only when exactly four batters are present; any other count
        // leaves out the section and its title. The first two form one row and the last two the
        // second.
        if (bestBatters.size() == 4) {
            itemList.add(new ListItem("Players to watch - batters", ListItem.TYPE_TITLE));
            List<PreviewProvider.BestBatter> pair = new ArrayList<>();

            pair.add(bestBatters.get(0));
            pair.add(bestBatters.get(1));
            itemList.add(new ListItem(pair, ListItem.TYPE_MATCH_PRE_BAT));

            pair = new ArrayList<>();
            pair.add(bestBatters.get(2));
            pair.add(bestBatters.get(3));
            itemList.add(new ListItem(pair, ListItem.TYPE_MATCH_PRE_BAT));
        }

        List<PreviewProvider.BestBowler> bestBowlers = previewProvider.getBestBowlers();
        // Bowlers need at least four entries; only the first four are shown, as two rows of two,
        // and any extra ones are dropped.
        if (bestBowlers.size() >= 4) {
            itemList.add(new ListItem("Players to watch - bowlers", ListItem.TYPE_TITLE));
            List<PreviewProvider.BestBowler> pair = new ArrayList<>();

            pair.add(bestBowlers.get(0));
            pair.add(bestBowlers.get(1));
            itemList.add(new ListItem(pair, ListItem.TYPE_MATCH_PRE_BALL));

            pair = new ArrayList<>();
            pair.add(bestBowlers.get(2));
            pair.add(bestBowlers.get(3));
            itemList.add(new ListItem(pair, ListItem.TYPE_MATCH_PRE_BALL));
        }

        // The view is told of every rebuild, also while the app is in the background.
        notifyDataSetChanged();
    }

    /**
     * The layout is picked by the view type that getItemViewType reads from the ListItem at that
     * position. Batter and bowler pairs share one layout and differ only in the holder that fills
     * it.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ListItem.TYPE_TITLE: // section title
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_MATCH_PRE_LAST: // recent head-to-head match
                return new RecentMatchHolder(LayoutInflater.from(context).inflate(R.layout.item_preview_recent, parent, false));
            case ListItem.TYPE_MATCH_PRE_BAT: // pair of batters
                return new BestBatterHolder(LayoutInflater.from(context).inflate(R.layout.item_preview_players,
                        parent, false));
            case ListItem.TYPE_MATCH_PRE_BALL: // pair of bowlers
                return new BestBowlerHolder(LayoutInflater.from(context).inflate(R.layout.item_preview_players,
                        parent, false));
            case ListItem.TYPE_MATCH_PREVIEW: // match preview article
                return new PreviewHolder(LayoutInflater.from(context).inflate(R.layout.item_preview, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Switches on the item's view type rather than the holder's class, so each cast below
        // relies on onCreateViewHolder having built the matching holder for that same type.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_TITLE:
                TitleHolder.bind(holder, (String) itemList.get(position).object);
                break;
            case ListItem.TYPE_MATCH_PRE_LAST:
                ((RecentMatchHolder) holder).bind((PreviewProvider.RecentMatch) itemList.get(position).object);
                break;
            case ListItem.TYPE_MATCH_PRE_BAT:
                ((BestBatterHolder) holder).bind((List<PreviewProvider.BestBatter>) itemList.get(position).object);
                break;
            case ListItem.TYPE_MATCH_PRE_BALL:
                ((BestBowlerHolder) holder).bind((List<PreviewProvider.BestBowler>) itemList.get(position).object);
                break;
            case ListItem.TYPE_MATCH_PREVIEW:
                PreviewHolder previewHolder = (PreviewHolder) holder;
                // An empty image string shows a faint centered placeholder instead of loading; the
                // scale type and alpha are set in both branches because recycled holders keep
                // whatever the previous bind set.
                if (match.pre_img.length() > 0) {
                    Util.loadImage(context, previewHolder.image, match.pre_img, false);
                    previewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewHolder.image.setAlpha(1f);
                } else {
                    previewHolder.image.setImageResource(R.drawable.ic_broken_image_black_24dp);
                    previewHolder.image.setScaleType(ImageView.ScaleType.CENTER);
                    previewHolder.image.setAlpha(0.2f);
                }
                previewHolder.title.setText(match.getPreviewTitle());
                // The preview content is treated as HTML markup and rendered as styled text rather
                // than shown raw.
                previewHolder.content.setText(Html.fromHtml(match.getPreviewContent(), Html.FROM_HTML_MODE_COMPACT));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Reads the type stored in the list, so the row layout follows directly from how update built
     * the list.
     */
    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).viewType;
    }

    /**
     * Holds the views of the match preview article row: a title, HTML content and a header image.
     */
    private class PreviewHolder extends RecyclerView.ViewHolder {
        public TextView title, content;
        public ImageView image;

        public PreviewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.preview_title);
            content = itemView.findViewById(R.id.preview_content);
            image = itemView.findViewById(R.id.preview_image);
        }
    }

    /**
     * Shows one past head-to-head match with a details section that expands or collapses when the
     * row is tapped.
     */
    private class RecentMatchHolder extends RecyclerView.ViewHolder {
        TextView date, venue, status, info, t1, t2;
        View expand;
        ImageView winner;

        public RecentMatchHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.recent_date);
            venue = itemView.findViewById(R.id.recent_venue);
            status = itemView.findViewById(R.id.recent_status);
            info = itemView.findViewById(R.id.recent_details);
            t1 = itemView.findViewById(R.id.recent_team1);
            t2 = itemView.findViewById(R.id.recent_team2);
            expand = itemView.findViewById(R.id.preview_recent_expand);
            winner = itemView.findViewById(R.id.recent_team_logo);
            // The listener is set once per holder and reads the holder's current adapter position
            // at click time, so it stays correct after the holder is recycled to another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the expanded row collapses it: the row is marked changed, and its
                    // rebind on the next layout pass already sees the reset field and hides the
                    // details.
                    if (expandedPosition == getAbsoluteAdapterPosition()) {
                        notifyItemChanged(expandedPosition);
                        expandedPosition = Integer.MAX_VALUE;
                    } else {
                        // Tapping another row collapses the old one and expands this one. For
                        // example, with row 3 expanded, a tap on row 5 rebinds row 3 hidden and
                        // row 5 shown.
                        notifyItemChanged(expandedPosition);
                        expandedPosition = getAbsoluteAdapterPosition();
                        notifyItemChanged(expandedPosition);
                    }
                }
            });
        }

        /**
         * Called on every rebind, including those triggered by the click listener, so the
         * visibility of the details always follows the shared expanded position.
         */
        public void bind(PreviewProvider.RecentMatch match) {
            date.setText(match.getDateString());
            venue.setText(match.venue);
            status.setText(match.result);
            info.setText(match.info);
            t1.setText(match.team1);
            t2.setText(match.team2);

            // The winner logo comes from the team looked up by the match's winner key, not from
            // either team name shown.
            Team team = TeamProvider.getInstance().getTeam(match.win);
            Team.loadImage(context, team, winner);

            // The comparison uses this holder's current position, so a recycled holder never
            // carries over the previous row's expanded state.
            boolean isExpanded = getAbsoluteAdapterPosition() == expandedPosition;
            expand.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows two batters side by side; each side has name, team, four stat values with their
     * labels, a photo, and a clickable area that opens that player's profile.
     */
    private class BestBatterHolder extends RecyclerView.ViewHolder {
        TextView fn1, ln1, tm1, mat1, run1, avg1, sr1, i11, i12, i13, i14;
        TextView fn2, ln2, tm2, mat2, run2, avg2, sr2, i21, i22, i23, i24;
        ImageView i1, i2;
        View p1, p2;

        public BestBatterHolder(@NonNull View itemView) {
            super(itemView);
            fn1 = itemView.findViewById(R.id.preview_p1_fn);
            ln1 = itemView.findViewById(R.id.preview_p1_ln);
            tm1 = itemView.findViewById(R.id.preview_p1_team);
            mat1 = itemView.findViewById(R.id.preview_p1_value1);
            run1 = itemView.findViewById(R.id.preview_p1_value2);
            avg1 = itemView.findViewById(R.id.preview_p1_value3);
            sr1 = itemView.findViewById(R.id.preview_p1_value4);
            i11 = itemView.findViewById(R.id.preview_p1_info1);
            i12 = itemView.findViewById(R.id.preview_p1_info2);
            i13 = itemView.findViewById(R.id.preview_p1_info3);
            i14 = itemView.findViewById(R.id.preview_p1_info4);
            i1 = itemView.findViewById(R.id.preview_p1_image);
            p1 = itemView.findViewById(R.id.preview_player1);

            fn2 = itemView.findViewById(R.id.preview_p2_fn);
            ln2 = itemView.findViewById(R.id.preview_p2_ln);
            tm2 = itemView.findViewById(R.id.preview_p2_team);
            mat2 = itemView.findViewById(R.id.preview_p2_value1);
            run2 = itemView.findViewById(R.id.preview_p2_value2);
            avg2 = itemView.findViewById(R.id.preview_p2_value3);
            sr2 = itemView.findViewById(R.id.preview_p2_value4);
            i21 = itemView.findViewById(R.id.preview_p2_info1);
            i22 = itemView.findViewById(R.id.preview_p2_info2);
            i23 = itemView.findViewById(R.id.preview_p2_info3);
            i24 = itemView.findViewById(R.id.preview_p2_info4);
            i2 = itemView.findViewById(R.id.preview_p2_image);
            p2 = itemView.findViewById(R.id.preview_player2);
        }

        /**
         * Expects a list of at least two batters, as update always builds; index 0 fills the left
         * side and index 1 the right. Full player details come from PlayerProvider by each entry's
         * player id.
         */
        public void bind(List<PreviewProvider.BestBatter> batters) {

            PreviewProvider.BestBatter b = batters.get(0);
            Player player1 = PlayerProvider.getInstance().getPlayer(b.pid);

            fn1.setText(player1.fn);
            ln1.setText(player1.ln);
            tm1.setText(b.team);
            mat1.setText(String.valueOf(b.inn));
            i11.setText("MAT");
            run1.setText(String.valueOf(b.run));
            i12.setText("R");
            // Rounds to two decimals in the device's default locale, for example 45.678 becomes
            // "45.68", or "45,68" where a comma is the decimal mark.
            avg1.setText(String.format("%.2f", b.avg));
            i13.setText("AVG");
            sr1.setText(String.format("%.2f", b.sr));
            i14.setText("SR");

            player1.loadImage(context, i1, false);

            PreviewProvider.BestBatter c = batters.get(1);
            Player player2 = PlayerProvider.getInstance().getPlayer(c.pid);

            fn2.setText(player2.fn);
            ln2.setText(player2.ln);
            tm2.setText(c.team);
            mat2.setText(String.valueOf(c.inn));
            i21.setText("MAT");
            run2.setText(String.valueOf(c.run));
            i22.setText("R");
            avg2.setText(String.format("%.2f", c.avg));
            i23.setText("AVG");
            sr2.setText(String.format("%.2f", c.sr));
            i24.setText("SR");

            player2.loadImage(context, i2, false);

            // Listeners are set again on each bind because the holder may now show different
            // players; each listener captures the players from this bind.
            p1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayerProfileActivity.class);
                    intent.putExtra("PLAYER_ID", player1.getKey());
                    context.startActivity(intent);
                }
            });

            p2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayerProfileActivity.class);
                    intent.putExtra("PLAYER_ID", player2.getKey());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Same two-player layout as the batter holder, filled with bowling figures: matches, wickets,
     * economy and a fourth value.
     */
    private class BestBowlerHolder extends RecyclerView.ViewHolder {
        TextView fn1, ln1, tm1, mat1, w1, ecn1, avg1, i11, i12, i13, i14;
        TextView fn2, ln2, tm2, mat2, w2, ecn2, avg2, i21, i22, i23, i24;
        ImageView i1, i2;
        View p1, p2;

        public BestBowlerHolder(@NonNull View itemView) {
            super(itemView);
            fn1 = itemView.findViewById(R.id.preview_p1_fn);
            ln1 = itemView.findViewById(R.id.preview_p1_ln);
            tm1 = itemView.findViewById(R.id.preview_p1_team);
            mat1 = itemView.findViewById(R.id.preview_p1_value1);
            w1 = itemView.findViewById(R.id.preview_p1_value2);
            ecn1 = itemView.findViewById(R.id.preview_p1_value3);
            avg1 = itemView.findViewById(R.id.preview_p1_value4);
            i11 = itemView.findViewById(R.id.preview_p1_info1);
            i12 = itemView.findViewById(R.id.preview_p1_info2);
            i13 = itemView.findViewById(R.id.preview_p1_info3);
            i14 = itemView.findViewById(R.id.preview_p1_info4);
            i1 = itemView.findViewById(R.id.preview_p1_image);
            p1 = itemView.findViewById(R.id.preview_player1);

            fn2 = itemView.findViewById(R.id.preview_p2_fn);
            ln2 = itemView.findViewById(R.id.preview_p2_ln);
            tm2 = itemView.findViewById(R.id.preview_p2_team);
            mat2 = itemView.findViewById(R.id.preview_p2_value1);
            w2 = itemView.findViewById(R.id.preview_p2_value2);
            ecn2 = itemView.findViewById(R.id.preview_p2_value3);
            avg2 = itemView.findViewById(R.id.preview_p2_value4);
            i21 = itemView.findViewById(R.id.preview_p2_info1);
            i22 = itemView.findViewById(R.id.preview_p2_info2);
            i23 = itemView.findViewById(R.id.preview_p2_info3);
            i24 = itemView.findViewById(R.id.preview_p2_info4);
            i2 = itemView.findViewById(R.id.preview_p2_image);
            p2 = itemView.findViewById(R.id.preview_player2);
        }

        /**
         * Expects a list of at least two bowlers, as update always builds; index 0 goes on the
         * left and index 1 on the right, with names and photos from PlayerProvider.
         */
        public void bind(List<PreviewProvider.BestBowler> bowlers) {

            PreviewProvider.BestBowler b = bowlers.get(0);
            Player player1 = PlayerProvider.getInstance().getPlayer(b.pid);

            fn1.setText(player1.fn);
            ln1.setText(player1.ln);
            tm1.setText(b.team);
            mat1.setText(String.valueOf(b.mat));
            i11.setText("MAT");
            w1.setText(String.valueOf(b.wik));
            i12.setText("W");
            // Economy is shown with two decimals in the default locale, as with the batter
            // averages.
            ecn1.setText(String.format("%.2f", b.ecn));
            i13.setText("ECN");
            avg1.setText(String.format("%.2f", b.sr));
            i14.setText("AVG");

            player1.loadImage(context, i1, false);

            PreviewProvider.BestBowler c = bowlers.get(1);
            Player player2 = PlayerProvider.getInstance().getPlayer(c.pid);

            fn2.setText(player2.fn);
            ln2.setText(player2.ln);
            tm2.setText(c.team);
            mat2.setText(String.valueOf(c.mat));
            i21.setText("MAT");
            w2.setText(String.valueOf(c.wik));
            i22.setText("W");
            ecn2.setText(String.format("%.2f", c.ecn));
            i23.setText("ECN");
            avg2.setText(String.format("%.2f", c.sr));
            i24.setText("AVG");

            player2.loadImage(context, i2, false);

            // Opens the profile screen with the player's key under "PLAYER_ID"; the context given
            // to the adapter starts that activity.
            p1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, PlayerProfileActivity.class);
                    intent.putExtra("PLAYER_ID", player1.getKey());
                    context.startActivity(intent);
                }
            });

            p2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayerProfileActivity.class);
                    intent.putExtra("PLAYER_ID", player2.getKey());
                    context.startActivity(intent);
                }
            });
        }
    }
}
