/*
 * Shows the signed-in athlete's profile. The page has an about text, four experience lists
 * (international, national, state and others) and an achievement list, and the user can add to
 * each list or edit the about text. onCreateView binds the views and calls loadData, which posts
 * the stored user id. On success, loadData keeps the returned data object in responseObject and
 * hands it to init, which builds only the sections whose flag is true and fills them through the
 * setup_ methods. Each header link opens a dialog that posts one new entry; on success the entry
 * is appended to the matching in-memory list. Adding experience first makes sure the sport's role
 * names are cached in SPORT and roles through prepareOptions and getRoles.
 */
package in.co.caltazo.caltazo1.AthleteProfile;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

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
 * Acts as the single click listener for the four experience links, the achievement link and the
 * edit-about link; onClick tells them apart by reference.
 */
public class FragmentProfile extends Fragment implements View.OnClickListener {

    private TextView mMoreIntl, mMoreNat, mMoreState, mMoreOth, mMoreAch,mEditAbout;
    private TextView mAboutMe;
    private RecyclerView mIntl, mNat, mState, mOth, mAch;
    private ProgressBar mBar;
    private LinearLayout mContent, LLmIntl, LLmNat, LLmOth, LLmState;

    /**
     * Each list and adapter stays null until init builds its section or the first successful add
     * creates it. The adapters wrap these same list objects, so appending to a list and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private List<TeamLeadData> mIntlDataList, mNatDataList, mStateDataList, mOthDataList;
    private List<AchievementData> mAchDataList;

    private TeamLeadAdapter mIntlAdapter, mNatAdapter, mStateAdapter, mOthAdapter;
    private AchievementAdapter mAchAdapter;

    /**
     * Starts as an empty object in onCreateView and, after a successful load, holds the reply's
     * data object. init, the setup_ methods and editAbout read it, and editAbout writes the saved
     * about text back into it.
     */
    private JSONObject responseObject;
    /**
     * Sent as user_id in every request; it is an empty string when the login preferences hold no
     * id.
     */
    private String USERID;
    /**
     * Sport whose roles were last requested; null at first, so the first experience click always
     * goes through getRoles.
     */
    private String SPORT=null;
    /**
     * Role names for SPORT; while null, addExp leaves the role field as free text and disables the
     * spinner.
     */
    private String[] roles=null;
    private ArrayAdapter<String> mRolesAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the id is already set when loadData builds its
        // request body.
        USERID = this.getContext().getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).getString("id", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All views are bound before loadData is called, because its callback and init write to
        // the recycler views and section containers directly.
        View view = inflater.inflate(R.layout.fragment_athlete_profile, container, false);
        mEditAbout = view.findViewById(R.id.editAboutMe);
        mMoreIntl = view.findViewById(R.id.more_intl);
        mMoreNat = view.findViewById(R.id.more_nat);
        mMoreState = view.findViewById(R.id.more_state);
        mMoreOth = view.findViewById(R.id.more_others);
        mMoreAch = view.findViewById(R.id.more_ach);

        // All six links share this fragment as listener, and onClick compares the clicked view
        // against these fields.
        mEditAbout.setOnClickListener(this);
        mMoreIntl.setOnClickListener(this);
        mMoreNat.setOnClickListener(this);
        mMoreState.setOnClickListener(this);
        mMoreOth.setOnClickListener(this);
        mMoreAch.setOnClickListener(this);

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

        // Reset to an empty object so that editAbout, if opened before the load returns, finds no
        // about key and prefills nothing.
        responseObject = new JSONObject();
        loadData();
        return view;
    }

    /**
     * Turns each element of the achievement array into an AchievementData with date, name and _id,
     * appends it to mAchDataList and refreshes the adapter once; init must have created the list
     * and adapter first. A missing array or field throws JSONException: elements parsed before it
     * stay in the list, but the refresh is skipped.
     */
    private void setup_Achievements() {
        try {

            JSONArray achievements = responseObject.getJSONArray("achievement");
            for (int i = 0; i < achievements.length(); i++) {
                JSONObject achievement =achievements.getJSONObject(i);
                AchievementData data= new AchievementData();
                data.setDate(achievement.getString("date"));
                data.setName(achievement.getString("name"));
                data.set_id(achievement.getString("_id"));
                mAchDataList.add(data);
            }
            mAchAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each object of the state array into a TeamLeadData with from, to, role, team and _id,
     * appends it to mStateDataList and then refreshes mStateAdapter once. It relies on init having
     * created that list and adapter. For example, with three elements where the second lacks role,
     * the first is added, the exception jumps to the catch, and notifyDataSetChanged never runs.
     */
    private void setup_State() {
        try {

            JSONArray exp = responseObject.getJSONArray("state");
            for (int i = 0; i < exp.length(); i++) {
                JSONObject experience =exp.getJSONObject(i);
                TeamLeadData data= new TeamLeadData();
                data.setFrom(experience.getString("from"));
                data.setTo(experience.getString("to"));
                data.setRole(experience.getString("role"));
                data.setTeam(experience.getString("team"));
                data.set_id(experience.getString("_id"));
                mStateDataList.add(data);
            }
            mStateAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as setup_State for the others array into mOthDataList and mOthAdapter, with the
     * same partial result when an element is malformed.
     */
    private void setup_Others() {
        try {

            JSONArray exp = responseObject.getJSONArray("others");
            for (int i = 0; i < exp.length(); i++) {
                JSONObject experience =exp.getJSONObject(i);
                TeamLeadData data= new TeamLeadData();
                data.setFrom(experience.getString("from"));
                data.setTo(experience.getString("to"));
                data.setRole(experience.getString("role"));
                data.setTeam(experience.getString("team"));
                data.set_id(experience.getString("_id"));
                mOthDataList.add(data);
            }
            mOthAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as setup_State for the national array into mNatDataList and mNatAdapter; init
     * must call it only after creating both.
     */
    private void setup_National() {
        try {

            JSONArray exp = responseObject.getJSONArray("national");
            for (int i = 0; i < exp.length(); i++) {
                JSONObject experience =exp.getJSONObject(i);
                TeamLeadData data= new TeamLeadData();
                data.setFrom(experience.getString("from"));
                data.setTo(experience.getString("to"));
                data.setRole(experience.getString("role"));
                data.setTeam(experience.getString("team"));
                data.set_id(experience.getString("_id"));
                mNatDataList.add(data);
            }
            mNatAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as setup_State for the international array into mIntlDataList and mIntlAdapter;
     * init must call it only after creating both.
     */
    private void setup_International() {
        try {

            JSONArray exp = responseObject.getJSONArray("international");
            for (int i = 0; i < exp.length(); i++) {
                JSONObject experience =exp.getJSONObject(i);
                TeamLeadData data= new TeamLeadData();
                data.setFrom(experience.getString("from"));
                data.setTo(experience.getString("to"));
                data.setRole(experience.getString("role"));
                data.setTeam(experience.getString("team"));
                data.set_id(experience.getString("_id"));
                mIntlDataList.add(data);
            }
            mIntlAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the user id as a JSON body to the athlete details endpoint. When the reply's success
     * flag is true, it hands the data object to init and then shows its about text. Both the
     * response and error listeners hide the progress bar and show the content.
     */
    private void loadData() {
        final String url=Config.USER_BASE_URL+"/special/"+Config.ATHLETE;
        // The bar and content are swapped only while the bar is not GONE; once a reply has set it
        // to GONE, a later call would leave the content showing.
        if(mBar.getVisibility()!=View.GONE){
            mBar.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        }
        StringRequest getDetailsRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply may arrive after the fragment is detached; returning here keeps init
                // and the view updates from running without a host.
                if (!isAdded()) return;
                mBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                try {
                    responseObject=new JSONObject(response);
                    // A false success flag leaves responseObject holding the whole reply and
                    // builds no sections; a missing success key lands in the catch below with the
                    // same result.
                    if(responseObject.getBoolean("success")){
                        // From here on responseObject is the inner data object, which init, the
                        // setup_ methods and editAbout expect.
                        responseObject=responseObject.getJSONObject("data");
                        init();

                        try {
                            // Set after init, so a missing about key only leaves the text
                            // unchanged; the sections are already built by then.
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
                // The error path also restores the content, so the page shows its empty layout
                // instead of an endless spinner.
                mBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonBody=new JSONObject();
                try {
                    jsonBody.put("user_id",USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = jsonBody.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }
        };
        // Queued on the shared request queue; Volley delivers both listeners on the main thread,
        // so they can update views directly.
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(getDetailsRequest);
    }

    /**
     * For each experience flag in responseObject that is true, reveals the section's container,
     * creates a fresh list with a TeamLeadAdapter over it, sets up the recycler and calls the
     * matching setup_ method to fill it. Sections whose flag is false keep null lists, which
     * addExp and addAchievement detect later. All checks share one try in a fixed order, so a
     * missing hasNat key throws and also skips the state, others and achievement sections.
     */
    private void init() {
        try {

            if (responseObject.getBoolean("hasIntl")) {
                LLmIntl.setVisibility(View.VISIBLE);

                mIntlDataList = new ArrayList<>();
                // Adapters created here pass true as the third argument, whereas those created in
                // addExp and addAchievement after a first add pass false.
                mIntlAdapter = new TeamLeadAdapter(this.getContext(), mIntlDataList, true, Config.INTERNATIONAL);
                mIntl.setHasFixedSize(true);
                mIntl.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayout.VERTICAL, false));
                mIntl.addItemDecoration(new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL));
                mIntl.setAdapter(mIntlAdapter);
                setup_International();
            }
            if (responseObject.getBoolean("hasNat")) {
                LLmNat.setVisibility(View.VISIBLE);
                mNatDataList = new ArrayList<>();
                mNatAdapter = new TeamLeadAdapter(this.getContext(), mNatDataList, true, Config.NATIONAL);
                mNat.setHasFixedSize(true);
                mNat.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayout.VERTICAL, false));
                mNat.addItemDecoration(new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL));
                mNat.setAdapter(mNatAdapter);
                setup_National();
            }
            if (responseObject.getBoolean("hasState")) {
                LLmState.setVisibility(View.VISIBLE);
                mStateDataList = new ArrayList<>();
                mStateAdapter = new TeamLeadAdapter(this.getContext(), mStateDataList, true, Config.STATE);
                mState.setHasFixedSize(true);
                mState.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayout.VERTICAL, false));
                mState.addItemDecoration(new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL));
                mState.setAdapter(mStateAdapter);
                setup_State();
            }
            if (responseObject.getBoolean("hasOth")) {
                LLmOth.setVisibility(View.VISIBLE);
                mOthDataList = new ArrayList<>();
                mOthAdapter = new TeamLeadAdapter(this.getContext(), mOthDataList, true, Config.OTHERS);
                mOth.setHasFixedSize(true);
                mOth.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayout.VERTICAL, false));
                mOth.addItemDecoration(new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL));
                mOth.setAdapter(mOthAdapter);
                setup_Others();
            }
            // Unlike the four experience sections, the achievement section has no container to
            // reveal here and gets no divider decoration.
            if (responseObject.getBoolean("hasAch")) {

                mAchDataList = new ArrayList<>();
                mAchAdapter = new AchievementAdapter(this.getContext(), mAchDataList, true);
                mAch.setHasFixedSize(true);
                mAch.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayout.VERTICAL, false));
                mAch.setAdapter(mAchAdapter);
                setup_Achievements();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds nothing to the base behaviour; all view binding and loading happen in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The four experience links pass the endpoint suffix that addExp appends to the athlete URL.
     * addExp also compares the same string to choose which list to update, so these literals must
     * match the ones checked there.
     */
    @Override
    public void onClick(View v) {
        if(v==mMoreIntl){
            prepareOptions("addInternational");
        }else if(v==mMoreNat){
            prepareOptions("addNational");
        }else if(v==mMoreState){
            prepareOptions("addState");
        }else if(v==mMoreOth){
            prepareOptions("addOthers");
        }else if(v==mMoreAch){
            addAchievement();
        }else if(v==mEditAbout){
            editAbout();
        }

    }

    /**
     * Prefills from responseObject's "about", where a successful edit keeps the saved text.
     */
    private void editAbout(){
        final String APIURL= Config.USER_BASE_URL+"/athlete/aboutMe";

        final Dialog dialog=new Dialog(this.getContext());
        dialog.setContentView(R.layout.dialog_about_me);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        Button button = dialog.findViewById(R.id.submit);
        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);
        final TextInputEditText mAbout = dialog.findViewById(R.id.name);
        
        try {
            mAbout.setText(responseObject.getString("about"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each tap posts the current text with the user id. The dialog closes only when the server
        // reports success, so after a failure the typed text is still there to resubmit.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shown only if not already visible; both reply listeners hide it again.
                if(mBar.getVisibility()!=View.VISIBLE) mBar.setVisibility(View.VISIBLE);

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("about", mAbout.getText().toString());
                    jsonObject.put("user_id", USERID);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest request= new JsonObjectRequest(Request.Method.POST, APIURL, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mBar.setVisibility(View.GONE);
                        try {
                            if(response.getBoolean("success")){

                                // The page text and the cached copy in responseObject are both
                                // updated only after success, so a rejected edit changes neither.
                                mAboutMe.setText(mAbout.getText().toString());
                                responseObject.put("about", mAbout.getText().toString());
                                dialog.dismiss();

                            }else{
                                Toast.makeText(FragmentProfile.this.getContext(), "Could not update about me", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBar.setVisibility(View.GONE);
                        Toast.makeText(FragmentProfile.this.getContext(), "Could not update about me", Toast.LENGTH_SHORT).show();
                    }
                });
                VolleySingleton.getInstance(FragmentProfile.this.getContext()).getRequestQueue().add(request);

            }
        });
    }

    /**
     * Posts the sport name to the roles endpoint. When success is true, it copies data.roles into
     * a new String array stored in roles and opens the experience dialog for URLPATH. On a false
     * flag or a network error it shows only a toast: roles keeps its earlier value and no dialog
     * opens. Because prepareOptions has already stored SPORT, the next click for the same sport
     * goes straight to addExp.
     */
    public void getRoles(String sport, final String URLPATH){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("sport_name",sport);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request= new JsonObjectRequest(Request.Method.POST, Config.GET_SPORT_ROLES, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    if(response.getBoolean("success")){

                        JSONObject data=response.getJSONObject("data");
                        JSONArray jsonArray=data.getJSONArray("roles");
                        // Sized from the JSON array so that spinner positions map one to one onto
                        // indexes, which addExp relies on when it reads roles[position].
                        String[] roleNames= new String[jsonArray.length()];
                        for(int i=0;i<jsonArray.length();i++){
                            roleNames[i]=jsonArray.getString(i);
                        }
                        roles=roleNames;
                        // The dialog is opened only after roles is assigned, so addExp builds its
                        // spinner from the fresh names.
                        addExp(URLPATH);

                    }else{
                        Toast.makeText(getActivity(), "Could not get roles", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(FragmentProfile.this.getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this.getContext()).getRequestQueue().add(request);
    }

    /**
     * Reuses the cached roles when the sport returned by ContactAthlete.getSport equals SPORT.
     * Otherwise it stores the new sport and fetches its roles, and the dialog then opens from
     * getRoles' callback instead of here. On the first click SPORT is null, equals returns false,
     * and the roles are fetched.
     */
    private void prepareOptions(String urlPath) {
        ContactAthlete contactAthlete=new AthleteProfileActivity();
        if(contactAthlete.getSport().equals(SPORT)){
            addExp(urlPath);
        }else{
            SPORT=contactAthlete.getSport();
            Toast.makeText(this.getContext(), "Getting roles for "+SPORT, Toast.LENGTH_SHORT).show();
            getRoles(SPORT,urlPath);
        }
    }

    /**
     * Shows the add-experience dialog for the section named by URL_PATH, which serves both as the
     * endpoint suffix and as the key that picks the list updated on success. The role field works
     * in one of two modes depending on roles. The from and to fields are filled by date pickers,
     * and submit validates the form before posting it.
     */
    private void addExp(final String URL_PATH) {
        final String APIURL= Config.USER_BASE_URL+"/athlete/"+URL_PATH;

        final Dialog dialog=new Dialog(this.getContext());
        dialog.setContentView(R.layout.dialog_add_experience);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        Button button = dialog.findViewById(R.id.submit);
        final Spinner mRoleSpinner = dialog.findViewById(R.id.role_spinner);
        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);
        final TextInputEditText mTeam = dialog.findViewById(R.id.team_name);
        final TextInputEditText mRole = dialog.findViewById(R.id.role);
        final TextInputEditText mFrom = dialog.findViewById(R.id.from);
        final TextInputEditText mTo = dialog.findViewById(R.id.to);

        // Without role names the role field stays an ordinary typed input and the spinner cannot
        // be opened.
        if(roles==null){
          mRole.setFocusable(true);
          mRole.setClickable(false);
          mRole.setOnClickListener(null);
          mRoleSpinner.setEnabled(false);
        }else{
            // Rebuilt from the current roles every time the dialog opens, so the roles of a newly
            // fetched sport replace the old ones.
            mRolesAdapter=new ArrayAdapter<String>(FragmentProfile.this.getContext(),android.R.layout.simple_dropdown_item_1line,roles);
            // Made non-focusable so it cannot be typed into. A tap opens the spinner's list, and
            // the chosen name is copied into this field, which is what validation reads and the
            // request sends.
            mRole.setFocusable(false);
            mRole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRoleSpinner.performClick();
                }
            });
            mRoleSpinner.setEnabled(true);
            mRoleSpinner.setAdapter(mRolesAdapter);
            mRoleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mRole.setText(roles[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mRole.setText("");
                }
            });
        }
        // Both pickers share one calendar that starts at today, so after a from date is chosen the
        // to picker opens on that same date.
        final Calendar myCalender = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, monthOfYear);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Gives a two-digit day, a three-letter English month abbreviation and a
                // four-digit year; Locale.US keeps the month name independent of the device
                // language.
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mFrom.setText(sdf.format(myCalender.getTime()));
            }

        };

        mFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(FragmentProfile.this.getContext(), fromDateListener, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, monthOfYear);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mTo.setText(sdf.format(myCalender.getTime()));
            }

        };

        mTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(FragmentProfile.this.getContext(), toDateListener, myCalender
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
                final String to = mTo.getText().toString();

                // Every empty required field gets its error message before the single check,
                // rather than stopping at the first one.
                boolean check=true;

                if(team.isEmpty()){
                    mTeam.setError("Team name cannot be empty!!");
                    check=false;
                }
                if(role.isEmpty()){
                    mRole.setError("Role cannot be empty!!");
                    check=false;
                }
                if(from.isEmpty()){
                    mFrom.setError("From cannot be empty!!");
                    check=false;
                }
                // An empty end date means the experience is ongoing
                final String finalTO;
                if(to.isEmpty()){
                    finalTO= "Present";
                }else{
                    finalTO=to;
                }




                if(check) {

                    if(mBar.getVisibility()!=View.VISIBLE) mBar.setVisibility(View.VISIBLE);

                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("user_id", USERID);
                        jsonObject.put("team", team);
                        jsonObject.put("role", role);
                        jsonObject.put("from", from);
                        jsonObject.put("to", finalTO);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest request= new JsonObjectRequest(Request.Method.POST, APIURL, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mBar.setVisibility(View.GONE);
                            try {
                                if(response.getBoolean("success")){

                                    // The local row carries the submitted values, with Present for
                                    // a blank end date, but no _id, because nothing in the reply
                                    // is read except success.
                                    TeamLeadData data= new TeamLeadData();
                                    data.setTeam(team);
                                    data.setFrom(from);
                                    data.setRole(role);
                                    data.setTo(finalTO);

                                    // A null list means init skipped this section at load time, so
                                    // the list, adapter and recycler are created here and the
                                    // hidden container is shown before the first row is added.
                                    if(URL_PATH.equals("addInternational")){
                                        if(mIntlDataList==null){
                                            mIntlDataList=new ArrayList<>();
                                            mIntlAdapter=new TeamLeadAdapter(FragmentProfile.this.getContext(),mIntlDataList,false,Config.INTERNATIONAL);
                                            mIntl.setLayoutManager(new LinearLayoutManager(FragmentProfile.this.getContext(), LinearLayout.VERTICAL, false));
                                            mIntl.addItemDecoration(new DividerItemDecoration(FragmentProfile.this.getContext(), DividerItemDecoration.VERTICAL));
                                            mIntl.setAdapter(mIntlAdapter);
                                            LLmIntl.setVisibility(View.VISIBLE);
                                        }
                                        mIntlDataList.add(data);
                                        mIntlAdapter.notifyDataSetChanged();
                                    }else if(URL_PATH.equals("addNational")){
                                        if(mNatDataList==null){
                                            mNatDataList=new ArrayList<>();
                                            mNatAdapter=new TeamLeadAdapter(FragmentProfile.this.getContext(),mNatDataList,false,Config.NATIONAL);
                                            mNat.setLayoutManager(new LinearLayoutManager(FragmentProfile.this.getContext(), LinearLayout.VERTICAL, false));
                                            mNat.addItemDecoration(new DividerItemDecoration(FragmentProfile.this.getContext(), DividerItemDecoration.VERTICAL));
                                            mNat.setAdapter(mNatAdapter);
                                            LLmNat.setVisibility(View.VISIBLE);
                                        }
                                        mNatDataList.add(data);
                                        mNatAdapter.notifyDataSetChanged();
                                    }
                                    else if(URL_PATH.equals("addState")){
                                        if(mStateDataList==null){
                                            mStateDataList=new ArrayList<>();
                                            mStateAdapter=new TeamLeadAdapter(FragmentProfile.this.getContext(),mStateDataList,false,Config.STATE);
                                            mState.setLayoutManager(new LinearLayoutManager(FragmentProfile.this.getContext(), LinearLayout.VERTICAL, false));
                                            mState.addItemDecoration(new DividerItemDecoration(FragmentProfile.this.getContext(), DividerItemDecoration.VERTICAL));
                                            mState.setAdapter(mStateAdapter);
                                            LLmState.setVisibility(View.VISIBLE);
                                        }
                                        mStateDataList.add(data);
                                        mStateAdapter.notifyDataSetChanged();
                                    }
                                    else if(URL_PATH.equals("addOthers")){

                                        if(mOthDataList==null){
                                            mOthDataList=new ArrayList<>();
                                            mOthAdapter=new TeamLeadAdapter(FragmentProfile.this.getContext(),mOthDataList,false,Config.OTHERS);
                                            mOth.setLayoutManager(new LinearLayoutManager(FragmentProfile.this.getContext(), LinearLayout.VERTICAL, false));
                                            mOth.addItemDecoration(new DividerItemDecoration(FragmentProfile.this.getContext(), DividerItemDecoration.VERTICAL));
                                            mOth.setAdapter(mOthAdapter);
                                            LLmOth.setVisibility(View.VISIBLE);
                                        }
                                        mOthDataList.add(data);
                                        mOthAdapter.notifyDataSetChanged();
                                    }

                                    // Closing only on success keeps the form filled after a
                                    // failure, so the user can submit it again.
                                    dialog.dismiss();

                                }else{
                                    Toast.makeText(FragmentProfile.this.getContext(), "Could not add experience", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mBar.setVisibility(View.GONE);
                            Toast.makeText(FragmentProfile.this.getContext(), "Could not add experience", Toast.LENGTH_SHORT).show();
                        }
                    });
                    VolleySingleton.getInstance(FragmentProfile.this.getContext()).getRequestQueue().add(request);
                }
            }
        });

    }

    /**
     * Shows the add-achievement dialog with a name field and a picker-filled date, and posts both
     * to the achievement endpoint. Only the name is required; an untouched date is sent and shown
     * as an empty string.
     */
    private void addAchievement() {

        final String APIURL= Config.USER_BASE_URL+"/athlete/addAchievement";

        final Dialog dialog=new Dialog(this.getContext());
        dialog.setContentView(R.layout.dialog_add_achievement);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        Button button = dialog.findViewById(R.id.submit);
        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);
        final TextInputEditText mName = dialog.findViewById(R.id.name);
        final TextInputEditText mDate = dialog.findViewById(R.id.date);

        // Starts at today and keeps the last date picked, so reopening the picker shows the
        // previous choice.
        final Calendar myCalender = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, monthOfYear);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mDate.setText(sdf.format(myCalender.getTime()));
            }

        };

        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(FragmentProfile.this.getContext(), dateListener, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String name = mName.getText().toString();
                final String date = mDate.getText().toString();

                boolean check=true;

                if(name.isEmpty()){
                    mName.setError("Achievement cannot be empty");
                    check=false;
                }

                if(check) {

                    if(mBar.getVisibility()!=View.VISIBLE) mBar.setVisibility(View.VISIBLE);

                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("user_id", USERID);
                        jsonObject.put("name", name);
                        jsonObject.put("date", date);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest request= new JsonObjectRequest(Request.Method.POST, APIURL, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mBar.setVisibility(View.GONE);
                            try {
                                if(response.getBoolean("success")){

                                    // A null list means hasAch was false at load, so the list,
                                    // adapter and recycler are created on the first achievement
                                    // that is added.
                                    if(mAchDataList==null){
                                        mAchDataList=new ArrayList<>();
                                        mAchAdapter= new AchievementAdapter(FragmentProfile.this.getContext(),mAchDataList,false);
                                        mAch.setLayoutManager(new LinearLayoutManager(FragmentProfile.this.getContext(), LinearLayout.VERTICAL, false));
                                        mAch.setAdapter(mAchAdapter);
                                    }

                                    AchievementData data= new AchievementData();
                                    data.setDate(date);
                                    data.setName(name);

                                    // The new row has no _id, since only success is read from the
                                    // reply, and the dialog closes before the adapter is
                                    // refreshed.
                                    mAchDataList.add(data);
                                    dialog.dismiss();
                                    mAchAdapter.notifyDataSetChanged();
                                }else{
                                    Toast.makeText(FragmentProfile.this.getContext(), "Could not add achievement", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mBar.setVisibility(View.GONE);
                            Toast.makeText(FragmentProfile.this.getContext(), "Could not add achievement", Toast.LENGTH_SHORT).show();
                        }
                    });
                    VolleySingleton.getInstance(FragmentProfile.this.getContext()).getRequestQueue().add(request);
                }
            }
        });


    }
}
