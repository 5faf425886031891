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

/**
 * The list always starts with the app info row; each About entry adds a spacer, an optional title
 * and its content, and a final spacer closes the list.
 */
public class AboutRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types: 0 spacer, 1 title, 80 app info, 81 about content

    private Context context;

    private List<ListItem> itemList;
    private ValueEventListener listener;

    public AboutRecyclerAdapter(Context _context) {
        this.context = _context;

        itemList = new ArrayList<>();
        // Shown before the first database callback so the screen is never empty.
        itemList.add(new ListItem(null, 80));

        // The listener stays attached until release and rebuilds the whole list on every change.
        listener = FirebaseDatabase.getInstance().getReference().child("About").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                itemList.clear();
                itemList.add(new ListItem(null, 80));

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Entries that fail to convert to About are skipped; an entry without content
                    // has no content row.
                    try {
                        About about = data.getValue(About.class);
                        itemList.add(new ListItem(null, 0));
                        if (about.title != null && about.title.length() > 0) {
                            itemList.add(new ListItem(about.title, 1));
                        }
                        if (about.content != null) itemList.add(new ListItem(about.content, 81));
                    } catch (DatabaseException e){

                    }
                }
                itemList.add(new ListItem(null, 0));

                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /** Removes the database listener; the screen calls it when it is destroyed. */
    public void release() {
        FirebaseDatabase.getInstance().getReference().child("About").removeEventListener(listener);
    }

    /**
     * An unknown view type returns null, which RecyclerView rejects, so every view type added to
     * itemList needs a case here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return SpacerHolder.create(context, parent);
            case 80:
                return AboutHolderInfo.create(context, parent);
            case 1:
                return TitleHolder.create(context, parent);
            case 81:
                return AboutHolderContent.create(context, parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            // Spacers have no data to bind.
            case 0:
                break;
            case 80:
                AboutHolderInfo.bind(holder);
                break;
            case 1:
                TitleHolder.bind(holder, (String) itemList.get(position).object);
                break;
            case 81:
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
