/*
 * Shows the news feed, one PostSchema per row, and handles every action on a post. The constructor
 * reads the logged-in user's id once, and each bind compares it with the post's author id. That
 * comparison decides whether the name opens the user's own profile screen or another user's
 * profile screen, and whether the delete menu is shown. Like and delete go out as JSON POSTs
 * through the shared Volley queue, and on success they change mPostDataList in place before the
 * views are refreshed. A successful like is also emitted as a "like" socket event. Tapping the
 * like count or the image opens a bottom sheet, which needs mContext to be an AppCompatActivity,
 * since it is cast to one.
 */
package in.co.caltazo.caltazo1.NewsFeedRelated.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.AthleteProfile.AthleteProfileActivity;
import in.co.caltazo.caltazo1.CoachProfile.CoachProfileActivity;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.NewsFeedRelated.CommentsActivity;
import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.PostSchema;
import in.co.caltazo.caltazo1.NewsFeedRelated.LikesBottomSheet;
import in.co.caltazo.caltazo1.NewsFeedRelated.PostImageBottomSheet;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.OtherAthlete.OtherAthleteProfileActivity;
import in.co.caltazo.caltazo1.OtherCoach.OtherCoachProfileActivity;
import in.co.caltazo.caltazo1.OtherSponsor.OtherSponsorProfileActivity;
import in.co.caltazo.caltazo1.OtherStadium.OtherStadiumProfileActivity;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.SponsorProfile.SponsorProfileActivity;
import in.co.caltazo.caltazo1.StadiumProfile.StadiumProfileActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
    private Context mContext;
    private List<PostSchema> mPostDataList;
    /**
     * The login id is read once here, so this adapter does not see a login that changes after it
     * is built.
     */
    private String userid;

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public HomeAdapter(Context mContext, List<PostSchema> mPostDataList) {
        this.mContext = mContext;
        this.mPostDataList = mPostDataList;
        // Uses the same SHP_LOGIN preferences and "id" key as the rest of the feed code.
        SharedPreferences preferences = mContext.getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE);
        this.userid = preferences.getString("id", "");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.news_feed_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {
        final PostSchema mSchema = mPostDataList.get(i);

        // Maps each category constant to its role label. As switch case labels, the Config values
        // must be compile-time constants.
        switch (mSchema.getCategory()){
            case Config.SPONSOR: holder.prole.setText("Sponsor"); break;
            case Config.STADIUM: holder.prole.setText("Stadium"); break;
            case Config.COACH: holder.prole.setText("Coach"); break;
            case Config.ATHLETE: holder.prole.setText("Athlete"); break;
        }

        holder.pname.setText(mSchema.getName());
        holder.pname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Class activity = null;

                // Posts by the logged-in user open that user's own profile activity. Posts by
                // anyone else open the matching Other*ProfileActivity for the post's category.
                if (mSchema.getUserid().equals(userid)) {
                    switch (mSchema.getCategory()) {
                        case Config.SPONSOR:
                            activity = SponsorProfileActivity.class;
                            break;
                        case Config.COACH:
                            activity = CoachProfileActivity.class;
                            break;
                        case Config.STADIUM:
                            activity = StadiumProfileActivity.class;
                            break;
                        case Config.ATHLETE:
                            activity = AthleteProfileActivity.class;
                            break;
                    }
                }
                else{
                    switch (mSchema.getCategory()) {
                        case Config.SPONSOR:
                            activity = OtherSponsorProfileActivity.class;
                            break;
                        case Config.COACH:
                            activity = OtherCoachProfileActivity.class;
                            break;
                        case Config.STADIUM:
                            activity = OtherStadiumProfileActivity.class;
                            break;
                        case Config.ATHLETE:
                            activity = OtherAthleteProfileActivity.class;
                            break;
                    }
                }


                // activity stays null when the category matches none of the four constants, and
                // then the tap does nothing.
                if(activity != null) {
                    // Every profile screen gets the same four extras (id, name, email, category)
                    // taken from the post, whichever screen is picked.
                    Intent intent = new Intent(mContext, activity);
                    intent.putExtra("id", mSchema.getUserid());
                    intent.putExtra("name", mSchema.getName());
                    intent.putExtra("email", mSchema.getEmail());
                    intent.putExtra("category", mSchema.getCategory());
                    mContext.startActivity(intent);
                }
            }
        });

        holder.posttext.setText(mSchema.getText());
        holder.postdate.setText(mSchema.getPostDate());
        // String.valueOf is needed because a numeric count passed straight to setText would be
        // read as a string resource id rather than shown as text.
        holder.postlikes.setText(String.valueOf(mSchema.getLikeCount()));

        holder.likesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is shown through the activity's support FragmentManager, so mContext
                // must be an AppCompatActivity or this cast throws.
                FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();
                LikesBottomSheet sheet = new LikesBottomSheet();
                Bundle bundle = new Bundle();
                // LikesBottomSheet gets the post id under the key "id".
                bundle.putString("id", mSchema.getPostid());
                sheet.setArguments(bundle);
                sheet.show(fragmentManager, sheet.getTag());
            }
        });

        holder.postcomments.setText(String.valueOf(mSchema.getCommentCount()));

        // A post with an image shows it and makes it tappable. A post without one hides the view,
        // cancels any pending Glide load and clears the drawable, so a recycled holder cannot keep
        // showing the previous post's picture.
        if(!mSchema.getPostImage().isEmpty()){
            holder.post_image.setVisibility(View.VISIBLE);
            holder.post_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();
                    PostImageBottomSheet sheet = new PostImageBottomSheet();
                    Bundle bundle = new Bundle();
                    // The full image URL goes to PostImageBottomSheet under "url".
                    bundle.putString("url", mSchema.getPostImage());
                    sheet.setArguments(bundle);
                    sheet.show(fragmentManager, sheet.getTag());
                }
            });
            // thumbnail(0.02f) shows a copy of the same image at 2% of its size while the full one
            // loads.
            Glide.with(mContext).load(mSchema.getPostImage()).thumbnail(0.02f).into(holder.post_image);
        }
        else{
            holder.post_image.setVisibility(View.GONE);
            Glide.with(mContext).clear(holder.post_image);
            holder.post_image.setImageDrawable(null);
        }

        // An empty profile-image string falls back to the placeholder, after clearing any load
        // still pending on the recycled view.
        if(!mSchema.getProfileImg().isEmpty()){
            Glide.with(mContext).load(mSchema.getProfileImg())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop())
                    .thumbnail(0.02f)
                    .into(holder.profile_image);
        }
        else{
            Glide.with(mContext).clear(holder.profile_image);
            holder.profile_image.setImageResource(R.drawable.demo_photo);
        }

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post id is captured here so getBody, which Volley calls later, uses the id
                // of the post that was tapped.
                final String id = mSchema.getPostid();
                RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                // A like POSTs {"id", "user_id"} to POST_URL/like. The JSON reply carries
                // "success" and, on success, the post's new total in "likes".
                StringRequest request = new StringRequest(Request.Method.POST, Config.POST_URL + "/like", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {

                                // The socket payload names the post, the user who liked it
                                // ("current") and the post's author ("target").
                                JSONObject obj = new JSONObject();
                                obj.put("postId", mSchema.getPostid());
                                obj.put("current", userid);
                                obj.put("target", mSchema.getUserid());

                                Application application = new Application();

                                application.getSocket().emit("like", obj);

                                // The new total is written into the list element at the bound
                                // position i and into this holder's label.
                                mPostDataList.get(i).setLikeCount(object.getInt("likes"));
                                holder.postlikes.setText(String.valueOf(mPostDataList.get(i).getLikeCount()));
                            }
                            else {
                                // When the server refuses the like, its "message" is only logged
                                // and the count stays as it was.
                                Log.d("LIKE", object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged; the user sees no message and the count
                        // is unchanged.
                        Log.d("LIKE POST", error.toString());
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", id);
                            object.put("user_id", userid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String requestBody = object.toString();
                        try {
                            return requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            uee.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declares the body as JSON instead of Volley's default form encoding.
                        return "application/json; charset=utf-8";
                    }
                };
                requestQueue.add(request);
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link uses the post's token, not its id. For example, a token "abc"
                // gives BASE_URL + "/api/post/get/abc".
                String shareText = "Check out this post on CaltaZo: \n\n" + Config.BASE_URL + "/api/post/get/" + mPostDataList.get(i).getToken();
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sharingIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text sent with
                // ACTION_SEND.
                mContext.startActivity(Intent.createChooser(sharingIntent, "Share Via.."));
            }
        });

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommentsActivity gets the post id as "POST_ID" and the author's user id as
                // "POSTED_BY".
                mContext.startActivity(new Intent(mContext, CommentsActivity.class).putExtra("POST_ID", mSchema.getPostid()).putExtra("POSTED_BY", mSchema.getUserid()));
            }
        });

        // Only the author of a post gets the menu button. A new PopupMenu is built on every bind
        // for that holder's menu view.
        if (userid.equals(mSchema.getUserid())) {
            holder.menu.setVisibility(View.VISIBLE);

            final PopupMenu popupMenu = new PopupMenu(mContext, holder.menu);
            popupMenu.getMenuInflater().inflate(R.menu.feed_popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the delete item sends a request. The method returns true for every
                    // item, which marks the click as handled.
                    if (item.getItemId() == R.id.feed_pop_delete) {
                        StringRequest request = new StringRequest(Request.Method.POST, Config.POST_URL + "/delete", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getBoolean("success")) {
                                        // On success the post at the bound position is removed
                                        // from the shared list, and then the whole list is
                                        // redrawn.
                                        mPostDataList.remove(i);
                                        notifyItemChanged(i);
                                        notifyDataSetChanged();
                                    }
                                    else {
                                        // Both a refusal from the server and a network error show
                                        // the same toast, and the post stays in the list.
                                        Toast.makeText(mContext, "Could not delete post", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(mContext, "Could not delete post", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                JSONObject object = new JSONObject();
                                try {
                                    // Unlike the like request, the delete request sends the post
                                    // id under the key "post_id".
                                    object.put("post_id", mSchema.getPostid());
                                    object.put("user_id", userid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String requestBody = object.toString();
                                try {
                                    return requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    uee.printStackTrace();
                                    return null;
                                }
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=utf-8";
                            }
                        };
                        VolleySingleton.getInstance(mContext).getRequestQueue().add(request);
                    }
                    return true;
                }
            });

            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup built for this bind is shown under the menu icon.
                    popupMenu.show();
                }
            });
        }
        else
            holder.menu.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mPostDataList.size();
    }

    /**
     * Holds the child views of one news_feed_item row, each looked up once when the row is
     * inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        Button like, comment, share;
        ImageView menu, post_image;
        CircleImageView profile_image;
        TextView pname, prole, postdate, posttext, postlikes, postcomments, likesText;

        ViewHolder(View itemView) {
            super(itemView);
            like = itemView.findViewById(R.id.btn_postLike);
            comment = itemView.findViewById(R.id.btn_postComment);
            share = itemView.findViewById(R.id.btn_postShare);
            menu = itemView.findViewById(R.id.postMenu);
            profile_image = itemView.findViewById(R.id.pImage);
            post_image = itemView.findViewById(R.id.postImage);
            pname = itemView.findViewById(R.id.pName);
            prole = itemView.findViewById(R.id.pCategory);
            postdate = itemView.findViewById(R.id.pDate);
            postlikes = itemView.findViewById(R.id.postLikes);
            posttext = itemView.findViewById(R.id.postText);
            postcomments = itemView.findViewById(R.id.postComments);
            likesText = itemView.findViewById(R.id.likesText);
        }
    }
}
