/*
 * Shows another user's profile header above two swipeable tabs: name, place, pictures, follower
 * counts and a follow button. onCreate reads the viewed user's id, name, email and category from
 * the Intent and takes the logged-in id from shared preferences. It then wires the views and calls
 * LoadData, which POSTs both ids, fills a ProfileData, and has updateUI draw it. The follow button
 * posts the same pair to the follow endpoint and adjusts the stored count and label from the
 * reply. The pager adapter passes the viewed id, plus the category for the first tab, to the
 * profile and timeline fragments.
 */
package in.co.caltazo.caltazo1.OtherStadium;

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
import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.StadiumProfile.ProfileData;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherStadiumProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private CardView mContent;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingLayout;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Model filled by LoadData and changed by handleFollow; updateUI redraws the header from it
     * each time it is called.
     */
    private ProfileData mData;

    private TextView mName;
    private TextView mAddress;
    private Button mMessage;
    private Button mFollow;
    private TextView mFollowers;
    private TextView mFollowing;
    private LinearLayout mLLFollowers;
    private LinearLayout mLLFollowing;
    private CircleImageView mProfilePic;
    private ImageView mCoverPic;

    /**
     * CURRENTID is the logged-in user's id. The other fields describe the viewed user and come
     * from the Intent extras.
     */
    private String CURRENTID;
    private String USERID;
    private String USERNAME;
    private String USEREMAIL;
    private int category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_stadium_profile);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mData = new ProfileData();
        // Without extras, the id, name and email stay null and category stays 0.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            USERID = bundle.getString("id");
            USERNAME = bundle.getString("name");
            USEREMAIL = bundle.getString("email");
            category = bundle.getInt("category");
        }

        SharedPreferences sp = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE);
        // Falls back to an empty string when no id is stored in the login preferences.
        CURRENTID = sp.getString("id", "");

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(USERNAME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContent = findViewById(R.id.mainContent);

        //Collapsing Layout
        mCollapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        // An alpha of 00 makes the expanded title transparent, so the name shows only once the
        // toolbar collapses.
        mCollapsingLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));

        //app bar layout
        mAppBarLayout = findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when fully expanded and goes negative while collapsing. The
                // content card is hidden only at full collapse. For example, with a scroll range
                // of 300, an offset of -300 hides it and -299 shows it.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0)
                    mContent.setVisibility(View.INVISIBLE);
                else
                    mContent.setVisibility(View.VISIBLE);
            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout = findViewById(R.id.tabLayout);
        // Both listeners are needed for two-way sync: swiping moves the selected tab, and tapping
        // a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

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
        // A bundled asset image is shown as the profile picture until a loaded one replaces it; if
        // the asset cannot be opened, the error is only logged.
        try {
            InputStream is = getAssets().open("demo_photo.png");
            mProfilePic.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LoadData();
    }

    private void LoadData() {

        // The dialog stays up until a reply or an error arrives. Each listener path below
        // dismisses it, except the early return for an already destroyed activity.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();

        String URL = Config.USER_BASE_URL+"/other/basic";
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops before touching views or showing a toast for an activity that has already
                // been destroyed.
                if (isDestroyed()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean res = jsonObject.getBoolean("success");
                    if (res) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        mData.setName(object.getString("name"));
                        mData.setPlace(object.getString("place"));
                        mData.setProfilePic(object.getString("profilePic"));
                        mData.setCoverPic(object.getString("coverPic"));
                        mData.setNumFollowers(object.getInt("numFollowers"));
                        mData.setNumFollowing(object.getInt("numFollowing"));
                        mData.setImfollowing(object.getBoolean("imfollowing"));
                        // All seven fields must be present with the right types; a missing one
                        // throws JSONException, and the catch dismisses the dialog and shows the
                        // generic error toast.
                        updateUI();
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                        Toast.makeText(OtherStadiumProfileActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(OtherStadiumProfileActivity.this, "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(OtherStadiumProfileActivity.this, "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends both the viewed user's id and the logged-in id as JSON, encoded as UTF-8
                // to match the declared content type.
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", USERID);
                    object.put("current_id", CURRENTID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = object.toString();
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
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        queue.add(request);
    }

    private void updateUI() {
        mName.setText(mData.getName());
        mAddress.setText(mData.getPlace());
        // An empty URL skips loading and keeps the current image. The signature is a new timestamp
        // on every call, so Glide's cache key never matches an earlier entry and the picture is
        // fetched again. thumbnail(0.02f) first shows a copy at 2% of full size while the full
        // image loads.
        if (!mData.getProfilePic().isEmpty()) {
            Glide.with(this).load(mData.getProfilePic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mProfilePic);
        }
        // The cover picture is loaded the same way and is also skipped when its URL is empty.
        if (!mData.getCoverPic().isEmpty()) {
            Glide.with(this).load(mData.getCoverPic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mCoverPic);
        }
        mFollowers.setText(String.valueOf(mData.getNumFollowers()));
        mFollowing.setText(String.valueOf(mData.getNumFollowing()));
        // The button label follows the stored follow state, which comes from the latest basic load
        // or follow reply.
        if (mData.isImfollowing())
            mFollow.setText("Following");
        else
            mFollow.setText("Follow");
    }

    @Override
    public void onClick(View v) {
        // Opens the chat screen with the other user's email, which its ChatFriendsFragment adds as a friend.
        if (v == mMessage) {
            Bundle bundle = new Bundle();
            bundle.putString("email", USEREMAIL);
            Intent i = new Intent(OtherStadiumProfileActivity.this, ChatMActivity.class).putExtras(bundle);
            startActivity(i);
        }
        // Each tap sends one request, and the server's follow flag in the reply decides whether
        // this counted as a follow or an unfollow.
        if (v == mFollow) {
            handleFollow();
        }
    }

    /**
     * Toggles following of the viewed user on the server and mirrors the result in mData, without
     * reloading the whole profile.
     */
    private void handleFollow() {

        String URL = Config.USER_BASE_URL + "/follow";
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isDestroyed()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // When follow is true, the logged-in user now follows the target: a follow
                        // event carrying both ids is emitted on the socket from Application, and
                        // the count rises by one, e.g. from 10 to 11. When it is false, the count
                        // drops by one, e.g. from 11 to 10.
                        boolean follow = jsonObject.getBoolean("follow");
                        if (follow) {
                            JSONObject object = new JSONObject();
                            object.put("current", CURRENTID);
                            object.put("target", USERID);
                            new Application().getSocket().emit("follow", object);
                            mData.setNumFollowers(mData.getNumFollowers() + 1);
                            mData.setImfollowing(true);
                        } else {
                            mData.setImfollowing(false);
                            mData.setNumFollowers(mData.getNumFollowers() - 1);
                        }
                    } else
                        Toast.makeText(OtherStadiumProfileActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every reply that reaches this listener, including failure messages
                // and parse errors, so the header is redrawn from mData even when nothing changed.
                updateUI();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(OtherStadiumProfileActivity.this, "Some Error Occurred. Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The keys here are current_user and target_user, not the current_id and user_id
                // that LoadData sends.
                JSONObject args = new JSONObject();
                try {
                    args.put("current_user", CURRENTID);
                    args.put("target_user", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = args.toString();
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
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        queue.add(request);
    }

    /**
     * Builds the two tab pages on demand. FragmentPagerAdapter keeps created fragments in the
     * FragmentManager, so getItem normally runs once per position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                // Profile tab: it receives the viewed id and the category, which
                // FragmentOtherProfile needs to build its request URL and body.
                case 0:
                    Fragment f0 = new FragmentOtherProfile();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", USERID);
                    bundle.putInt("category", category);
                    f0.setArguments(bundle);
                    return f0;
                // Timeline tab: it receives only the viewed id.
                case 1:
                    Fragment f1 = new FragmentTimeline();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("id", USERID);
                    f1.setArguments(bundle1);
                    return f1;
            }
            // Reached only for positions other than 0 and 1; with getCount returning 2, the pager
            // does not ask for those.
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }
}
