/*
 * Builds a head-to-head list comparing two users, mMe and mHe, in one league. Row 0 counts each
 * user's top-three finishes, and every later row compares both users' two picks and points for one
 * computed match. loadData attaches one Firebase value listener per match under the league's
 * series. Each delivery replaces that match's entry in content, then sums the totals, medal counts
 * and min/max point span again, refreshes the list and passes the totals to Callback. Binding
 * reads that shared state plus the league positions that loadData computes, and the owner must
 * call release because the constructor starts listening at once.
 */
package com.elvario.playing11.extra.h2h;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.utils.UiUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * The medal header sits at position 0 and match rows follow, so row i shows itemList.get(i - 1);
 * names ending in 1 belong to mMe and those ending in 2 to mHe.
 */
public class H2HRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_MEDALS = 0;
    private final int VIEW_TYPE_MATCH = 1;
    /**
     * Position of the single row whose expanded panel is shown; Integer.MAX_VALUE means no row is
     * expanded.
     */
    private int expandedPosition = Integer.MAX_VALUE;

    private Callback callback;

    private Stats stats;

    private User mMe;
    private User mHe;
    /**
     * Lowest and highest single-match points of either user over the loaded selections; binding
     * uses them to put both progress bars on one scale.
     */
    private int min, max;
    private boolean enableScale;
    /**
     * Counts of finishes per league rank, kept for ranks under 10; SparseIntArray.get yields 0 for
     * a rank never reached.
     */
    private SparseIntArray medals1, medals2;
    /**
     * Holds the matches in the reverse of MatchProvider's computed order, because loadData inserts
     * each one at index 0.
     */
    private List<Match> itemList;
    /**
     * Maps a match key to a map of user key to Selection; only mMe's and mHe's entries are kept,
     * so each inner map holds at most two.
     */
    private Map<String, Map<String, Selection>> content;
    private String leagueKey;
    private Context context;
    /**
     * Maps a match key to the user's place in the league table after results up to that match;
     * entries are added only for a non-global league with results that has both users as members.
     */
    private Map<String, Integer> mePos;
    private Map<String, Integer> hePos;
    /**
     * Every value listener that loadData adds, stored with its reference so release can detach
     * each one.
     */
    private final Map<DatabaseReference, ValueEventListener> listeners = new HashMap<>();
    private final Observer playersLoaded = (o, arg) -> { notifyDataSetChanged(); };

    /**
     * Starts listening during construction, so the caller owns live listeners from this point on.
     */
    public H2HRecyclerAdapter(Context context, String leagueKey, User mMe, User mHe, Callback callback) {
        this.mMe = mMe;
        this.mHe = mHe;
        this.leagueKey = leagueKey;
        this.callback = callback;
        this.context = context;
        stats = new Stats();
        itemList = new ArrayList<>();
        medals1 = new SparseIntArray();
        medals2 = new SparseIntArray();
        content = new HashMap<>();
        mePos = new HashMap<>();
        hePos = new HashMap<>();
        loadData();
    }

    public void loadData() {
        // The listeners of an earlier load go first, so that each match has one.
        release();
        // The picks' players load on demand while rows bind; show their names once loaded.
        PlayerProvider.getInstance().addObserver(playersLoaded);
        itemList.clear();
        medals1.clear();
        medals2.clear();
        stats.clear();
        // Sentinels, so the first real points replace them in Math.min and Math.max.
        stats.u2_max = stats.u1_max = max = Integer.MIN_VALUE;
        stats.u2_min = stats.u1_min = min = Integer.MAX_VALUE;
        final List<Match> matches = MatchProvider.getInstance().getComputedMatches();
        final League league = LeagueProvider.getInstance().getLeague(leagueKey);
        // Without the league there is no series path, so no listeners are attached and no rows are
        // added.
        if (league == null) return;

        // Pick scaling is a series setting, but the code below applies it only in non-global
        // leagues.
        enableScale = SeriesProvider.getInstance().getSeries(league.series).selScale;
        for (Match m : matches) {
            // Inserting at index 0 reverses the order: matches A, B, C end up as C, B, A.
            itemList.add(0, m);
            // One reference per match, holding every user's selection for that match.
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference()
                    .child("Data")
                    .child(league.series)
                    .child("Selection")
                    .child(m.getKey());
            listeners.put(ref, ref.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot ds) {
                            List<Selection> selections = new ArrayList<>();
                            for (DataSnapshot d : ds.getChildren()) {
                                Selection s = d.getValue(Selection.class);
                                // The child key is the user key, which is later compared with mMe
                                // and mHe.
                                s.setKey(d.getKey());
                                selections.add(s);
                            }
                            // The scale provider receives the selections in ascending ts order.
                            Collections.sort(selections, (o1, o2) -> Long.compare(o1.ts, o2.ts));
                            Map<String, Map<String, Float>> scales = SelectionProvider
                                    .getInstance().getSelectionScales(league, selections);
                            Map<String, Selection> userSelections = new HashMap<>();
                            for (Selection sel : selections) {
                                // Both scales reset to 1 on each delivery, so a pick with no scale
                                // entry, or a league without scaling, counts at full value.
                                sel.scale1 = 1.f; sel.scale2 = 1.f;

                                if (enableScale && !league.isGlobal()) {
                                    // scales is keyed by player id and then by user key; a pick is
                                    // scaled only when both levels have an entry, e.g.
                                    // scales[pid1][userKey] = 0.5 halves the first pick.
                                    if (scales.containsKey(sel.pid1) && scales.get(sel.pid1).containsKey(sel.getKey())) {
                                        sel.scale1 = scales.get(sel.pid1).get(sel.getKey());
                                    }
                                    if (scales.containsKey(sel.pid2) && scales.get(sel.pid2).containsKey(sel.getKey())) {
                                        sel.scale2 = scales.get(sel.pid2).get(sel.getKey());
                                    }
                                }
                                if (mHe.key().equals(sel.getKey()) || mMe.key().equals(sel.getKey()))
                                    userSelections.put(sel.getKey(), sel);
                            }
                            // Replaces whatever this match held before, so a repeated delivery
                            // overwrites the entry instead of adding to it.
                            content.put(m.getKey(), userSelections);
                            // Totals and medals are summed again over every loaded match, so a
                            // match delivered again is not counted twice.
                            stats.clear();
                            medals1.clear();
                            medals2.clear();
                            // A user with no selections yet keeps MAX_VALUE and MIN_VALUE here,
                            // and these drop out of the combined min and max below.
                            stats.u2_max = stats.u1_max = Integer.MIN_VALUE;
                            stats.u2_min = stats.u1_min = Integer.MAX_VALUE;
                            for (Map<String, Selection> loaded : content.values()) for (Selection sel : loaded.values()) {
                                if (mHe.key().equals(sel.getKey())) {
                                    stats.u2_min = Math.min(stats.u2_min, sel.points());
                                    stats.u2_max = Math.max(stats.u2_max, sel.points());
                                    stats.u2_pts += sel.points();
                                    stats.u2_pyd++;
                                    // A selection with no rank in this league gets
                                    // Integer.MAX_VALUE, so it adds to no medal count.
                                    int rank = sel.rank.containsKey(leagueKey) ? sel.rank.get(leagueKey) : Integer.MAX_VALUE;
                                    // Ranks under 10 are counted, although the header shows only
                                    // ranks 1 to 3.
                                    if (rank < 10)
                                        medals2.put(rank, medals2.get(rank) + 1);
                                } else if (mMe.key().equals(sel.getKey())) {
                                    stats.u1_min = Math.min(stats.u1_min, sel.points());
                                    stats.u1_max = Math.max(stats.u1_max, sel.points());
                                    stats.u1_pts += sel.points();
                                    stats.u1_pyd++;
                                    int rank = sel.rank.containsKey(leagueKey) ? sel.rank.get(leagueKey) : Integer.MAX_VALUE;
                                    if (rank < 10)
                                        medals1.put(rank, medals1.get(rank) + 1);
                                }
                            }
                            // Example: if mMe scored between -10 and 80 and mHe between 5 and 120,
                            // then min is -10 and max is 120.
                            min = Math.min(stats.u1_min, stats.u2_min);
                            max = Math.max(stats.u1_max, stats.u2_max);
                            notifyDataSetChanged();
                            // The callback gets the adapter's own Stats instance, which the next
                            // delivery clears and fills again in place.
                            if (callback != null)
                                callback.updateData(stats);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    }));

            // Builds a fresh table with every league member at zero points for this pass over the
            // matches.
            List<Stand> stand = new ArrayList<>();
            for (Map.Entry<String, Boolean> u : league.members.entrySet()) {
                stand.add(new Stand(u.getKey()));
            }
            // Walks the matches in computed order and adds each member's result to a running
            // total, so the order after mx is the table up to and including mx.
            for (Match mx : matches) {
                // Both users must be members of a non-global league that has results; otherwise
                // this pass adds nothing to mePos or hePos and the rows show no position.
                if (!league.isGlobal() && league.results != null
                        && league.members.containsKey(mMe.key()) && league.members.containsKey(mHe.key())) {
                    for (Map.Entry<String, Boolean> u : league.members.entrySet()) {
                        for (Stand s : stand) {
                            if (s.key.equals(u.getKey()) && league.results.containsKey(mx.getKey()) &&
                                    league.results.get(mx.getKey()).containsKey(u.getKey())) {
                                s.points += league.results.get(mx.getKey()).get(u.getKey());
                            }
                        }
                    }
                    // Sorts by points, highest first; Collections.sort is stable, so tied members
                    // keep their earlier order and still get distinct positions.
                    Collections.sort(stand, ((o1, o2) -> Integer.compare(o2.points, o1.points)));
                    // Positions count from 1: totals 30, 25, 25 give positions 1, 2, 3 in that
                    // order.
                    int position = 1;
                    for (Stand s : stand) {
                        if (s.key.equals(mMe.key())) mePos.put(mx.getKey(), position);
                        if (s.key.equals(mHe.key())) hePos.put(mx.getKey(), position);
                        position++;
                    }
                }
            }
        }
        // Shows the match rows, with no picks yet, before any listener delivers.
        notifyDataSetChanged();
    }

    /**
     * Removes the selection listeners and the players observer; loadData calls it, and so does the
     * screen when destroyed.
     */
    public void release() {
        for (Map.Entry<DatabaseReference, ValueEventListener> l : listeners.entrySet())
            l.getKey().removeEventListener(l.getValue());
        listeners.clear();
        PlayerProvider.getInstance().deleteObserver(playersLoaded);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();
        switch (viewType) {
            case VIEW_TYPE_MEDALS:
                return new MedalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_h2h_medals, viewGroup, false));
            case VIEW_TYPE_MATCH:
                return new MatchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_h2h_match, viewGroup, false));
        }
        // getItemViewType returns only the two handled types, so this adapter's own rows never
        // reach this line.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // Grouped integer formatting for the current locale, used for every number in the row.
        NumberFormat nf = NumberFormat.getInstance();
        switch (getItemViewType(i)) {
            case VIEW_TYPE_MEDALS:
                MedalViewHolder medalViewHolder = (MedalViewHolder) viewHolder;
                // Shows only ranks 1 to 3; a rank never reached reads 0.
                medalViewHolder.m11.setText(nf.format(medals1.get(1)));
                medalViewHolder.m12.setText(nf.format(medals1.get(2)));
                medalViewHolder.m13.setText(nf.format(medals1.get(3)));
                medalViewHolder.m21.setText(nf.format(medals2.get(1)));
                medalViewHolder.m22.setText(nf.format(medals2.get(2)));
                medalViewHolder.m23.setText(nf.format(medals2.get(3)));
                break;
            case VIEW_TYPE_MATCH:
                MatchViewHolder matchViewHolder = (MatchViewHolder) viewHolder;
                Match m = itemList.get(i - 1);
                matchViewHolder.title.setText(m.getDisplayString());
                // Both bars share one maximum so they compare directly: with min -10 and max 120
                // it is (int)(130 * 1.05) = 136.
                matchViewHolder.progress1.setMax((int) ((Math.abs(min) + Math.abs(max)) * 1.05));
                matchViewHolder.progress2.setMax((int) ((Math.abs(min) + Math.abs(max)) * 1.05));

                // The medal icons are hidden first because view holders are reused; each user's
                // branch shows its icon only when it is earned.
                matchViewHolder.m1.setVisibility(View.INVISIBLE);
                matchViewHolder.m2.setVisibility(View.INVISIBLE);

                PlayerProvider pProv = PlayerProvider.getInstance();
                League league = LeagueProvider.getInstance().getLeague(leagueKey);

                if (content.containsKey(m.getKey())) {
                    Map<String, Selection> pData = content.get(m.getKey());
                    boolean b1 = pData.containsKey(mMe.key());
                    // Indexed by rank: 0 and 1 are gold, 2 is silver and 3 is bronze.
                    int[] medals = new int[]{
                            R.drawable.ic_medal_gold, R.drawable.ic_medal_gold,
                            R.drawable.ic_medal_silver, R.drawable.ic_medal_bronze};
                    if (b1) {
                        Selection sel = pData.get(mMe.key());

                        SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
                        // mMe's labels put the scale in small text before the name, e.g. "[150%] "
                        // for a scale of 1.5; mHe's labels below put it after the name.
                        if (enableScale && !league.isGlobal()) {
                            MessageFormat fmt = new MessageFormat("{0,number,percent}");
                            NumberFormat nf1 = NumberFormat.getPercentInstance();
                            nf1.setMaximumFractionDigits(0);
                            fmt.setFormatByArgumentIndex(0, nf1);

                            ssb1.append("[" + fmt.format(new Object[]{sel.scale1}) + "] ",
                                    new AbsoluteSizeSpan(UiUtil.dp2pix(9)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb2.append("[" + fmt.format(new Object[]{sel.scale2}) + "] ",
                                    new AbsoluteSizeSpan(UiUtil.dp2pix(9)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        ssb1.append(pProv.getPlayer(sel.pid1).getDisplayName());
                        ssb2.append(pProv.getPlayer(sel.pid2).getDisplayName());
                        matchViewHolder.pl11.setText(ssb1);
                        matchViewHolder.pl12.setText(ssb2);
                        // Pick points are shown after scaling and truncated: pt1 of 40 at scale
                        // 1.5 shows 60, and at scale 0.33 shows 13.
                        matchViewHolder.p11.setText(nf.format((int) (sel.pt1 * sel.scale1)));
                        matchViewHolder.p12.setText(nf.format((int) (sel.pt2 * sel.scale2)));
                        matchViewHolder.p1.setText(nf.format(sel.points()));
                        // The bar is shifted by |min| so the lowest score sits at the left end:
                        // with min -10, a score of 50 fills 60 of 136.
                        matchViewHolder.progress1.setProgress(Math.abs(min) + sel.points());
                        int rank = sel.rank.containsKey(leagueKey) ? sel.rank.get(leagueKey) : Integer.MAX_VALUE;
                        // A medal needs a rank under 4 and positive points; a missing rank is
                        // MAX_VALUE and fails this test.
                        if (rank < 4 && sel.points() > 0) {
                            matchViewHolder.m1.setImageResource(medals[rank]);
                            matchViewHolder.m1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // mMe made no pick for this match, so the row shows zero points and an
                        // empty bar, and the pick labels are hidden below.
                        matchViewHolder.p1.setText(nf.format(0));
                        matchViewHolder.progress1.setProgress(0);
                    }
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                    // user picked.
                    matchViewHolder.pl11.setVisibility(b1 ? View.VISIBLE : View.INVISIBLE);
                    matchViewHolder.pl12.setVisibility(b1 ? View.VISIBLE : View.INVISIBLE);
                    matchViewHolder.p11.setVisibility(b1 ? View.VISIBLE : View.INVISIBLE);
                    matchViewHolder.p12.setVisibility(b1 ? View.VISIBLE : View.INVISIBLE);

                    boolean b2 = pData.containsKey(mHe.key());
                    if (b2) {
                        Selection sel = pData.get(mHe.key());

                        SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                        SpannableStringBuilder ssb2 = new SpannableStringBuilder();

                        ssb1.append(pProv.getPlayer(sel.pid1).getDisplayName());
                        ssb2.append(pProv.getPlayer(sel.pid2).getDisplayName());

                        if (enableScale && !league.isGlobal()) {
                            MessageFormat fmt = new MessageFormat("{0,number,percent}");
                            NumberFormat nf1 = NumberFormat.getPercentInstance();
                            nf1.setMaximumFractionDigits(0);
                            fmt.setFormatByArgumentIndex(0, nf1);
                            ssb1.append(" [" + fmt.format(new Object[]{sel.scale1}) + "]",
                                    new AbsoluteSizeSpan(UiUtil.dp2pix(9)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb2.append(" [" + fmt.format(new Object[]{sel.scale2}) + "]",
                                    new AbsoluteSizeSpan(UiUtil.dp2pix(9)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        matchViewHolder.pl21.setText(ssb1);
                        matchViewHolder.pl22.setText(ssb2);
                        matchViewHolder.p21.setText(nf.format((int) (sel.pt1 * sel.scale1)));
                        matchViewHolder.p22.setText(nf.format((int) (sel.pt2 * sel.scale2)));
                        matchViewHolder.p2.setText(nf.format(sel.points()));
                        matchViewHolder.progress2.setProgress(Math.abs(min) + sel.points());
                        int rank = sel.rank.containsKey(leagueKey) ? sel.rank.get(leagueKey) : Integer.MAX_VALUE;
                        if (rank < 4 && sel.points() > 0) {
                            matchViewHolder.m2.setImageResource(medals[rank]);
                            matchViewHolder.m2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        matchViewHolder.p2.setText(nf.format(0));
                        matchViewHolder.progress2.setProgress(0);
                    }
                    matchViewHolder.pl21.setVisibility(b2 ? View.VISIBLE : View.INVISIBLE);
                    matchViewHolder.pl22.setVisibility(b2 ? View.VISIBLE : View.INVISIBLE);
                    matchViewHolder.p21.setVisibility(b2 ? View.VISIBLE : View.INVISIBLE);
                    matchViewHolder.p22.setVisibility(b2 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // Binding a row whose selections have not arrived clears expandedPosition, so
                    // the row that was expanded shows collapsed when it is next bound.
                    expandedPosition = Integer.MAX_VALUE;
                }
                // The panel and background follow only expandedPosition, which clicks in
                // MatchViewHolder set.
                boolean expanded = i == expandedPosition;
                matchViewHolder.expanded.setVisibility(expanded ? View.VISIBLE : View.GONE);
                matchViewHolder.background.setBackgroundResource(expanded
                        ? R.color.color_bg_000
                        : R.color.color_bg_050);

                // Finds the key of the match just before m in computed order; if m comes first, no
                // earlier key is found.
                String prevKey = "";
                for (Match _m : MatchProvider.getInstance().getComputedMatches()) {
                    if (!_m.getKey().equals(m.getKey())) {
                        prevKey = _m.getKey();
                    } else break;
                }

                // Position 0 means unknown: the number is left blank and the arrow is hidden.
                int p1 = mePos.containsKey(m.getKey()) ? mePos.get(m.getKey()) : 0;
                int v1 = mePos.containsKey(prevKey) ? mePos.get(prevKey) : 0;
                // A smaller number is higher in the table, so v1 > p1 means mMe moved up: going
                // from 5th to 3rd shows an up arrow in color_09, and going from 3rd to 5th shows a
                // down arrow in color_01.
                int c1 = v1 > p1 ? R.color.color_09: R.color.color_01;
                int b1 = v1 > p1 ? R.drawable.ic_arrow_drop_up_black_24dp: R.drawable.ic_arrow_drop_down_black_24dp;

                matchViewHolder.npos1.setText((p1 > 0) ? String.valueOf(p1) : "");
                matchViewHolder.a1.setColorFilter(ContextCompat.getColor(context, c1));
                matchViewHolder.a1.setImageResource(b1);
                // The arrow is hidden when there is no earlier position or the position did not
                // change.
                matchViewHolder.a1.setVisibility((v1 == 0 || v1 == p1) ? View.INVISIBLE: View.VISIBLE);

                // The same comparison for mHe.
                int p2 = hePos.containsKey(m.getKey()) ? hePos.get(m.getKey()) : 0;
                int v2 = hePos.containsKey(prevKey) ? hePos.get(prevKey) : 0;
                matchViewHolder.npos2.setText((p2 > 0) ? String.valueOf(p2) : "");

                int c2 = v2 > p2 ? R.color.color_09: R.color.color_01;
                int b2 = v2 > p2 ? R.drawable.ic_arrow_drop_up_black_24dp: R.drawable.ic_arrow_drop_down_black_24dp;
                matchViewHolder.a2.setColorFilter(ContextCompat.getColor(context, c2));
                matchViewHolder.a2.setImageResource(b2);
                matchViewHolder.a2.setVisibility((v2 == 0 || v2 == p2) ? View.INVISIBLE: View.VISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The header exists only when there is at least one match: three matches give four rows,
        // and no matches give zero.
        return (itemList.size() > 0 ? itemList.size() + 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? VIEW_TYPE_MEDALS : VIEW_TYPE_MATCH);
    }

    /**
     * Shows the medal counts, with m1x for mMe and m2x for mHe, where x is the rank from 1 to 3.
     */
    private class MedalViewHolder extends RecyclerView.ViewHolder {
        TextView m11, m12, m13, m21, m22, m23;

        MedalViewHolder(View v) {
            super(v);
            m11 = v.findViewById(R.id.h2h_medal_11);
            m12 = v.findViewById(R.id.h2h_medal_12);
            m13 = v.findViewById(R.id.h2h_medal_13);
            m21 = v.findViewById(R.id.h2h_medal_21);
            m22 = v.findViewById(R.id.h2h_medal_22);
            m23 = v.findViewById(R.id.h2h_medal_23);
        }
    }

    /**
     * Views for one match row: totals, per-pick points and names, medal icons, and the league
     * position with its movement arrow for each user.
     */
    private class MatchViewHolder extends RecyclerView.ViewHolder {
        TextView title, p1, p2, p11, p12, p21, p22, npos1, npos2;
        TextView pl11, pl12, pl21, pl22;
        ImageView m1, m2;
        View background;
        View expanded;
        ProgressBar progress1, progress2;
        ImageView a1, a2;

        MatchViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.h2h_title);
            p1 = v.findViewById(R.id.h2h_points_1);
            p2 = v.findViewById(R.id.h2h_points_2);
            m1 = v.findViewById(R.id.h2h_medal_1);
            m2 = v.findViewById(R.id.h2h_medal_2);
            expanded = v.findViewById(R.id.h2h_expanded);
            background = v.findViewById(R.id.h2h_background);
            p11 = v.findViewById(R.id.h2h_points_11);
            p12 = v.findViewById(R.id.h2h_points_12);
            p21 = v.findViewById(R.id.h2h_points_21);
            p22 = v.findViewById(R.id.h2h_points_22);
            pl11 = v.findViewById(R.id.h2h_player_11);
            pl12 = v.findViewById(R.id.h2h_player_12);
            pl21 = v.findViewById(R.id.h2h_player_21);
            pl22 = v.findViewById(R.id.h2h_player_22);
            progress1 = v.findViewById(R.id.h2h_progress_1);
            progress2 = v.findViewById(R.id.h2h_progress_2);
            a1 = v.findViewById(R.id.h2h_pos_arrow_1);
            a2 = v.findViewById(R.id.h2h_pos_arrow_2);
            npos1 = v.findViewById(R.id.h2h_new_pos_1);
            npos2 = v.findViewById(R.id.h2h_new_pos_2);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the expanded row collapses it; clicking any other row refreshes
                    // both the old and the new row and makes the new one expanded.
                    if (expandedPosition == getAdapterPosition()) {
                        notifyItemChanged(expandedPosition);
                        expandedPosition = Integer.MAX_VALUE;
                    } else {
                        notifyItemChanged(expandedPosition);
                        notifyItemChanged(getAdapterPosition());
                        expandedPosition = getAdapterPosition();
                    }
                }
            });

        }
    }

    /**
     * Called after each selection delivery with the newly summed totals.
     */
    public interface Callback {
        void updateData(Stats stats);
    }

    /**
     * A league member's running total while loadData works out positions.
     */
    public class Stand {
        String key;
        int points = 0;

        Stand(String k) {
            this.key = k;
        }
    }

    /**
     * Totals per user, u1 for mMe and u2 for mHe: points, matches with a selection, and lowest and
     * highest single-match points.
     */
    public class Stats {
        int u1_pts, u2_pts; // points
        int u1_pyd, u2_pyd; // played
        int u1_min, u2_min;
        int u1_max, u2_max;

        /**
         * Min and max are also reset to 0; the callers in this adapter replace them with sentinels
         * right after.
         */
        void clear() {
            u1_min = u2_min = u1_max = u2_max = 0;
            u1_pts = u2_pts = 0;
            u1_pyd = u2_pyd = 0;
        }
    }


}
