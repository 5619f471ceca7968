/*
 * Shows a coach's own profile screen: a collapsing header with profile and cover pictures plus
 * name, age, gender, place and sport, above a two-tab pager. On creation it reads the login id,
 * name and category from shared preferences, starts fetching the sport list, and posts the user id
 * to the basic-profile endpoint. The reply fills the static ProfileData, and updateUI copies it
 * onto the views. The floating button opens an edit dialog whose submit posts the changed fields
 * and, on success, writes them back into ProfileData, the stored name and the views. Tapping
 * either picture closes this screen and opens the enlarged image, with extras naming which picture
 * and which profile to return to.
 */
package in.co.caltazo.caltazo1.CoachProfile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.AthleteProfile.FragmentTimeline;
import in.co.caltazo.caltazo1.AthleteProfile.ProfileData;
import in.co.caltazo.caltazo1.AuthRelated.CategorySpinnerAdapter;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.EnlargeImageActivity;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, but only the floating edit button is routed through
 * onClick; the two pictures use the separate enlargeImage listener.
 */
public class CoachProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private CardView mContent;
    /**
     * Static, so other classes can reach it without a reference to the activity. onCreate replaces
     * it with a fresh ProfileData each time the screen is created, and both the load and the edit
     * replies write into it before updateUI reads it.
     */
    public static ProfileData mData;
    private FloatingActionButton mFab;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingLayout;
    private TextView mName, mAge, mGender, mAddress, mSport;
    private CircleImageView mProfilePic;
    private ImageView mCoverPic;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private Toolbar toolbar;
    /**
     * Read from the login preferences with a default of 0, and appended as the last path segment
     * of both the load URL and the edit URL.
     */
    private int category;
    private String USERID;
    /**
     * Starts with two false entries, and only index 0 is read: it is the flag that lets the sport
     * spinner skip its first selection event.
     */
    private ArrayList<Boolean> check_edit = new ArrayList<>();
    /**
     * Empty until the sports request succeeds, when the whole array is replaced. The edit dialog
     * builds its spinner from whatever this holds at the moment the dialog opens.
     */
    private String[] sports_array = {};

    /**
     * Paired by index with IMAGESET.
     */
    private String[] DATASET = {"----- NONE -----", "Athlete", "Coach", "Sponsor", "Stadium"};
    private int[] IMAGESET = {0, R.drawable.athlete_img, R.drawable.coach_img, R.drawable.sponsor_img,
            R.drawable.stadium_img};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_athlete);
        // Started first so the sport list has the most time to arrive before the user can open the
        // edit dialog; its return value is not used.
        getSports();
        check_edit.add(false);
        check_edit.add(false);
        mData = new ProfileData();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Login details are stored under Config.SHP_LOGIN. Missing keys fall back to an empty id
        // and name, and to category 0.
        SharedPreferences pref = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE);
        USERID = pref.getString("id", "");
        String name = pref.getString("name", "");
        mData.setName(name);
        getSupportActionBar().setTitle(name);
        category = pref.getInt("category", 0);

        toolbar.setTitle(name);
        mContent = findViewById(R.id.mainContent);
        mCollapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        // The alpha byte 00 makes the expanded title fully transparent, so the name shows only in
        // the collapsed toolbar.
        mCollapsingLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));
        mAppBarLayout = findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the bar is fully expanded and grows more negative as it
                // collapses. With a scroll range of 400, an offset of -400 gives 400 - 400 = 0 and
                // counts as collapsed; any other offset counts as expanded.
                if (Math.abs(i) - appBarLayout.getTotalScrollRange() == 0) {
                    //Collapsed
                    mFab.setVisibility(View.GONE);
                    mContent.setVisibility(View.INVISIBLE);
                } else {
                    //Expanded
                    mContent.setVisibility(View.VISIBLE);
                    mFab.setVisibility(View.VISIBLE);
                }
            }
        });

        mFab = findViewById(R.id.editProfile);
        mFab.setOnClickListener(this);
        // The adapter creates each tab's fragment on demand through the support fragment manager.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout = findViewById(R.id.tabLayout);
        // These two listeners link the pager and the tabs in both directions, so swiping moves the
        // tab indicator and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mName = findViewById(R.id.name);
        mSport = findViewById(R.id.role);
        mGender = findViewById(R.id.gender);
        mAge = findViewById(R.id.age);
        mAddress = findViewById(R.id.address);
        mProfilePic = findViewById(R.id.profilePic);
        mCoverPic = findViewById(R.id.coverPic);
        mProfilePic.setOnClickListener(enlargeImage);
        mCoverPic.setOnClickListener(enlargeImage);

        // Runs after every view field is assigned, because a successful reply ends in updateUI,
        // which writes to those views.
        LoadData();
    }

    /**
     * Posts the user id as JSON to the basic-profile endpoint for the stored category, and shows a
     * progress dialog until a reply or an error arrives.
     */
    private void LoadData(){
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.show();
        String GET_BASIC_URI = Config.USER_BASE_URL + "/basic/" + category;

        StringRequest load_basic = new StringRequest(Request.Method.POST, GET_BASIC_URI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all view work once the activity is gone; in that case the progress dialog
                // is left undismissed.
                if (isDestroyed()) return;
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // A success reply must carry data.basic1 with name, profilePic, coverPic and
                    // place. A missing key throws JSONException, which is only logged, so the
                    // views keep their earlier values.
                    if(object.getBoolean("success")) {
                        JSONObject obj = object.getJSONObject("data");
                        JSONObject basic1 = obj.getJSONObject("basic1");
                        JSONObject basic2 = obj.getJSONObject("basic2");
                        mData.setName(basic1.getString("name"));
                        mData.setProfilePic(basic1.getString("profilePic"));
                        mData.setCoverPic(basic1.getString("coverPic"));
                        mData.setPlace(basic1.getString("place"));
                        // basic2 may lack the coach details. The presence of gender is taken to
                        // mean that sport and dob are also present, and the age is then derived
                        // from dob.
                        if(basic2.has("gender")){
                            mData.setGender(basic2.getString("gender"));
                            mData.setSport(basic2.getString("sport"));
                            mData.setDob(basic2.getString("dob"));
                            mData.setAge(calculateAge(mData.getDob()));
                        }

                        updateUI();
                    } else {
                        // On a false success flag the server's message is shown and mData keeps
                        // its earlier values.
                        Toast.makeText(CoachProfileActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(CoachProfileActivity.this, "Some error occurred try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = object.toString();
                try {
                    // UTF-8 is supported on every Java platform, so this catch does not run in
                    // practice.
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        queue.add(load_basic);
    }

    /**
     * Returns the whole years since a birth date written as "dd-MMM-yyyy" with English month
     * abbreviations, or an empty string when the text does not parse.
     */
    private String calculateAge(String mDOB){
        int age = 0;
        String s_age = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        try {
            Date DOB = dateFormat.parse(mDOB);
            Calendar today = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(DOB);

            // The year difference comes first, and then one year is taken off if this year's
            // birthday has not come yet. For someone born on day 15 of the current month, with
            // today on the 10th, a difference of 34 becomes 33. Both MONTH values share the same
            // zero base, so comparing them directly is sound.
            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if(today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)){
                age--;
            } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DATE) < dob.get(Calendar.DATE)){
                age--;
            }
            s_age = String.valueOf(age);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s_age;
    }

    /**
     * Builds the edit dialog, fills it from mData, and wires up the spinner, the date picker and
     * the submit button. The dialog stays open until an update succeeds.
     */
    private void editBasicProfile(){
        final Dialog dialog  = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_basic_ac);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        dialog.show();
        // Built from sports_array as it stands now. If the sports request has not answered yet,
        // the adapter gets an empty array and a length of 0.
        final CategorySpinnerAdapter sadapter = new CategorySpinnerAdapter(this, sports_array, sports_array.length);
        final Button bSubmit = dialog.findViewById(R.id.submit);
        final TextInputEditText etName, etGender, etDob, etCity, etCountry, etSport;
        etName = dialog.findViewById(R.id.name);
        etGender = dialog.findViewById(R.id.gender);
        etDob = dialog.findViewById(R.id.dob);
        etCity = dialog.findViewById(R.id.city);
        etCountry = dialog.findViewById(R.id.country);
        etSport = dialog.findViewById(R.id.sport);

        final Spinner sport_spinner;
        sport_spinner = dialog.findViewById(R.id.edit_sport);
        // The sport text field acts as a button that opens the spinner.
        etSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sport_spinner.performClick();
            }
        });
        // The listener is attached before the adapter so the selection event fired on attach
        // reaches the flag check below. The flag is cleared for every opening of the dialog.
        check_edit.set(0, false);
        sport_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!check_edit.get(0)){
                    check_edit.add(0, true);
                }
                else {
                    // Copies the chosen sport name into the text field, which is the value submit
                    // reads.
                    etSport.setText(sports_array[position]);
                    Log.i("yo", "yo");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first entry when the selection disappears.
                parent.setSelection(0);
            }
        });
        sport_spinner.setAdapter(sadapter);

        etName.setText(mData.getName());
        etGender.setText(mData.getGender());
        etDob.setText(mData.getDob());
        try{
            // A stored place of the form "City, Country" splits into the two fields. Without the
            // ", " separator, place[1] throws, and the catch puts the whole place into the city
            // field and clears the country field.
            String[] place = mData.getPlace().split(", ");
            etCity.setText(place[0]);
            etCountry.setText(place[1]);
        } catch(Exception e){
            e.printStackTrace();
            etCity.setText(mData.getPlace());
            etCountry.setText("");
        }
        etSport.setText(mData.getSport());

        // Starts at today and keeps the last picked date, so reopening the picker within this
        // dialog shows that date.
        final Calendar myCalender = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, monthOfYear);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                // Writes the date in the same "dd-MMM-yyyy" US-locale form that calculateAge
                // parses.
                etDob.setText(sdf.format(myCalender.getTime()));
            }
        };

        etDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(CoachProfileActivity.this, date, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allow = false;
                final String name, gender, dob, sport, place;
                name = etName.getText().toString();
                gender = etGender.getText().toString();
                dob = etDob.getText().toString();
                sport = etSport.getText().toString();
                // Rebuilt with the same ", " separator used when splitting, so an unchanged city
                // and country reproduce the stored place exactly.
                place = etCity.getText().toString() + ", " + etCountry.getText().toString();
                // A request is sent only when at least one field differs. A field still unset in
                // mData compares unequal, so it also allows the update.
                if(name.equals(mData.getName()) && gender.equals(mData.getGender())
                        && dob.equals(mData.getDob()) && place.equals(mData.getPlace())
                        && sport.equals(mData.getSport())) {
                    allow = false;
                    Toast.makeText(CoachProfileActivity.this, "Nothing To Update", Toast.LENGTH_SHORT).show();
                }
                else
                    allow = true;
                if (allow) {
                    final ProgressDialog dialog1 = new ProgressDialog(CoachProfileActivity.this);
                    dialog1.setMessage("Updating. Please Wait...");
                    dialog1.show();
                    String EDIT_BASIC_URI = Config.USER_BASE_URL + "/editBasic/" + category;
                    StringRequest SendData = new StringRequest(Request.Method.POST, EDIT_BASIC_URI, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (isDestroyed()) return;
                            dialog1.dismiss();
                            try {
                                JSONObject object = new JSONObject(response);
                                // On success, mData is updated from the submitted values rather
                                // than from the reply. The name is also stored in preferences, so
                                // the toolbar title uses it the next time onCreate runs.
                                if(object.getBoolean("success")){
                                    mData.setName(name);
                                    SharedPreferences pref = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("name", name);
                                    editor.apply();
                                    mData.setDob(dob);
                                    mData.setAge(calculateAge(dob));
                                    mData.setSport(sport);
                                    mData.setGender(gender);
                                    mData.setPlace(place);
                                    Toast.makeText(CoachProfileActivity.this, "Profile Updated", Toast.LENGTH_SHORT).show();
                                    // The edit dialog closes only here; on failure or error it
                                    // stays open with the user's input for another try.
                                    dialog.dismiss();
                                    updateUI();
                                }
                                else {
                                    Toast.makeText(CoachProfileActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog1.dismiss();
                            Toast.makeText(CoachProfileActivity.this, "Some Error Occurred. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }){
                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // The body sends user_id at the top level plus basic1 (name, place)
                            // and basic2 (gender, dob, userId, sport), the same grouping LoadData
                            // reads back.
                            JSONObject object = new JSONObject();
                            try {
                                JSONObject basic1 = new JSONObject();
                                basic1.put("name", name);
                                basic1.put("place", place);
                                JSONObject basic2 = new JSONObject();
                                basic2.put("gender", gender);
                                basic2.put("dob", dob);
                                basic2.put("userId", USERID);
                                basic2.put("sport", sport);
                                object.put("user_id", USERID);
                                object.put("basic1", basic1);
                                object.put("basic2", basic2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String requestBody = object.toString();
                            try {
                                return requestBody.getBytes("utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=utf-8";
                        }
                    };
                    // Uses the same shared queue as the load request.
                    RequestQueue queue = VolleySingleton.getInstance(CoachProfileActivity.this).getRequestQueue();
                    queue.add(SendData);
                }
            }
        });
    }

    /**
     * Opens EnlargeImageActivity for whichever picture was tapped. Both branches send the same
     * extras except the image URL and the type constant.
     */
    View.OnClickListener enlargeImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CoachProfileActivity.this, EnlargeImageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            if(v.getId() == R.id.profilePic) {
                bundle.putString("image", mData.getProfilePic());
                bundle.putString("name", mData.getName());
                bundle.putInt("type", Config.PROFILE_PIC);
                bundle.putString("id", USERID);
                bundle.putInt("from", getFrom());
                intent.putExtras(bundle);
                // This activity finishes before the new one starts, so it is not kept behind the
                // enlarged image; the "from" extra is what identifies it.
                finish();
                startActivity(intent);
            }
            if(v.getId() == R.id.coverPic) {
                bundle.putString("image", mData.getCoverPic());
                bundle.putString("name", mData.getName());
                bundle.putInt("type", Config.COVER_PIC);
                bundle.putString("id", USERID);
                bundle.putInt("from", getFrom());
                intent.putExtras(bundle);
                finish();
                startActivity(intent);
            }
        }
    };

    /**
     * Loads both pictures when their URLs are non-empty, then copies the text fields. It is called
     * after each successful load or edit.
     */
    private void updateUI(){
        if(!mData.getProfilePic().isEmpty()) {
            // The signature key is the current time, so every call gets a new cache key and Glide
            // fetches the image again instead of reusing a cached copy. thumbnail(0.02f) first
            // shows a version at 2% of full size while the full image loads.
            Glide.with(this)
                    .load(mData.getProfilePic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mProfilePic);
        }
        if(!mData.getCoverPic().isEmpty()) {
            Glide.with(this)
                    .load(mData.getCoverPic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mCoverPic);
        }
        mName.setText(mData.getName());
        // The age is the string from calculateAge, which is empty when the stored birth date did
        // not parse.
        mAge.setText(mData.getAge());
        mAddress.setText(mData.getPlace());
        mGender.setText(mData.getGender());
        mSport.setText(mData.getSport());
    }

    /**
     * The "from" extra that tells EnlargeImageActivity which profile to reopen: 4 is this one.
     */
    protected int getFrom() {
        // Protected, so a subclass can return a different value.
        return 4;
    }

    /**
     * The fragment of the first tab.
     */
    protected Fragment newProfileFragment() {
        // Called by the pager adapter for position 0; a subclass can supply a different first tab.
        return new FragmentProfile();
    }

    @Override
    public void onClick(View v) {
        // Compared by reference, so only the edit button reacts and any other view passed here is
        // ignored.
        if(v == mFab){
            editBasicProfile();
        }
    }

    /**
     * An inner, non-static class, so getItem can call the activity's overridable
     * newProfileFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Only positions 0 and 1 are built, matching the count of 2 from getCount; any other
            // position would yield null.
            switch (position){
                case 0:
                    fragment = newProfileFragment();
                    break;
                case 1:
                    fragment = new FragmentTimeline();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Requests the sport names and replaces sports_array when the reply has success true and a
     * data array. Errors are ignored, which leaves the earlier array in place. The request is
     * asynchronous, so the returned array is the one held before the reply arrives.
     */
    private String[] getSports(){
        StringRequest getSports = new StringRequest(Request.Method.GET, Config.GET_SPORTS_NAME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getBoolean("success") && object.has("data")){
                        JSONArray sportsArray = object.getJSONArray("data");
                        String[] mList = new String[sportsArray.length()];
                        for(int i = 0; i < sportsArray.length(); i++){
                            JSONObject obj = sportsArray.getJSONObject(i);
                            mList[i] = obj.getString("name");
                        }
                        sports_array = mList;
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
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        queue.add(getSports);
        return sports_array;
    }

    /**
     * Fills the returned list with role names from BASE_URL/api/<role>/roles/all once the reply
     * arrives. The list is empty when returned and grows later, since Volley delivers responses on
     * the main thread.
     */
    private ArrayList<String> getRoles(String role){
        final ArrayList<String> roles = new ArrayList<>();
        final String mURI = Config.BASE_URL + "/api/" + role + "/roles/all";
        StringRequest get = new StringRequest(Request.Method.GET, mURI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getBoolean("success")){
                        JSONArray array = object.getJSONArray("data");
                        for(int i = 0; i < array.length(); i++){
                            JSONObject obj = array.getJSONObject(i);
                            roles.add(obj.getString("name"));
                        }
                    } else {
                        Toast.makeText(CoachProfileActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CoachProfileActivity.this, "Could not load Questions. Try Again", Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mQueue.add(get);
        return roles;
    }
}
