/*
 * Shows ChooseFacilitiesData rows, each with a name, a picture decoded from app assets and a
 * checkbox. Each item's checked flag and the mSelected list of checked positions are kept in step
 * with the checkboxes. mSelected starts empty and gains a position when a checked row is bound or
 * a box is ticked.
 */
package in.co.caltazo.caltazo1.StadiumProfile;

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

public class ChooseFacilitiesAdapter extends RecyclerView.Adapter<ChooseFacilitiesAdapter.ViewHolder> {

    /**
     * Holds adapter positions, not items, of checked rows. It is package-visible so other classes
     * in this package can read the choice.
     */
    List<Integer> mSelected;
    private Context mContext;
    private List<ChooseFacilitiesData> mFacilitiesList;

    public ChooseFacilitiesAdapter(Context mContext, List<ChooseFacilitiesData> mFacilitiesList) {
        this.mContext = mContext;
        this.mFacilitiesList = mFacilitiesList;
        mSelected = new ArrayList<>();
    }

    @NonNull
    @Override
    public ChooseFacilitiesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sport_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseFacilitiesAdapter.ViewHolder holder, final int POS) {

        ChooseFacilitiesData data = mFacilitiesList.get(POS);
        holder.name.setText(data.getName());
        // Detach the listener of a recycled row so setChecked does not change another item
        holder.checkBox.setOnCheckedChangeListener(null);
        // A position is added at bind time, so items already checked before display also enter
        // mSelected. The contains check stops a rebind from adding the same position twice.
        if(data.isChecked()) {
            holder.checkBox.setChecked(true);
            if (!mSelected.contains(POS)) {
                mSelected.add(POS);
            }
        }
        else {
            holder.checkBox.setChecked(false);
        }
        // getPic is a path inside the app's assets folder. On an IOException the error is only
        // logged, and the image view keeps whatever it showed before.
        try {
            InputStream is = mContext.getAssets().open(data.getPic());
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            holder.pic.setImageBitmap(bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!isChecked) {
                    mFacilitiesList.get(POS).setChecked(false);
                    // Integer.valueOf makes this remove the element equal to POS; remove(int)
                    // would instead remove whatever sits at index POS.
                    mSelected.remove(Integer.valueOf(POS));
                } else {
                    mFacilitiesList.get(POS).setChecked(true);
                    mSelected.add(POS);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFacilitiesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private CheckBox checkBox;
        private CircleImageView pic;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            pic = itemView.findViewById(R.id.pic);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
