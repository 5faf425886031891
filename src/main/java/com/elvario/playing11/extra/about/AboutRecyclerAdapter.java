/*
 * Builds the about list. An info row is always first, followed by a spacer, an optional title row
 * and an optional content row for each child of the About node. A value listener rebuilds the list
 * on every change and redraws it. release must be called to detach that listener. Row types come
 * from each ListItem's viewType, which picks both the holder to create and how it is bound.
 */
package com.elvario.playing11.extra.about;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.About;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.view.holder.SpacerHolder;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.List;

public class AboutRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<ListItem> itemList;
    private ValueEventListener listener;

    public AboutRecyclerAdapter(Context context) {
        this.context = context;

        itemList = new ArrayList<>();
        // Seeds the info row so the header shows before the first database snapshot arrives.
        itemList.add(new ListItem(null, ListItem.TYPE_ABOUT_INFO));

        // The listener stays attached until release and rebuilds the whole list on every change.
        listener = FirebaseDatabase.getInstance().getReference().child("About").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Rebuilding from scratch keeps the info row at position 0. For two entries that
                // both have a title and content, the list becomes info, spacer, title, content,
                // spacer, title, content, spacer, which is 8 rows.
                itemList.clear();
                itemList.add(new ListItem(null, ListItem.TYPE_ABOUT_INFO));

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Entries that fail to convert to About are skipped; an entry without content
                    // has no content row.
                    try {
                        About about = data.getValue(About.class);
                        itemList.add(new ListItem(null, ListItem.TYPE_SPACER));
                        if (about.title != null && about.title.length() > 0) {
                            itemList.add(new ListItem(about.title, ListItem.TYPE_TITLE));
                        }
                        if (about.content != null) itemList.add(new ListItem(about.content, ListItem.TYPE_ABOUT_CONTENT));
                    } catch (DatabaseException e){

                    }
                }
                itemList.add(new ListItem(null, ListItem.TYPE_SPACER));

                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /** Removes the database listener; the screen calls it when it is destroyed. */
    public void release() {
        // Removal has to use the same About reference the listener was added on, or the listener
        // would not be detached.
        FirebaseDatabase.getInstance().getReference().child("About").removeEventListener(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns null. Every type the list builder adds is handled here.
        switch (viewType) {
            case ListItem.TYPE_SPACER:
                return SpacerHolder.create(context, parent);
            case ListItem.TYPE_ABOUT_INFO:
                return AboutHolderInfo.create(context, parent);
            case ListItem.TYPE_TITLE:
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_ABOUT_CONTENT:
                return AboutHolderContent.create(context, parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacers carry no data, so they need no binding. Title and content rows cast their item
        // object to String, which is what the builder stores for those types.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_SPACER:
                break;
            case ListItem.TYPE_ABOUT_INFO:
                AboutHolderInfo.bind(holder);
                break;
            case ListItem.TYPE_TITLE:
                TitleHolder.bind(holder, (String) itemList.get(position).object);
                break;
            case ListItem.TYPE_ABOUT_CONTENT:
                AboutHolderContent.bind(holder, (String) itemList.get(position).object);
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
