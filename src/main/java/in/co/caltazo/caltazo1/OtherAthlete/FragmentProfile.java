/*
 * Shows another athlete's profile as a read-only screen. It reads a user id from the fragment
 * arguments, posts it as JSON to the server and, on a successful reply, replaces the shared
 * responseObject with its "data" object. init then reads five section flags and, for each flag
 * that is true, builds a list, an adapter and a RecyclerView, and calls the matching setup_ method
 * to fill the list from the array of the same name. The about text is set after the sections are
 * built.
 */
package in.co.caltazo.caltazo1.OtherAthlete;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.AthleteProfile.AchievementAdapter;
import in.co.caltazo.caltazo1.AthleteProfile.AchievementData;
import in.co.caltazo.caltazo1.AthleteProfile.TeamLeadAdapter;
import in.co.caltazo.caltazo1.AthleteProfile.TeamLeadData;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment {

    private TextView mAboutMe;
    private RecyclerView mIntl;
    private RecyclerView mNat;
    private RecyclerView mState;
    private RecyclerView mOth;
    private RecyclerView mAch;
    private TextView mEditAbout;
    private TextView mMoreIntl;
    private TextView mMoreNat;
    private TextView mMoreState;
    private TextView mMoreOth;
    private TextView mMoreAch;
    private ProgressBar mBar;
    private LinearLayout mContent;
    /**
     * Set once in onCreate from the "id" argument and sent as "user_id" in the request body.
     */
    private String USERID;
    /**
     * Wrappers around the team sections; init makes one visible only when its "has…" flag is true.
     */
    private LinearLayout LLmIntl;
    private LinearLayout LLmNat;
    private LinearLayout LLmOth;
    private LinearLayout LLmState;



    /**
     * Each list and adapter pair stays null until init finds its flag true, so the setup_ methods
     * may only run after init creates them.
     */
    private TeamLeadAdapter mIntlAdapter;
    private List<TeamLeadData> mIntlDataList;
    private TeamLeadAdapter mNatAdapter;
    private List<TeamLeadData> mNatDataList;
    private TeamLeadAdapter mStateAdapter;
    private List<TeamLeadData> mStateDataList;
    private TeamLeadAdapter mOthAdapter;
    private List<TeamLeadData> mOthDataList;
    private AchievementAdapter mAchAdapter;
    private List<AchievementData> mAchDataList;

    /**
     * Holds first the parsed reply and then its nested "data" object, which init and every setup_
     * method read from.
     */
    private JSONObject responseObject;
    int category;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments Bundle holding "id"; without any
        // arguments getArguments returns null and this line throws.
        USERID = bundle.getString("id");
        category = bundle.getInt("category");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_athlete_profile, container, false);
        mEditAbout = view.findViewById(R.id.editAboutMe);
        mMoreIntl = view.findViewById(R.id.more_intl);
        mMoreNat = view.findViewById(R.id.more_nat);
        mMoreState = view.findViewById(R.id.more_state);
        mMoreOth = view.findViewById(R.id.more_others);
        mMoreAch = view.findViewById(R.id.more_ach);

        // The inflated layout carries edit and "more" controls; all six are hidden so nothing on
        // this screen can be edited or expanded.
        mEditAbout.setVisibility(View.GONE);
        mMoreIntl.setVisibility(View.GONE);
        mMoreNat.setVisibility(View.GONE);
        mMoreState.setVisibility(View.GONE);
        mMoreOth.setVisibility(View.GONE);
        mMoreAch.setVisibility(View.GONE);

        mAboutMe = view.findViewById(R.id.aboutMeText);
        mIntl = view.findViewById(R.id.intlRecycler);
        mNat = view.findViewById(R.id.natRecycler);
        mState = view.findViewById(R.id.stateRecycler);
        mOth = view.findViewById(R.id.othRecycler);
        mAch = view.findViewById(R.id.achRecycler);
        mBar = view.findViewById(R.id.mBar);
        mContent = view.findViewById(R.id.content);
        LLmIntl = view.findViewById(R.id.ll_intl);
        LLmOth = view.findViewById(R.id.ll_oth);
        LLmNat = view.findViewById(R.id.ll_nat);
        LLmState = view.findViewById(R.id.ll_state);

        // Starts as an empty object so the field is never null before the response arrives and
        // replaces it.
        responseObject = new JSONObject();


        // Called on every view creation, so recreating the view issues a fresh request against the
        // newly inflated views.
        loadData();

        return view;
    }

    /**
     * Turns each element of "achievement" into an AchievementData with its date and name, then
     * notifies the adapter once. A missing key throws, stops the loop and skips the notify.
     */
    private void setup_Achievements(){
        try {
            JSONArray achArray = responseObject.getJSONArray("achievement");
            for(int i=0; i< achArray.length(); i++){
                JSONObject obj = achArray.getJSONObject(i);
                AchievementData data = new AchievementData();
                data.setDate(obj.getString("date"));
                data.setName(obj.getString("name"));
                mAchDataList.add(data);
            }
            mAchAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps each element of "state" to a TeamLeadData with from, to, role and team. For example, an
     * array of two objects appends two entries and notifies the adapter once.
     */
    private void setup_State(){
        try {
            JSONArray stateArr = responseObject.getJSONArray("state");
            for(int i=0; i< stateArr.length(); i++){
                JSONObject obj = stateArr.getJSONObject(i);
                TeamLeadData data = new TeamLeadData();
                data.setFrom(obj.getString("from"));
                data.setTo(obj.getString("to"));
                data.setRole(obj.getString("role"));
                data.setTeam(obj.getString("team"));
                mStateDataList.add(data);
            }
            mStateAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as setup_State, applied to the "others" array and the others list.
     */
    private void setup_Others(){
        try {
            JSONArray othArr = responseObject.getJSONArray("others");
            for(int i=0; i< othArr.length(); i++){
                JSONObject obj = othArr.getJSONObject(i);
                TeamLeadData data = new TeamLeadData();
                data.setFrom(obj.getString("from"));
                data.setTo(obj.getString("to"));
                data.setRole(obj.getString("role"));
                data.setTeam(obj.getString("team"));
                mOthDataList.add(data);
            }
            mOthAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as setup_State, applied to the "national" array and the national list.
     */
    private void setup_National(){
        try {
            JSONArray natArr = responseObject.getJSONArray("national");
            for(int i=0; i< natArr.length(); i++){
                JSONObject obj = natArr.getJSONObject(i);
                TeamLeadData data = new TeamLeadData();
                data.setFrom(obj.getString("from"));
                data.setTo(obj.getString("to"));
                data.setRole(obj.getString("role"));
                data.setTeam(obj.getString("team"));
                mNatDataList.add(data);
            }
            mNatAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as setup_State, applied to the "international" array and the international
     * list.
     */
    private void setup_International(){

        try {

            JSONArray intlArr = responseObject.getJSONArray("international");
            for(int i=0; i< intlArr.length(); i++){
                JSONObject obj = intlArr.getJSONObject(i);
                TeamLeadData data = new TeamLeadData();
                data.setFrom(obj.getString("from"));
                data.setTo(obj.getString("to"));
                data.setRole(obj.getString("role"));
                data.setTeam(obj.getString("team"));
                mIntlDataList.add(data);
            }
            mIntlAdapter.notifyDataSetChanged();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadData() {


        // Every profile is fetched from the same endpoint; which athlete is returned depends only
        // on the user_id in the body.
        String URL = Config.USER_BASE_URL + "/special/" + Config.ATHLETE;
        // Shows the spinner and hides the content only while the bar is not GONE. Once a response
        // or error has set it to GONE, this block leaves both views alone.
        if(mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The reply can arrive after the fragment has been detached. Returning
                        // early avoids touching views and calling getContext while it is no longer
                        // attached.
                        if (!isAdded()) return;
                        mBar.setVisibility(View.GONE);
                        mContent.setVisibility(View.VISIBLE);
                        try {
                            // Replaces the placeholder with the full reply. When "success" is
                            // false the field stays as the whole reply and no section is built,
                            // though the content area has already been shown.
                            responseObject = new JSONObject(s);
                            if(responseObject.getBoolean("success")){
                                // From here on responseObject is the inner "data" object, which is
                                // the object init reads its flags and arrays from.
                                responseObject = responseObject.getJSONObject("data");

                                init();
                                // Wrapped on its own so that a missing "about" key leaves only the
                                // about text unset. The sections init already built are
                                // unaffected.
                                try {
                                    mAboutMe.setText(responseObject.getString("about"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the spinner is removed and the content area is shown anyway,
                        // with no sections filled and no about text.
                        mBar.setVisibility(View.GONE);
                        mContent.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("user_id", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = requestObject.toString();
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // not expected to run. Returning null from it would send no body.
                    return requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON so it matches what getBody produces, rather than
                // Volley's default form encoding.
                return "application/json; charset=utf-8";
            }
        };

        // The request goes onto the queue held by VolleySingleton for this context; the listeners
        // run when it completes.
        RequestQueue requestQueue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Checks the flags in a fixed order: international, national, state, others, achievements.
     * getBoolean throws when a flag is missing, and the single catch then skips every later
     * section. For example, if "hasNat" is absent, international is still shown, but state, others
     * and achievements are never built.
     */
    private void init(){
        try {
            // For each enabled section the list is created first and handed to the adapter, so the
            // rows added by setup_ go into the list the adapter displays.
            if(responseObject.getBoolean("hasIntl")){
                LLmIntl.setVisibility(View.VISIBLE);
                mIntlDataList = new ArrayList<>();
                mIntlAdapter = new TeamLeadAdapter(getContext(), mIntlDataList,false, Config.INTERNATIONAL);
                mIntl.setHasFixedSize(true);
                mIntl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                // A new divider is added each time init runs. A second call on the same views
                // would stack another divider.
                mIntl.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mIntl.setAdapter(mIntlAdapter);
                setup_International();
            }

            if(responseObject.getBoolean("hasNat")){
                LLmNat.setVisibility(View.VISIBLE);
                mNatDataList = new ArrayList<>();
                mNatAdapter = new TeamLeadAdapter(getContext(), mNatDataList,false, Config.NATIONAL);
                mNat.setHasFixedSize(true);
                mNat.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                mNat.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mNat.setAdapter(mNatAdapter);
                setup_National();
            }

            if(responseObject.getBoolean("hasState")){
                LLmState.setVisibility(View.VISIBLE);
                mStateDataList = new ArrayList<>();
                mStateAdapter = new TeamLeadAdapter(getContext(), mStateDataList,false, Config.STATE);
                mState.setHasFixedSize(true);
                mState.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                mState.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mState.setAdapter(mStateAdapter);
                setup_State();
            }

            if(responseObject.getBoolean("hasOth")){
                LLmOth.setVisibility(View.VISIBLE);
                mOthDataList = new ArrayList<>();
                mOthAdapter = new TeamLeadAdapter(getContext(), mOthDataList,false, Config.OTHERS);
                mOth.setHasFixedSize(true);
                mOth.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                mOth.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mOth.setAdapter(mOthAdapter);
                setup_Others();
            }

            // The achievements block changes no wrapper's visibility, so whether that area shows
            // depends on the layout alone.
            if(responseObject.getBoolean("hasAch")){
                mAchDataList = new ArrayList<>();
                mAchAdapter = new AchievementAdapter(getContext(),mAchDataList,false);
                mAch.setHasFixedSize(true);
                mAch.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                mAch.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mAch.setAdapter(mAchAdapter);
                setup_Achievements();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds nothing beyond the base behaviour. Views are bound and loading starts in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
