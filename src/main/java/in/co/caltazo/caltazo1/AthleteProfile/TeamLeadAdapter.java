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
 * Rows of experience entries: team, role and "from - to". isOwn is true only when the signed-in
 * user's own profile builds the list, and level is the section (Config.INTERNATIONAL, NATIONAL,
 * STATE or OTHERS). Both are kept as given; no row action uses them, since the server offers no
 * way to change an entry once added.
 */
public class TeamLeadAdapter extends RecyclerView.Adapter<TeamLeadAdapter.ViewHolder> {

    private Context mContext;
    private List<TeamLeadData> mDataList;
    private boolean isOwn;
    private int level;

    public TeamLeadAdapter(Context mContext, List<TeamLeadData> mDataList, boolean isOwn, int level) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.isOwn = isOwn;
        this.level = level;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.team_lead_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        TeamLeadData data = mDataList.get(i);
        holder.team.setText(data.getTeam());
        holder.role.setText(data.getRole());
        holder.duration.setText(data.getFrom() + " - " + data.getTo());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView team;
        TextView role;
        TextView duration;

        public ViewHolder(View itemView) {
            super(itemView);

            team = itemView.findViewById(R.id.team);
            role = itemView.findViewById(R.id.role);
            duration = itemView.findViewById(R.id.duration);
        }
    }
}
