/*
 * Lists LikesData entries, each as a row with a name and a circular profile picture, with no click
 * handling. onBindViewHolder reads the entry at the given position from the caller's list, which
 * is kept by reference, so any change the caller makes shows up on the next bind. Pictures load
 * through Glide with a placeholder and a low-resolution preview.
 */
package in.co.caltazo.caltazo1.NewsFeedRelated.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.LikesData;
import in.co.caltazo.caltazo1.R;

import java.util.List;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.ViewHolder> {
    private Context mContext;
    private List<LikesData> mDataList;

    public LikesAdapter(Context mContext, List<LikesData> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.likes_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        final LikesData likesData = mDataList.get(i);

        viewHolder.mName.setText(likesData.getName());

        // An empty picture string means there is no image. The else branch cancels any pending
        // Glide load on the recycled view before it sets the placeholder, so an earlier row's
        // picture cannot appear here later.
        if(!likesData.getProfilePic().isEmpty()){
            Glide.with(mContext)
                    .load(likesData.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop())
                    .thumbnail(0.05f)
                    .into(viewHolder.mProfilePic);
        } else {
            Glide.with(mContext).clear(viewHolder.mProfilePic);
            viewHolder.mProfilePic.setImageResource(R.drawable.demo_photo);
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Caches the name and picture views of one likes_item row, looked up once when the row is
     * inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mName;
        private CircleImageView mProfilePic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mProfilePic = itemView.findViewById(R.id.profilePic);
        }
    }
}
