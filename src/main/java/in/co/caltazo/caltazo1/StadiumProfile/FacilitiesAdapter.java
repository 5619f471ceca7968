/*
 * Binds a list of FacilitiesData to RecyclerView items, each with the facility's name and a
 * circular icon decoded from the app's assets. The list reference is kept as passed in. Any later
 * change to that list shows only after the caller notifies the adapter.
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
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Shows facilities as picture and name items. Callers give its RecyclerView a horizontal
 * LinearLayoutManager, so the items form one strip.
 */
public class FacilitiesAdapter extends RecyclerView.Adapter<FacilitiesAdapter.ViewHolder> {

    /**
     * Needed only for its asset manager when a row is bound.
     */
    private Context mContext;
    private List<FacilitiesData> mFacilitiesList;

    public FacilitiesAdapter(Context context, List<FacilitiesData> list) {
        this.mContext = context;
        this.mFacilitiesList = list;
    }

    @NonNull
    @Override
    public FacilitiesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the sport_pic_item layout, the same one SportAdapter uses. The name and pic ids
        // must therefore exist in that layout for both adapters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sport_pic_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FacilitiesAdapter.ViewHolder holder, int POS) {
        FacilitiesData data = mFacilitiesList.get(POS);
        holder.name.setText(data.getName());

        // getPic() is an asset path. If opening it fails, the stack trace is logged and no bitmap
        // is set.
        try {
            // The icon is decoded on every bind, and again whenever a recycled holder is rebound;
            // nothing is cached between rows.
            InputStream ims = mContext.getAssets().open(data.getPic());
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            holder.pic.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The size is taken from the live list each time it is asked for.
        return (mFacilitiesList.size());
    }

    /**
     * Finds the name and pic views once, when the holder is created, rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private CircleImageView pic;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            pic = itemView.findViewById(R.id.pic);
        }
    }
}
