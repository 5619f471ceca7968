/*
 * Shows the signed-in user's notifications in a list loaded from the server, with pull-to-refresh
 * and a floating button that asks the server to clear them all. onCreate reads the user id from
 * the login preferences, and onCreateView builds the views together with one list that the adapter
 * and both server replies share. onViewCreated starts the first load, and later loads come from
 * the refresh gesture. loadData reads the view fields, so it must not run before onCreateView has
 * assigned them. Each reply fills or empties the shared list in place and then tells the adapter
 * to redraw.
 */
package in.co.caltazo.caltazo1.MainFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.Notifications.NotificationAdapter;
import in.co.caltazo.caltazo1.Notifications.NotificationData;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements View.OnClickListener {

    private RecyclerView mRecycler;
    private FloatingActionButton mClear;
    private ImageView mNoContent;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationAdapter mAdapter;
    /**
     * Passed to the adapter once, in onCreateView, and never replaced. Every change is made in
     * place and followed by notifyDataSetChanged so the adapter redraws.
     */
    private List<NotificationData> mDataList;

    /**
     * The id from the login preferences, or an empty string when none is saved. Both requests send
     * it unchanged.
     */
    private String USERID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once for each fragment instance. A login change made while the fragment exists is
        // not picked up until it is created again.
        USERID = getContext().getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).getString("id", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        mClear = view.findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        mNoContent = view.findViewById(R.id.noContent);
        mSwipeRefreshLayout = view.findViewById(R.id.parentLayout);
        // The listener reads mDataList and mAdapter only when a refresh fires, so it still works
        // although both are assigned a few lines below.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadData only appends, so without this clear each refresh would show every
                // notification twice.
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        mDataList = new ArrayList<>();
        mAdapter = new NotificationAdapter(getContext(), mDataList);

        mRecycler = view.findViewById(R.id.recyclerView);
        // Lets the RecyclerView skip re-measuring its own size when the adapter contents change.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecycler.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here, after onCreateView has assigned the swipe layout, placeholder
        // and recycler that loadData touches.
        loadData();

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Java binds && before ||. Any downward scroll hides the button, and an upward
                // scroll hides it only while it is shown.
                if (dy > 0 || dy < 0 && mClear.isShown()) {
                    mClear.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The clear button comes back once scrolling stops, so it is hidden only during
                // motion.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mClear.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void loadData() {
        // On a swipe refresh the spinner is already running. It is switched on here only for the
        // first load.
        if (!mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(true);

        JSONObject jsonBody = new JSONObject();
        try {
            // JSONObject.put throws only for a null key or a non-finite number, so this catch is
            // not expected to run.
            jsonBody.put("toUser", USERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Config.BASE_URL + "/api/notification/get";
        // Posts {"toUser": id}. The reply is read as {"success": boolean, "data":
        // [notifications]}.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stopped before parsing, so a malformed reply still leaves the spinner off.
                mSwipeRefreshLayout.setRefreshing(false);

                try {
                    // When success is false nothing is changed: the list stays as it was and no
                    // message is shown.
                    if (response.getBoolean("success")) {
                        // HANDLE DATA
                        JSONArray data = response.getJSONArray("data");
                        // An empty array shows the placeholder image instead of the list. Three
                        // items show the list, and the loop then adds three entries.
                        if (data.length() > 0) {
                            mNoContent.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.VISIBLE);
                            // PARSE VALUES
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject notification = data.getJSONObject(i);
                                // The sender's fields come from the nested "from" object. A
                                // missing key throws, which leaves the loop, so the items added so
                                // far stay in the list but the redraw below is skipped.
                                JSONObject fromUser = notification.getJSONObject("from");

                                NotificationData dataItem = new NotificationData();
                                dataItem.setUserId(fromUser.getString("_id"));
                                dataItem.setName(fromUser.getString("name"));
                                dataItem.setEmail(fromUser.getString("email"));
                                dataItem.setProfilePic(fromUser.getString("profilePic"));
                                dataItem.setCategory(fromUser.getInt("category"));
                                dataItem.setCreatedAt(notification.getString("createdAt"));
                                dataItem.setNotification(notification.getString("text"));
                                // ADD TO LIST
                                mDataList.add(dataItem);
                            }
                            // One redraw after the whole batch, not one for each item.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mNoContent.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the placeholder is shown and the list is hidden, but
                // its contents are kept.
                mSwipeRefreshLayout.setRefreshing(false);
                mNoContent.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
            }
        });
        // The request goes on the shared Volley queue, and its listeners run on the main thread.
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        if (v == mClear) {
            // With nothing loaded, the button only shows a toast and no request is sent.
            if (mDataList.size() < 1)
                Toast.makeText(getContext(), "No Notifications To Clear", Toast.LENGTH_SHORT).show();
            else {
                //SEND CLEAR REQUEST TO SERVER
                JSONObject jsonBody = new JSONObject();
                try {
                    // This endpoint takes the user id under the key "id", not "toUser" as the load
                    // request does.
                    jsonBody.put("id", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = Config.BASE_URL + "/api/notification/clearAll";
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;   // the screen was left before the reply
                        try {
                            // The list is emptied only after the server confirms the clear, so a
                            // failed reply leaves it as it was.
                            if (response.getBoolean("success")) {
                                // CLEAR RECYCLER VIEW
                                mDataList.clear();
                                mAdapter.notifyDataSetChanged();
                                mRecycler.setVisibility(View.GONE);
                                mNoContent.setVisibility(View.VISIBLE);
                            } else {
                                // The server's own message is shown when it rejects the clear.
                                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
            }
        }
    }
}
