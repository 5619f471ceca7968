/*
 * Bottom sheet that loads the image at its "url" argument into a single ImageView, with demo_photo
 * as the placeholder.
 */
package in.co.caltazo.caltazo1.NewsFeedRelated;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import in.co.caltazo.caltazo1.R;

/**
 * Shows the post picture of the "url" argument.
 */
public class PostImageBottomSheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_post_image, container, false);

        ImageView image = view.findViewById(R.id.image);
        // Glide.with(this) ties the load to this fragment, so it stops when the sheet goes away.
        // The "url" argument must be set before the sheet is shown.
        Glide.with(this)
                .load(getArguments().getString("url"))
                .apply(new RequestOptions().placeholder(R.drawable.demo_photo))
                .into(image);
        return view;
    }
}
