/*
 * Shows the signed-in sponsor's profile screen: a collapsing header with name, place, profile
 * picture and cover picture above two swipeable tabs. onCreate reads the user name and id from the
 * login preferences, wires the views and listeners, creates the empty ProfileData in mData and
 * calls LoadData. LoadData posts the id as JSON to the "/basic" endpoint and, on success, copies
 * the reply into mData before updateUI draws it. The floating button opens a dialog that posts an
 * edited name and place to "/editBasic" and writes the reply back into mData. Tapping either
 * picture passes its URL to EnlargeImageActivity and closes this screen.
 */
package in.co.caltazo.caltazo1.SponsorProfile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.EnlargeImageActivity;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsorProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both are read once in onCreate from the login preferences and are empty strings when nothing
     * is stored. USERID goes into every request body and the enlarge extras. Saving a new name
     * updates the preference but not USERNAME or the toolbar title set from it.
     */
    String USERNAME, USERID;

    private Toolbar toolbar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingLayout;
    private FloatingActionButton mFab;
    private CardView mContent;
    private TextView mName, mAddress;
    private CircleImageView mProfilePic;
    private ImageView mCoverPic;
    /**
     * Holds the profile last received from the server; LoadData and the edit callback write into
     * it, while updateUI, the edit dialog and the enlarge listener read from it.
     */
    private ProfileData mData;

    /**
     * Shared by both pictures and told apart by view id; the two ids differ, so at most one branch
     * runs per tap.
     */
    View.OnClickListener enlargeImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(SponsorProfileActivity.this, EnlargeImageActivity.class);
            // If an EnlargeImageActivity is already in the task, the activities above it are
            // cleared rather than another copy being stacked on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle b = new Bundle();
            if (view.getId() == R.id.profilePic) {
                b.putInt("from", 1);
                b.putString("image", mData.getProfilePic());
                b.putString("name", mData.getName());
                b.putString("id", USERID);
                // Only the image and this type value differ from the cover picture branch below;
                // the rest of the extras are the same.
                b.putInt("type", Config.PROFILE_PIC);
                i.putExtras(b);
                // Finishing first removes this screen from the back stack, so pressing back on the
                // enlarged image does not come back to this instance.
                finish();
                startActivity(i);
            }
            if (view.getId() == R.id.coverPic) {
                b.putInt("from", 1);
                b.putString("image", mData.getCoverPic());
                b.putString("name", mData.getName());
                b.putString("id", USERID);
                b.putInt("type", Config.COVER_PIC);
                i.putExtras(b);
                finish();
                startActivity(i);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_profile);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both lookups default to an empty string, so a missing login still yields a request, just
        // with an empty user_id.
        SharedPreferences shp = getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE);
        USERNAME = shp.getString("name", "");
        USERID = shp.getString("id", "");

        // Not null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setTitle(USERNAME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContent = findViewById(R.id.mainContent);
        mFab = findViewById(R.id.editProfile);
        mFab.setOnClickListener(this);

        mCollapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        // Alpha 00 makes the expanded title fully transparent, so the name appears in the bar only
        // as it collapses.
        mCollapsingLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));
        mAppBarLayout = findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset runs from 0 when fully expanded to minus the scroll range when
                // fully collapsed; with a range of 400, an offset of -400 gives 400 - 400 = 0 and
                // counts as collapsed. Every partial offset takes the else branch, so the card and
                // button come back as soon as the header starts to open.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    //  Collapsed
                    mFab.setVisibility(View.GONE);
                    // INVISIBLE keeps the card's layout space while it is hidden, whereas the
                    // button is removed with GONE.
                    mContent.setVisibility(View.INVISIBLE);
                }else {
                    //Expanded
                    mContent.setVisibility(View.VISIBLE);
                    mFab.setVisibility(View.VISIBLE);
                }
            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = findViewById(R.id.tabLayout);

        // The two listeners keep the pager and the tabs in step in both directions: swiping
        // selects the tab and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mName = findViewById(R.id.name);
        mAddress = findViewById(R.id.address);
        mProfilePic = findViewById(R.id.profilePic);
        mCoverPic = findViewById(R.id.coverPic);

        mProfilePic.setOnClickListener(enlargeImage);
        mCoverPic.setOnClickListener(enlargeImage);

        // Must exist before LoadData, because its callbacks write straight into it.
        mData = new ProfileData();
        LoadData();
    }

    /**
     * Fetches the basic profile for the stored user id, fills mData and refreshes the header. The
     * progress dialog shows until any reply or an error.
     */
    private void LoadData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        String url = Config.USER_BASE_URL + "/basic";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the activity is destroyed is dropped before any view
                // or dialog is touched.
                if (isDestroyed()) return;
                progressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing "success" key, or any missing field inside "data", throws
                    // JSONException and ends in the generic toast. Fields copied before the
                    // failing one stay in mData, but updateUI is not called.
                    if (obj.getBoolean("success")) {
                        JSONObject data = obj.getJSONObject("data");
                        mData.setName(data.getString("name"));
                        mData.setPlace(data.getString("place"));
                        mData.setProfilePic(data.getString("profilePic"));
                        mData.setCoverPic(data.getString("coverPic"));

                        updateUI();
                    } else {
                        Toast.makeText(SponsorProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SponsorProfileActivity.this, "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(SponsorProfileActivity.this, "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this when sending the request; for a stored id of "42" the body is
                // {"user_id":"42"}.
                JSONObject joBody = new JSONObject();
                try {
                    joBody.put("user_id", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = joBody.toString();
                try {
                    // UTF-8 is a charset every Java runtime must support, so the null return is
                    // not expected to run.
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Overrides StringRequest's form-encoded default so that the JSON body is labelled
                // as JSON.
                return "application/json; charset=utf-8";
            }
        };

        // The request runs asynchronously on the shared queue; Volley delivers both callbacks on
        // the main thread, which lets them touch views directly.
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Copies name and place into the header and loads each picture only when its URL is not empty,
     * so an empty URL leaves whatever the view already shows. The signature built from the current
     * time gives each load a new cache key, so a picture replaced at the same URL is fetched again
     * instead of being served from Glide's cache. thumbnail(0.02f) first shows a copy at 2% of
     * full size.
     */
    private void updateUI() {
        mName.setText(mData.getName());
        mAddress.setText(mData.getPlace());
        if (!mData.getProfilePic().isEmpty())
            Glide.with(this)
                    .load(mData.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mProfilePic);
        if (!mData.getCoverPic().isEmpty())
            Glide.with(this)
                    .load(mData.getCoverPic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mCoverPic);
    }

    @Override
    public void onClick(View v) {
        // Only the floating button is registered with this listener, so any other view is ignored.
        if (v == mFab) {
            editBasicProfile();
        }
    }

    /**
     * Builds a new dialog on every tap and prefills it from mData. Its local mName shadows the
     * header field, so inside this method and its listeners mName means the dialog's input.
     */
    private void editBasicProfile() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_basic_sponsor);
        // Applied after setContentView so that the dialog window stretches to full width instead
        // of wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        final TextInputEditText mName = dialog.findViewById(R.id.name);
        mName.setText(mData.getName());

        final TextInputEditText mCity = dialog.findViewById(R.id.city);
        final TextInputEditText mCountry = dialog.findViewById(R.id.country);
        try {
            // Place is kept as "City, Country"; "Pune, India" splits into "Pune" and "India".
            // "Pune" has no separator, so place[1] throws and the catch puts the whole text in the
            // city field and leaves the country blank. Any parts after the second one are not
            // shown.
            String place[] = mData.getPlace().split(", ");
            mCity.setText(place[0]);
            mCountry.setText(place[1]);
        } catch (Exception e) {
            e.printStackTrace();
            mCity.setText(mData.getPlace());
            mCountry.setText("");
        }

        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);

        Button mSubmit = dialog.findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited place is rebuilt with the same ", " separator, so it can be compared
                // with the stored value and re-split later.
                final String name = mName.getText().toString();
                final String place = mCity.getText().toString() + ", " + mCountry.getText().toString();
                boolean flag = true;

                // All three checks always run, so several errors can show at the same time and any
                // one of them blocks the request. A stored place without a separator, such as
                // "Pune", rebuilds as "Pune, " and therefore counts as a change.
                if (name.equals(mData.getName()) && place.equals(mData.getPlace())) {
                    flag = false;
                    Toast.makeText(SponsorProfileActivity.this, "Nothing to update!", Toast.LENGTH_SHORT).show();
                }
                if (TextUtils.isDigitsOnly(name) || name.isEmpty()) {
                    flag = false;
                    mName.setError("Name cannot be numeric or empty!");
                }
                // Only both fields empty give exactly ", "; a city of "Pune" with no country gives
                // "Pune, " and passes.
                if (place.equals(", ")) {
                    flag = false;
                    mCity.setError("Place cannot be empty");
                }

                if (flag) {
                    if (mBar.getVisibility() != View.VISIBLE)
                        mBar.setVisibility(View.VISIBLE);

                    String url = Config.USER_BASE_URL + "/editBasic";
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Same destroyed-activity guard as in LoadData, placed before any view
                            // is touched.
                            if (isDestroyed()) return;
                            mBar.setVisibility(View.GONE);
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getBoolean("success")) {
                                    JSONObject data = obj.getJSONObject("data");
                                    // mData takes the name the server returns, while the
                                    // preference stores the name as it was typed.
                                    mData.setName(data.getString("name"));
                                    SharedPreferences.Editor editor = getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).edit();
                                    editor.putString("name", name);
                                    editor.apply();
                                    mData.setPlace(data.getString("place"));
                                } else {
                                    Toast.makeText(SponsorProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                                // Runs after both branches, so a server refusal also refreshes the
                                // header and closes the dialog; only a parse failure leaves the
                                // dialog open, with the bar already hidden.
                                updateUI();
                                dialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mBar.setVisibility(View.GONE);
                            Toast.makeText(SponsorProfileActivity.this, "Some Error Occurred. Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // For example {"user_id":"42","name":"Ann","place":"Pune, India"},
                            // using the values captured when Submit was tapped.
                            JSONObject joBody = new JSONObject();
                            try {
                                joBody.put("user_id", USERID);
                                joBody.put("name", name);
                                joBody.put("place", place);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String requestBody = joBody.toString();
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

                    VolleySingleton.getInstance(SponsorProfileActivity.this).getRequestQueue().add(request);
                }
            }
        });
    }

    /**
     * Supplies the two tab pages: position 0 is FragmentProfile and position 1 is
     * FragmentTimeline. FragmentPagerAdapter calls getItem only when its fragment manager has no
     * fragment stored for that position, so each page is normally built once.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 and 1 would return null; getCount keeps the pager from asking
            // for one.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FragmentProfile();
                    break;
                case 1:
                    fragment = new FragmentTimeline();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and the tabs the TabLayout shows.
            return 2;
        }
    }
}
