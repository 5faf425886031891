/*
 * Renders the action-button row of the profile list. create inflates a layout with two tappable
 * areas, each with its own label, and bind sets the labels and click handlers from one of four
 * action codes. Create-league opens NewLeagueActivity, share opens a plain-text share chooser, and
 * rate calls actionRate. Only the combined rate-and-share code uses the second area. bind hides
 * that area on every call, so it shows only when that code asks for it.
 */
package com.elvario.playing11.extra.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.league.NewLeagueActivity;

class ProfileHolderAction extends RecyclerView.ViewHolder {

    /**
     * The first area is filled by every known code; the second only by ACTION_RATE_SHARE.
     */
    View firstView, secondView;
    TextView firstText, secondText;

    /**
     * Action codes passed to bind as its value; the adapter stores them boxed as the ListItem
     * object and unboxes them when binding.
     */
    public static final int ACTION_CREATE_LEAGUE = 0;
    public static final int ACTION_RATE = 1;
    public static final int ACTION_SHARE = 2;
    public static final int ACTION_RATE_SHARE = 3;

    private ProfileHolderAction(@NonNull View itemView) {
        super(itemView);

        this.firstView = itemView.findViewById(R.id.action_1);
        this.firstText = itemView.findViewById(R.id.action_1_text);

        this.secondView = itemView.findViewById(R.id.action_2);
        this.secondText = itemView.findViewById(R.id.action_2_text);
    }


    public static ProfileHolderAction create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_action, parent, false);
        return new ProfileHolderAction(view);
    }

    /**
     * The cast means this must only receive a holder built by create. The context is taken from
     * the item view, so each click handler starts activities from the context that inflated the
     * row.
     */
    static void bind(RecyclerView.ViewHolder holder_, int value) {

        ProfileHolderAction holder = (ProfileHolderAction) holder_;
        Context context = holder.itemView.getContext();

        // Holders are recycled, so the second area is reset first. Otherwise a holder that last
        // showed the rate-and-share pair would keep showing it, and keep responding to taps.
        holder.secondView.setVisibility(View.GONE);

        // A value outside the four codes sets no text and no listener, so the first area keeps
        // whatever the recycled holder last showed, and the second area stays hidden.
        switch (value) {
            case ACTION_CREATE_LEAGUE:
                holder.firstText.setText("Create New League");
                holder.firstView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, NewLeagueActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;

            case ACTION_RATE:
                holder.firstText.setText("Rate");
                holder.firstView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionRate(context);
                    }
                });
                break;

            case ACTION_SHARE:
                holder.firstText.setText("Share");
                holder.firstView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionShare(context);
                    }
                });
                break;

            // The only case that uses both areas: rate on the first and share on the second.
            case ACTION_RATE_SHARE:
                holder.firstText.setText("Rate");
                holder.secondText.setText("Share");

                holder.secondView.setVisibility(View.VISIBLE);
                holder.firstView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionRate(context);
                    }
                });
                holder.secondView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionShare(context);
                    }
                });
                break;
        }

    }

    private static void actionRate(Context context) {
    }

    /**
     * Builds an ACTION_SEND intent of type text/plain with a subject and a body, then wraps it in
     * a chooser so the user picks the receiving app. Any exception while building or starting it
     * is caught and dropped, so a failure leaves the screen as it was with no message.
     */
    private static void actionShare(Context context) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Fun2C");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Love Cricket? Play fantasy league.\n\nCheck out on Google play\nhttps://play.google.com/store/apps/details?id=com.elvario.playing11");
            context.startActivity(Intent.createChooser(sharingIntent, "Choose one"));
        } catch (Exception ignored) {
        }
    }

}
