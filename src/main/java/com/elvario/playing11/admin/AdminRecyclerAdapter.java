/*
 * Feeds the admin screen's RecyclerView from two live Realtime Database listeners. The constructor
 * attaches one listener to Data/Leagues and one to the current series' Selection node. Each
 * callback refills its own cache, leagues or selections, then calls updateListItems, which
 * rebuilds a fixed four-row list and redraws every row. The view type of each item picks the
 * holder to create and the object to bind, and release() detaches both listeners, after which the
 * list stops refreshing.
 */
package com.elvario.playing11.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.view.holder.SpacerHolder;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ListItem> itemList;

    /**
     * Shared with the holders by reference: the league, series and result rows receive these same
     * objects, so a later callback changes what a holder was given.
     */
    List<League> leagues = new ArrayList<>();
    /**
     * Maps each child key under Selection to its number of children, e.g. a node with three
     * children maps to 3.
     */
    Map<String, Long> selections = new HashMap<>();
    /**
     * Kept so release() can detach each listener from the reference it was added to.
     */
    private final Map<DatabaseReference, ValueEventListener> listeners = new HashMap<>();

    public AdminRecyclerAdapter(Context context) {
        this.context = context;
        // Stays empty, so getItemCount returns 0, until the first database callback arrives.
        this.itemList = new ArrayList<>();
        {
            // A live listener, so every change under Data/Leagues rebuilds the whole list again,
            // until release.
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference()
                    .child("Data").child("Leagues");
            // addValueEventListener returns the listener it was given, so it can be stored as the
            // map value.
            listeners.put(ref, ref.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            leagues.clear();
                            for (DataSnapshot snap : snapshot.getChildren()) {
                                try {
                                    // A child that cannot be converted to League throws
                                    // DatabaseException and is skipped, so the list holds only the
                                    // children that converted.
                                    League league = snap.getValue(League.class);
                                    league.setKey(snap.getKey());
                                    leagues.add(league);
                                } catch (DatabaseException e) {
                                }
                            }
                            updateListItems();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    }));
        }
        {
            // The series is read once here, so this listener stays on that series' Selection node
            // even if RemoteConfig later reports another series.
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference()
                    .child("Data").child(RemoteConfig.getInstance().series()).child("Selection");
            listeners.put(ref, ref.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            selections.clear();
                            for (DataSnapshot snap : snapshot.getChildren()) {
                                // getChildrenCount counts direct children only, not deeper
                                // descendants.
                                selections.put(snap.getKey(), snap.getChildrenCount());
                            }
                            updateListItems();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    }));
        }
    }

    /** Removes both database listeners; the screen calls it when it is destroyed. */
    public void release() {
        // Removes each listener from the reference it was added to; clearing the map afterwards
        // makes a second call do nothing.
        for (Map.Entry<DatabaseReference, ValueEventListener> l : listeners.entrySet())
            l.getKey().removeEventListener(l.getValue());
        listeners.clear();
    }

    /**
     * Called from both callbacks; the rows are always leagues, series, player select and result
     * update in that order, and each call recreates all four, so notifyDataSetChanged rebinds
     * every holder.
     */
    private void updateListItems() {
        itemList.clear();
        itemList.add(new ListItem(leagues, ListItem.TYPE_ADMIN_LEAGUES));
        itemList.add(new ListItem(selections, ListItem.TYPE_ADMIN_SERIES));
        // These rows carry no object; their holders read the providers themselves.
        itemList.add(new ListItem(null, ListItem.TYPE_ADMIN_PLAYER_SELECT));
        itemList.add(new ListItem(null, ListItem.TYPE_ADMIN_RESULT_UPDATE));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vType) {
        switch (vType) {
            case ListItem.TYPE_SPACER:
                return SpacerHolder.create(context, parent);
            case ListItem.TYPE_TITLE:
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_ADMIN_LEAGUES:
                return new AdminLeagueHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_adm_stats, parent, false));
            case ListItem.TYPE_ADMIN_SERIES:
                return new AdminSeriesHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_adm_series, parent, false));
            case ListItem.TYPE_ADMIN_CONFIG:
                return new AdminConfigHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_adm_stats, parent, false));
            case ListItem.TYPE_ADMIN_PLAYER_SELECT:
                return new AdminPlayerSelectHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_adm_player_select, parent, false));
            case ListItem.TYPE_ADMIN_RESULT_UPDATE:
                return new AdminResultUpdateHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_adm_result_update, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The unchecked casts below rely on updateListItems pairing each view type with the
        // matching object.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_TITLE:
                TitleHolder.bind(holder, (String) itemList.get(position).object);
                break;
            case ListItem.TYPE_ADMIN_LEAGUES:
                ((AdminLeagueHolder) holder).bind((List<League>) itemList.get(position).object);
                break;
            case ListItem.TYPE_ADMIN_SERIES:
                ((AdminSeriesHolder) holder).bind((Map<String, Long>) itemList.get(position).object);
                break;
            case ListItem.TYPE_ADMIN_CONFIG:
                ((AdminConfigHolder) holder).bind();
                break;
            case ListItem.TYPE_ADMIN_PLAYER_SELECT:
                ((AdminPlayerSelectHolder) holder).bind();
                break;
            case ListItem.TYPE_ADMIN_RESULT_UPDATE:
                ((AdminResultUpdateHolder) holder).bind(leagues);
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

}
