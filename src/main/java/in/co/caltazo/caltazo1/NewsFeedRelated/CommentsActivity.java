/*
 * Shows a post's comments and lets the signed-in user add one. onCreate reads the post and poster
 * ids from the intent and the user id from login preferences, hands one list to a CommentsAdapter,
 * then calls loadData. loadData posts the post id to the comments "/all" endpoint and refills that
 * same list in place, so the adapter always reads the current rows. A tap on Send passes non-empty
 * text to sendComment, which posts to "/new"; on success it emits a "comment" socket event, clears
 * the field and calls loadData again, so the new comment comes back from the server.
 */
package in.co.caltazo.caltazo1.NewsFeedRelated;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.NewsFeedRelated.Adapter.CommentsAdapter;
import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.CommentsData;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of the post in the "POST_ID" extra, and a field to add one. A new comment is told
 * to the poster ("POSTED_BY") through the socket, then the list loads again.
 */
public class CommentsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * POST_ID and POSTED_BY come from intent extras; USERID comes from login preferences and is ""
     * when no id is stored.
     */
    private String POST_ID, POSTED_BY, USERID;
    private RecyclerView mRecycler;
    private EditText mComment;
    private Button mSend;
    private CommentsAdapter mAdapter;
    /**
     * Shared by reference with mAdapter, so it is only cleared and refilled, never replaced by a
     * new list.
     */
    private List<CommentsData> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        POST_ID = getIntent().getStringExtra("POST_ID");
        POSTED_BY = getIntent().getStringExtra("POSTED_BY");
        USERID = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE).getString("id", "");

        mDataList = new ArrayList<>();
        // The adapter gets the same list object and the post id.
        mAdapter = new CommentsAdapter(this, mDataList, POST_ID);

        mRecycler = findViewById(R.id.recyclerView);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);

        mComment = findViewById(R.id.commentText);
        mSend = findViewById(R.id.send);
        mSend.setOnClickListener(this);

        // Runs after the adapter is attached, because the response handler notifies mAdapter.
        loadData();
    }

    private void loadData() {
        JSONObject object = new JSONObject();
        try {
            object.put("post_id", POST_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Body is {"post_id": POST_ID}. The reply should hold a boolean "success" and a "data"
        // array of comments, each with a nested "by" author object.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.POST_COMMENTS + "/all", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        // Cleared only on a successful reply, so a reload after posting does not
                        // duplicate rows, and a failed reply leaves the old rows on screen.
                        mDataList.clear();
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject comment = array.getJSONObject(i);
                            // The author's name and picture come from the nested "by" object, not
                            // the comment itself.
                            JSONObject by = comment.getJSONObject("by");

                            CommentsData data = new CommentsData();
                            data.setCommentId(comment.getString("_id"));
                            data.setComment(comment.getString("text"));
                            // The integer is stored as display text, e.g. 3 becomes "3".
                            data.setLikeCount(String.valueOf(comment.getInt("likeCount")));
                            data.setDate(comment.getString("createdAt"));
                            data.setName(by.getString("name"));
                            data.setProfilePic(by.getString("profilePic"));
                            mDataList.add(data);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(CommentsActivity.this, "Could not load comments", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key ends the loop here; rows added before it stay in mDataList,
                    // but notifyDataSetChanged is not reached.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommentsActivity.this, "Could not load comments", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        // Only mSend is registered with this listener.
        if (v == mSend) {
            String text = mComment.getText().toString();
            // Only an exactly empty string is rejected; text such as "  " is sent.
            if (text.isEmpty()) {
                mComment.setError("Comment cannot be empty");
                return;
            }
            sendComment(text);
        }
    }

    private void sendComment(String text) {
        JSONObject object = new JSONObject();
        try {
            object.put("post_id", POST_ID);
            // The commenter is the logged-in user read in onCreate.
            object.put("user_id", USERID);
            object.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.POST_COMMENTS + "/new", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        JSONObject obj = new JSONObject();
                        // Socket payload: postId is the post, current is the commenter and target
                        // is the poster taken from the "POSTED_BY" extra.
                        obj.put("postId", POST_ID);
                        obj.put("current", USERID);
                        obj.put("target", POSTED_BY);

                        // Application keeps its socket in a static field, so a fresh instance
                        // reaches the same socket.
                        Application application = new Application();
                        application.getSocket().emit("comment", obj);

                        // The field is cleared only on success, so after a failure the typed text
                        // stays for another try.
                        mComment.setText("");
                        // Reloads from the server instead of adding a row locally, so ids, dates
                        // and like counts match the server.
                        loadData();
                    } else {
                        Toast.makeText(CommentsActivity.this, "Could not post comment. Try Again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommentsActivity.this, "Could not post comment. Try Again.", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }
}
