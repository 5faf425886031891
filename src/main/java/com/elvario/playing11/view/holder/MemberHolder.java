/*
 * Binds one league member row: name, picture, and an Admin badge for members whose admin flag is
 * set. For one fixed signed-in user key, the row also shows the member's email with their version
 * in brackets. When the row belongs to a league, content may be shown, and the member is not the
 * signed-in user, a tap opens a two-item menu that removes the member or flips their admin flag in
 * Firebase Realtime Database. Super users also get a long press that copies the email. Removal
 * asks for confirmation and then deletes two paths.
 */
package com.elvario.playing11.view.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.Util;

public class MemberHolder extends RecyclerView.ViewHolder {

    ImageView image;
    TextView name;
    TextView email;
    TextView status;

    /**
     * Click target for the member actions. Its listeners are cleared and set again on each bind.
     */
    View card;

    private MemberHolder(View itemView) {
        super(itemView);

        image = itemView.findViewById(R.id.user_image);
        name = itemView.findViewById(R.id.user_name);
        email = itemView.findViewById(R.id.user_email);
        status = itemView.findViewById(R.id.user_status);

        card = itemView.findViewById(R.id.player_card);
    }

    public static MemberHolder create(Context context, ViewGroup parent) {
        final View v = LayoutInflater.from(context).inflate(R.layout.item_league_user, parent, false);
        return new MemberHolder(v);
    }

    /**
     * A null league_key or a false showViewContent makes the row display-only.
     */
    public static void bind(RecyclerView.ViewHolder h, User user, String league_key, boolean showViewContent) {
        MemberHolder holder = (MemberHolder) h;

        Context context = holder.itemView.getContext();

        holder.name.setText(user.name);

        // Compares the signed-in key with one fixed key. Only that user sees the email line, which
        // has the member's version appended in brackets.
        boolean isAdmin = Util.getUserKey(context).equals("jdoe_example_com");

        String email = user.email + (isAdmin ? " (" + user.version + ")" : "");
        holder.email.setText(email);
        holder.email.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        Util.loadImage(context, holder.image, user.uri, true);

        // The badge is hidden again for non-admins, because a recycled row may still show it from
        // a previous member.
        if(user.admin) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText("Admin");
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // A recycled row drops the actions it had for the member it showed before.
        holder.card.setOnClickListener(null);
        holder.card.setOnLongClickListener(null);
        // The signed-in user never gets actions on their own row, even as a super user.
        if(league_key != null && showViewContent && !user.key().equals(Util.getUserKey(context))) {

            if(Util.isSuperUser(context)) {
                // Puts the email on the clipboard as both label and text. Returning true consumes
                // the press, so the click menu does not open as well.
                holder.card.setOnLongClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(user.email, user.email);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(context, "Copied - " + user.email, Toast.LENGTH_SHORT).show();
                    return true;
                });
            }

            holder.card.setOnClickListener(v -> {
                if(user.admin) {
                    // Item order matters: the dialog reports the tapped index as which, so index 0
                    // must stay Remove and index 1 the admin toggle handled in the switch.
                    CharSequence option[] = new CharSequence[] {
                            "Remove " + user.name,
                            "Dismiss as Admin",
                    };

                    new AlertDialog.Builder(context)
                            .setItems(option, (dialog, which) -> {
                                switch (which) {
                                    case 0:
                                        removeUser(context, league_key, user.key());
                                        break;
                                    case 1:
                                        // Option 1 on an admin demotes them by writing false.
                                        changeAdmin(league_key, user.key(), false);
                                        break;
                                }
                            }).show();
                } else {
                    CharSequence option[] = new CharSequence[] {
                            "Remove " + user.name,
                            "Make Group Admin"
                    };

                    new AlertDialog.Builder(context)
                            .setItems(option, (dialog, which) -> {
                                switch (which) {
                                    case 0:
                                        removeUser(context, league_key, user.key());
                                        break;
                                    case 1:
                                        // Option 1 on a plain member promotes them by writing
                                        // true.
                                        changeAdmin(league_key, user.key(), true);
                                        break;
                                }
                            }).show();
                }

            });
        }

    }

    /**
     * Stores the flag as the member's value under Data/Leagues/<league>/members, so true marks a
     * league admin and false a plain member. setValue replaces whatever was stored there.
     */
    private static void changeAdmin(String league_key, String user_key, boolean admin) {
        FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues").child(league_key).child("members").child(user_key).setValue(admin);
    }

    /**
     * Asks for confirmation first. Only the positive button changes data; Cancel just closes the
     * dialog.
     */
    private static void removeUser(Context context, final String league_key, final String user_key) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // Looks up the member's name in UserProvider by key. The same lookup runs again for the
        // toast after removal.
        alert.setMessage("Sure you want to remove - " + UserProvider.getInstance().getUser(user_key).name + ".?");
        alert.setPositiveButton("Remove", (dialog, whichButton) -> {
            // Membership is stored on both sides, under the league and under the user, so both
            // entries are removed. These are two separate writes, not one atomic update.
            FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues").child(league_key).child("members").child(user_key).removeValue();
            FirebaseDatabase.getInstance().getReference().child("Users").child(user_key).child("Leagues").child(league_key).removeValue();

            // The toast shows as soon as the removals are issued, without waiting for the database
            // to confirm them.
            Toast.makeText(context, "Removed " + UserProvider.getInstance().getUser(user_key).name, Toast.LENGTH_SHORT).show();
        });

        alert.setNegativeButton("Cancel", null);
        alert.show();
    }

}
