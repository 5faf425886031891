/*
 * Shows one group in tabs and offers group actions from the menu. onCreate looks up the group
 * named by the GROUP_ID extra in GroupsProvider, adds one tab per active league, then Leagues and
 * Members tabs, and observes GroupsProvider to keep the title current. onDestroy removes that
 * observer. The add-member and edit actions appear only to a member whose flag in group.members is
 * true, while create-group is always shown. Dialog actions write straight to Firebase under Groups
 * and Users. The fragments carry only a key in their arguments and look their object up again when
 * their view is built.
 */
package com.elvario.playing11.main.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Group;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.GroupsProvider;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.RecyclerViewObserver;
import com.elvario.playing11.view.ViewPagerAdapter;

import java.util.Objects;
import java.util.Observer;

public class GroupActivity extends AppBaseActivity {
    /**
     * Replaced by the observer on every GroupsProvider notification, so later menu actions use the
     * latest group object.
     */
    Group group;
    Observer groupObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        setTitle("Group");

        ViewPager viewPager = findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Reads the GROUP_ID extra, which onCreateGroup also sets when it opens a newly created
        // group.
        String groupId = getIntent().getExtras().getString("GROUP_ID", null);
        group = GroupsProvider.getInstance().getGroup(groupId);

        // Fetches the group again by its key, because the provider may now hold a different
        // object, then shows that object's title.
        groupObserver = (observable, arg) -> {
            group = GroupsProvider.getInstance().getGroup(group.getKey());
            setTitle(group.title);
        };
        GroupsProvider.getInstance().addObserver(groupObserver);

        // Tabs are added in this order: one per active league of the group, titled by the league's
        // series, then Leagues, then Members.
        for (String key : group.Leagues.keySet()) {
            League league = LeagueProvider.getInstance().getLeague(key);
            if (league.isActive()) {
                adapter.addFragment(LeagueFragment.newInstance(league), league.series);
            }
        }

