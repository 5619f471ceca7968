/*
 * Shows a coach's profile and lets the coach add to it. When the view is built, loadData posts the
 * stored user id to the server. On a successful reply the "data" object replaces responseObject,
 * init turns each has* flag into a configured RecyclerView, and the matching setup_* method fills
 * that list from the section's array. The click handler opens one of four dialogs; each posts a
 * form and on success appends the new entry locally, first creating the list and adapter if init
 * left that section unset. responseObject and the list fields are the state shared between the
 * load path and these dialogs.
 */
package in.co.caltazo.caltazo1.CoachProfile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.AthleteProfile.AchievementAdapter;
import in.co.caltazo.caltazo1.AthleteProfile.AchievementData;
import in.co.caltazo.caltazo1.AthleteProfile.TeamLeadAdapter;
import in.co.caltazo.caltazo1.AthleteProfile.TeamLeadData;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of every "more" and edit link, so onClick tells them
 * apart by comparing the clicked view against the stored fields.
 */
public class FragmentProfile extends Fragment implements View.OnClickListener {

    /**
     * Holds the whole parsed reply only briefly. After a successful load it is the reply's "data"
     * object, which init, the setup_* methods and editAbout read. editAbout also writes the new
     * "about" text back into it.
     */
    private JSONObject responseObject;

