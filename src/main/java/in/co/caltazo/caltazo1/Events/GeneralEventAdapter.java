/*
 * Binds a list of GeneralEventData into RecyclerView rows inflated from general_events_item.
 * onCreateViewHolder inflates a row, and ViewHolder looks up its views once. onBindViewHolder then
 * fills those views for a position and wires the row's click handlers. The picture comes from
 * Glide or falls back to the demo_photo drawable, the description section toggles on each tap, and
 * the message button opens chat with the event poster's email. The list is kept by reference, so
 * whoever changes it must notify the adapter. The context must be a FragmentActivity, because the
 * message handler casts it.
 */
package in.co.caltazo.caltazo1.Events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Chat.ui.ChatFriendsFragment;
import in.co.caltazo.caltazo1.R;

import java.util.List;

public class GeneralEventAdapter extends RecyclerView.Adapter<GeneralEventAdapter.ViewHolder> {

    /**
     * Serves both as the Glide host and as the activity that the message handler casts to
     * FragmentActivity and finishes.
     */
    private Context mContext;
    private List<GeneralEventData> mEventDataList;

    public GeneralEventAdapter(Context mContext, List<GeneralEventData> list) {
        this.mContext = mContext;
        mEventDataList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's own LayoutParams apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.general_events_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final GeneralEventData data = mEventDataList.get(position);

        /** IMAGE **/
        if (!data.getEventPic().isEmpty()) {
            // Glide first shows the placeholder, then a thumbnail at 2% of the target size
            // (0.02f), and finally the full image cropped to fill the view.
            Glide.with(mContext)
                    .load(data.getEventPic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop())
                    .thumbnail(0.02f)
                    .into(viewHolder.mEventPic);
        } else {
            // a recycled holder may still show another event's picture
            Glide.with(mContext).clear(viewHolder.mEventPic);
            viewHolder.mEventPic.setImageResource(R.drawable.demo_photo);
        }

        viewHolder.mTitle.setText(data.getEventTitle());
        viewHolder.mDescriptionText.setText(data.getDescription());
        viewHolder.mName.setText(data.getName());
        viewHolder.mPlace.setText(data.getPlace());
        viewHolder.mSport.setText(data.getSport());
        viewHolder.mDate.setText(data.getDate());
        viewHolder.mMonth.setText(data.getMonth());

        viewHolder.mDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the description between VISIBLE and GONE. Nothing in binding
                // resets it, so the state stays with the recycled row view.
                if (viewHolder.mDescriptionText.getVisibility() == View.VISIBLE)
                    viewHolder.mDescriptionText.setVisibility(View.GONE);
                else
                    viewHolder.mDescriptionText.setVisibility(View.VISIBLE);

            }
        });

        viewHolder.mInterested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        viewHolder.mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poster's email travels in one bundle that serves both as the
                // ChatFriendsFragment arguments and as the ChatMActivity extras. The current
                // activity is then finished, so the event list is left behind.
                Fragment fragment = new ChatFriendsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("email", mEventDataList.get(position).getEmail());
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
        // The count is read live from the shared list, so rows added by the owner appear only
        // after it calls a notify method.
        return mEventDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mEventPic;
        private TextView mTitle, mName, mPlace, mSport, mDate, mMonth, mDescriptionText;
        private LinearLayout mInterested, mDescription, mMessage;

        public ViewHolder(View itemView) {
            super(itemView);

            // These lookups run once per holder rather than on every bind; an id missing from
            // general_events_item would leave its field null.
            mEventPic = itemView.findViewById(R.id.eventPic);
            mTitle = itemView.findViewById(R.id.title);
            mDescriptionText = itemView.findViewById(R.id.description_text);
            mName = itemView.findViewById(R.id.postedBy);
            mPlace = itemView.findViewById(R.id.place);
            mDate = itemView.findViewById(R.id.date);
            mMonth = itemView.findViewById(R.id.month);
            mSport = itemView.findViewById(R.id.sport);
            mInterested = itemView.findViewById(R.id.interested);
            mDescription = itemView.findViewById(R.id.description);
            mMessage = itemView.findViewById(R.id.message);
        }
    }
}
