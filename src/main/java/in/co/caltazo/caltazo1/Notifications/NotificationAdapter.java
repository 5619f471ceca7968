/*
 * Binds a list of NotificationData to notification_item rows. The adapter keeps the caller's list
 * by reference, so getItemCount follows its size. Each bind sets the text and date, loads the
 * sender's picture or resets it to the placeholder, and attaches a click listener. That listener
 * maps the sender's category to one of the four profile screens and starts it with the sender's
 * id, name, email and category.
 */
package in.co.caltazo.caltazo1.Notifications;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.OtherAthlete.OtherAthleteProfileActivity;
import in.co.caltazo.caltazo1.OtherCoach.OtherCoachProfileActivity;
import in.co.caltazo.caltazo1.OtherSponsor.OtherSponsorProfileActivity;
import in.co.caltazo.caltazo1.OtherStadium.OtherStadiumProfileActivity;
import in.co.caltazo.caltazo1.R;

import java.util.List;

/**
 * Binds NotificationData rows to notification_item views. A tap on a row opens the sender's
 * profile for its category, the way FriendsAdapter opens a friend's.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Used both by Glide and to start activities. An Activity context lets startActivity work
     * without adding FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;
    /**
     * The caller's own list; changes it makes show after it calls a notify method.
     */
    private List<NotificationData> mDataList;

    public NotificationAdapter(Context mContext, List<NotificationData> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for its layout params, but not attached, as RecyclerView
        // requires.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // final so the click listener below can read this row's data.
        final NotificationData data = mDataList.get(i);

        viewHolder.mText.setText(data.getNotification());
        // getCreatedAt returns the first 10 characters of the stored time.
        viewHolder.mDate.setText(data.getCreatedAt());

        /** SETTING THE IMAGE **/
        if (!data.getProfilePic().isEmpty())
            Glide.with(mContext).load(data.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop())
                    .thumbnail(0.05f).into(viewHolder.mProfilePic);
        else {
            // a recycled holder may still show another sender's picture
            Glide.with(mContext).clear(viewHolder.mProfilePic);
            viewHolder.mProfilePic.setImageResource(R.drawable.demo_photo);
        }

        // A new listener is set on every bind, so a recycled holder opens the profile of its
        // current row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null when the category matches none of the four constants; the tap then
                // does nothing.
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
                    // The same keys as FriendsAdapter.
                    Intent intent = new Intent(mContext, otherProfile);
                    intent.putExtra("id", data.getUserId());
                    intent.putExtra("name", data.getName());
                    intent.putExtra("email", data.getEmail());
                    intent.putExtra("category", data.getCategory());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up the three views once per holder, so binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView mProfilePic;
        private TextView mText, mDate;

        public ViewHolder(View itemView) {
            super(itemView);

            mProfilePic = itemView.findViewById(R.id.profilePic);
            mText = itemView.findViewById(R.id.text);
            mDate = itemView.findViewById(R.id.date);
        }
    }
}
