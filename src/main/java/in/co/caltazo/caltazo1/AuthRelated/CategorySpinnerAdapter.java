/*
 * Supplies spinner rows from parallel arrays of names and optional image resource ids. getCount
 * returns the count passed in, not an array length, so callers must pass a count no larger than
 * the names array, and no larger than the images array when one is given. getView reuses
 * convertView and sets both the text and the image visibility on every call.
 */
package in.co.caltazo.caltazo1.AuthRelated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.caltazo.caltazo1.R;

/**
 * Spinner rows of a name with an optional picture. An image id of 0 (or no image array at all)
 * shows the name alone.
 */
public class CategorySpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private int[] mImages;
    private String[] mNames;
    /**
     * The reported row count. A count larger than an array makes getView or getItem throw
     * ArrayIndexOutOfBoundsException.
     */
    private int mCount;

    public CategorySpinnerAdapter(Context context, int[] images, String[] names, int count) {
        mContext = context;
        mImages = images;
        mNames = names;
        mCount = count;
    }

    public CategorySpinnerAdapter(Context context, String[] names, int count) {
        // A null image array makes every row text only.
        this(context, null, names, count);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name string, so the selected item reads back as the shown name.
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; only a new one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.spinnerImage);
        TextView name = convertView.findViewById(R.id.spinnerName);

        name.setText(mNames[position]);
        // Both branches set the visibility, because a recycled row may still show the last image.
        // Example: with images {someId, 0}, row 0 shows the image and row 1 hides it.
        if (mImages != null && mImages[position] != 0) {
            image.setImageResource(mImages[position]);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        return convertView;
    }
}
