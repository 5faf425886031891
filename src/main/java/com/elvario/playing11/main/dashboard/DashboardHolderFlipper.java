/*
 * Holds the dashboard row with a swipeable pager of matches and its dot indicator. Each bind
 * detaches the previous FlipperPagerAdapter from MatchProvider's observers, then installs a new
 * adapter and links the indicator to the pager.
 */
package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvario.playing11.R;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.view.DotsIndicator;

class DashboardHolderFlipper extends RecyclerView.ViewHolder {

    ViewPager viewPager;
    DotsIndicator pageIndicator;

    private DashboardHolderFlipper(View view) {
        super(view);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pageIndicator = (DotsIndicator) view.findViewById(R.id.page_indicator);
    }

    public static DashboardHolderFlipper create(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_flipper, parent, false);
        return new DashboardHolderFlipper(layout);
    }

    static void bind(RecyclerView.ViewHolder baseHolder) {

        DashboardHolderFlipper holder = (DashboardHolderFlipper) baseHolder;
        Context context = holder.itemView.getContext();
        // The adapter of an earlier bind stops following the matches.
        if (holder.viewPager.getAdapter() != null)
            MatchProvider.getInstance().deleteObserver((FlipperPagerAdapter) holder.viewPager.getAdapter());
        // A fresh adapter per bind, given the pager it serves.
        FlipperPagerAdapter adapter = new FlipperPagerAdapter(context, holder.viewPager);
        holder.viewPager.setAdapter(adapter);
        // Linked after setAdapter so the indicator follows the pager as it holds the new adapter.
        holder.pageIndicator.setViewPager(holder.viewPager);
    }
}
