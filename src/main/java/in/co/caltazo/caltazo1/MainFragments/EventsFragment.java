/*
 * Fetches all events with a Volley GET from the events endpoint and shows them in a RecyclerView.
 * The fragment, its adapter and the refresh listener share a single mDataList: loadData only
 * appends to it, and a swipe clears it first. Each response first stops the refresh spinner. It
 * then parses the JSON "data" array into GeneralEventData items, or shows the no-content image
 * when the array is empty or the request fails.
 */
package in.co.caltazo.caltazo1.MainFragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.Events.GeneralEventAdapter;
import in.co.caltazo.caltazo1.Events.GeneralEventData;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists all events from the "/all" endpoint, with swipe-to-refresh. An image stands in for the
 * list when there are none.
 */
public class EventsFragment extends Fragment {

    private RecyclerView mRecycler;
    private ImageView mNoContent;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GeneralEventAdapter mAdapter;
    /**
     * Created again in every onCreateView, so a recreated view starts empty and loads everything
     * anew.
     */
    private List<GeneralEventData> mDataList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        mNoContent = view.findViewById(R.id.noContent);
        mSwipeRefreshLayout = view.findViewById(R.id.parentLayout);

        mDataList = new ArrayList<>();
        // The adapter keeps this same list instance; loadData only appends to it.
        mAdapter = new GeneralEventAdapter(getContext(), mDataList);

        mRecycler = view.findViewById(R.id.recyclerView);
        // The row count changes, but the RecyclerView's own size does not depend on its contents.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The load appends, so the list is emptied first to keep items from repeating.
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        // One load each time the view is created.
        loadData();

        return view;
    }

    private void loadData() {
        // A swipe has already turned the spinner on; the first load turns it on here.
        if (!mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(true);

        // The full list comes from a single call; nothing here pages through results.
        String url = Config.EVENTS_BASE_URL + "/all";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment has left its activity; returning here
                // keeps it from touching getContext or the views then.
                if (!isAdded()) return;
                mSwipeRefreshLayout.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's "success" flag decides between the data and a message; a
                    // missing key throws JSONException, which the catch below logs.
                    if (jsonObject.getBoolean("success")) {
                        // HANDLE DATA
                        JSONArray data = jsonObject.getJSONArray("data");
                        // An empty array hides the list and shows the image; the list may also
                        // have just been cleared by a swipe.
                        if (data.length() == 0) {
                            mNoContent.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.GONE);
                        } else {
                            mNoContent.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.VISIBLE);
                            // PARSE VALUES
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject event = data.getJSONObject(i);
                                // The poster's name and email sit in a nested "postedBy" object,
                                // not on the event itself.
                                JSONObject postedBy = event.getJSONObject("postedBy");

                                GeneralEventData dataItem = new GeneralEventData();
                                dataItem.setEventTitle(event.getString("title"));
                                dataItem.setDescription(event.getString("description"));
                                dataItem.setEventPic(event.getString("imageUrl"));
                                dataItem.setPlace(event.getString("place"));
                                dataItem.setSport(event.getString("sport"));
                                // Stored as the raw "yyyy-MM-dd" text; GeneralEventData turns it
                                // into the day and the month for display.
                                dataItem.setDate(event.getString("date"));
                                dataItem.setName(postedBy.getString("name"));
                                dataItem.setEmail(postedBy.getString("email"));
                                // ADD TO LIST
                                mDataList.add(dataItem);
                            }
                            // One notify after the whole loop, rather than one per item.
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // When success is false, the server's "message" text is shown as a toast.
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse error only logs the stack trace; items already appended stay in
                    // mDataList.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers the error on the main thread, so views can be updated here
                // directly.
                mSwipeRefreshLayout.setRefreshing(false);
                // On a network or server error, the empty image is shown in place of the list.
                mNoContent.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
            }
        });
        // The request goes onto the shared Volley queue, and its callbacks run later on the main
        // thread.
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
    }
}
