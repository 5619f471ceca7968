/*
 * Lists the accounts the signed-in user follows, with pull-to-refresh. The view is built in
 * onCreateView around a FriendsAdapter that shares mList with the fragment. onViewCreated starts
 * loadData, which posts the saved user id as a JSON body to the following endpoint on the app-wide
 * Volley queue. On success, every entry under data.following becomes a FriendData appended to
 * mList, followed by a single adapter notification. A false success flag shows the server message
 * instead. Network errors stop both spinners and show a toast. Refreshing clears the rows before
 * reloading, because loading only ever appends.
 */
package in.co.caltazo.caltazo1.FriendsRelated;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Owned by the fragment but read directly by mAdapter. Its only writers are onRefresh and the
     * reply handler, both running on the main thread.
     */
    private List<FriendData> mList;
    private FriendsAdapter mAdapter;
    private ProgressBar mBar;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into the host activity's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.following_layout, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.refreshFollowing);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBar = view.findViewById(R.id.progressBar);

        /** INITIALIZE LIST AND ADAPTER **/
        mList = new ArrayList<>();
        // The adapter holds this exact list, so filling mList and calling notifyDataSetChanged is
        // enough to show new rows.
        mAdapter = new FriendsAdapter(getContext(), mList);

        /** SETTING RECYCLERVIEW **/
        mRecycler = view.findViewById(R.id.following_recycler);
        // Allowed because adding or removing rows never changes the RecyclerView's own size, which
        // lets it skip a full relayout.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecycler.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow onCreateView, since loadData and its callbacks touch mBar, mRecycler and
        // mSwipeRefreshLayout.
        loadData();
    }

    private void loadData(){

        // Read from the SHP_LOGIN preferences under "id", falling back to an empty string. It
        // needs an attached activity.
        final String userID = getActivity().getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).getString("id", "");

        // Acts only while the progress bar is visible, and hides the list so that just the bar
        // shows.
        if (mBar.getVisibility() == View.VISIBLE){
            mBar.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
        }

        StringRequest request = new StringRequest(Request.Method.POST, Config.GET_FOLLOWING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;   // the screen was left before the reply
                        // Ends the swipe indicator if a pull-to-refresh started this request.
                        if(mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);

                        // On the first load, this replaces the progress bar with the list. Once
                        // the bar is gone, later replies skip this step.
                        if(mBar.getVisibility() == View.VISIBLE){
                            mBar.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.VISIBLE);
                        }

                        try {
                            JSONObject object = new JSONObject(response);
                            // A reply is only used when "success" is true. Any absent or
                            // wrong-typed key throws JSONException, which aborts the rest of the
                            // parse and is only printed.
                            if(object.getBoolean("success")){
                                JSONObject jsonObject = object.getJSONObject("data");

                                // the number of followings is required but not used
                                jsonObject.getInt("numFollowing");

                                // now get the array of the following
                                JSONArray followingArray = jsonObject.getJSONArray("following");
                                // Each entry is appended to whatever mList already holds. For
                                // example, after 4 rows a refresh first clears to 0, so the list
                                // ends at 4 rather than 8.
                                for(int i = 0; i<followingArray.length(); i++){
                                    JSONObject following = followingArray.getJSONObject(i);
                                    FriendData data = new FriendData();

                                    data.setId(following.getString("_id"));
                                    data.setName(following.getString("name"));
                                    data.setProfilePic(following.getString("profilePic"));
                                    data.setEmail(following.getString("email"));
                                    // This int selects the role label and the profile activity in
                                    // FriendsAdapter.
                                    data.setCategory(following.getInt("category"));

                                    // now add this user to the list
                                    mList.add(data);
                                }

                                // notify the adapter for it to load the data
                                mAdapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;   // the screen was left before the reply
                if(mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);

                if(mBar.getVisibility() == View.VISIBLE){
                    mBar.setVisibility(View.GONE);
                    mRecycler.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getContext(), "Could not get followers", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", userID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestBody = jsonObject.toString();
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached only if the UTF-8 encoding throws.
                return null;
            }

            @Override
            public String getBodyContentType() {
                // Matches the JSON bytes produced by getBody, so the server parses the body as
                // UTF-8 JSON.
                return "application/json; charset=utf-8";
            }
        };

        // Callbacks arrive on the main thread, which lets them update views and mList directly.
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);

    }

    @Override
    public void onRefresh() {
        // Emptying the list and notifying before the reload clears the rows on screen and prevents
        // loadData's appends from duplicating them.
        mList.clear();
        mAdapter.notifyDataSetChanged();

        loadData();
    }
}
