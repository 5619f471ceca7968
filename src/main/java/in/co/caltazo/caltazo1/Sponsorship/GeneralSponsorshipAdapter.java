/*
 * Binds a list of GeneralSponsorshipData to general_sponsorship_item rows. Each bind fills the
 * text fields and loads the profile picture with Glide. It also joins the to-do indices into
 * newline-separated text from Config.whatToDo and gives the row its own horizontal RecyclerView of
 * SportData built from the sport indices. Tapping the additional row toggles the additional text;
 * tapping the message row opens the chat screen for the poster's email. The list is held by
 * reference, so a caller that changes it must notify the adapter.
 */
package in.co.caltazo.caltazo1.Sponsorship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;

import java.util.ArrayList;
import java.util.List;

public class GeneralSponsorshipAdapter extends RecyclerView.Adapter<GeneralSponsorshipAdapter.ViewHolder> {

    /**
     * Used for Glide, for the nested layout managers, and cast to FragmentActivity when messaging.
     */
    private Context mContext;
    private List<GeneralSponsorshipData> mDataList;
    private String userId;

    public GeneralSponsorshipAdapter(Context mContext, List<GeneralSponsorshipData> mDataList, String userId) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.userId = userId;
    }

    @NonNull
    @Override
    public GeneralSponsorshipAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.general_sponsorship_item, parent, false);
        return new GeneralSponsorshipAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GeneralSponsorshipAdapter.ViewHolder holder, final int position) {

        final GeneralSponsorshipData data = mDataList.get(position);
        holder.mAmount.setText(String.valueOf(data.getAmount()));
        holder.mName.setText(data.getName());
        holder.mAdditional.setText(data.getAdditional());
        holder.mDate.setText(data.getDate());
        // Glide runs only for a non-empty picture string, and getProfilePic must not be null here
        // or isEmpty throws. The 0.02 thumbnail shows the same image at 2% of its size while the
        // full load is under way.
        if (!data.getProfilePic().isEmpty()) {
            Glide.with(mContext)
                    .load(data.getProfilePic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop())
                    .thumbnail(0.02f)
                    .into(holder.mProfilePic);
        }

        int[] todo = data.getTodoList();
        String todoString = "";
        for (int i = 0; i < todo.length; i++) {
            if (i > 0)
                todoString += "\n" + Config.whatToDo[todo[i]];
            else
                todoString = Config.whatToDo[todo[i]];
        }
        holder.mToDo.setText(todoString);
        int[] sportList = data.getSportList();
        List<SportData> sportDataList = new ArrayList<>();
        // A new SportAdapter is made on each bind over a fresh list. The list is filled after
        // setAdapter, so notifyDataSetChanged below is what makes the rows appear.
        SportAdapter mSportAdapter = new SportAdapter(mContext, sportDataList);
        holder.mRecycler.setHasFixedSize(true);
        holder.mRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.mRecycler.setAdapter(mSportAdapter);
        // Each value becomes a SportData, which looks up its name and picture in Config by that
        // index.
        for (int i = 0; i < sportList.length; i++) {
            sportDataList.add(new SportData(sportList[i]));
        }
        mSportAdapter.notifyDataSetChanged();
        holder.mLLAdditional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between VISIBLE and GONE starting from the state the layout gave the text.
                if (holder.mAdditional.getVisibility() == View.VISIBLE) {
                    holder.mAdditional.setVisibility(View.GONE);
                } else {
                    holder.mAdditional.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.mLLMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The poster's email goes to ChatFriendsFragment as the "email" argument. The container is
                // then replaced, ChatMActivity is started and the host is finished. mContext must
                // be a FragmentActivity, or the casts throw.
                Fragment fragment = new ChatFriendsFragment();
                Bundle args = new Bundle();
                // Uses the position captured when this row was bound.
                args.putString("email", mDataList.get(position).getEmail());
                Log.i("TAG", mDataList.get(position).getId());
                fragment.setArguments(args);
                ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                // The same bundle goes along as intent extras, so ChatMActivity also receives the
                // "email" value.
                mContext.startActivity(new Intent(mContext, ChatMActivity.class).putExtras(args));
                ((FragmentActivity) mContext).finish();
            }
        });
        holder.mLLInterested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up each child view once per row so binding does not search the tree again.
     * mLLAdditional is the tappable row; mAdditional is the text it shows or hides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mProfilePic;
        private TextView mDate, mName, mAmount, mToDo, mAdditional, mNeeds;
        private LinearLayout mLLInterested, mLLAdditional, mLLMessage;
        private RecyclerView mRecycler;

        public ViewHolder(View itemView) {
            super(itemView);

            mDate = itemView.findViewById(R.id.date);
            mAmount = itemView.findViewById(R.id.amount);
            mProfilePic = itemView.findViewById(R.id.profilePic);
            mToDo = itemView.findViewById(R.id.todo);
            mName = itemView.findViewById(R.id.name);
            mAdditional = itemView.findViewById(R.id.additionalText);
            mNeeds = itemView.findViewById(R.id.needs);
            mLLInterested = itemView.findViewById(R.id.interested);
            mLLAdditional = itemView.findViewById(R.id.additional);
            mLLMessage = itemView.findViewById(R.id.message);
            mRecycler = itemView.findViewById(R.id.recyclerView);
        }
    }
}
