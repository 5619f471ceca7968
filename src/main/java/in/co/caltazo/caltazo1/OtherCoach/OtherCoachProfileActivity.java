/*
 * Shows another user's coach profile. onCreate reads the target user's id, name, email and
 * category from the launching intent and the signed-in user's id from the login preferences.
 * LoadData posts both ids to a basic-profile endpoint and copies the JSON reply into the shared
 * ProfileData holder, and updateUI then draws that holder into the header views. The follow button
 * posts the same pair of ids to a follow endpoint and adjusts the holder locally before redrawing.
 * A two-page pager shows a profile fragment and a timeline fragment, and both are given the target
 * id.
 */
package in.co.caltazo.caltazo1.OtherCoach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both the follow and the message buttons, so onClick tells them
 * apart by view identity.
 */
public class OtherCoachProfileActivity extends AppCompatActivity
        implements View.OnClickListener {

    private CollapsingToolbarLayout mCollapsingLayout;
    private AppBarLayout mAppBarLayout;
    /**
     * The card under the collapsing header, hidden by the offset listener once the app bar is
     * fully collapsed.
     */
    private CardView mContent;

    private Toolbar toolbar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private Button mFollow;
    private Button mMessage;
    private TextView mName, mRole, mGender, mAge, mAddress, mNumFollowers, mNumFollowing;
    private CircleImageView mProfilePic;
    private ImageView mCoverPic;
    /**
     * The one profile holder. LoadData fills it, handleFollow changes its follow state and count,
     * and updateUI only reads it.
     */
    private ProfileData mData;
    /**
     * USERID, USERNAME and USEREMAIL come from the intent extras and stay null when there are
     * none. CURRENTID is the signed-in id and falls back to an empty string.
     */
    private String USERID, USERNAME, CURRENTID, USEREMAIL;
    /**
     * Appended to the basic-profile URL path and handed to the profile fragment. It stays 0 when
     * the intent has no extras.
     */
    private int category;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_athlete_profile);

        // enable vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Every value the requests and fragments send is read here, before the pager and LoadData
        // need them.
        if (getIntent().getExtras() != null){
            Bundle data = getIntent().getExtras();
            USERID = data.getString("id");
            USERNAME = data.getString("name");
            USEREMAIL = data.getString("email");
            category = data.getInt("category");
        }

        CURRENTID = getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).getString("id","");
        mData = new ProfileData();

        mMessage = findViewById(R.id.message);
        mFollow = findViewById(R.id.follow);
        mMessage.setOnClickListener(this);
        mFollow.setOnClickListener(this);

        //Toolbar for handling back buttons
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // to enable the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // main content to hide when folding toolbar
        mContent = findViewById(R.id.mainContent);


        mCollapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        // An alpha of 00 makes the expanded title fully transparent, so the title only shows once
        // the toolbar collapses.
        mCollapsingLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));

        mAppBarLayout = findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is zero or negative, and its magnitude equals the total scroll range
                // only at full collapse. For example, with a range of 300 an offset of -300 gives
                // 0 and hides the card, while -299 or 0 shows it.
                if(Math.abs(verticalOffset)-appBarLayout.getTotalScrollRange() == 0){
                    mContent.setVisibility(View.INVISIBLE);
                }
                else{
                    mContent.setVisibility(View.VISIBLE);
                }
            }
        });


        // Create the adapter that returns a fragment for each of the two tabs.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = findViewById(R.id.tabLayout);
        // These two listeners bind the pager and the tabs in both directions. Swiping moves the
        // tab indicator, and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // information available all fragments
        mName = findViewById(R.id.name);
        mRole = findViewById(R.id.role);
        mGender = findViewById(R.id.gender);
        mAge = findViewById(R.id.age);
        mAddress = findViewById(R.id.address);
        mNumFollowers = findViewById(R.id.followers);
        mNumFollowing = findViewById(R.id.following);
        mProfilePic = findViewById(R.id.profilePic);
        mCoverPic = findViewById(R.id.coverPic);

        try {
            // Puts a bundled picture in place until the network image arrives. If opening the
            // asset fails, the IOException is only logged and the view keeps its layout image.
            InputStream ims = getAssets().open("demo_photo.png");
            Bitmap bmp = BitmapFactory.decodeStream(ims);
            mProfilePic.setImageBitmap(bmp);
            ims.close();
        }catch (IOException e) {
            e.printStackTrace();
        }

        // Called last because its callbacks write into every view bound above.
        LoadData();

    }

    /**
     * Shows a blocking progress dialog and queues a POST whose reply fills mData. Every outcome
     * except an early return for a destroyed activity closes the dialog.
     */
    private void LoadData() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.show();

        // With a category of 2, for example, the path ends in "/other/basic/2".
        String url = Config.USER_BASE_URL + "/other/basic/" + category;
        StringRequest postData = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the activity has been destroyed. Returning
                        // here keeps the callback from touching views that are gone.
                        if (isDestroyed()) return;
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The reply must hold a boolean success and, under data, the objects
                            // basic1 and basic2. Any missing key throws a JSONException, which is
                            // only logged, and the views keep whatever they showed.
                            if (obj.getBoolean("success")){
                                JSONObject user = obj.getJSONObject("data");
                                JSONObject user_basic = user.getJSONObject("basic1");
                                JSONObject user_coach = user.getJSONObject("basic2");

                                mData.setImFollowing(user_basic.getBoolean("imfollowing"));
                                mData.setName(user_basic.getString("name"));
                                mData.setProfilePic(user_basic.getString("profilePic"));
                                mData.setCoverPic(user_basic.getString("coverPic"));
                                mData.setPlace(user_basic.getString("place"));
                                mData.setNumFollowers(user_basic.getInt("numFollowers"));
                                mData.setNumFollowing(user_basic.getInt("numFollowing"));

                                // The gender key gates all of the coach fields. Without it,
                                // gender, sport, dob and age are not set here, although updateUI
                                // still writes them into the views.
                                if (user_coach.has("gender")){
                                    mData.setGender(user_coach.getString("gender"));
                                    mData.setSport(user_coach.getString("sport"));
                                    mData.setDob(user_coach.getString("dob"));
                                    // Age is worked out on the device from the dob string rather
                                    // than taken from the reply.
                                    mData.setAge(calculateAge(mData.getDob()));
                                }

                                if (mData.isImFollowing())
                                    mFollow.setText("Following");
                                else
                                    mFollow.setText("Follow");

                                updateUI();

                            }
                            else{
                                // On a false success flag the server's own message is shown, and
                                // the views are not updated.
                                Toast.makeText(OtherCoachProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(OtherCoachProfileActivity.this, "Some error occurred try again", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject data = new JSONObject();

                try {
                    data.put("user_id", USERID);
                    data.put("current_id", CURRENTID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String postJson = data.toString();

                try {
                    return postJson.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares the same JSON body and charset that getBody produces.
                return "application/json; charset=utf-8";
            }
        };
        // The request goes on the app's one request queue.
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        queue.add(postData);
    }
    /**
     * Turns a dob string into whole years as text by subtracting the birth year from the current
     * year. It takes one off when this year's birthday has not yet come, either because the birth
     * month is later or because the month matches and the birth day is later. For example, with
     * the current year 24 after the birth year and a later birth month, 24 becomes 23.
     */
    private String calculateAge(String input){

        // Expects a two-digit day, a short month name and a four-digit year. Month names are
        // English, whatever the device's locale. On a parse failure the empty string is returned.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String age = "";
        try {
            Date dob = format.parse(input);
            Calendar today = Calendar.getInstance();
            Calendar birthDate = Calendar.getInstance();

            birthDate.setTime(dob);
            // Calendar.MONTH is zero-based, but the months are only compared with each other, so
            // the offset cancels out.
            int years = (today.get(Calendar.YEAR)) - (birthDate.get(Calendar.YEAR));
            if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)) {years--;} else if (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH)) {years--;}
            // The empty string is kept only when parsing throws, which leaves the age view blank.
            age = String.valueOf(years);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * Redraws every header view from mData, so it serves both the first load and each follow
     * toggle.
     */
    private void updateUI(){

        // Duplicates the text set in LoadData so that calls from handleFollow also refresh the
        // button.
        if (mData.isImFollowing())
            mFollow.setText("Following");
        else
            mFollow.setText("Follow");

        // An empty URL skips the load and leaves the current picture in place.
        if (!mData.getProfilePic().isEmpty()){
            // The signature uses the current time, so each call makes a fresh cache key and Glide
            // fetches again even for an unchanged URL. The 0.02 thumbnail shows a tiny version
            // first.
            Glide.with(this)
                    .load(mData.getProfilePic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mProfilePic);
        }

        // Same loading rules as the profile picture, applied to the cover image.
        if (!mData.getCoverPic().isEmpty()){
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
        mNumFollowing.setText(String.valueOf(mData.getNumFollowing()));
        mNumFollowers.setText(String.valueOf(mData.getNumFollowers()));
        // Age and the other coach fields are strings, and the numeric counts are turned into text
        // above.
        mAge.setText(mData.getAge());
        mAddress.setText(mData.getPlace());
        mGender.setText(mData.getGender());
        mRole.setText(mData.getSport());
    }

    @Override
    public void onClick(View view) {
        // Chat is opened by the target's email alone, so a missing email extra sends null to the
        // chat screen.
        if (view == mMessage) {
            Bundle b = new Bundle();
            b.putString("email", USEREMAIL);
            Intent intent = new Intent(this, ChatMActivity.class).putExtras(b);
            startActivity(intent);
        }
        // Each tap sends one request, and the server's reply decides the new state.
        if (view == mFollow) {
            handleFollow();
        }
    }

    /**
     * Posts the pair of ids to the follow endpoint. The reply's follow flag tells whether the
     * signed-in user now follows the target, and the follower count is moved by one locally
     * instead of reloading the profile.
     */
    private void handleFollow(){
        String url = Config.USER_BASE_URL + "/follow";
        StringRequest postData = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isDestroyed()) return;

                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")){
                                // Only a new follow emits a "follow" socket event carrying both
                                // ids. An unfollow emits nothing.
                                if (obj.getBoolean("follow")){
                                    JSONObject followData = new JSONObject();
                                    followData.put("current", CURRENTID);
                                    followData.put("target", USERID);
                                    Application app = new Application();
                                    app.getSocket().emit("follow", followData);
                                    // The count is adjusted from the locally held value, so it can
                                    // drift from the server's if several taps overlap.
                                    mData.setNumFollowers(mData.getNumFollowers()+1);
                                    mData.setImFollowing(true);
                                }
                                else{
                                    mData.setImFollowing(false);
                                    mData.setNumFollowers(mData.getNumFollowers()-1);
                                }

                            }
                            else{
                                Toast.makeText(OtherCoachProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after a success, a refusal or a parse error alike. In the last two
                        // cases it redraws the unchanged data.
                        updateUI();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the button text and count are left as they were.
                Toast.makeText(OtherCoachProfileActivity.this, "Some Error Occurred. Try Again", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject data = new JSONObject();
                try {
                    // This endpoint's key names differ from LoadData's user_id and current_id.
                    data.put("current_user", CURRENTID);
                    data.put("target_user", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String postJson = data.toString();
                try {
                    return postJson.getBytes("utf-8");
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
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        queue.add(postData);

    }

    /**
     * Builds the pager's two pages on demand. The arguments are read from the activity's fields
     * when the pager asks, which is after onCreate has filled them.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter{

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // An index outside 0 and 1 would return null, but getCount keeps the pager within that
            // range.
            Fragment fragment = null;
            switch (i){

                case 0:{
                    // The profile page gets both the target id and the category, while the
                    // timeline page gets only the id.
                    fragment = new FragmentProfile();
                    Bundle b = new Bundle();
                    b.putString("id", USERID);
                    b.putInt("category", category);
                    fragment.setArguments(b);
                    break;
                }
                case 1:{
                    fragment = new FragmentTimeline();
                    Bundle args = new Bundle();
                    args.putString("id", USERID);
                    fragment.setArguments(args);
                    break;
                }

            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This must match the number of cases in getItem.
            return 2;
        }
    }
}
