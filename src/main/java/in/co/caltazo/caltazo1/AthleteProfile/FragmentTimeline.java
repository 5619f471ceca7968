/*
 * Shows one user's posts in a vertical list. onCreateView picks the user id and connects an empty
 * list to a HomeAdapter. onViewCreated then posts that id to the server. The response handler
 * refills that same list object, notifies the adapter and shows or hides the no-posts text. The
 * list is shared with the adapter, so it is cleared and refilled in place rather than replaced.
 */
package in.co.caltazo.caltazo1.AthleteProfile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.NewsFeedRelated.Adapter.HomeAdapter;
import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.PostSchema;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The posts of one user, through HomeAdapter. The user is the "id" argument or, without it, the
 * logged-in user. A text says so when there are none.
 */
public class FragmentTimeline extends Fragment {

    /**
     * Set once in onCreateView and sent as "user_id" in the request body.
     */
    private String USERID;
    private RecyclerView mRecycler;
    private TextView mNoPosts;
    private HomeAdapter mAdapter;
    /**
     * The same object HomeAdapter was given; replacing it would leave the adapter showing the old
     * list.
     */
    private List<PostSchema> mDataList;

    public FragmentTimeline() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);

        Bundle bundle = getArguments();
        // A bundle without an "id" key returns null from getString, so that case also falls back
        // to the logged-in user.
        if (bundle != null && bundle.getString("id") != null) {
            USERID = bundle.getString("id");
        } else {
            // Gives "" when the login preferences hold no id; the request is still sent with that
            // value.
            USERID = getContext().getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).getString("id", "");
        }

        mNoPosts = view.findViewById(R.id.noPosts);

        mDataList = new ArrayList<>();
        // HomeAdapter opens its bottom sheets through the activity's fragment manager.
        mAdapter = new HomeAdapter(getActivity(), mDataList);

        mRecycler = view.findViewById(R.id.recyclerView);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set USERID, mAdapter and mNoPosts, which the response
        // handler needs.
        loadData();
    }

    private void loadData() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", USERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST to Config.POST_URL + "/user" with a body like {"user_id": "<id>"}; a reply is
        // expected to carry "success" and a "data" array of post objects.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.POST_URL + "/user", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the fragment is detached; getContext would then be
                // null, so the reply is dropped.
                if (!isAdded()) return;
                try {
                    if (response.getBoolean("success")) {
                        // Cleared first so a repeated load replaces the posts instead of appending
                        // a second copy.
                        mDataList.clear();
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            mDataList.add(PostSchema.fromJson(array.getJSONObject(i)));
                        }
                        mAdapter.notifyDataSetChanged();
                        // Example: a successful reply with an empty "data" array shows the
                        // no-posts text, and one with three posts hides it. The text is set only
                        // here.
                        mNoPosts.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // A reply with "success" false leaves the current list untouched.
                        Toast.makeText(getContext(), "Could not load posts", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key or a wrong type ends the handler here with only a stack trace;
                    // no message is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Could not load posts", Toast.LENGTH_SHORT).show();
            }
        });
        // The request goes to the app-wide Volley queue and is neither tagged nor cancelled, which
        // is why both listeners check isAdded.
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
    }
}
