/*
 * Shows another user's public sponsor profile. It has a collapsing header with name, place,
 * pictures, follower counts and Follow and Message buttons, and a two-tab pager holding sponsor
 * details and a timeline. onCreate reads the target user's id, name, email and category from the
 * intent extras, and the logged-in user's id from shared preferences. It then wires the views and
 * calls LoadData, which posts both ids, stores the reply in ProfileData and calls updateUI. Follow
 * posts to a follow endpoint, adjusts the local counts from the reply's flag and re-renders. The
 * pager adapter passes the target id, plus the category for the first tab, to its fragments.
 */
package in.co.caltazo.caltazo1.OtherSponsor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.AthleteProfile.FragmentTimeline;
import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.SponsorProfile.ProfileData;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so one onClick method receives every view registered with
 * setOnClickListener(this) and tells them apart by identity.
 */
public class OtherSponsorProfileActivity extends AppCompatActivity implements View.OnClickListener{


    private Toolbar toolbar;

    /**
     * USERID identifies the profile being viewed, and CURRENTID identifies the logged-in viewer.
     * Both go into every request body.
     */
    private String USERID;
    private String CURRENTID;
    private String USERNAME;
    /**
     * Used only to build the sponsor-details tab, whose endpoint path includes it.
     */
    private int category;
    private String USEREMAIL;

    private CircleImageView mProfilePic;
    private ImageView mCoverPic;
    private TextView mName;
    private TextView mAddress;
    private Button mMessage;
    private Button mFollow;
    private CollapsingToolbarLayout mCollapsingLayout;
    private AppBarLayout mAppBarLayout;
    private CardView mContent;

    private TextView mFollowers;
    private TextView mFollowing;

    private LinearLayout mLLFollowers;
    private LinearLayout mLLFollowing;