    private ProgressBar mBar;
    private LinearLayout mContent;
    /**
     * Section containers that init makes visible when their flag is true, or that an add dialog
     * makes visible when it creates that section's list.
     */
    private LinearLayout LLmIntl,LLmNat,LLmState,LLmOth,LLmExp;
    /**
     * The mMore* views and mEditAbout are click targets routed through onClick; mAboutMe displays
     * the "about" text.
     */
    private TextView mEditAbout,mMoreIntl,mMoreExp,mMoreNat,mMoreState,mMoreOth,mMoreAch,mAboutMe;
    private RecyclerView mIntl,mNat,mState,mOth,mAch,mExp;
    /**
     * Each list stays null until init finds its section flag true or an add dialog creates it. The
     * add callbacks test for null to decide whether the section's RecyclerView still needs wiring.
     */
    private List<TeamLeadData> mIntlDataList,mNatDataList,mStateDataList,mOthDataList;
    private List<AchievementData> mAchDataList;
    private List<ExperienceData> mExpDataList;
    private TeamLeadAdapter mIntlAdapter,mNatAdapter,mStateAdapter,mOthAdapter;
    private AchievementAdapter mAchAdapter;
    private ExperienceAdapter mExpAdapter;
    /**
     * Filled in onCreate and sent as "user_id" with every request this fragment makes.
     */
    private String USERID;
    /**
     * Reads the id before any view exists, so loadData, started from onCreateView, already has it
     * for the request body.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no "id" was saved, the fallback value is sent as is.
        USERID = getContext().getSharedPreferences(Config.SHP_LOGIN,Context.MODE_PRIVATE).getString("id","");
    }

    /**
     * Looks up every view and then starts the load. Each section's RecyclerView is configured only
     * once the reply arrives, so no list setup happens here.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coach_profile,container,false);

        mEditAbout = view.findViewById(R.id.editAboutMe);
        mMoreIntl  = view.findViewById(R.id.more_intl);
        mMoreExp   = view.findViewById(R.id.more_exp);
        mMoreNat   = view.findViewById(R.id.more_nat);
        mMoreState = view.findViewById(R.id.more_state);
        mMoreOth   = view.findViewById(R.id.more_others);
        mMoreAch   = view.findViewById(R.id.more_ach);

        // All seven click targets share this fragment as their listener; onClick maps each one to
        // its dialog.
        mEditAbout.setOnClickListener(this);
        mMoreIntl.setOnClickListener(this);
        mMoreExp.setOnClickListener(this);
        mMoreNat.setOnClickListener(this);
        mMoreState.setOnClickListener(this);
        mMoreOth.setOnClickListener(this);
        mMoreAch.setOnClickListener(this);

        mAboutMe = view.findViewById(R.id.aboutMeText);

        mIntl  = view.findViewById(R.id.intlRecycler);
        mNat   = view.findViewById(R.id.natRecycler);
        mState = view.findViewById(R.id.stateRecycler);
        mOth   = view.findViewById(R.id.othRecycler);
        mAch   = view.findViewById(R.id.achRecycler);
        mExp   = view.findViewById(R.id.expRecycler);
        mBar = view.findViewById(R.id.mBar);
        mContent = view.findViewById(R.id.content);

        LLmIntl = view.findViewById(R.id.ll_intl);
        LLmOth  = view.findViewById(R.id.ll_oth);
        LLmNat  = view.findViewById(R.id.ll_nat);
        LLmState  = view.findViewById(R.id.ll_state);
        LLmExp = view.findViewById(R.id.ll_exp);

        // With an empty object in place, an editAbout opened before the reply arrives hits a
        // caught JSONException for the missing "about" key and leaves its field blank.
        responseObject = new JSONObject();
        // Must run after mBar and mContent are found, because loadData changes their visibility at
        // once.
        loadData();


        return view;
    }

    /**
     * Copies each entry of the "experience" array into mExpDataList and refreshes the adapter.
     * init calls it only after creating mExpDataList and mExpAdapter; before that both are null. A
     * missing array, or a missing key in any entry, throws, ends the loop and skips
     * notifyDataSetChanged. Entries parsed before the bad one stay in the list, but the adapter is
     * not told about them. With three entries where the second lacks "to", only the first is
     * added.
     */
    private void setup_Experience()
    {
        try{
            JSONArray jsonArray = responseObject.getJSONArray("experience");
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                ExperienceData expData = new ExperienceData();
                expData.set_id(object.getString("_id"));
                expData.setFrom(object.getString("from"));
                expData.setTo(object.getString("to"));
                expData.setTeam(object.getString("team"));
                mExpDataList.add(expData);
            }
            mExpAdapter.notifyDataSetChanged();


        }catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as setup_Experience over the "achievement" array, reading "_id",
     * "date" and "name" into AchievementData. The same partial fill happens when an entry is bad.
     */
    private void setup_Achievements()
    {
        try{
            JSONArray jsonArray = responseObject.getJSONArray("achievement");
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                AchievementData achData = new AchievementData();
                achData.set_id(object.getString("_id"));
                achData.setDate(object.getString("date"));
                achData.setName(object.getString("name"));
                mAchDataList.add(achData);
            }
            mAchAdapter.notifyDataSetChanged();

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "state" array into TeamLeadData items with _id, from, to, role and team. The other
     * three TeamLeadData sections use the same body with a different key and list.
     */
    private void setup_State()
    {
        try{
            JSONArray jsonArray = responseObject.getJSONArray("state");
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                TeamLeadData tdata = new TeamLeadData();
                tdata.set_id(object.getString("_id"));
                tdata.setFrom(object.getString("from"));
                tdata.setTo(object.getString("to"));
                tdata.setRole(object.getString("role"));
                tdata.setTeam(object.getString("team"));
                mStateDataList.add(tdata);
            }
            mStateAdapter.notifyDataSetChanged();

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Fills mOthDataList from the "others" array, the section that init's "hasOth" flag guards.
     */
    private void setup_Others()
    {
        try{
            JSONArray jsonArray = responseObject.getJSONArray("others");
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                TeamLeadData tdata = new TeamLeadData();
                tdata.set_id(object.getString("_id"));
                tdata.setFrom(object.getString("from"));
                tdata.setTo(object.getString("to"));
                tdata.setRole(object.getString("role"));
                tdata.setTeam(object.getString("team"));
                mOthDataList.add(tdata);
            }
            mOthAdapter.notifyDataSetChanged();

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills mNatDataList from the "national" array once init has created the list and its adapter.
     */
    private void setup_National()
    {
        try{
            JSONArray jsonArray = responseObject.getJSONArray("national");
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                TeamLeadData tdata = new TeamLeadData();
                tdata.set_id(object.getString("_id"));
                tdata.setFrom(object.getString("from"));
                tdata.setTo(object.getString("to"));
                tdata.setRole(object.getString("role"));
                tdata.setTeam(object.getString("team"));
                mNatDataList.add(tdata);
            }
            mNatAdapter.notifyDataSetChanged();

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills mIntlDataList from the "international" array; init runs it first among the sections.
     */
    private void setup_International()
    {
        try{
            JSONArray jsonArray = responseObject.getJSONArray("international");
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                TeamLeadData tdata = new TeamLeadData();
                tdata.set_id(object.getString("_id"));
                tdata.setFrom(object.getString("from"));
                tdata.setTo(object.getString("to"));
                tdata.setRole(object.getString("role"));
                tdata.setTeam(object.getString("team"));
                mIntlDataList.add(tdata);
            }
            mIntlAdapter.notifyDataSetChanged();

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"user_id": USERID} as a JSON body to the coach variant of the user endpoint and swaps
     * the content for the progress bar while the request runs. Both reply paths restore the
     * content view. Only a reply whose "success" is true goes on to init and the about text.
     */
    private void loadData()
    {
        String url = Config.USER_BASE_URL+"/special/"+Config.COACH;

        // The swap happens only when the bar is not already GONE. If the bar is GONE, neither view
        // changes and the content stays as it is.
        if(mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        }
        // A StringRequest is used because the overrides below supply the body and the reply is
        // parsed by hand into a JSONObject.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers the reply on the main thread even after the user has left.
                // Returning here when the fragment is detached keeps init and the adapters from
                // calling getContext(), which would then be null.
                if (!isAdded()) return;
                mBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                try {
                    // The parsed reply is replaced by its "data" object before init, so every
                    // later lookup (has* flags, section arrays, "about") is relative to "data". A
                    // reply that is not valid JSON, or lacks "success", is caught below and only
                    // the content view is shown.
                    responseObject = new JSONObject(response);
                    if(responseObject.getBoolean("success")){
                        responseObject = responseObject.getJSONObject("data");
                        init();
                        // A separate try, so a missing "about" skips only the text, after init has
                        // already built the lists.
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path shows the content area with no section set up and no message to
                // the user.
                mBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
            }
        })
        {
            // These two overrides turn the StringRequest into a JSON POST: one sets the content
            // type header, the other builds the body by hand.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject object = new JSONObject();
                try{
                    object.put("user_id",USERID);

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
                String requestBody = object.toString();

                // UTF-8 is a charset every Java platform must support, so the null return below is
                // not reached in practice.
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

        };
        // The app's one request queue, reached through the fragment's context. The fragment must
        // still be attached here, or getContext() returns null.
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);

    }

    /**
     * Reads the six has* flags in a fixed order. For each true flag it makes the container
     * visible, creates a fresh list and adapter, wires the RecyclerView and fills the list. An
     * absent flag throws and ends the whole method, so later sections stay unset. With "hasNat"
     * missing, international and experience are shown, but national, state, others and
     * achievements are not. Sections built here pass true as the adapters' boolean; the add
     * dialogs pass false when they create a list.
     */
    private void init()
    {
        try{
            if(responseObject.getBoolean("hasIntl"))
            {
                LLmIntl.setVisibility(View.VISIBLE);
                mIntlDataList = new ArrayList<>();
                mIntlAdapter = new TeamLeadAdapter(getContext(),mIntlDataList,true,Config.INTERNATIONAL);
                // setHasFixedSize tells the RecyclerView its own size does not change with adapter
                // contents. The lazy creation paths in the add dialogs do not set it.
                mIntl.setHasFixedSize(true);
                mIntl.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                // addItemDecoration adds rather than replaces, so the RecyclerView gets one
                // divider decoration per call.
                mIntl.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                mIntl.setAdapter(mIntlAdapter);
                // The list and adapter above must already exist, because this call appends to
                // mIntlDataList and notifies mIntlAdapter.
                setup_International();
            }

            if(responseObject.getBoolean("hasExp"))
            {
                LLmExp.setVisibility(View.VISIBLE);
                mExpDataList = new ArrayList<>();
                mExpAdapter = new ExperienceAdapter(getContext(),mExpDataList,true);
                mExp.setHasFixedSize(true);
                mExp.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                mExp.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                mExp.setAdapter(mExpAdapter);
                setup_Experience();
            }

            if(responseObject.getBoolean("hasNat"))
            {
                LLmNat.setVisibility(View.VISIBLE);
                mNatDataList = new ArrayList<>();
                mNatAdapter = new TeamLeadAdapter(getContext(),mNatDataList,true,Config.NATIONAL);
                mNat.setHasFixedSize(true);
                mNat.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                mNat.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                mNat.setAdapter(mNatAdapter);
                setup_National();
            }

            if(responseObject.getBoolean("hasState"))
            {
                LLmState.setVisibility(View.VISIBLE);
                mStateDataList = new ArrayList<>();
                mStateAdapter = new TeamLeadAdapter(getContext(),mStateDataList,true,Config.STATE);
                mState.setHasFixedSize(true);
                mState.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                mState.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                mState.setAdapter(mStateAdapter);
                setup_State();
            }
            if(responseObject.getBoolean("hasOth"))
            {
                LLmOth.setVisibility(View.VISIBLE);
                mOthDataList = new ArrayList<>();
                mOthAdapter = new TeamLeadAdapter(getContext(),mOthDataList,true,Config.OTHERS);
                mOth.setHasFixedSize(true);
                mOth.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                mOth.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                mOth.setAdapter(mOthAdapter);
                setup_Others();
            }

            // Unlike the other sections, no container visibility changes for achievements; the
            // layout alone decides whether mAch is shown.
            if(responseObject.getBoolean("hasAch"))
            {
                mAchDataList = new ArrayList<>();
                mAchAdapter = new AchievementAdapter(getContext(),mAchDataList,true);
                mAch.setHasFixedSize(true);
                mAch.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                mAch.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                mAch.setAdapter(mAchAdapter);
                setup_Achievements();
            }



        }catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog prefilled with the current "about" text and, on submit, posts the edited text
     * with the user id. Only a reply with "success" true updates the screen and responseObject and
     * closes the dialog. A false reply or a network error shows a toast and leaves the dialog open
     * for another try.
     */
    private void editAbout()
    {
        final String APIURL = Config.USER_BASE_URL+"/coach/aboutMe";
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_about_me);
        // Makes the dialog as wide as the window, with its height following the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final Button button = dialog.findViewById(R.id.submit);
        // This local mBar is the dialog's own progress bar. In this method and its callbacks it
        // hides the fragment's field of the same name.
        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);
        final TextInputEditText mAbout = dialog.findViewById(R.id.name);
        try {
            mAbout.setText(responseObject.getString("about"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown on each submit and hidden again by either reply path.
                if(mBar.getVisibility()!=View.VISIBLE)
                    mBar.setVisibility(View.VISIBLE);
                JSONObject object = new JSONObject();
                try {
                    object.put("about",mAbout.getText().toString());
                    object.put("user_id",USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // JsonObjectRequest sends object as the JSON body and hands the parsed reply to
                // onResponse.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, APIURL, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mBar.setVisibility(View.GONE);
                        try{
                            if(response.getBoolean("success")){
                                // The text is read from the field again here, at reply time.
                                // Writing it back into responseObject means the next editAbout
                                // opens prefilled with the new value instead of the one first
                                // loaded.
                                mAboutMe.setText(mAbout.getText().toString());
                                responseObject.put("about", mAbout.getText().toString());
                                dialog.dismiss();
                            }
                            else
                                Toast.makeText(getContext(),"Could not update about me",Toast.LENGTH_SHORT).show();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog stays open and keeps the typed text.
                        mBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(),"Could not update about me",Toast.LENGTH_SHORT).show();
                    }
                });
                VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
            }
        });
    }
    /**
     * Handles the four team sections with one dialog. URL_PATH is both the last path segment of
     * the endpoint and the key that picks which local list gets the new entry. Team, role and from
     * are required; an empty to is sent and stored as "Present".
     */
    private void addExp(final String URL_PATH)
    {
        final String APIURL = Config.USER_BASE_URL+"/coach/"+URL_PATH;
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_add_experience);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final Button button = dialog.findViewById(R.id.submit);
        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);
        final TextInputEditText mTeam = dialog.findViewById(R.id.team_name);
        final TextInputEditText mRole = dialog.findViewById(R.id.role);
        final TextInputEditText mFrom = dialog.findViewById(R.id.from);
        final TextInputEditText mTo = dialog.findViewById(R.id.to);

