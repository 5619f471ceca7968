/*
 * Binds a list of SportData to RecyclerView items, each showing the sport's name and a circular
 * picture read from the app's assets. The list is stored as given, not copied, so the caller
 * changes it and then notifies the adapter for the change to appear.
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
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Shows sports as picture and name items. Callers give its RecyclerView a horizontal
 * LinearLayoutManager, so the items form one strip.
 */
public class SportAdapter extends RecyclerView.Adapter<SportAdapter.ViewHolder> {

    /**
     * Used only to reach the asset manager when a row is bound.
     */
    private Context mContext;
    private List<SportData> mSportList;

    public SportAdapter(Context context, List<SportData> list) {
        this.mContext = context;
        this.mSportList = list;
    }

    @NonNull
    @Override
    public SportAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the sport_pic_item layout, the same one FacilitiesAdapter inflates. attachToRoot is
        // false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sport_pic_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SportAdapter.ViewHolder holder, int POS) {
        SportData data = mSportList.get(POS);
        holder.name.setText(data.getName());

        // getPic() is an asset path. If opening it fails, the stack trace is logged and no bitmap
        // is set.
        try {
            // The picture is opened and decoded again on every bind, including when a recycled
            // holder scrolls back into view; nothing is cached.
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
        // Read from the list on each call, so the count follows the list as it grows or shrinks.
        return (mSportList.size());
    }

    /**
     * Finds the two views once per holder, so binding does not search the item's tree each time.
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