    /**
     * Holds the header data from LoadData, which handleFollow later modifies in place before
     * updateUI re-renders it.
     */
    private ProfileData mData;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_sponsor_profile);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Without extras these fields keep their defaults: null for the strings and 0 for
        // category.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            USERID = bundle.getString("id");
            USERNAME = bundle.getString("name");
            USEREMAIL = bundle.getString("email");
            category = bundle.getInt("category");
        }

        SharedPreferences preferences = getSharedPreferences(Config.SHP_LOGIN,MODE_PRIVATE);
        // Falls back to an empty string when no id is stored under the login preferences.
        CURRENTID = preferences.getString("id" ,"");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(USERNAME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContent = findViewById(R.id.mainContent);

        mCollapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        // The alpha byte 00 makes the expanded title fully transparent, so the title only shows
        // once the toolbar collapses.
        mCollapsingLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));

        mAppBarLayout = findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset runs from 0 when fully expanded to minus the total scroll range
                // when fully collapsed. With a range of 300, an offset of -300 gives 300 - 300 =
                // 0, which hides the card. Any other offset shows it.
                if(Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0)
                    mContent.setVisibility(View.INVISIBLE);

                else
                    mContent.setVisibility(View.VISIBLE);

            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = findViewById(R.id.tabLayout);
        // Two listeners keep tab and page in step both ways: swiping moves the tab indicator, and
        // tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(
                new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mName = findViewById(R.id.name);
        mAddress = findViewById(R.id.address);

        mMessage = findViewById(R.id.message);
        mFollow = findViewById(R.id.follow);

        mFollowers = findViewById(R.id.followers);
        mFollowing = findViewById(R.id.following);

        mLLFollowers = findViewById(R.id.llFollowers);
        mLLFollowing = findViewById(R.id.llFollowing);

        mLLFollowing.setOnClickListener(this);
        mLLFollowers.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mFollowing.setOnClickListener(this);
        mFollowers.setOnClickListener(this);

        mProfilePic = findViewById(R.id.profilePic);
        mCoverPic = findViewById(R.id.coverPic);

        // Shows a bundled picture until updateUI loads the real one. If the asset cannot be
        // opened, the error is only logged and the view keeps its layout image.
        try {
            // get input stream
            InputStream ims = getAssets().open("demo_photo.png");
            // load image as Bitmap
            mProfilePic.setImageBitmap(BitmapFactory.decodeStream(ims));
            ims.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        mData = new ProfileData();

        LoadData();
    }

    private void LoadData()
    {
        // The dialog is dismissed on every path of both listeners, so it cannot stay on screen
        // after a reply or a network error.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.show();
        final String URL = Config.USER_BASE_URL + "/other/basic";

        StringRequest request = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skips the reply if the activity has already been destroyed, since its
                        // views and dialog would no longer be usable.
                        if (isDestroyed()) return;
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean success = obj.getBoolean("success");
                            if (success)
                            {
                                JSONObject data = obj.getJSONObject("data");

                                String name = data.getString("name");
                                String place = data.getString("place");
                                String profilePic = data.getString("profilePic");
                                String coverPic = data.getString("coverPic");
                                int followers = data.getInt("numFollowers");
                                int following = data.getInt("numFollowing");
                                // Whether the viewer already follows this profile, which decides
                                // the Follow button's label.
                                boolean imfollowing = data.getBoolean("imfollowing");

                                mData.setName(name);
                                mData.setPlace(place);
                                mData.setProfilePic(profilePic);
                                mData.setCoverPic(coverPic);
                                mData.setNumfollowers(followers);
                                mData.setNumfollowing(following);
                                mData.setImfollowing(imfollowing);

                                // Renders before dismissing, so the dialog disappears only once
                                // the fields are filled.
                                updateUI();
                                dialog.dismiss();
                            }
                            else
                            {
                                dialog.dismiss();
                                Toast.makeText(OtherSponsorProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Toast.makeText(OtherSponsorProfileActivity.this, "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(OtherSponsorProfileActivity.this, "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("user_id", USERID);
                    // Sending the viewer's id as well lets the server work out the imfollowing
                    // flag for this pair.
                    obj.put("current_id", CURRENTID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = obj.toString();
                try {
                    return data == null ? null : data.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }

        };

        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        requestQueue.add(request);

        return;
    }

    private void updateUI() {

        // Render Top

        mName.setText(mData.getName());
        mAddress.setText(mData.getPlace());

        // An empty string means the user has no picture, so the asset image set in onCreate stays.
        if(!mData.getProfilePic().isEmpty())
        {
            // The signature is built from the current time, so every call gets a new cache key and
            // Glide fetches again instead of reusing a cached image. The 0.02 thumbnail shows a 2%
            // size version first.
            Glide
                    .with(this)
                    .load(mData.getProfilePic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mProfilePic);
        }

        // Handled the same way as the profile picture. An empty value leaves the layout's cover
        // image in place.
        if(!mData.getCoverPic().isEmpty())
        {
            Glide
                    .with(this)
                    .load(mData.getCoverPic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mCoverPic);
        }

        mFollowers.setText(String.valueOf(mData.getNumfollowers()));
        mFollowing.setText(String.valueOf(mData.getNumfollowing()));

        // The label follows the stored state, which handleFollow flips on each successful reply.
        if(mData.isImfollowing())
            mFollow.setText("Following");
        else
            mFollow.setText("Follow");

    }

    @Override
    public void onClick(View v) {
        // Opens chat with the target user, identified by the email extra received in onCreate.
        if(v == mMessage)
        {
            Bundle bundle = new Bundle();
            bundle.putString("email", USEREMAIL);
            Intent intent=new Intent(this, ChatMActivity.class).putExtras(bundle);
            startActivity(intent);
        }

        if(v == mFollow)
        {
            handleFollow();
        }

    }

    /**
     * Posts both ids to the follow endpoint. The reply's "follow" flag tells whether the viewer
     * now follows the target, and the local data is updated from it rather than reloaded.
     */
    private void handleFollow() {

        final String URL = Config.USER_BASE_URL + "/follow";

        StringRequest request = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isDestroyed()) return;
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean success = obj.getBoolean("success");
                            if (success)
                            {
                                // True means a follow happened: a socket "follow" event with both
                                // ids is emitted, and the count goes up by one. False means an
                                // unfollow, and the count goes down by one. For example, 10
                                // followers becomes 11 or 9.
                                boolean follow = obj.getBoolean("follow");
                                if(follow)
                                {
                                    JSONObject jo=new JSONObject();
                                    jo.put("current", CURRENTID);
                                    jo.put("target", USERID);
                                    new Application().getSocket().emit("follow",jo);
                                    mData.setNumfollowers(mData.getNumfollowers()+1);
                                    mData.setImfollowing(true);
                                }

                                else {
                                    mData.setImfollowing(false);
                                    mData.setNumfollowers(mData.getNumfollowers()-1);
                                }

                            }
                            else
                            {
                                Toast.makeText(OtherSponsorProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, a server failure message or a parse error, so the
                        // header always re-renders from whatever mData now holds.
                        updateUI();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error nothing is re-rendered, so the button and counts keep
                        // their previous values.
                        Toast.makeText(OtherSponsorProfileActivity.this, "Some Error Occurred. Try Again", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    // This endpoint expects the keys current_user and target_user, which differ
                    // from the key names the basic profile request uses.
                    obj.put("current_user", CURRENTID);
                    obj.put("target_user", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = obj.toString();
                try {
                    return data == null ? null : data.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }

        };

        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        requestQueue.add(request);

        return;

    }

    /**
     * An inner, non-static class, so getItem reads the activity's current USERID and category when
     * it builds each fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            // Position 0 is the sponsor details tab, which gets the id and category. Position 1 is
            // the timeline, which gets only the id. getCount returns 2, so the pager never
            // requests another position and the null default is never returned.
            switch (position) {

                case 0:
                    fragment = new FragmentOtherProfile();
                    Bundle args0 = new Bundle();
                    args0.putString("id",USERID);
                    args0.putInt("category", category);
                    fragment.setArguments(args0);

                    break;

                case 1:
                    fragment = new FragmentTimeline();
                    Bundle args1 = new Bundle();
                    args1.putString("id",USERID);
                    fragment.setArguments(args1);
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
