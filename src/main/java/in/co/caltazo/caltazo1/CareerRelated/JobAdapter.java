/*
 * RecyclerView adapter that renders each JobData in a list as a card with the poster's picture,
 * the job image, the job's text fields, a collapsible details table and a message action. The
 * constructor stores the caller's list reference, so the owner changes that list and calls a
 * notify method for the cards to follow. The message action casts mContext to FragmentActivity, so
 * the adapter must be built with an activity of that kind as its context.
 */
package in.co.caltazo.caltazo1.CareerRelated;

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
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Chat.ui.ChatFriendsFragment;
import in.co.caltazo.caltazo1.R;

import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The same list object the caller passed in; rows reflect whatever it holds when RecyclerView
     * binds.
     */
    private List<JobData> mDataList;

    public JobAdapter(Context mContext, List<JobData> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @NonNull
    @Override
    public JobAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.public_job_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final JobAdapter.ViewHolder holder, final int position) {
        JobData data=mDataList.get(position);
        // getProfilePic must not return null; an empty string means no picture and the placeholder
        // is shown.
        if(!data.getProfilePic().isEmpty()){
            // The signature is the current time, so every bind gets a new cache key and Glide
            // fetches again instead of reusing a cached copy; a picture changed at the same URL
            // therefore shows up.
            Glide.with(mContext)
                    .load(data.getProfilePic())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .into(holder.mProfilePic);
        }else{
            // Clearing cancels any load still pending for this recycled view, so an older image
            // cannot land on top of the placeholder.
            Glide.with(mContext).clear(holder.mProfilePic);
            holder.mProfilePic.setImageResource(R.drawable.demo_photo);
        }
        if(!data.getImage().isEmpty()){
            Glide.with(mContext)
                    .load(data.getImage())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .into(holder.mImage);
        }else{
            Glide.with(mContext).clear(holder.mImage);
            holder.mImage.setImageResource(R.drawable.event_back1);
        }
        holder.mName.setText(data.getName());
        holder.mTitle.setText(data.getTitle());
        holder.mLocation.setText(data.getLocation());
        holder.mSport.setText(data.getSport());
        holder.mCTC.setText(data.getCtc());
        holder.mType.setText(data.getType());
        holder.mEmail.setText(data.getEmail());
        holder.mDescription.setText(data.getDescription());
        // Expanded or collapsed state lives only in the view, not in JobData, so a recycled card
        // starts collapsed.
        holder.mExtraLayout.setVisibility(View.GONE);
        // Listeners are replaced on each bind, so a recycled card never keeps the previous item's
        // handlers.
        holder.mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.mExtraLayout.getVisibility()!=View.VISIBLE){
                    holder.mExtraLayout.setVisibility(View.VISIBLE);
                }else {
                    holder.mExtraLayout.setVisibility(View.GONE);
                }
            }
        });
        // Passes the job's email in one bundle both to a ChatFriendsFragment placed in
        // R.id.container and as extras to ChatMActivity, then finishes the host activity. It reads
        // the position captured when the card was bound.
        holder.mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment=new ChatFriendsFragment();
                Bundle bundle=new Bundle();
                bundle.putString("email",mDataList.get(position).getEmail());
                fragment.setArguments(bundle);
                ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container,fragment)
                        .commit();
                mContext.startActivity(new Intent(mContext, ChatMActivity.class).putExtras(bundle));
                ((FragmentActivity)mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up every child view once per inflated card, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mProfilePic;
        private ImageView mImage;
        private TextView mName,mTitle,mLocation,mSport,mCTC,mType,mEmail,mDescription;
        private TableLayout mExtraLayout;
        private LinearLayout mShare,mMessage,mMore;

        public ViewHolder(View itemView) {
            super(itemView);
            mProfilePic=itemView.findViewById(R.id.profilePic);
            mImage=itemView.findViewById(R.id.image);
            mName=itemView.findViewById(R.id.name);
            mTitle=itemView.findViewById(R.id.title);
            mLocation=itemView.findViewById(R.id.location);
            mSport=itemView.findViewById(R.id.sport);
            mCTC=itemView.findViewById(R.id.ctc);
            mType=itemView.findViewById(R.id.type);
            mEmail=itemView.findViewById(R.id.email);
            mDescription=itemView.findViewById(R.id.description);
            mExtraLayout=itemView.findViewById(R.id.extras);
            mShare=itemView.findViewById(R.id.share);
            mMessage=itemView.findViewById(R.id.message);
            mMore=itemView.findViewById(R.id.more);
        }
    }


}
