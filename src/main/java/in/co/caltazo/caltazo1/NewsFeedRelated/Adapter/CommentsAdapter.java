/*
 * Shows a post's comments as rows in a RecyclerView and lets the user like a single comment.
 * onBindViewHolder fills each row from the CommentsData at that position and wires its like button
 * to send a JSON POST through the shared Volley queue. When the server reports success, the new
 * like count is written into that same CommentsData object, so later binds show it. The label is
 * also updated right away, but only while the holder still shows that row. The list is kept by
 * reference, so a bind always reads whatever the caller's list holds at that moment.
 */
package in.co.caltazo.caltazo1.NewsFeedRelated.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.CommentsData;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    private Context context;
    private List<CommentsData> commentsDataList;
    private String POST_ID;

    public CommentsAdapter(Context context, List<CommentsData> commentsDataList, String POST_ID) {
        this.context = context;
        this.commentsDataList = commentsDataList;
        this.POST_ID = POST_ID;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.comments_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        final CommentsData commentsData = commentsDataList.get(i);

        // An empty picture string means there is no avatar. The else branch cancels any pending
        // Glide load on this recycled view before it sets the placeholder, so an image requested
        // for an earlier row cannot arrive later and replace it.
        if (!commentsDataList.get(i).getProfilePic().isEmpty()) {
            // thumbnail(0.05f) first shows a copy of the same image at 5% of its size, until the
            // full image is ready.
            Glide.with(context).load(commentsData.getProfilePic())
                    .apply(new RequestOptions()
                    .placeholder(R.drawable.demo_photo)
                    .centerCrop())
                    .thumbnail(0.05f)
                    .into(viewHolder.cm_image);
        } else {
            Glide.with(context).clear(viewHolder.cm_image);
            viewHolder.cm_image.setImageResource(R.drawable.demo_photo);
        }

        viewHolder.cm_name.setText(commentsData.getName());
        // The like count is kept as a String (the like handler stores String.valueOf of the server
        // number), so setText shows it as text.
        viewHolder.cm_likes.setText(commentsData.getLikeCount());
        viewHolder.cm_commentText.setText(commentsData.getComment());
        viewHolder.cm_on.setText(commentsData.getDate());

        viewHolder.cm_like_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is expected to answer with JSON holding a boolean "success" and, when
                // that is true, the comment's new total in "likes".
                StringRequest request = new StringRequest(Request.Method.POST, Config.POST_COMMENTS+"/like", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // If success is false, nothing changes and the user gets no message.
                            if (object.getBoolean("success")) {
                                int likes = object.getInt("likes");
                                commentsData.setLikeCount(String.valueOf(likes));
                                // The holder may have been recycled for another row before the
                                // response arrives. Comparing its current position with the bound
                                // position i keeps the count from being written onto a different
                                // comment.
                                if (viewHolder.getAdapterPosition() == i) viewHolder.cm_likes.setText(commentsData.getLikeCount());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the stored count and the label stay as they
                        // were.
                        Toast.makeText(context, "Could not like comment. Try Again.", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // The body is {"id": comment id, "user_id": logged-in id}. If the login
                        // preferences hold no "id", user_id is sent as an empty string.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", commentsData.getCommentId());
                            // The login preferences are read each time the body is built, so the
                            // id in force at send time is used.
                            object.put("user_id", context.getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).getString("id", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String requestBody = object.toString();
                        try {
                            return requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            uee.printStackTrace();
                            // If UTF-8 encoding is not supported the method returns null instead
                            // of a byte array.
                            return null;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        // This overrides Volley's default form-encoded content type so the server
                        // parses the body as JSON.
                        return "application/json; charset=utf-8";
                    }
                };
                VolleySingleton.getInstance(context).getRequestQueue().add(request);
            }
        });

    }

    @Override
    public int getItemCount() {
        return commentsDataList.size();
    }

    /**
     * Looks up each child view once when a row is inflated, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView cm_image;
        private ImageButton cm_like_button;
        private TextView cm_name, cm_on, cm_commentText, cm_likes;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cm_commentText = itemView.findViewById(R.id.cm_comment);
            cm_image = itemView.findViewById(R.id.cm_pimage);
            cm_name = itemView.findViewById(R.id.cm_pname);
            cm_on = itemView.findViewById(R.id.commentedon);
            cm_like_button = itemView.findViewById(R.id.cm_like);
            cm_likes = itemView.findViewById(R.id.cm_likeCount);
        }
    }
}
