/*
 * Stadium profile screen. onCreate reads the user id and category from login preferences.
 * onCreateView builds horizontal sport and facility lists over lists this fragment owns, plus an
 * empty ProfileData. onViewCreated then calls LoadData, which POSTs the user id to the
 * special-profile endpoint for that category. A success with edit true fills mData from the JSON
 * and updateUI renders it; edit false sends the user to StadiumSetupSpecialProfile. The edit
 * button passes the current mData fields to that same activity.
 */
package in.co.caltazo.caltazo1.StadiumProfile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.Sponsorship.SportAdapter;
import in.co.caltazo.caltazo1.Sponsorship.SportData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment implements View.OnClickListener {
    private RecyclerView mSportsRecycler, mFacilitiesRecycler;
    private TextView mPersonalities, mNumCoach, mNumSport;
    private List<SportData> mSportDataList;
    private List<FacilitiesData> mFacilitiesDataList;
    private String USERID;
    private int category;
    private FacilitiesAdapter mFacilitiesAdapter;
    private SportAdapter mSportAdapter;
    private ProfileData mData;
    private LinearLayout mLLPersonaltities;
    private FloatingActionButton mEditSpecial;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getContext().getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE);
        // Falls back to "" for the id and 0 for the category when login preferences hold no value.
        USERID = sp.getString("id", "");
        category = sp.getInt("category", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stadium_profile, container, false);
        mPersonalities = view.findViewById(R.id.personalities);
        mNumCoach = view.findViewById(R.id.numCoaches);
        mNumSport = view.findViewById(R.id.numSports);
        mLLPersonaltities = view.findViewById(R.id.ll_personalities);
        mEditSpecial = view.findViewById(R.id.editSpecial);
        mEditSpecial.setOnClickListener(this);
        mSportDataList = new ArrayList<>();
        mFacilitiesDataList = new ArrayList<>();
        mSportAdapter = new SportAdapter(getContext(), mSportDataList);
        mFacilitiesAdapter = new FacilitiesAdapter(getContext(), mFacilitiesDataList);

        mSportsRecycler = view.findViewById(R.id.sportsRecycler);
        mSportsRecycler.setHasFixedSize(true);
        mSportsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSportsRecycler.setAdapter(mSportAdapter);

        mFacilitiesRecycler = view.findViewById(R.id.facilitiesRecycler);
        mFacilitiesRecycler.setHasFixedSize(true);
        mFacilitiesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mFacilitiesRecycler.setAdapter(mFacilitiesAdapter);

        // Replaced field by field when the server response arrives; until then it is only what the
        // constructor gives.
        mData = new ProfileData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoadData();
    }

    void LoadData() {
        // For category 3 this is Config.USER_BASE_URL + "/special/3".
        String url = Config.USER_BASE_URL + "/special/" + category;
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // The reply can arrive after the fragment is detached, when getContext() is null
                // and the views are gone.
                if (!isAdded()) return;
                try {
                    JSONObject response = new JSONObject(res);
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        // true means a special profile already exists; false means the user must
                        // set one up first.
                        boolean isEdit = response.getBoolean("edit");
                        if (isEdit) {
                            JSONObject data = response.getJSONObject("data");
                            mData.set_id(data.getString("_id"));
                            mData.setPersonalities(data.getString("personality"));
                            mData.setNumCoaches(data.getInt("numcoaches"));
                            mData.setNumSports(data.getInt("numsports"));
                            // Both JSON arrays become int[] of indices. Sports must index
                            // Config.nameSport and sportPic, and facilities must index
                            // Config.facilitiesName and facilitiesIcon, or building the rows
                            // throws.
                            JSONArray sportsArray = data.getJSONArray("sports");
                            int[] sports = new int[sportsArray.length()];
                            for (int i = 0; i < sportsArray.length(); i++) {
                                sports[i] = sportsArray.getInt(i);
                            }
                            mData.setSports(sports);
                            JSONArray facilitiesArray = data.getJSONArray("facilities");
                            int[] facilities = new int[facilitiesArray.length()];
                            for (int i = 0; i < facilitiesArray.length(); i++) {
                                facilities[i] = facilitiesArray.getInt(i);
                            }
                            mData.setFacilities(facilities);
                            updateUI();
                        } else {
                            Toast.makeText(getContext(), "Please Setup Your Profile", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(getContext(), StadiumSetupSpecialProfile.class));
                        }
                    } else {
                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Renders whatever mData currently holds, then tells the user the load failed.
                updateUI();
                Toast.makeText(getContext(), "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Matches the JSON body built in getBody.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is {"user_id": USERID}, encoded as UTF-8. Java requires every platform
                // to support UTF-8, so the null branch is not expected to run.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("user_id", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = jsonBody.toString();

                try {
                    return requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }
        };

        // The app's one request queue.
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(req);
    }

    /**
     * Copies mData into the views. The sport and facility entries are appended to the existing
     * lists, which are not cleared here. getPersonalities must not be null, or isEmpty throws.
     */
    private void updateUI() {
        mNumCoach.setText(String.valueOf(mData.getNumCoaches()));
        mNumSport.setText(String.valueOf(mData.getNumSports()));
        if (mData.getPersonalities().isEmpty()) {
            mLLPersonaltities.setVisibility(View.GONE);
        } else {
            mLLPersonaltities.setVisibility(View.VISIBLE);
            // Splits on \n or \r\n. Each non-empty line gets a bullet and a trailing newline, and
            // blank lines are kept, so "Fast\n\nStrong" becomes "• Fast\n\n• Strong\n".
            String points[] = mData.getPersonalities().split("\\r?\\n");
            String join = "";
            for (int i = 0; i < points.length; i++) {
                if (!points[i].isEmpty())
                    join += "\u2022 " + points[i] + "\n";
                else
                    join += "\n";
            }
            mPersonalities.setText(join);
        }
        int[] sports = mData.getSports();
        for (int i = 0; i < sports.length; i++) {
            mSportDataList.add(new SportData(sports[i]));
        }
        mSportAdapter.notifyDataSetChanged();

        int[] facilities = mData.getFacilities();
        for (int i = 0; i < facilities.length; i++) {
            mFacilitiesDataList.add(new FacilitiesData(facilities[i]));
        }
        mFacilitiesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Sends the current sports, facilities, personalities and coach count to the setup screen,
        // with fromEdit true to mark an edit rather than a first setup.
        if (v == mEditSpecial) {
            Intent intent = new Intent(getContext(), StadiumSetupSpecialProfile.class);
            intent.putExtra("sports", mData.getSports());
            intent.putExtra("facilities", mData.getFacilities());
            intent.putExtra("personalities", mData.getPersonalities());
            intent.putExtra("coaches", mData.getNumCoaches());
            intent.putExtra("fromEdit", true);
            startActivity(intent);
        }
    }
}
