/*
 * Supplies a RecyclerView with one row per achievement, showing its name and date. The constructor
 * keeps the caller's list object itself, so changes the caller makes to it show up only after the
 * caller notifies the adapter. Rows are inflated once and then rebound by position.
 */
package in.co.caltazo.caltazo1.AthleteProfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.caltazo.caltazo1.R;

import java.util.List;

/**
 * Rows of achievements: name and date. isOwn is kept as given (true only on the signed-in user's
 * own profile); no row action uses it.
 */
public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.ViewHolder> {

    /**
     * Used only to get a LayoutInflater when rows are created.
     */
    private Context mContext;
    private List<AchievementData> mDataList;
    private boolean isOwn;

    public AchievementAdapter(Context mContext, List<AchievementData> mDataList, boolean isOwn) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.isOwn = isOwn;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing the
        // parent still lets the row's layout params resolve.
        View view = LayoutInflater.from(mContext).inflate(R.layout.achievement_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // A holder is reused across positions, so both texts are set on every bind and no old
        // row's text is left behind.
        AchievementData data = mDataList.get(i);
        holder.name.setText(data.getName());
        holder.date.setText(data.getDate());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView date;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
        }
    }
}
