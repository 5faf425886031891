/*
 * Holds a group's members in a nested hexagon RecyclerView and handles admin actions on them.
 * create inflates generic_hex_list and builds a MembersAdapter fixed to the group key and the
 * viewer's admin flag, and bind hands it a fresh member list. Each member tile shows a
 * half-transparent photo, the name and, for admins, an admin badge. When the viewer is an admin,
 * tapping another member opens a menu to remove them or toggle their admin flag, which writes
 * straight to the Firebase Realtime Database.
 */
package com.elvario.playing11.main.group;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.FirebaseDatabase;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.hexview.HexagonRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MembersViewHolder extends RecyclerView.ViewHolder {
    /**
     * Created once per holder in the constructor; every bind reuses it and only swaps its list.
     */
    MembersAdapter membersAdapter;
    HexagonRecyclerView recyclerView;

    private MembersViewHolder(View view, String groupKey, boolean admin) {
        super(view);

        recyclerView = view.findViewById(R.id.recyclerView);
        membersAdapter = new MembersAdapter(groupKey, admin);
        recyclerView.setAdapter(membersAdapter);
    }

    public static MembersViewHolder create(Context context, ViewGroup parent, String groupKey, boolean admin) {
        return new MembersViewHolder(LayoutInflater.from(context).inflate(R.layout.generic_hex_list, parent, false), groupKey, admin);
    }

    /**
     * Only the member list changes here; groupKey and admin stay as passed to create.
     */
    public static void bind(RecyclerView.ViewHolder holder, List<User> members) {
        final MembersViewHolder holder1 = (MembersViewHolder) holder;
        holder1.membersAdapter.updateMembers(members);
    }

    private void changeAdmin(String groupKey, String userKey, boolean admin) {
        // Sets the member's entry under Groups/<groupKey>/members to the flag, so the user stays a
        // member and only the admin state changes: true makes them admin, false dismisses them.
        FirebaseDatabase.getInstance().getReference().child("Groups").child(groupKey).child("members").child(userKey).setValue(admin);
    }

    /**
     * Nothing is written until the user confirms with "Remove"; "Cancel" just closes the dialog.
     */
    private void removeUser(Context context, String groupKey, String userKey) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // The user's name is looked up from UserProvider when the dialog is built.
        alertDialogBuilder.setMessage("Sure you want to remove - " + UserProvider.getInstance().getUser(userKey).name + ".?");
        alertDialogBuilder.setPositiveButton("Remove", (dialog, id) -> {
            // Both sides of the link are removed: the member entry under the group and the group
            // entry under the user.
            FirebaseDatabase.getInstance().getReference().child("Groups").child(groupKey).child("members").child(userKey).removeValue();
            FirebaseDatabase.getInstance().getReference().child("Users").child(userKey).child("Groups").child(groupKey).removeValue();

            // The toast appears as soon as the removals are issued; it does not wait for the
            // database writes to complete.
            Toast.makeText(context, "Removed " + UserProvider.getInstance().getUser(userKey).name, Toast.LENGTH_SHORT).show();
        });
        alertDialogBuilder.setNegativeButton("Cancel", null);
        alertDialogBuilder.show();
    }

    class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<User> itemList = new ArrayList<>();
        private String groupKey;
        /**
         * The admin flag of the viewing user, not of any listed member; it gates the tap menu in
         * MemberViewHolder.bind.
         */
        private boolean isAdmin;

        public MembersAdapter(String groupKey, boolean isAdmin) {
            this.groupKey = groupKey;
            this.isAdmin = isAdmin;
        }

        /**
         * Copies the elements into this adapter's own list; a null argument leaves the list empty.
         */
        public void updateMembers(List<User> members) {
            itemList.clear();
            if (members != null) {
                for (User u : members) {
                    itemList.add(u);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every tile uses item_player, so this adapter has a single view type.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            User user = itemList.get(position);
            MemberViewHolder viewHolder = (MemberViewHolder) holder;
            viewHolder.bind(user, groupKey, isAdmin);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        private class MemberViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView name_bg;
            ImageView background;
            TextView name;
            ImageView role;
            ImageView foreign;

            MemberViewHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.player_image);
                this.background = view.findViewById(R.id.background);
                this.name = view.findViewById(R.id.player_name);
                this.foreign = view.findViewById(R.id.player_foreign);
                this.role = view.findViewById(R.id.player_role);
                this.name_bg = view.findViewById(R.id.player_name_bg);
            }

            void bind(User user, String groupKey, boolean isAdmin) {
                Context context = background.getContext();

                int color = ContextCompat.getColor(context, R.color.color_bg_100);
                // mutate() on a new drawable from the constant state gives this tile its own copy,
                // so tinting it does not recolor other users of ic_fill_black.
                Drawable dr = context.getResources().getDrawable(R.drawable.ic_fill_black).getConstantState().newDrawable().mutate();
                DrawableCompat.setTint(DrawableCompat.wrap(dr), color);
                Glide.with(context).load(dr).into(background);
                background.setImageDrawable(dr);

                Util.loadImage(context, image, user.uri, false);
                // The member photo is always shown at half opacity.
                image.setAlpha(0.5f);
                name.setText(user.name);
                // The role icon is hidden, and the player_foreign slot is reused as an admin badge
                // that is visible only for admin members and tinted with colorPrimary.
                role.setVisibility(View.GONE);
                foreign.setVisibility(user.admin ? View.VISIBLE : View.GONE);
                foreign.setImageResource(R.drawable.ic_admin);
                foreign.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));

                // A new listener replaces the old one on every bind, so a recycled tile acts on
                // the user it currently shows.
                background.setOnClickListener(v -> {
                    // Taps do nothing without a group key, when the viewer is not an admin, or
                    // when the tapped member is the viewer.
                    if (groupKey == null || !isAdmin || user.key().equals(Util.getUserKey(context))) {
                        return;
                    }

                    // Index 0 always removes; index 1 toggles the admin flag opposite to the
                    // member's current state. For example, an admin member gets "Dismiss as
                    // Admin", which calls changeAdmin with false.
                    if(user.admin) {
                        CharSequence[] items = {"Remove " + user.name, "Dismiss as Admin"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(items, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    removeUser(context, groupKey, user.key());
                                    break;
                                case 1:
                                    changeAdmin(groupKey, user.key(), false);
                                    break;
                            }
                        }).show();
                    } else {
                        CharSequence[] items = {"Remove " + user.name, "Make Group Admin"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(items, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    removeUser(context, groupKey, user.key());
                                    break;
                                case 1:
                                    changeAdmin(groupKey, user.key(), true);
                                    break;
                            }
                        }).show();
                    }

                });
            }
        }
    }
}
