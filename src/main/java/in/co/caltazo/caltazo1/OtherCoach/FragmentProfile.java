/*
 * Shows another user's coach profile read-only by posting the user id from the fragment arguments
 * to the server and filling the about text and up to six lists from the reply. onCreate reads the
 * arguments, and onCreateView binds the views, hides the edit and "more" controls, then calls
 * loadData. The Volley response listener replaces responseObject with the reply's "data" object
 * and calls init. For each "has..." flag that is true, init builds that section's list, adapter
 * and RecyclerView, then calls the matching setup_ method, which copies the JSON array into the
 * list and notifies the adapter.
 */
package in.co.caltazo.caltazo1.OtherCoach;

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
import in.co.caltazo.caltazo1.CoachProfile.ExperienceAdapter;
import in.co.caltazo.caltazo1.CoachProfile.ExperienceData;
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
    //Retrieving Data
    private JSONObject responseObject;

    //UI
    private RecyclerView mIntl, mNat, mState, mOth, mAch, mExp;
    /**
     * Spinner and content container swap visibility, so only one of them shows while a request is
     * pending and after it ends.
     */
    private ProgressBar mBar;
    private LinearLayout mContent;
    private TextView mEditAbout,mAboutMe,mMoreIntl,mMoreExp,mMoreNat,mMoreState,mMoreOth,mMoreAch;
    /**
     * Wrapper layouts that init makes visible only for sections whose flag is true in the reply.
     */
    private LinearLayout LLmIntl,LLmOth,LLmNat,LLmState,LLmExp;
    //Data for the user.
    private String USERID;


    //Data Storage
    private List<TeamLeadData> mIntlDataList, mNatDataList, mStateDataList, mOthDataList;
    /**
     * Each list and adapter stays null until init finds its section flag true, so a setup_ method
     * may only run after init has built its pair.
     */
    private TeamLeadAdapter mIntlAdapter, mNatAdapter, mStateAdapter, mOthAdapter;
    private List<AchievementData> mAchDataList;
    private AchievementAdapter mAchAdapter;
    private List<ExperienceData> mExpDataList;
    private ExperienceAdapter mExpAdapter;



    /**
     * Expects an arguments bundle holding the profile's user id under "id" and an int under
     * "category"; getArguments() is called without a null check.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        USERID = args.getString("id");
        category = args.getInt("category");
    }

    /**
     * Set once from the arguments in onCreate and not read anywhere else in this class.
     */
    int category;
    //This will initialize all the views.
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated into its container without attaching, as a Fragment must, because
        // the system adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_coach_profile, container, false);

        mEditAbout = v.findViewById(R.id.editAboutMe);
        mMoreIntl = v.findViewById(R.id.more_intl);
        mMoreExp = v.findViewById(R.id.more_exp);
        mMoreNat = v.findViewById(R.id.more_nat);
        mMoreState = v.findViewById(R.id.more_state);
        mMoreOth = v.findViewById(R.id.more_others);
        mMoreAch = v.findViewById(R.id.more_ach);

        // Editing and "more" links are hidden since this screen only displays someone else's
        // profile.
        mEditAbout.setVisibility(View.GONE);
        mMoreIntl.setVisibility(View.GONE);
        mMoreExp.setVisibility(View.GONE);
        mMoreNat.setVisibility(View.GONE);
        mMoreState.setVisibility(View.GONE);
        mMoreOth.setVisibility(View.GONE);
        mMoreAch.setVisibility(View.GONE);


        mAboutMe=v.findViewById(R.id.aboutMeText);
        mIntl = v.findViewById(R.id.intlRecycler);
        mNat = v.findViewById(R.id.natRecycler);
        mState = v.findViewById(R.id.stateRecycler);
        mOth = v.findViewById(R.id.othRecycler);
        mAch = v.findViewById(R.id.achRecycler);
        mExp = v.findViewById(R.id.expRecycler);

        mBar = v.findViewById(R.id.mBar);
        mContent = v.findViewById(R.id.content);

        LLmIntl=v.findViewById(R.id.ll_intl);
        LLmOth=v.findViewById(R.id.ll_oth);
        LLmNat=v.findViewById(R.id.ll_nat);
        LLmState=v.findViewById(R.id.ll_state);
        LLmExp=v.findViewById(R.id.ll_exp);

        // Reset before each fetch, so responseObject is never null while the request is in flight.
        responseObject=new JSONObject();
        // Runs on every onCreateView, so a recreated view fetches the profile again instead of
        // reusing earlier data.
        loadData();


        return v;
    }

    //All Setup Starts here.
    private void setup_Experience(){
        // Each entry needs "from", "to" and "team" strings. A missing one throws at once, leaving
        // earlier entries in the list but skipping notifyDataSetChanged; for example, if entry 2
        // of 3 lacks "team", only entry 1 is in the list and the adapter is not told.
        try{
            JSONArray experience=responseObject.getJSONArray("experience");
            for(int i=0;i<experience.length();i++){
                JSONObject obj=experience.getJSONObject(i);
                ExperienceData cur=new ExperienceData();
                cur.setFrom(obj.getString("from"));
                cur.setTo(obj.getString("to"));
                cur.setTeam(obj.getString("team"));
                mExpDataList.add(cur);
            }
            mExpAdapter.notifyDataSetChanged();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    private void setup_Achievements(){
        try{
            // Reads the "achievement" array and needs "date" and "name" on each entry; a missing
            // key stops the loop the same way as in setup_Experience.
            JSONArray ach=responseObject.getJSONArray("achievement");
            for(int i=0;i<ach.length();i++){
                JSONObject obj=ach.getJSONObject(i);
                AchievementData cur=new AchievementData();
                cur.setDate(obj.getString("date"));
                cur.setName(obj.getString("name"));
                mAchDataList.add(cur);
            }
            mAchAdapter.notifyDataSetChanged();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    private void setup_State(){
        try{
            // The state, others, national and international loaders share one shape: each entry
            // needs "from", "to", "role" and "team", and they differ only in the JSON key and the
            // target list.
            JSONArray state=responseObject.getJSONArray("state");
            for(int i=0;i<state.length();i++){
                JSONObject obj=state.getJSONObject(i);
                TeamLeadData cur=new TeamLeadData();
                cur.setFrom(obj.getString("from"));
                cur.setTo(obj.getString("to"));
                cur.setRole(obj.getString("role"));
                cur.setTeam(obj.getString("team"));
                mStateDataList.add(cur);
            }
            mStateAdapter.notifyDataSetChanged();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    private void setup_Others(){
        try{
            JSONArray others=responseObject.getJSONArray("others");
            for(int i=0;i<others.length();i++){
                JSONObject obj=others.getJSONObject(i);
                TeamLeadData cur=new TeamLeadData();
                cur.setFrom(obj.getString("from"));
                cur.setTo(obj.getString("to"));
                cur.setRole(obj.getString("role"));
                cur.setTeam(obj.getString("team"));
                mOthDataList.add(cur);
            }
            mOthAdapter.notifyDataSetChanged();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    private void setup_National(){
        try{
            JSONArray national=responseObject.getJSONArray("national");
            for(int i=0;i<national.length();i++){
                JSONObject obj=national.getJSONObject(i);
                TeamLeadData cur=new TeamLeadData();
                cur.setFrom(obj.getString("from"));
                cur.setTo(obj.getString("to"));
                cur.setRole(obj.getString("role"));
                cur.setTeam(obj.getString("team"));
                mNatDataList.add(cur);
            }
            mNatAdapter.notifyDataSetChanged();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    private void setup_International(){
        try{
            JSONArray intl=responseObject.getJSONArray("international");
            for(int i=0;i<intl.length();i++){
                JSONObject obj=intl.getJSONObject(i);
                TeamLeadData cur=new TeamLeadData();
                cur.setFrom(obj.getString("from"));
                cur.setTo(obj.getString("to"));
                cur.setRole(obj.getString("role"));
                cur.setTeam(obj.getString("team"));
                mIntlDataList.add(cur);
            }
            mIntlAdapter.notifyDataSetChanged();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    //loadData() retrieves the data from server
    private void loadData(){

        String url= Config.USER_BASE_URL+"/special/"+Config.COACH;

        // The spinner is shown and the content hidden only if an earlier reply on this view has
        // not already set the bar to GONE.
        if(mBar.getVisibility()!=View.GONE){
            mBar.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        }

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops if the fragment is no longer attached, so a late reply does not touch
                // views or call getContext() after the screen has gone.
                if (!isAdded()) return;
                // Content is shown before parsing, so an unparseable reply or success=false leaves
                // the layout visible with no sections filled.
                mBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                try {
                    responseObject = new JSONObject(response);

                    if (responseObject.getBoolean("success")) {
                        // From here on the fields read by init and the setup_ methods are looked
                        // up inside "data", not at the top level of the reply.
                        responseObject = responseObject.getJSONObject("data");


                        // Lists are built before the about text is set. The about text has its own
                        // try, so a missing "about" does not stop the lists, and a list error does
                        // not stop the about text.
                        init();
                        try{
                            mAboutMe.setText(responseObject.getString("about"));
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }


                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the spinner is hidden and the content shown, with
                // every section still hidden as inflated.
                mBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Request body is a JSON object with a single "user_id" field taken from the
                // fragment arguments.
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("user_id",USERID);
                }catch(JSONException e){
                    e.printStackTrace();
                }

                String data=jsonObject.toString();
                try {
                    return data.getBytes("utf-8");
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                // Reached only if UTF-8 encoding throws, which the platform does not do, because
                // UTF-8 is always supported.
                return null;
            }

            @Override
            public String getBodyContentType() {
                // Content type matches the JSON body built in getBody, so the server reads the
                // post as JSON rather than form data.
                return "application/json; charset=utf-8";
            }
        };
        // The shared queue from VolleySingleton runs the request off the main thread and delivers
        // both listeners on the main thread.
        RequestQueue queue= VolleySingleton.getInstance(getContext()).getRequestQueue();
        queue.add(stringRequest);
    }

    //init() will add adapters and layout managers to the recyclerViews.
    private  void init(){

        // A single try covers all six flags, so the order matters: getBoolean throws if a flag is
        // missing, and the sections after it are skipped. For example, if "hasNat" is absent, the
        // international and experience sections are filled but the national, state, others and
        // achievement sections are not.
        try{
            if(responseObject.getBoolean("hasIntl")){
                LLmIntl.setVisibility(View.VISIBLE);
                mIntlDataList=new ArrayList<>();
                // The false argument and the Config section constant go to the adapter unchanged;
                // the other team-lead sections pass their own constants the same way.
                mIntlAdapter=new TeamLeadAdapter(getContext(),mIntlDataList,false,Config.INTERNATIONAL);

                // Fixed size lets the RecyclerView skip re-measuring itself when items change,
                // since its size does not depend on its content.
                mIntl.setHasFixedSize(true);
                LinearLayoutManager llm=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mIntl.setLayoutManager(llm);
                // init runs once per reply, and each reply comes with a freshly inflated view, so
                // this divider is added only once to each RecyclerView.
                mIntl.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mIntl.setAdapter(mIntlAdapter);

                // Runs only after the adapter is attached, so its notifyDataSetChanged call
                // updates a list that is already on screen.
                setup_International();
            }

            if(responseObject.getBoolean("hasExp")){
                LLmExp.setVisibility(View.VISIBLE);
                mExpDataList=new ArrayList<>();
                mExpAdapter=new ExperienceAdapter(getContext(),mExpDataList,false);

                mExp.setHasFixedSize(true);
                LinearLayoutManager llm=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mExp.setLayoutManager(llm);
                mExp.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mExp.setAdapter(mExpAdapter);

                setup_Experience();
            }

            if(responseObject.getBoolean("hasNat")){
                LLmNat.setVisibility(View.VISIBLE);
                mNatDataList=new ArrayList<>();
                mNatAdapter=new TeamLeadAdapter(getContext(),mNatDataList,false,Config.NATIONAL);

                mNat.setHasFixedSize(true);
                LinearLayoutManager llm=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mNat.setLayoutManager(llm);
                mNat.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mNat.setAdapter(mNatAdapter);

                setup_National();
            }

            if(responseObject.getBoolean("hasState")){
                LLmState.setVisibility(View.VISIBLE);
                mStateDataList=new ArrayList<>();
                mStateAdapter=new TeamLeadAdapter(getContext(),mStateDataList,false,Config.STATE);

                mState.setHasFixedSize(true);
                LinearLayoutManager llm=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mState.setLayoutManager(llm);
                mState.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mState.setAdapter(mStateAdapter);

                setup_State();
            }

            if(responseObject.getBoolean("hasOth")){
                LLmOth.setVisibility(View.VISIBLE);
                mOthDataList=new ArrayList<>();
                mOthAdapter=new TeamLeadAdapter(getContext(),mOthDataList,false,Config.OTHERS);

                mOth.setHasFixedSize(true);
                LinearLayoutManager llm=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mOth.setLayoutManager(llm);
                mOth.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mOth.setAdapter(mOthAdapter);


                setup_Others();
            }

            if(responseObject.getBoolean("hasAch")){
                // Unlike the other sections, no wrapper layout is made visible here; the
                // achievement list's visibility comes from the inflated layout.
                mAchDataList=new ArrayList<>();
                mAchAdapter=new AchievementAdapter(getContext(),mAchDataList,false);

                mAch.setHasFixedSize(true);
                LinearLayoutManager llm=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mAch.setLayoutManager(llm);
                mAch.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                mAch.setAdapter(mAchAdapter);

                setup_Achievements();
            }


        }
        catch (JSONException e){
            e.printStackTrace();
        }



    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Adds nothing to the base class; all view setup happens in onCreateView and the network
        // callbacks.
        super.onViewCreated(view, savedInstanceState);
    }
}
