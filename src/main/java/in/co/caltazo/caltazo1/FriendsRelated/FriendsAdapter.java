/*
 * Renders FriendData rows from friends_item for the follower and following lists. Each row shows
 * the name, a role label chosen from the numeric category, and a circular profile picture. The
 * picture is loaded through Glide at 5% thumbnail scale, or shows demo_photo when the URL is
 * empty. Tapping the name opens the profile activity for that category with the user's id, name,
 * email and category. The message button opens chat by email and finishes the host activity, so
 * the context must be a FragmentActivity. The list is shared by reference with the fragment that
 * fills it.
 */
package in.co.caltazo.caltazo1.FriendsRelated;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Chat.ui.ChatFriendsFragment;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.OtherAthlete.OtherAthleteProfileActivity;
import in.co.caltazo.caltazo1.OtherCoach.OtherCoachProfileActivity;
import in.co.caltazo.caltazo1.OtherSponsor.OtherSponsorProfileActivity;
import in.co.caltazo.caltazo1.OtherStadium.OtherStadiumProfileActivity;
import in.co.caltazo.caltazo1.R;

import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Filled by the owning fragment. The adapter only reads it, so rows change after the owner
     * calls notifyDataSetChanged.
     */
    private List<FriendData> mFriendList;

    public FriendsAdapter(Context mContext, List<FriendData> mFriendList) {
        this.mContext = mContext;
        this.mFriendList = mFriendList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friends_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Declared final so that both click listeners capture this row's item as it was at bind
        // time.
        final FriendData data = mFriendList.get(i);

        /** SETTING THE NAME **/
        viewHolder.name.setText(data.getName());

        /** SETTING THE ROLE OF THE USER **/
        switch (data.getCategory()) {
            case Config.ATHLETE:
                viewHolder.role.setText("Athlete");
                break;
            case Config.COACH:
                viewHolder.role.setText("Coach");
                break;
            case Config.SPONSOR:
                viewHolder.role.setText("Sponsor");
                break;
            case Config.STADIUM:
                viewHolder.role.setText("Stadium");
                break;
        }

        viewHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null for a category outside the four roles, and the tap then does nothing.
                Class otherProfile = null;
                switch (data.getCategory()) {
                    case Config.ATHLETE:
                        otherProfile = OtherAthleteProfileActivity.class;
                        break;
                    case Config.COACH:
                        otherProfile = OtherCoachProfileActivity.class;
                        break;
                    case Config.SPONSOR:
                        otherProfile = OtherSponsorProfileActivity.class;
                        break;
                    case Config.STADIUM:
                        otherProfile = OtherStadiumProfileActivity.class;
                        break;
                }

                if (otherProfile != null) {
                    Intent intent = new Intent(mContext, otherProfile);
                    // The profile screen receives the id, name, email and category under these
                    // extra keys.
                    intent.putExtra("id", data.getId());
                    intent.putExtra("name", data.getName());
                    intent.putExtra("email", data.getEmail());
                    intent.putExtra("category", data.getCategory());
                    mContext.startActivity(intent);
                }
            }
        });

        /** SETTING THE IMAGE **/
        if (!data.getProfilePic().isEmpty())
            Glide.with(mContext).load(data.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop())
                    .thumbnail(0.05f).into(viewHolder.profilePic);
        else {
            // Cancels any Glide request still bound to this recycled view before the placeholder
            // is set. Otherwise a late load for an earlier row could overwrite it.
            Glide.with(mContext).clear(viewHolder.profilePic);
            viewHolder.profilePic.setImageResource(R.drawable.demo_photo);
        }

        viewHolder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One bundle keyed by the friend's email serves as the ChatFriendsFragment
                // arguments and as the ChatMActivity extras. The host activity is finished
                // afterwards.
                Fragment fragment = new ChatFriendsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("email", data.getEmail());
                fragment.setArguments(bundle);

                ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment).commit();
                mContext.startActivity(new Intent(mContext, ChatMActivity.class).putExtras(bundle));
                ((FragmentActivity) mContext).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFriendList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-private so onBindViewHolder can set these views directly. They are looked up
         * once in the constructor, not on each bind.
         */
        CircleImageView profilePic;
        TextView name;
        Button message;
        TextView role;

        public ViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.profileImage);
            name = itemView.findViewById(R.id.name);
            message = itemView.findViewById(R.id.btn_message);
            role = itemView.findViewById(R.id.role);
        }
    }
}
