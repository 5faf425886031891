/*
 * Holds one team record from the database: names, colour, player ids and cached logo URLs. It also
 * holds two storage references for the big and small logos, which are excluded from the mapping.
 * setKey fills an empty cached logo URL from storage and writes it back to the team's node under
 * the current series. The static loadImage overloads choose between the cached URL, a storage
 * fetch and a placeholder drawable.
 */
package com.elvario.playing11.bean;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;
import com.elvario.playing11.R;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class Team {

    public String cpt = "", fn = "", sn = "", clr = "#114485FF", i_sml = "", i_big = "", ic_bg = "";
    public List<String> pids = new ArrayList<>();

    public Team() {
        // Default constructor required for calls to
        // DataSnapshot.getValue(Team.class)
    }

    @Exclude
    private String key;

    @Exclude
    public StorageReference srLogoBig = null;
    @Exclude
    public StorageReference srLogoSml = null;

    /**
     * The logo references must be assigned before this call, or no fetch starts. Each fetch runs
     * only while its cached URL is empty. On success it updates both the field and
     * Data/<series>/Teams/<key>/<field>, so later reads already carry the URL and skip the fetch.
     */
    @Exclude
    public void setKey(String key) {
        this.key = key;

        if (srLogoBig != null && i_big.isEmpty()) {
            srLogoBig.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    i_big = uri.toString();
                    FirebaseDatabase.getInstance().getReference().child("Data").child(RemoteConfig.getInstance().series())
                            .child("Teams").child(key).child("i_big").setValue(i_big);
                }
            });
        }
        if (srLogoSml != null && i_sml.isEmpty()) {
            srLogoSml.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    i_sml = uri.toString();
                    FirebaseDatabase.getInstance().getReference().child("Data").child(RemoteConfig.getInstance().series())
                            .child("Teams").child(key).child("i_sml").setValue(i_sml);
                }
            });
        }

    }

    @Exclude
    public String getKey() {
        return key;
    }

    /**
     * Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
     * anything else. The default "#114485FF" has eight digits, so it is read as alpha 0x11, red
     * 0x44, green 0x85, blue 0xFF.
     */
    @Exclude
    public int getColor() {
        return Color.parseColor(clr);
    }

    @Exclude
    public static void loadImage(final Context context, String key, final ImageView view) {
        Team team = TeamProvider.getInstance().getTeam(key);
        loadImage(context, team, view, false);
    }

    @Exclude
    public static void loadImage(final Context context, final Team team, final ImageView view) {
        loadImage(context, team, view, false);
    }

    @Exclude
    public static void loadImage(final Context context, final Team team, final ImageView view, boolean big) {
        if (team != null) {
            if (big) {
                if (!team.i_big.isEmpty()) {
                    Util.loadImage(context, view, team.i_big, false);
                } else if (team.srLogoBig != null) {
                    view.setImageResource(R.mipmap.ic_team_tbd);
                    team.srLogoBig.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Util.loadImage(context, view, uri.toString(), false);
                        }
                    });
                } else {
                    view.setImageResource(R.mipmap.ic_team_tbd);
                }
            } else {
                if (!team.i_sml.isEmpty()) {
                    Util.loadImage(context, view, team.i_sml, false);
                } else if (team.srLogoSml != null) {
                    view.setImageResource(R.mipmap.ic_team_tbd);
                    team.srLogoSml.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Util.loadImage(context, view, uri.toString(), false);
                        }
                    });
                } else {
                    view.setImageResource(R.mipmap.ic_team_tbd);
                }
            }
        } else {
            view.setImageResource(R.mipmap.ic_team_tbd);
        }
    }
}
