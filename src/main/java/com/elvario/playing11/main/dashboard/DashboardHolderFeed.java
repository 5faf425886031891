/*
 * Holds one feed row of the dashboard list. create inflates the row layout, and bind shows the
 * feed image, loaded with Glide from feed.url, only when the feed type is "IMG", hiding the image
 * view for any other type.
 */
package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Feed;

class DashboardHolderFeed extends RecyclerView.ViewHolder {

    ImageView image;
    View background;

    private DashboardHolderFeed(View view) {
        super(view);
        image = view.findViewById(R.id.feed_image);
        background = view.findViewById(R.id.background);
    }

    public static DashboardHolderFeed create(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_feed, parent, false);
        return new DashboardHolderFeed(layout);
    }

    static void bind(RecyclerView.ViewHolder baseHolder, Feed feed) {

        DashboardHolderFeed holder = (DashboardHolderFeed) baseHolder;
        // feed.type must be non-null, since equals is called on it. Setting visibility in both
        // branches keeps a recycled row from showing a previous feed's image.
        if (feed.type.equals("IMG")) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView.getContext()).load(feed.url).into(holder.image);
        }
        else
            holder.image.setVisibility(View.GONE);
    }
}
