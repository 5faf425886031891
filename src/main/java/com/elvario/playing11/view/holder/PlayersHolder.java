/*
 * Shows a list of players inside one row of an outer RecyclerView. create inflates a hexagon list
 * and gives it its own PlayersAdapter, and bind pushes a player list into that adapter. The
 * adapter keeps its own copy of the list and makes one PlayerViewHolder per player. Each of those
 * tints a background tile with the player's team color, fills in the name, image, foreign marker
 * and role icon, and opens the player's profile on tap.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.main.player.PlayerProfileActivity;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.view.hexview.HexagonRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PlayersHolder extends RecyclerView.ViewHolder {

    HexagonRecyclerView recyclerView;
    PlayersAdapter playersAdapter;

    private PlayersHolder(View view) {
        super(view);
        recyclerView = view.findViewById(R.id.recyclerView);
        playersAdapter = new PlayersAdapter();
        recyclerView.setAdapter(playersAdapter);
    }

    /**
     * Inflates with attachToRoot false, because the outer RecyclerView attaches the item view
     * itself.
     */
    public static PlayersHolder create(Context context, ViewGroup parent) {
        return new PlayersHolder(LayoutInflater.from(context).inflate(R.layout.generic_hex_list, parent, false));
    }

    /**
     * The holder must be one made by create, or the cast throws ClassCastException. Each call
     * replaces the whole list shown.
     */
    public static void bind(final RecyclerView.ViewHolder holder, List<Player> players) {
        ((PlayersHolder) holder).playersAdapter.updatePlayers(players);
    }

    class PlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Player> itemList;

        public PlayersAdapter() {
            itemList = new ArrayList<>();
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list
         * are not seen. A null list leaves the row empty, and notifyDataSetChanged then rebinds
         * every visible item.
         */
        public void updatePlayers(List<Player> newList) {
            itemList.clear();
            if (newList != null) {
                for (Player n : newList) {
                    itemList.add(n);
                }
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PlayerViewHolder) holder).bind(itemList.get(position));
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        private class PlayerViewHolder extends RecyclerView.ViewHolder {
            ImageView image, background, foreign, role;
            TextView name;

            PlayerViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.player_image);
                background = view.findViewById(R.id.background);
                name = view.findViewById(R.id.player_name);
                foreign = view.findViewById(R.id.player_foreign);
                role = view.findViewById(R.id.player_role);
            }

            void bind(Player player) {
                final Context context = background.getContext();
                int color = TeamProvider.getInstance().getColor(player.tm);
                // newDrawable().mutate() gives this row its own drawable state, so tinting it does
                // not recolor other places that use ic_fill_black.
                Drawable background_drawable = context.getResources().getDrawable(R.drawable.ic_fill_black).getConstantState().newDrawable().mutate();
                DrawableCompat.setTint(DrawableCompat.wrap(background_drawable), color);
                Glide.with(context).load(background_drawable).into(background);
                background.setImageDrawable(background_drawable);

                player.loadImage(context, image, false);
                name.setText(player.getDisplayName());
                // Uses GONE rather than INVISIBLE, so the marker takes up no space for players who
                // are not foreign.
                foreign.setVisibility(player.isForeign() ? View.VISIBLE : View.GONE);
                role.setImageResource(player.getRoleResource());
                // A new listener is set on each bind, so a recycled row opens the player it now
                // shows, with that player's key in the PLAYER_ID extra.
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(image.getContext(), PlayerProfileActivity.class);
                        intent.putExtra("PLAYER_ID", player.getKey());
                        image.getContext().startActivity(intent);
                    }
                });
            }
        }
    }
}
