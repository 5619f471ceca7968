/*
 * Shows each sport from a supplied list as a row with its name, an asset picture and a tick box,
 * and keeps each row's ticked state in its ChooseSportData item as well as in mSelected. Each bind
 * first detaches the old listener, then sets the box from the item, then attaches a listener that
 * writes ticks back to the item at that position. So the items, not the views, hold the state that
 * survives scrolling and that callers read afterwards.
 */
package in.co.caltazo.caltazo1.Sponsorship;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChooseSportAdapter extends RecyclerView.Adapter<ChooseSportAdapter.ViewHolder>{

    private Context mContext;
    private List<ChooseSportData> mSportList;

    /**
     * These are positions in the list passed to the constructor, not ids.
     */
    public List<Integer> mSelected;

    public ChooseSportAdapter(Context context, List<ChooseSportData> list) {
        this.mContext = context;
        // The list is stored as given, so ticks written by the listener are seen by whoever passed
        // it in.
        this.mSportList = list;

        mSelected = new ArrayList<>();
    }

    @NonNull
    @Override
    public ChooseSportAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sport_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseSportAdapter.ViewHolder holder, final int POS) {
        final ChooseSportData data = mSportList.get(POS);
        holder.name.setText(data.getName());

        // A recycled row still has the listener of the position it showed before; setChecked below
        // must not report to it.
        holder.checkBox.setOnCheckedChangeListener(null);
        if(data.isChecked()) {
            holder.checkBox.setChecked(true);
            // A row bound again after scrolling is recorded only once, so an untick removes it.
            if(!mSelected.contains(POS))
                mSelected.add(POS);
        }
        else
            holder.checkBox.setChecked(false);

        // The picture is opened from the app's assets by the item's path and decoded on the main
        // thread at every bind; if opening fails the trace is printed and the image view is not
        // set.
        try {
            InputStream ims = mContext.getAssets().open(data.getPic());
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            holder.pic.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // remove is given an Integer object so it deletes the value POS; remove(int) would
                // delete by index instead, so POS 3 with mSelected [3, 7] would be out of range.
                if(!isChecked) {
                    mSportList.get(POS).setChecked(false);
                    mSelected.remove(Integer.valueOf(POS));
                }
                else {
                    mSportList.get(POS).setChecked(true);
                    mSelected.add(POS);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mSportList.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView name;
        private CircleImageView pic;
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            pic = itemView.findViewById(R.id.pic);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
