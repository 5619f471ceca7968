/*
 * Binds a list of ExperienceData to experience_item rows, one row per list entry. The list is held
 * by reference, so a caller that changes it must notify the adapter itself.
 */
package in.co.caltazo.caltazo1.CoachProfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.caltazo.caltazo1.R;

import java.util.List;

/**
 * Rows of coaching experience: team and "from - to". isOwn is kept as given (true only on the
 * signed-in coach's own profile); no row action uses it.
 */
public class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.ViewHolder> {

    private Context mContext;
    private List<ExperienceData> mDataList;
    private boolean isOwn;

    public ExperienceAdapter(Context mContext, List<ExperienceData> mDataList, boolean isOwn) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.isOwn = isOwn;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the context given to the constructor rather than the parent's context.
        View view = LayoutInflater.from(mContext).inflate(R.layout.experience_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        ExperienceData data = mDataList.get(i);
        holder.team.setText(data.getTeam());
        // For example, from "2015" and to "2018" show as "2015 - 2018".
        holder.duration.setText(data.getFrom() + " - " + data.getTo());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * An inner, non-static class; it only caches the two TextViews of its row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView team;
        TextView duration;

        public ViewHolder(View itemView) {
            super(itemView);

            team = itemView.findViewById(R.id.team);
            duration = itemView.findViewById(R.id.duration);
        }
    }
}
