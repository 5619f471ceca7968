/*
 * Lists sponsorship posts in one of two modes, chosen from the user category in the login
 * preferences. Sponsors see only their own posts, fetched by a POST with their user id, and get a
 * create button. Every other category sees all posts, fetched by a GET, and the button is hidden.
 * onCreate fixes the mode, onCreateView builds only that mode's list and adapter and starts the
 * load, and refresh clears and reloads the same mode. The other mode's list and adapter stay null,
 * so every use is guarded by CUSTOM_MODE.
 */
package in.co.caltazo.caltazo1.MainFragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.Sponsorship.CreateSponsorshipActivity;
import in.co.caltazo.caltazo1.Sponsorship.CustomSponsorshipAdapter;
import in.co.caltazo.caltazo1.Sponsorship.CustomSponsorshipData;
import in.co.caltazo.caltazo1.Sponsorship.GeneralSponsorshipAdapter;
import in.co.caltazo.caltazo1.Sponsorship.GeneralSponsorshipData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorshipFragment extends Fragment implements View.OnClickListener {

    private RecyclerView mRecycler;
    private FloatingActionButton mCreateSponsorship;

    /**
     * mNoContent is the empty-state image for general mode, and mNoContent1 is the one for custom
     * mode.
     */
    private ImageView mNoContent, mNoContent1;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // GENERAL SPONSORSHIP
    private GeneralSponsorshipAdapter mGeneralAdapter;
    /**
     * Created only in general mode and shared in place with mGeneralAdapter.
     */
    private List<GeneralSponsorshipData> mGeneralList;

    // CUSTOM SPONSORSHIP
    private CustomSponsorshipAdapter mCustomAdapter;
    /**
     * Created only in custom mode and shared in place with mCustomAdapter.
     */
    private List<CustomSponsorshipData> mCustomList;

    /**
     * Picks which list, adapter, endpoint and empty-state image are used.
     */
    private boolean CUSTOM_MODE;

    private int CATEGORY;
    private String USERID, USERTOKEN, USERNAME;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getContext().getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE);
        // A missing category reads as 0. It turns on custom mode only if 0 equals Config.SPONSOR.
        CATEGORY = prefs.getInt("category", 0);
        USERID = prefs.getString("id", "");
        USERTOKEN = prefs.getString("token", "");
        // The id, token and name default to empty strings. They are only handed on to the custom
        // adapter and the request body.
        USERNAME = prefs.getString("name", "");

        // Only the sponsor category turns on custom mode. The flag is fixed for the life of this
        // fragment instance.
        if (CATEGORY == Config.SPONSOR) {
            CUSTOM_MODE = true;
        } else {
            CUSTOM_MODE = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsorship, container, false);

        mNoContent = view.findViewById(R.id.noContent);
        mNoContent1 = view.findViewById(R.id.noContent1);
        mSwipeRefreshLayout = view.findViewById(R.id.parentLayout);
        mRecycler = view.findViewById(R.id.recyclerView);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mCreateSponsorship = view.findViewById(R.id.createSponsorship);
        // The listener is attached in both modes, but in general mode the button is disabled and
        // gone, so it can only be clicked in custom mode.
        mCreateSponsorship.setOnClickListener(this);

        if (CUSTOM_MODE) {
            // CUSTOM SPONSORSHIP
            mCreateSponsorship.setEnabled(true);
            mCreateSponsorship.setVisibility(View.VISIBLE);
            mCustomList = new ArrayList<>();
            // The custom adapter also receives the user's id, name and token. This fragment does
            // not use the token itself.
            mCustomAdapter = new CustomSponsorshipAdapter(getContext(), mCustomList, USERID, USERNAME, USERTOKEN);
            mRecycler.setAdapter(mCustomAdapter);
            // The first load starts inside onCreateView. This works because the swipe layout and
            // recycler it touches are assigned above.
            loadCustomView();
        } else {
            // GENERAL SPONSORSHIP
            mCreateSponsorship.setEnabled(false);
            mCreateSponsorship.setVisibility(View.GONE);
            mGeneralList = new ArrayList<>();
            mGeneralAdapter = new GeneralSponsorshipAdapter(getContext(), mGeneralList, USERID);
            mRecycler.setAdapter(mGeneralAdapter);
            // Only this mode's list and adapter exist from here on, so the other pair must never
            // be touched.
            loadGeneralView();
        }

        // Both loaders only append, so each branch clears its list and redraws before reloading,
        // which prevents duplicates.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CUSTOM_MODE) {
                    mCustomList.clear();
                    mCustomAdapter.notifyDataSetChanged();
                    loadCustomView();
                } else {
                    mGeneralList.clear();
                    mGeneralAdapter.notifyDataSetChanged();
                    loadGeneralView();
                }
            }
        });

        return view;
    }

    private void loadGeneralView() {
        // The spinner is switched on only when it is not already running, as it is during a swipe.
        if (!mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(true);

        // A plain GET with no body that returns the posts of all users.
        String url = Config.SPONSORSHIP_BASE_URL + "/all";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;   // the screen was left before the reply
                // Stopped before parsing, so a bad reply still clears the spinner.
                mSwipeRefreshLayout.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must be JSON shaped as {"success": boolean, "data": [...]}. When
                    // success is false, the server's "message" is shown in a toast.
                    if (jsonObject.getBoolean("success")) {
                        // HANDLE DATA
                        JSONArray data = jsonObject.getJSONArray("data");
                        // An empty array shows the general empty-state image and hides the list.
                        if (data.length() == 0) {
                            mNoContent.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.GONE);
                        } else {
                            mNoContent.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.VISIBLE);
                            // PARSE VALUES
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject singleDataItem = data.getJSONObject(i);
                                // Both arrays are required. A post without one throws and ends the
                                // loop, keeping earlier items but skipping the redraw.
                                JSONArray todoListArray = singleDataItem.getJSONArray("todoList");
                                JSONArray sportListArray = singleDataItem.getJSONArray("sportList");
                                // The JSON arrays are copied into int arrays of the same length,
                                // so [2, 5] becomes {2, 5}. A non-numeric element throws.
                                int todoList[] = new int[todoListArray.length()];
                                int sportList[] = new int[sportListArray.length()];
                                // PARSE TODO LIST
                                for (int j = 0; j < todoListArray.length(); j++) todoList[j] = todoListArray.getInt(j);
                                // PARSE SPORT LIST
                                for (int j = 0; j < sportListArray.length(); j++) sportList[j] = sportListArray.getInt(j);
                                // PARSE POST BY VALUES
                                JSONObject postedBy = singleDataItem.getJSONObject("postedBy");
                                // CREATE DATA & POPULATE
                                GeneralSponsorshipData dataItem = new GeneralSponsorshipData();
                                dataItem.setId(singleDataItem.getString("_id"));
                                dataItem.setAdditional(singleDataItem.getString("additional"));
                                dataItem.setName(postedBy.getString("name"));
                                // needs is always set to an empty string. It is not read from the
                                // reply.
                                dataItem.setNeeds("");
                                dataItem.setDate(singleDataItem.getString("createdAt"));
                                dataItem.setProfilePic(postedBy.getString("profilePic"));
                                // General items keep the poster's id, name and email from
                                // postedBy.
                                dataItem.setUserId(postedBy.getString("_id"));
                                dataItem.setEmail(postedBy.getString("email"));
                                dataItem.setSportList(sportList);
                                dataItem.setTodoList(todoList);
                                dataItem.setAmount(singleDataItem.getInt("amount"));
                                // ADD TO LIST
                                mGeneralList.add(dataItem);
                            }
                            // One redraw after all posts are added.
                            mGeneralAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only stops the spinner. Neither the empty-state image nor the list
                // visibility changes, so after a refresh the cleared list stays empty.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
    }

    private void loadCustomView() {
        if (!mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(true);

        // A POST whose JSON body comes from the getBody override below, not from form parameters.
        String url = Config.SPONSORSHIP_BASE_URL + "/all/user";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // isAdded guards the reply, as in loadGeneralView.
                if (!isAdded()) return;   // the screen was left before the reply
                mSwipeRefreshLayout.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // HANDLE DATA
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() == 0) {
                            // Custom mode uses the second empty-state image.
                            mNoContent1.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.GONE);
                        } else {
                            mNoContent1.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.VISIBLE);
                            // PARSE VALUES
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject singleDataItem = data.getJSONObject(i);
                                JSONArray todoListArray = singleDataItem.getJSONArray("todoList");
                                JSONArray sportListArray = singleDataItem.getJSONArray("sportList");
                                int todoList[] = new int[todoListArray.length()];
                                int sportList[] = new int[sportListArray.length()];
                                // PARSE TODO LIST
                                for (int j = 0; j < todoListArray.length(); j++) todoList[j] = todoListArray.getInt(j);
                                // PARSE SPORT LIST
                                for (int j = 0; j < sportListArray.length(); j++) sportList[j] = sportListArray.getInt(j);
                                // PARSE POST BY VALUES
                                JSONObject postedBy = singleDataItem.getJSONObject("postedBy");
                                // CREATE DATA & POPULATE
                                CustomSponsorshipData dataItem = new CustomSponsorshipData();
                                dataItem.setId(singleDataItem.getString("_id"));
                                dataItem.setAdditional(singleDataItem.getString("additional"));
                                dataItem.setNeeds("");
                                // Only custom items read the "hide" flag, and a post without it
                                // throws.
                                dataItem.setHideStatus(singleDataItem.getBoolean("hide"));
                                dataItem.setDate(singleDataItem.getString("createdAt"));
                                // Only the profile picture is taken from postedBy. The poster's
                                // name, email and id are not stored on custom items.
                                dataItem.setProfilePic(postedBy.getString("profilePic"));
                                dataItem.setSportList(sportList);
                                dataItem.setTodoList(todoList);
                                dataItem.setAmount(singleDataItem.getInt("amount"));
                                // ADD TO LIST
                                mCustomList.add(dataItem);
                            }
                            mCustomAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this when it sends the request, so the body {"user_id": id} is
                // built from the id read in onCreate.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("user_id", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = jsonBody.toString();
                try {
                    // The body is encoded as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached only when the UTF-8 encoding throws.
                return null;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON. StringRequest would otherwise send it as form data.
                return "application/json; charset=utf-8";
            }
        };
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Nothing extra happens here, because the load already started in onCreateView.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the create button is handled, and it opens the screen for creating a new
        // sponsorship.
        if (v == mCreateSponsorship) {
            startActivity(new Intent(getContext(), CreateSponsorshipActivity.class));
        }
    }
}
