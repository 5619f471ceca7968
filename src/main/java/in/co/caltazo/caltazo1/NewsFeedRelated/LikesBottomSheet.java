/*
 * Bottom sheet that lists the users who liked one post. onCreateView builds a fresh list and a
 * LikesAdapter over it, then passes the "id" argument to loadData. loadData posts {"id": id} to
 * the post "/likes" endpoint and appends a LikesData for each returned user. A network error shows
 * a toast only while the sheet is attached. A reply with success false leaves the list empty and
 * shows nothing.
 */
package in.co.caltazo.caltazo1.NewsFeedRelated;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.NewsFeedRelated.Adapter.LikesAdapter;
import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.LikesData;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists who liked the post in the "id" argument.
 */
public class LikesBottomSheet extends BottomSheetDialogFragment {

    private LikesAdapter mAdapter;
    /**
     * Shared with mAdapter by reference; each onCreateView creates a new one.
     */
    private List<LikesData> mDataList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the dialog attaches the view itself.
        View view = inflater.inflate(R.layout.bottom_sheet_likes, container, false);

        mDataList = new ArrayList<>();
        mAdapter = new LikesAdapter(getContext(), mDataList);

        RecyclerView recycler = view.findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(mAdapter);

        // The arguments must be set with an "id" before the sheet is shown, since getArguments()
        // is read without a check.
        loadData(getArguments().getString("id"));
        return view;
    }

    private void loadData(String id) {
        JSONObject object = new JSONObject();
        try {
            // The key is "id" here, while the comment endpoints use "post_id".
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.POST_URL + "/likes", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        // Each entry of "data" is a user object with "name" and "profilePic".
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject user = array.getJSONObject(i);
                            LikesData data = new LikesData();
                            data.setName(user.getString("name"));
                            data.setProfilePic(user.getString("profilePic"));
                            mDataList.add(data);
                        }
                        // One notify after the loop. Rows added before a missing key stay in the
                        // list, but this call is then skipped.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the sheet is dismissed, getContext() returns null, so no toast is made for
                // a late error.
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Could not load likes", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
    }
}
