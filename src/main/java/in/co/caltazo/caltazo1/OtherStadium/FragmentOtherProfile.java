/*
 * Shows another user's profile details in a tab. It reads the user id and category from its
 * arguments, sends the id in a JSON POST to a URL built from the category, and copies the reply
 * into a ProfileData. The request is queued from onViewCreated, so the views and adapters made in
 * onCreateView already exist when the reply arrives. When success and edit are both true, updateUI
 * writes the counts, formats the personalities as bullet lines, and fills the sport and facility
 * lists shown by the two horizontal RecyclerViews; other replies show a toast.
 */
package in.co.caltazo.caltazo1.OtherStadium;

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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.Sponsorship.SportAdapter;
import in.co.caltazo.caltazo1.Sponsorship.SportData;
import in.co.caltazo.caltazo1.StadiumProfile.FacilitiesAdapter;
import in.co.caltazo.caltazo1.StadiumProfile.FacilitiesData;
import in.co.caltazo.caltazo1.StadiumProfile.ProfileData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOtherProfile extends Fragment {

    /**
     * Id of the profile being shown, sent as user_id in the request body; category becomes the
     * last path segment of the URL.
     */
    private String USERID;
    private int category;

    private TextView mPersonalities;
    private TextView mNumCoach;
    private TextView mNumSport;
    private LinearLayout mLLPersonaltities;

    private RecyclerView mSportsRecycler;
    /**
     * Each list is handed to its adapter once and then filled in place, so the adapter sees the
     * additions after notifyDataSetChanged.
     */
    private List<SportData> mSportDataList;
    private SportAdapter mSportAdapter;

    private FacilitiesAdapter mFacilitiesAdapter;
    private RecyclerView mFacilitiesRecycler;
    private List<FacilitiesData> mFacilitiesDataList;

    /**
     * Holds the parsed reply; it is created once in onCreate, so it outlives a recreated view.
     */
    private ProfileData mData;
    private FloatingActionButton mEditSpecial;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying id and category, as the pager adapter of
        // OtherStadiumProfileActivity supplies; without arguments, bundle is null and getString
        // throws.
        Bundle bundle = getArguments();
        USERID = bundle.getString("id");
        category = bundle.getInt("category");
        mData = new ProfileData();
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
        // The edit button in this layout is hidden, so this screen offers no edit action.
        mEditSpecial.setVisibility(View.GONE);

        mSportDataList = new ArrayList<>();
        mFacilitiesDataList = new ArrayList<>();
        mSportAdapter = new SportAdapter(getContext(), mSportDataList);
        mFacilitiesAdapter = new FacilitiesAdapter(getContext(), mFacilitiesDataList);

        mSportsRecycler = view.findViewById(R.id.sportsRecycler);
        // setHasFixedSize tells the RecyclerView that its own size does not change with its
        // content, so it can skip re-measuring on each update.
        mSportsRecycler.setHasFixedSize(true);
        mSportsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSportsRecycler.setAdapter(mSportAdapter);

        mFacilitiesRecycler = view.findViewById(R.id.facilitiesRecycler);
        mFacilitiesRecycler.setHasFixedSize(true);
        mFacilitiesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mFacilitiesRecycler.setAdapter(mFacilitiesAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only here, after onCreateView has assigned every view and list that
        // updateUI writes to.
        LoadData();
    }

    void LoadData(){

        // For example, Config.STADIUM gives USER_BASE_URL + "/special/695".
        String URL = Config.USER_BASE_URL + "/special/" + category;
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached; returning early keeps the
                // code away from getActivity and from views that are no longer attached.
                if (!isAdded()) return;
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        // When success is false, the server's message is shown. When success is
                        // true and edit is false, the user has no profile set up and a fixed toast
                        // is shown. Only edit true carries a data object.
                        boolean edit = jsonObject.getBoolean("edit");
                        if (edit){
                            JSONObject json = jsonObject.getJSONObject("data");
                            mData.set_id(json.getString("_id"));
                            mData.setPersonalities(json.getString("personality"));
                            mData.setNumCoaches(json.getInt("numcoaches"));
                            mData.setNumSports(json.getInt("numsports"));
                            JSONArray jsonArray = json.getJSONArray("sports");
                            // Copies the JSON array of ints into a plain array: for example [2, 5]
                            // gives {2, 5}, and an empty array gives length 0, which leaves that
                            // row empty.
                            int[] sports = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++)
                                sports[i] = jsonArray.getInt(i);
                            mData.setSports(sports);
                            jsonArray = json.getJSONArray("facilities");
                            int[] facilities = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++)
                                facilities[i] = jsonArray.getInt(i);
                            mData.setFacilities(facilities);
                            // updateUI runs only on this branch, so a missing or mistyped field
                            // ends in the catch below and the views keep their previous content.
                            updateUI();
                        }
                        else
                            Toast.makeText(getActivity().getApplicationContext(), "User did not setup profile", Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getActivity().getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                }
                catch (JSONException e){
                    // A parse failure is only logged; no toast is shown and the views stay as they
                    // were.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a JSON object holding only user_id, encoded as UTF-8 to match the
                // content type declared below.
                JSONObject jsonObject = new JSONObject();
                try{
                    jsonObject.put("user_id", USERID);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                String str = jsonObject.toString();
                try {
                    return str.getBytes("utf-8");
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
        // The request goes on the queue held by VolleySingleton, which sends it and later calls
        // one of the two listeners above.
        RequestQueue queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        queue.add(request);
    }

    private void updateUI() {
        mNumCoach.setText(String.valueOf(mData.getNumCoaches()));
        mNumSport.setText(String.valueOf(mData.getNumSports()));

        // An empty personalities string hides the whole section; otherwise the section is shown
        // and each line is formatted below.
        if (mData.getPersonalities().isEmpty())
            mLLPersonaltities.setVisibility(View.GONE);
        else {
            mLLPersonaltities.setVisibility(View.VISIBLE);
            // Splits on either \n or \r\n. Non-empty lines get a bullet and blank lines stay
            // blank, so "Coach A\n\nCoach B" becomes "• Coach A\n\n• Coach B\n". split drops
            // trailing empty entries, so trailing newlines add nothing.
            String[] lines = mData.getPersonalities().split("\\r?\\n");
            String str = "";
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].isEmpty())
                    str += "\u2022 " + lines[i] + "\n";
                else
                    str += "\n";
            }
            mPersonalities.setText(str);
        }

        // Each sport id becomes one SportData appended to the list the adapter was built over, and
        // notifyDataSetChanged makes the row redraw; facilities follow the same steps with
        // FacilitiesData.
        int sports[] = mData.getSports();
        for (int i = 0; i < sports.length; i++)
            mSportDataList.add(new SportData(sports[i]));
        mSportAdapter.notifyDataSetChanged();
        int facilities[] = mData.getFacilities();
        for (int i = 0; i < facilities.length; i++)
            mFacilitiesDataList.add(new FacilitiesData(facilities[i]));
        mFacilitiesAdapter.notifyDataSetChanged();
    }
}
