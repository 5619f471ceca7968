/*
 * Shows another user's profile. On creation it reads the target's id, name, email and category
 * from the launching intent and the viewer's id from shared preferences. It then posts both ids to
 * the server and fills the header views from the JSON reply through a cached ProfileData. A
 * collapsing app bar hides the header card when fully collapsed, and a two-page pager shows a
 * profile fragment and a timeline fragment for the same target id. The Follow button posts to a
 * follow endpoint and adjusts the cached follower count and state before redrawing, while the
 * Message button opens the chat screen with the target's email.
 */
package in.co.caltazo.caltazo1.OtherAthlete;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class OtherAthleteProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    /**
     * Taken from the "category" extra. It is appended to the basic-profile URL path and handed to
     * FragmentProfile; Bundle.getInt gives 0 when the extra is absent.
     */
    private int category;
    private Toolbar toolbar;
    private CardView mContent;
    private ViewPager mViewPager;
    /**
     * USERID is the profile being viewed and CURRENTID is the logged-in viewer; both go into the
     * body of every request this activity sends.
     */
    private String USERID;
    private String USERNAME;
    private String USEREMAIL;
    /**
     * Holds the last server reply and is changed locally by follow replies; updateUI always
     * renders from this object rather than from the JSON.
     */
    private ProfileData mData;
    private Button mMessage;
    private Button mFollow;
    private AppBarLayout mAppBarLayout;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CollapsingToolbarLayout mCollapsingLayout;
    private String CURRENTID;
    private TextView mName;
    private TextView mRole;
    private TextView mAge;
    private TextView mGender;
    private TextView mNumFollowers;
    private TextView mNumFollowing;
    private TextView mAddress;
    private CircleImageView mProfilePic;
    private ImageView mCoverPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_athlete_profile);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Without extras the three strings stay null and category stays 0, and the requests are
        // still sent with those values.
        if(getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras();
            USERID = extras.getString("id");
            USERNAME = extras.getString("name");
            USEREMAIL = extras.getString("email");
            category = extras.getInt("category");
        }
        // Falls back to an empty string when no login id has been stored.
        CURRENTID = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE).getString("id","");

        mData = new ProfileData();
        mMessage = findViewById(R.id.message);
        mFollow = findViewById(R.id.follow);
        mMessage.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContent = findViewById(R.id.mainContent);
        mCollapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        // The colour's alpha is 00, so the title is invisible while the bar is expanded and only
        // shows in the toolbar once collapsed.
        mCollapsingLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));

        mAppBarLayout = findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and minus the total scroll range when
                // fully collapsed. For example, with a range of 400 and an offset of -400, 400 -
                // 400 = 0 hides the card, while any partial offset shows it. INVISIBLE keeps the
                // card's layout space.
                if ((Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange()) == 0)
                {
                    //  Collapsed
                    mContent.setVisibility(View.INVISIBLE);
                }
                else
                {
                    //Expanded
                    mContent.setVisibility(View.VISIBLE);
                }
            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = findViewById(R.id.tabLayout);

        // These two listeners link pager and tabs both ways: swiping selects the matching tab, and
        // tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mName = findViewById(R.id.name);
        mRole = findViewById(R.id.role);
        mGender = findViewById(R.id.gender);
        mAge = findViewById(R.id.age);
        mAddress = findViewById(R.id.address);
        mNumFollowers = findViewById(R.id.followers);
        mNumFollowing = findViewById(R.id.following);
        mProfilePic = findViewById(R.id.profilePic);
        mCoverPic = findViewById(R.id.coverPic);

        // Puts a bundled placeholder into the profile picture until the network image arrives; a
        // missing asset is only logged.
        try {
            InputStream ims = getAssets().open("demo_photo.png");    // for placeholder
            mProfilePic.setImageBitmap(BitmapFactory.decodeStream(ims));
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Must come after every findViewById above, because the response handler writes straight
        // into these views.
        LoadData();
    }

    private void LoadData() {

        // The dialog is dismissed on error, and on success only if the activity is still alive.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.show();

        // The category goes into the path as a number; category 2 gives USER_BASE_URL +
        // "/other/basic/2".
        String URL = Config.USER_BASE_URL + "/other/basic/" + category;

        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers the callback on the main thread even after the screen is closed,
                // so this guard stops view updates on a destroyed activity.
                if (isDestroyed()) return;
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // Any missing key makes getBoolean, getString or getInt throw JSONException.
                    // That skips updateUI entirely and leaves the placeholder views, with the
                    // dialog already dismissed.
                    if (obj.getBoolean("success")) {
                        JSONObject data = obj.getJSONObject("data");

                        JSONObject basic1 = data.getJSONObject("basic1");
                        JSONObject basic2 = data.getJSONObject("basic2");

                        mData.setImFollowing(basic1.getBoolean("imfollowing"));
                        mData.setName(basic1.getString("name"));
                        mData.setProfilePic(basic1.getString("profilePic"));
                        mData.setCoverPic(basic1.getString("coverPic"));
                        mData.setPlace(basic1.getString("place"));
                        mData.setNumFollowers(basic1.getInt("numFollowers"));
                        mData.setNumFollowing(basic1.getInt("numFollowing"));

                        // The presence of "gender" decides whether sport and dob are read too.
                        // Without it, these three fields and the age are not set here.
                        if(basic2.has("gender")){
                            mData.setGender(basic2.getString("gender"));
                            mData.setSport(basic2.getString("sport"));
                            mData.setDob(basic2.getString("dob"));
                            mData.setAge(calculateAge(mData.getDob()));
                        }

                        // The same button text is set again inside updateUI.
                        if(mData.isImFollowing()){
                            mFollow.setText("Following");
                        } else {
                            mFollow.setText("Follow");
                        }
                        updateUI();
                    } else {
                        Toast.makeText(OtherAthleteProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(OtherAthleteProfileActivity.this, "Some error occurred try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends {"user_id": target, "current_id": viewer} as UTF-8 JSON, matching the
                // content type declared below.
                JSONObject postparams = new JSONObject();
                try {
                    postparams.put("user_id", USERID);
                    postparams.put("current_id", CURRENTID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = postparams.toString();
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return  "application/json; charset=utf-8";
            }
        };

        // The request goes on the app's one Volley request queue.
        VolleySingleton.getInstance(this).getRequestQueue().add(request);

    }

    /**
     * Returns whole years between the parsed dob and now, or an empty string if parsing fails.
     * Example: born on day 15 of March and today is day 10 of March, 24 calendar years later. The
     * raw difference is 24, the months are equal and 10 < 15, so the result is 23.
     */
    private String calculateAge(String dob){
        // The dob is expected as, e.g., "15-Mar-2000". MMM month names are English, whatever the
        // device's locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Date date;
        String age= "";
        try {
            date = format.parse(dob);
            Calendar today = Calendar.getInstance();
            Calendar birthDate = Calendar.getInstance();
            birthDate.setTime(date);
            // Starts from the plain year difference. It then subtracts one year when this year's
            // birthday is still ahead, either in a later month or later in the same month.
            // Calendar.MONTH is zero-based, but only the comparison matters here.
            int years = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)) {
                years--;
            } else if (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH)) {
                years--;
            }
            age = String.valueOf(years);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * Redraws the button text, both images and all text fields from mData. It runs after the
     * initial load and after every follow reply, including failed ones.
     */
    private void updateUI() {

        if(mData.isImFollowing()){
            mFollow.setText("Following");
        } else {
            mFollow.setText("Follow");
        }
        // When the URL is empty, Glide is skipped and the current image stays: the asset
        // placeholder for the profile picture, or whatever the layout gives the cover.
        if(!mData.getProfilePic().isEmpty()){
            Glide.with(this)
                    .load(mData.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mProfilePic);
        }
        if(!mData.getCoverPic().isEmpty()){
            Glide.with(this)
                    .load(mData.getCoverPic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mCoverPic);
        }

        mName.setText(mData.getName());
        mNumFollowing.setText(String.valueOf(mData.getNumFollowing()));
        mNumFollowers.setText(String.valueOf(mData.getNumFollowers()));
        // Age, gender and sport show whatever mData holds, which may be unset when the reply had
        // no "gender".
        mAge.setText(mData.getAge());
        mAddress.setText(mData.getPlace());
        mGender.setText(mData.getGender());
        mRole.setText(mData.getSport());

    }

    @Override
    public void onClick(View v) {
        // Opens ChatMActivity with the target's email, which its ChatFriendsFragment adds as a friend.
        if(v == mMessage){
            Bundle bundle = new Bundle();
            bundle.putString("email", USEREMAIL);
            Intent msgIntent = new Intent(OtherAthleteProfileActivity.this, ChatMActivity.class).putExtras(bundle);
            startActivity(msgIntent);
        }
        // Each tap sends one follow request. The reply's "follow" flag, not the current button
        // text, decides the new state.
        if(v == mFollow){
            handleFollow();
        }
    }

    private void handleFollow(){

        String URL = Config.USER_BASE_URL + "/follow";
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The same destroyed-activity guard as in LoadData. Unlike the load, no progress
                // dialog is shown while this request runs.
                if (isDestroyed()) return;
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        // When follow is true, a "follow" socket event carries both ids and the
                        // cached follower count goes up by one, for example from 10 to 11. When
                        // false, the count drops by one. The count is adjusted locally, not
                        // reloaded from the server.
                        if(obj.getBoolean("follow")){
                            JSONObject msg = new JSONObject();
                            msg.put("current", CURRENTID);
                            msg.put("target", USERID);
                            new Application().getSocket().emit("follow", msg);
                            mData.setNumFollowers(mData.getNumFollowers() + 1);
                            mData.setImFollowing(true);
                        } else {
                            mData.setImFollowing(false);
                            mData.setNumFollowers(mData.getNumFollowers() - 1);
                        }

                    } else {
                        Toast.makeText(OtherAthleteProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, a server-side failure message or a parse error alike, so the
                // screen always reflects whatever mData now holds.
                updateUI();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(OtherAthleteProfileActivity.this, "Some Error Occurred. Try Again", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject postparams = new JSONObject();
                try {
                    // This endpoint names its keys current_user and target_user, unlike the
                    // current_id and user_id used by the profile load.
                    postparams.put("current_user", CURRENTID);
                    postparams.put("target_user", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = postparams.toString();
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
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }


    /**
     * Supplies the two pager pages, each given the same target id. FragmentPagerAdapter keeps the
     * fragments it creates, so getItem runs only the first time a page is needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = null;

            // Page 0 also receives the category so the profile fragment can query by it; page 1
            // gets only the id. Any other position falls through and returns null.
            switch (position) {
                case 0:
                    fragment = new FragmentProfile();
                    bundle = new Bundle();
                    bundle.putString("id", USERID);
                    bundle.putInt("category", category);
                    fragment.setArguments(bundle);
                    return fragment;
                case 1:
                    fragment = new FragmentTimeline();
                    bundle = new Bundle();
                    bundle.putString("id", USERID);
                    fragment.setArguments(bundle);
                    return fragment;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; raising it without adding a case would hand null
            // fragments to the pager.
            return 2;
        }

    }


}