        adapter.addFragment(TimelineFragment.newInstance(group), "Leagues");
        adapter.addFragment(MemberFragment.newInstance(group), "Members");
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // With fewer than two tabs the tab strip is hidden. Otherwise the action bar's elevation
        // is set to 0 and the strip is shown.
        if (adapter.getCount() < 2) {
            tabLayout.setVisibility(View.GONE);
        } else {
            Objects.requireNonNull(getSupportActionBar()).setElevation(0);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the observer added in onCreate, so GroupsProvider stops calling back into this
        // activity.
        GroupsProvider.getInstance().deleteObserver(groupObserver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group, menu);
        // members maps each user key to an admin flag. The current user counts as admin only when
        // their key is present and the flag is true.
        boolean isAdmin = group.members.containsKey(Util.getUserKey(this)) && group.members.get(Util.getUserKey(this));
        menu.findItem(R.id.action_add_member).setVisible(isAdmin);
        menu.findItem(R.id.action_edit_group).setVisible(isAdmin);
        menu.findItem(R.id.action_create_group).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_member) {
            onAddMember();
        } else if (id == R.id.action_edit_group) {
            onEditTitle();
        } else if (id == R.id.action_create_group) {
            onCreateGroup();
        }
        // Handled ids still fall through to the superclass call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Change group name
     */
    private void onEditTitle() {
        EditText titleInput = new EditText(this);
        titleInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The field starts filled with the current title, so the user edits it rather than
        // retyping it.
        titleInput.setText(group.title);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit Group Name");
        builder.setView(titleInput);
        builder.setPositiveButton("Update", (dialog, which) -> {
            // A title must have at least 5 characters. For example, "Team" (4 characters) is
            // refused with a toast, while "Teams" is written to Groups/<key>/title.
            if (titleInput.getText().length() > 4) {
                FirebaseDatabase.getInstance().getReference()
                        .child("Groups").child(group.getKey()).child("title").setValue(titleInput.getText().toString());
            } else {
                Toast.makeText(getApplicationContext(), "Error! Name must be 5+ letter", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Show Create group dialog
     */
    private void onCreateGroup() {
        User user = UserProvider.getInstance().getUser(Util.getUserKey(this));
        // A user who already holds the RemoteConfig maximum number of groups gets only an
        // information dialog. For example, with a limit of 3 and 3 groups, no name dialog opens.
        if (user.Groups.size() >= RemoteConfig.getInstance().maxGroupPerUser()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Oh Snap!");
            builder.setMessage("You have exceeded maximum number of groups allowed!");
            builder.setPositiveButton("Ok", null);
            builder.show();
        } else {
            final EditText titleInput = new EditText(this);
            titleInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("New Group Name");
            builder.setView(titleInput);
            builder.setPositiveButton("Create", (dialog, which) -> {
                // Applies the same 5-character minimum as onEditTitle.
                if (titleInput.getText().length() > 4) {
                    // The snapshot from this one-time read is not inspected. The group is built
                    // and written only after the read completes.
                    FirebaseDatabase.getInstance().getReference().child("Users").child(Util.formatUserKey(titleInput.getText().toString())).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // The creator becomes the first member with the flag true, which is
                            // the flag onCreateOptionsMenu treats as admin.
                            Group group = new Group();
                            group.create_ms = DateUtil.getNowMillis();
                            group.by = user.key();
                            group.members.put(user.key(), true);
                            group.title = titleInput.getText().toString();
                            // The id joins the creator's formatted email key and
                            // DateUtil.getNowKey() with an underscore, so every group a user
                            // creates starts with their key.
                            String groupId = Util.formatUserKey(user.email) + "_" + DateUtil.getNowKey();
                            group.setKey(groupId);
                            // Two writes follow: the whole group node, then a true entry for the
                            // group under the creator's Users record.
                            FirebaseDatabase.getInstance().getReference().child("Groups").child(groupId).setValue(group);
                            FirebaseDatabase.getInstance().getReference().child("Users").child(Util.formatUserKey(user.email)).child("Groups").child(group.getKey()).setValue(true);
                            Toast.makeText(getApplicationContext(), "Success! Group Created", Toast.LENGTH_SHORT).show();
                            // Opens the new group in a fresh GroupActivity and finishes this one,
                            // so this screen is closed once the new group opens.
                            Intent intent = new Intent(getApplicationContext(), GroupActivity.class);
                            intent.putExtra("GROUP_ID", groupId);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Error! Name must be 5+ letter", Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }

    /**
     * Show add member
     */
    public void onAddMember() {
        // Returns without showing a dialog when no group is loaded.
        if (group == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enter email id of new member");

        final EditText emailInput = new EditText(this);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(emailInput);

        builder.setPositiveButton("Add", (dialog, which) -> {
            // Only emptiness is checked here. An address with no node under Users is handled in
            // the callback, which shows a "not found" toast.
            if (emailInput.getText().length() > 0) {
                FirebaseDatabase.getInstance().getReference().child("Users").child(Util.formatUserKey(emailInput.getText().toString())).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() == null) {
                            Toast.makeText(getApplicationContext(), "Not found, Ask them to install the app first!", Toast.LENGTH_LONG).show();
                        } else {
                            // New members join as non-admin (false), and the group is also
                            // recorded under the user's Groups; an existing member entry is left
                            // untouched so an admin flag of true is not reset to false.
                            if (!group.members.containsKey(Util.formatUserKey(emailInput.getText().toString())))
                                FirebaseDatabase.getInstance().getReference().child("Groups").child(group.getKey()).child("members").child(Util.formatUserKey(emailInput.getText().toString())).setValue(false);
                            // Marks the group under the added user's Users record. This is written
                            // even when the user was already a member.
                            FirebaseDatabase.getInstance().getReference().child("Users").child(Util.formatUserKey(emailInput.getText().toString())).child("Groups").child(group.getKey()).setValue(true);
                            Toast.makeText(getApplicationContext(), "Member added", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * League fragment
     */
    public static class LeagueFragment extends Fragment {
        League league;
        private LeagueRecyclerAdapter adapter;

        public static LeagueFragment newInstance(League league) {
            LeagueFragment fragment = new LeagueFragment();
            Bundle args = new Bundle();
            args.putString("LEAGUE_ID", league.getKey());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            View emptyView = view.findViewById(R.id.emptyView);
            ((TextView) view.findViewById(R.id.empty_text)).setText("Nothing to display!");

            Bundle args = getArguments();
            // When there are no arguments, the list is left without an adapter or layout manager.
            if (args != null) {
                league = LeagueProvider.getInstance().getLeague(args.getString("LEAGUE_ID"));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new LeagueRecyclerAdapter(getContext(), league);
                recyclerView.setAdapter(adapter);
                adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, emptyView));
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // Removes the adapter as an observer of UserProvider, LeagueProvider and
            // SelectionProvider when the view is torn down.
            UserProvider.getInstance().deleteObserver(adapter);
            LeagueProvider.getInstance().deleteObserver(adapter);
            SelectionProvider.getInstance().deleteObserver(adapter);
            super.onDestroyView();
        }
    }

    /**
     * Follows the same pattern as LeagueFragment, but is keyed by GROUP_ID and lists the group
     * through TimelineRecyclerAdapter.
     */
    public static class TimelineFragment extends Fragment {
        Group group;
        private TimelineRecyclerAdapter adapter;

        public static TimelineFragment newInstance(Group group) {
            TimelineFragment fragment = new TimelineFragment();
            Bundle args = new Bundle();
            args.putString("GROUP_ID", group.getKey());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            View emptyView = view.findViewById(R.id.emptyView);
            ((TextView) view.findViewById(R.id.empty_text)).setText("Nothing to display!");

            Bundle args = getArguments();
            if (args != null) {
                // Looks the group up by its key, so the fragment uses the provider's copy rather
                // than the object passed to newInstance.
                group = GroupsProvider.getInstance().getGroup(args.getString("GROUP_ID"));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new TimelineRecyclerAdapter(getContext(), group);
                recyclerView.setAdapter(adapter);
                adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, emptyView));
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // Removes the adapter as an observer of LeagueProvider, GroupsProvider and
            // UserProvider when the view is torn down.
            LeagueProvider.getInstance().deleteObserver(adapter);
            GroupsProvider.getInstance().deleteObserver(adapter);
            UserProvider.getInstance().deleteObserver(adapter);
            super.onDestroyView();
        }
    }

    /**
     * Follows the same pattern keyed by GROUP_ID, listing the group's members through
     * MemberRecyclerAdapter.
     */
    public static class MemberFragment extends Fragment {
        Group group;
        private MemberRecyclerAdapter adapter;

        public static MemberFragment newInstance(Group group) {
            MemberFragment fragment = new MemberFragment();
            Bundle args = new Bundle();
            args.putString("GROUP_ID", group.getKey());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            View emptyView = view.findViewById(R.id.emptyView);
            ((TextView) view.findViewById(R.id.empty_text)).setText("Nothing to display!");

            Bundle args = getArguments();
            if (args != null) {
                group = GroupsProvider.getInstance().getGroup(args.getString("GROUP_ID"));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new MemberRecyclerAdapter(getContext(), group);
                recyclerView.setAdapter(adapter);
                adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, emptyView));
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // Removes the adapter as an observer of GroupsProvider and UserProvider when the view
            // is torn down.
            GroupsProvider.getInstance().deleteObserver(adapter);
            UserProvider.getInstance().deleteObserver(adapter);
            super.onDestroyView();
        }
    }
}