        // Both pickers share one Calendar that starts at the current time. After a From date is
        // chosen, the To picker opens on that same date, and the reverse.
        final Calendar myCalender = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar.MONTH, so the values go in unchanged.
        // With Locale.US, day 5 of month 0 is written as "05-Jan-" followed by the four-digit
        // year. That string is what is later sent as "from".
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, month);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mFrom.setText(sdf.format(myCalender.getTime()));
            }
        };

        // Each click opens a new picker seeded from the shared Calendar.
        mFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(), date, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, month);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mTo.setText(sdf.format(myCalender.getTime()));
            }
        };
        mTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(), date1, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String team = mTeam.getText().toString();
                final String role = mRole.getText().toString();
                final String from = mFrom.getText().toString();
                String to = mTo.getText().toString();
                final String finalTO;
                boolean v = true;
                if(team.isEmpty())
                {
                    mTeam.setError("Team name cannot be empty!!");
                    v = false;
                }
                if(role.isEmpty())
                {
                    mRole.setError("Role cannot be empty!!");
                    v=false;
                }
                if(from.isEmpty())
                {
                    mFrom.setError("From cannot be empty!!");
                    v=false;
                }
                // All three checks run before anything is sent, so every empty required field
                // shows its error at once. With team "Blues", role "Coach", a From date and To
                // left empty, finalTO becomes "Present" and the request goes out. With team empty,
                // the error shows and nothing is sent.
                if(to.isEmpty())
                    finalTO="Present";
                else
                    finalTO = to;

                if(v)
                {
                    if(mBar.getVisibility()!=View.VISIBLE)
                        mBar.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("user_id",USERID);
                        object.put("team",team);
                        object.put("role",role);
                        object.put("from",from);
                        object.put("to",finalTO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, APIURL, object, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The local item is built from the submitted values, not from the
                            // reply, and carries no _id, unlike the items parsed in the setup_*
                            // methods.
                            mBar.setVisibility(View.GONE);
                            try{
                                if(response.getBoolean("success")){
                                    TeamLeadData data = new TeamLeadData();
                                    data.setTeam(team);
                                    data.setFrom(from);
                                    data.setRole(role);
                                    data.setTo(finalTO);
                                    // onClick passes only these four paths, and each matches one
                                    // list. Any other path would dismiss the dialog without adding
                                    // anything.
                                    if(URL_PATH.equals("addInternational")) {
                                        // Reached when init() skipped this section. The list and
                                        // adapter are created and shown here as init() does.
                                        if (mIntlDataList == null) {
                                            mIntlDataList = new ArrayList<>();
                                            mIntlAdapter = new TeamLeadAdapter(getContext(), mIntlDataList, false, Config.INTERNATIONAL);
                                            mIntl.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                            mIntl.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                                            mIntl.setAdapter(mIntlAdapter);
                                            LLmIntl.setVisibility(View.VISIBLE);
                                        }
                                        mIntlDataList.add(data);
                                        mIntlAdapter.notifyDataSetChanged();
                                    }
                                    else if(URL_PATH.equals("addNational"))
                                    {
                                        if(mNatDataList == null)
                                        {
                                            mNatDataList = new ArrayList<>();
                                            mNatAdapter = new TeamLeadAdapter(getContext(),mNatDataList,false,Config.NATIONAL);
                                            mNat.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                            mNat.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                                            mNat.setAdapter(mNatAdapter);
                                            LLmNat.setVisibility(View.VISIBLE);
                                        }
                                        mNatDataList.add(data);
                                        mNatAdapter.notifyDataSetChanged();
                                    }
                                    else if(URL_PATH.equals("addState"))
                                    {
                                        if(mStateDataList == null)
                                        {
                                            mStateDataList = new ArrayList<>();
                                            mStateAdapter = new TeamLeadAdapter(getContext(),mStateDataList,false,Config.STATE);
                                            mState.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                            mState.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                                            mState.setAdapter(mStateAdapter);
                                            LLmState.setVisibility(View.VISIBLE);
                                        }
                                        mStateDataList.add(data);
                                        mStateAdapter.notifyDataSetChanged();
                                    }
                                    else if(URL_PATH.equals("addOthers"))
                                    {
                                        if(mOthDataList == null)
                                        {
                                            mOthDataList = new ArrayList<>();
                                            mOthAdapter = new TeamLeadAdapter(getContext(),mOthDataList,false,Config.OTHERS);
                                            mOth.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                            mOth.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                                            mOth.setAdapter(mOthAdapter);
                                            LLmOth.setVisibility(View.VISIBLE);
                                        }
                                        mOthDataList.add(data);
                                        mOthAdapter.notifyDataSetChanged();
                                    }
                                    // Closing only on success keeps the entered values in the
                                    // dialog when the server refuses or the request fails.
                                    dialog.dismiss();
                                }
                                else
                                    Toast.makeText(getContext(),"Could not add experience",Toast.LENGTH_SHORT).show();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(),"Could not add experience",Toast.LENGTH_SHORT).show();
                        }
                    });
                    VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
                }
            }
        });

    }

    /**
     * Posts a name and an optional date to addAchievement. Only the name is required, so an empty
     * date is sent as an empty string. On success the item goes into mAchDataList; if init skipped
     * the achievement section, the list, its adapter and the RecyclerView wiring are created here
     * first.
     */
    private void addAchievement()
    {
        final String APIURL = Config.USER_BASE_URL+"/coach/addAchievement";
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_add_achievement);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        final Button button = dialog.findViewById(R.id.submit);
        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);

        final TextInputEditText mName = dialog.findViewById(R.id.name);
        final TextInputEditText mDate = dialog.findViewById(R.id.date);

        // Starts at the current date. The picker writes its result into mDate in the same
        // "dd-MMM-yyyy" form the experience dialogs use.
        final Calendar myCalender = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, month);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mDate.setText(sdf.format(myCalender.getTime()));
            }
        };
        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(), date1, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = mName.getText().toString();
                final String date = mDate.getText().toString();
                boolean v = true;
                if(name.isEmpty())
                {
                    mName.setError("Achievement cannot be empty");
                    v =false;
                }
                if(v){
                    if(mBar.getVisibility()!=View.VISIBLE)
                        mBar.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("user_id",USERID);
                        object.put("name",name);
                        object.put("date",date);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, APIURL, object, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mBar.setVisibility(View.GONE);
                            try{
                                if(response.getBoolean("success")){
                                    AchievementData data = new AchievementData();
                                    data.setDate(date);
                                    data.setName(name);
                                    // As in init's achievement branch, no container visibility
                                    // changes here.
                                    if(mAchDataList == null)
                                    {
                                        mAchDataList = new ArrayList<>();
                                        mAchAdapter = new AchievementAdapter(getContext(),mAchDataList,false);
                                        mAch.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                        mAch.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                                        mAch.setAdapter(mAchAdapter);
                                    }
                                    mAchDataList.add(data);
                                    dialog.dismiss();
                                    mAchAdapter.notifyDataSetChanged();
                                }
                                else
                                    Toast.makeText(getContext(),"Could not add achievement",Toast.LENGTH_SHORT).show();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(),"Could not add achievement",Toast.LENGTH_SHORT).show();
                        }
                    });
                    VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
                }
            }
        });
    }

    /**
     * Reuses the experience dialog layout for the coaching-experience section but hides the role
     * field and neither checks nor sends a role. Otherwise the checks, the "Present" default for
     * an empty to, and the lazy list creation follow addExp, with ExperienceData in place of
     * TeamLeadData.
     */
    private void addCoachExp()
    {
        final String APIURL = Config.USER_BASE_URL+"/coach/addExperience";
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_add_experience);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final Button button = dialog.findViewById(R.id.submit);
        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);
        final TextInputEditText mTeam = dialog.findViewById(R.id.team_name);
        final TextInputEditText mRole = dialog.findViewById(R.id.role);
        // Hidden because this request carries only user_id, team, from and to.
        mRole.setVisibility(View.GONE);
        final TextInputEditText mFrom = dialog.findViewById(R.id.from);
        final TextInputEditText mTo = dialog.findViewById(R.id.to);

        final Calendar myCalender = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, month);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mFrom.setText(sdf.format(myCalender.getTime()));
            }
        };

        mFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(), date, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, month);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mTo.setText(sdf.format(myCalender.getTime()));
            }
        };
        mTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(), date1, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String team = mTeam.getText().toString();
                final String from = mFrom.getText().toString();
                String to = mTo.getText().toString();
                final String finalTO;
                boolean v = true;
                if(team.isEmpty())
                {
                    mTeam.setError("Team name cannot be empty!!");
                    v = false;
                }
                if(from.isEmpty())
                {
                    mFrom.setError("From cannot be empty!!");
                    v=false;
                }
                if(to.isEmpty())
                    finalTO="Present";
                else
                    finalTO = to;

                if(v)
                {
                    if(mBar.getVisibility()!=View.VISIBLE)
                        mBar.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("user_id",USERID);
                        object.put("team",team);
                        object.put("from",from);
                        object.put("to",finalTO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, APIURL, object, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mBar.setVisibility(View.GONE);
                            try{
                                if(response.getBoolean("success")){
                                    ExperienceData data = new ExperienceData();
                                    data.setTeam(team);
                                    data.setFrom(from);
                                    data.setTo(finalTO);

                                    // Reached when init found "hasExp" false or absent. The
                                    // adapter then gets false where init passes true.
                                    if(mExpDataList == null)
                                    {
                                        mExpDataList = new ArrayList<>();
                                        mExpAdapter = new ExperienceAdapter(getContext(),mExpDataList,false);
                                        mExp.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                        mExp.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
                                        mExp.setAdapter(mExpAdapter);
                                        LLmExp.setVisibility(View.VISIBLE);
                                    }
                                    mExpDataList.add(data);
                                    mExpAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                                else
                                    Toast.makeText(getContext(),"Could not add experience",Toast.LENGTH_SHORT).show();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(),"Could not add experience",Toast.LENGTH_SHORT).show();
                        }
                    });
                    VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
                }
            }
        });

    }

    /**
     * Only defers to the base class; all view lookups happen in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Compares by reference against the fields found in onCreateView, and a view that matches none
     * of them is ignored. The four team sections share addExp and differ only in the path passed
     * to it.
     */
    @Override
    public void onClick(View view) {
        if(view == mMoreIntl)
            addExp("addInternational");
        else if(view==mMoreNat)
            addExp("addNational");
        else if(view==mMoreState)
            addExp("addState");
        else if(view==mMoreOth)
            addExp("addOthers");
        else if(view==mMoreAch)
            addAchievement();
        else if(view == mEditAbout)
            editAbout();
        else if (view==mMoreExp)
            addCoachExp();
    }
}
