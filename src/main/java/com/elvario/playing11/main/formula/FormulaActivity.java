/*
 * Shows the scoring formulas of the current series in a list. onCreate connects a RecyclerView
 * adapter to the shared itemList and attaches a persistent Firebase listener on
 * Data/<series>/Formula. Every data change empties itemList, refills it from the snapshot's
 * children and notifies the adapter, while RecyclerViewObserver shows or hides the empty view.
 * onDestroy removes the listener, so no further callbacks run after the activity is gone.
 */
package com.elvario.playing11.main.formula;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Formula;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.view.RecyclerViewObserver;

import java.util.ArrayList;
import java.util.List;

public class FormulaActivity extends  AppBaseActivity {
    List<Formula> itemList;
    DatabaseReference formulaRef;
    ValueEventListener formulaListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);

        // The list is created before the adapter because the adapter keeps this same instance, and
        // the listener fills it in place.
        itemList = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final FormulaRecyclerAdapter adapter = new FormulaRecyclerAdapter(this, itemList);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));


        // The path depends on the RemoteConfig series. For example, series "S" reads the node
        // Data/S/Formula.
        formulaRef = FirebaseDatabase.getInstance().getReference().child("Data")
                .child(RemoteConfig.getInstance().series())
                .child("Formula");
        // addValueEventListener returns the listener it was given. That listener is kept so
        // onDestroy can detach exactly this one.
        formulaListener = formulaRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each callback carries the whole Formula node, so the list is rebuilt from
                // scratch rather than merged. Clearing first prevents entries from being
                // duplicated.
                itemList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        Formula formula = snapshot.getValue(Formula.class);
                        // The child key is not part of the mapped value, so it is copied into id
                        // for display.
                        formula.id = snapshot.getKey();
                        itemList.add(formula);
                    } catch (DatabaseException e) {

                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });

    }

    @Override
    protected void onDestroy() {
        // Detaches before super.onDestroy, so onDataChange no longer runs against this activity's
        // list and adapter.
        formulaRef.removeEventListener(formulaListener);
        super.onDestroy();
    }

    /**
     * Reads from the list it is given, which is the activity's itemList, so listener updates show
     * once notifyDataSetChanged runs.
     */
    public class FormulaRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<Formula> itemList;

        public FormulaRecyclerAdapter(Context context, List<Formula> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MatchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_formula, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MatchViewHolder holder = (MatchViewHolder) viewHolder;
            final Formula formula = itemList.get(position);
            if (formula != null) {
                // Underscores in the key are shown as dots. For example, the key 1_2 is displayed
                // as 1.2.
                holder.formulaId.setText(formula.id.replace("_", "."));
                holder.title.setText(formula.sd);
                holder.points.setText(formula.pt);
                holder.description.setText(formula.fd);
                // The description row is hidden when fd is null and shown otherwise. Because rows
                // are recycled, both cases must be set.
                holder.description.setVisibility(formula.fd == null ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        /**
         * View-Holder class
         */
        private class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView formulaId;
            TextView title;
            TextView points;
            TextView description;

            MatchViewHolder(@NonNull View view) {
                super(view);
                formulaId = view.findViewById(R.id.formula_id);
                title = view.findViewById(R.id.formula_title);
                points = view.findViewById(R.id.formula_points);
                description = view.findViewById(R.id.formula_description);
            }
        }
    }

}
