/*
 * Renders the profile header row: create inflates the profile-info layout, and bind shows the
 * user's name and loads the photo from the user's uri through Util.loadImage.
 */
package com.elvario.playing11.extra.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.utils.Util;

class ProfileHolderInfo extends RecyclerView.ViewHolder {

    ImageView photo;
    TextView name;

    private ProfileHolderInfo(@NonNull View itemView) {
        super(itemView);

        this.photo = itemView.findViewById(R.id.profile_photo);
        this.name = itemView.findViewById(R.id.profile_name);
    }


    public static ProfileHolderInfo create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_profile_info, parent, false);
        return new ProfileHolderInfo(view);
    }

    /**
     * The cast requires a holder made by create. user.name and user.uri are read directly, so the
     * caller must pass a non-null user.
     */
    static void bind(RecyclerView.ViewHolder holder_, User user) {

        ProfileHolderInfo holder = (ProfileHolderInfo) holder_;
        Context context = holder.itemView.getContext();

        holder.name.setText(user.name);
        Util.loadImage(context, holder.photo, user.uri, true);
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

}
