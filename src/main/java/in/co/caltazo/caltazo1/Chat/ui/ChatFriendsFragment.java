/*
 * Shows the signed-in chat user's friends from the Firebase Realtime Database and can first add
 * one friend by email. onViewCreated picks the uid, calls addFriend when an email argument is
 * present, then attaches mFriendsListener to friend/<uid>. Each change of that node passes the
 * friend uids to loadFriends, which reads the whole user node once and rebuilds mList. mList is
 * the same instance FriendsListAdapter holds, so it is cleared and refilled in place and then
 * notifyDataSetChanged is called. onDestroyView detaches the listener, so no further changes
 * arrive for a view that no longer exists.
 */
package in.co.caltazo.caltazo1.Chat.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.co.caltazo.caltazo1.Chat.data.StaticConfig;
import in.co.caltazo.caltazo1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in chat user's friends (friend/<UID>: one key per friend's uid), each with name, email
 * and whether user/<friendUid>/status says online. With the argument "email", the chat user of that
 * email is added to the friends first. The list follows friend/<UID> while the view exists, so a
 * friend added from another screen shows up too.
 */
public class ChatFriendsFragment extends Fragment {

    private TextView mMessage;
    private RecyclerView mRecycler;
    private List<Friend> mList;
    private FriendsListAdapter mAdapter;
    /**
     * Set in onViewCreated; stays null when no chat user can be found, and addFriend and
     * loadFriends are then never called.
     */
    private String mUid;
    /**
     * Non-null only while mFriendsListener is attached; onDestroyView uses that to know whether
     * there is anything to remove.
     */
    private DatabaseReference mFriendsRef;

    /**
     * A single final instance, so the object passed to removeEventListener in onDestroyView is the
     * same one added in onViewCreated.
     */
    private final ValueEventListener mFriendsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The values under friend/<UID> are ignored and only the keys (friend uids) are used.
            // A missing node gives null, which becomes an empty list so loadFriends still runs and
            // shows "No friends yet.".
            HashMap friends = (HashMap) dataSnapshot.getValue();
            loadFriends(friends != null ? new ArrayList<Object>(friends.keySet()) : new ArrayList<Object>());
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_friends, container, false);
        mMessage = view.findViewById(R.id.chatMessage);

        // A fresh list for each view; the adapter keeps this reference and never gets a copy.
        mList = new ArrayList<>();
        mAdapter = new FriendsListAdapter(mList);
        mRecycler = view.findViewById(R.id.chatFriendsRecycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecycler.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // StaticConfig.UID comes first; the Firebase Auth current user is the fallback when the
        // static field is null in this process.
        mUid = StaticConfig.UID;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (mUid == null && user != null) {
            mUid = user.getUid();
        }
        if (mUid == null) {
            // Returning here adds no listener and leaves mFriendsRef null, which onDestroyView
            // checks.
            mMessage.setText("No chat user is signed in.");
            mMessage.setVisibility(View.VISIBLE);
            return;
        }

        // ChatMActivity passes its intent extras as the arguments, so they are null when the
        // intent had no extras.
        String email = getArguments() != null ? getArguments().getString("email") : null;
        if (email != null && !email.isEmpty()) {
            // The write in addFriend changes friend/<UID>, which fires mFriendsListener again, so
            // the new friend appears without any extra refresh.
            addFriend(email);
        }

        mFriendsRef = FirebaseDatabase.getInstance().getReference().child("friend/" + mUid);
        mFriendsRef.addValueEventListener(mFriendsListener);
    }

    @Override
    public void onDestroyView() {
        if (mFriendsRef != null) {
            mFriendsRef.removeEventListener(mFriendsListener);
            mFriendsRef = null;
        }
        super.onDestroyView();
    }

    /** Looks the email up among the chat users and stores that user under friend/<UID>. */
    private void addFriend(final String email) {
        // Reads every chat user once; a single-value listener detaches itself after the first
        // result.
        FirebaseDatabase.getInstance().getReference().child("user").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap users = (HashMap) dataSnapshot.getValue();
                if (users != null) {
                    for (Object uid : users.keySet()) {
                        HashMap hashUser = (HashMap) users.get(uid);
                        if (email.equalsIgnoreCase((String) hashUser.get("email"))) {
                            // Oneself is no friend to add.
                            if (!uid.equals(mUid)) {
                                // Only the adder's list gets the key; the friend's own
                                // friend/<uid> is left unchanged. Adding an existing friend again
                                // just rewrites the same key.
                                FirebaseDatabase.getInstance().getReference().child("friend/" + mUid + "/" + uid).setValue(true);
                            }
                            // Returning on any match, including oneself, means the toast below is
                            // shown only when no user has that email.
                            return;
                        }
                    }
                }
                // The host may have finished meanwhile (several callers finish right away).
                if (isAdded()) {
                    Toast.makeText(getContext(), "No chat user with the email " + email, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /** Reads the chat users once and shows those among friendUids. */
    private void loadFriends(final List<Object> friendUids) {
        // Each change of friend/<UID> starts its own read of the user node.
        FirebaseDatabase.getInstance().getReference().child("user").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The view may be gone by the time the users arrive.
                if (getView() == null) {
                    // Without this check, a late result would write to a view that has already
                    // been torn down.
                    return;
                }
                HashMap users = (HashMap) dataSnapshot.getValue();
                // The list is cleared only once the users have arrived, so the old rows stay on
                // screen until the new ones are ready.
                mList.clear();
                for (Object uid : friendUids) {
                    // A friend uid with no entry under user, or a missing user node, is skipped
                    // and produces no row.
                    HashMap hashUser = users != null ? (HashMap) users.get(uid) : null;
                    if (hashUser == null) {
                        continue;
                    }
                    Friend friend = new Friend();
                    friend.name = (String) hashUser.get("name");
                    friend.email = (String) hashUser.get("email");
                    Map status = (Map) hashUser.get("status");
                    // Online only when status.isOnline is exactly Boolean true; a missing status
                    // map or a missing key counts as offline. FriendChatService is what writes
                    // this status.
                    friend.online = status != null && Boolean.TRUE.equals(status.get("isOnline"));
                    mList.add(friend);
                }
                mAdapter.notifyDataSetChanged();

                // The same message view also carries the no-user text from onViewCreated.
                if (mList.isEmpty()) {
                    mMessage.setText("No friends yet.");
                    mMessage.setVisibility(View.VISIBLE);
                } else {
                    mMessage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Row data built fresh on every load; nothing in it is kept between loads.
     */
    private static class Friend {
        String name;
        String email;
        boolean online;
    }

    /**
     * Reads the fragment's list by reference; the fragment changes it and then calls
     * notifyDataSetChanged.
     */
    private static class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.ViewHolder> {

        private List<Friend> mFriends;

        FriendsListAdapter(List<Friend> friends) {
            mFriends = friends;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_friend_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            Friend friend = mFriends.get(i);
            viewHolder.mName.setText(friend.name);
            viewHolder.mEmail.setText(friend.email);
            // The boolean from loadFriends becomes the visible text: true gives "Online" and false
            // gives "Offline".
            viewHolder.mStatus.setText(friend.online ? "Online" : "Offline");
        }

        @Override
        public int getItemCount() {
            return mFriends.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mName, mEmail, mStatus;

            ViewHolder(View itemView) {
                super(itemView);
                mName = itemView.findViewById(R.id.chatFriendName);
                mEmail = itemView.findViewById(R.id.chatFriendEmail);
                mStatus = itemView.findViewById(R.id.chatFriendStatus);
            }
        }
    }
}
