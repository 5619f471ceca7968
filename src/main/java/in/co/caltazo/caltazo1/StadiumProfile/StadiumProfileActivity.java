/*
 * Shows a stadium user's profile screen: a collapsing header with name, place, profile image and
 * cover image above two swipeable tabs. onCreate reads the user id and name from the login
 * preferences, wires the views and then calls LoadData, whose server reply fills the shared
 * ProfileData held in mData; updateUI copies mData into the header views and loads the images with
 * Glide. The floating button opens an edit dialog that posts a new name and place, writes the
 * reply back into mData and the stored name, then redraws through updateUI. Tapping either image
 * passes mData's fields to EnlargeImageActivity and closes this screen.
 */
package in.co.caltazo.caltazo1.StadiumProfile;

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
import com.android.volley.RequestQueue;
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

public class StadiumProfileActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Both come from the login preferences; USERID goes into both request bodies and into the
     * extras for EnlargeImageActivity.
     */
    String USERID, USERNAME;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Toolbar toolbar;
    private TextView mName, mAddress;
    private CircleImageView mProfilePic;
    private ImageView mCoverPic;
    /**
     * Shared model: written by the LoadData and edit replies, read by updateUI, the image click
     * handler and the edit dialog.
     */
    private ProfileData mData;
    private TabLayout mTabLayout;
    private FloatingActionButton mFab;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingLayout;
    /**
     * Hidden while the app bar is fully collapsed and shown again at any other scroll position.
     */
    private CardView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_profile);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Missing keys fall back to empty strings, so the title and the posted user id are blank
        // when nothing is stored.
        SharedPreferences shp = getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE);
        USERNAME = shp.getString("name", "");
        USERID = shp.getString("id", "");
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setTitle(USERNAME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContent = findViewById(R.id.mainContent);
        mFab = findViewById(R.id.editProfile);
        mFab.setOnClickListener(this);
        mCollapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        // An alpha of 00 makes the expanded title fully transparent, so the name appears only once
        // the toolbar collapses.
        mCollapsingLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));
        mAppBarLayout = findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
            {
                // The offset runs from 0 when fully expanded down to minus the total scroll range
                // when fully collapsed. With a range of 300, an offset of -300 gives 0 and hides
                // the card, while -150 gives -150 and keeps it visible.
                if (Math.abs(offset) - appBarLayout.getTotalScrollRange() == 0)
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
        // These two listeners keep the selected tab and the current page in step in both
        // directions; they do not create the tabs.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        mName = findViewById(R.id.name);
        mAddress = findViewById(R.id.address);
        mProfilePic = findViewById(R.id.profilePic);
        mCoverPic = findViewById(R.id.coverPic);
        // One listener serves both images and branches on the tapped view's id.
        mProfilePic.setOnClickListener(enlargeImage);
        mCoverPic.setOnClickListener(enlargeImage);
        // Must exist before LoadData runs, because the reply callback writes straight into it.
        mData = new ProfileData();
        LoadData();
    }

    /**
     * Builds the extras EnlargeImageActivity reads: the image URL, the profile name, the from and
     * type values and the user id. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
     * EnlargeImageActivity in the task.
     */
    View.OnClickListener enlargeImage = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent i = new Intent (StadiumProfileActivity.this, EnlargeImageActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle  = new Bundle();
            // A view has only one id, so at most one of the two branches runs, and a click on any
            // other view does nothing.
            if (view.getId() == R.id.profilePic)
            {
                bundle.putString("image", mData.getProfilePic());
                bundle.putString("name",  mData.getName());
                bundle.putInt("from", 2);
                bundle.putInt("type", Config.PROFILE_PIC);
                bundle.putString("id", USERID);
                i.putExtras(bundle);
                // finish only schedules the close, so startActivity still runs, and this screen is
                // not left beneath the enlarged image.
                finish();
                startActivity(i);
            }
            if (view.getId() == R.id.coverPic)
            {
                bundle.putString("image", mData.getCoverPic());
                bundle.putString("name",  mData.getName());
                bundle.putInt("from", 2);
                bundle.putInt("type", Config.COVER_PIC);
                bundle.putString("id", USERID);
                i.putExtras(bundle);
                finish();
                startActivity(i);
            }
        }
    };

    /**
     * Posts user_id as JSON to /basic. On a success reply it fills mData and refreshes the header
     * views. The progress dialog is closed on any reply and on a Volley error.
     */
    private void LoadData()
    {
        // Shown before the request is queued and dismissed from either listener.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.show();
        String url = Config.USER_BASE_URL + "/basic";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The reply can arrive after the activity has been destroyed, for example after a
                // back press, and returning early keeps the callback from touching the dead
                // activity's views and dialog.
                if (isDestroyed()) return;
                dialog.dismiss();
                try
                {
                    JSONObject obj = new JSONObject(response);
                    // getString throws JSONException when a key is missing. All four fields must
                    // therefore be present, or updateUI is skipped and an error is shown.
                    if (obj.getBoolean("success") == true)
                    {
                        // getJSONObject also throws when data is missing, which lands in the catch
                        // below.
                        JSONObject object = obj.getJSONObject("data");
                        mData.setName(object.getString("name"));
                        mData.setPlace(object.getString("place"));
                        mData.setProfilePic(object.getString("profilePic"));
                        mData.setCoverPic(object.getString("coverPic"));
                        updateUI();
                    }
                    else
                    {
                        // If the failure reply has no message key, getString throws here too and
                        // the generic toast is shown instead.
                        Toast toast = Toast.makeText(StadiumProfileActivity.this, obj.getString("message"),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                catch (JSONException e)
                {
                    // Reached when the body is not valid JSON or any expected key is absent; mData
                    // and the views stay as they were.
                    e.printStackTrace();
                    Toast toast = Toast.makeText(StadiumProfileActivity.this, "Some Error Occurred While Loading Profile. Try Again",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Volley calls this on network failures, timeouts and non-success HTTP status
                // codes, so the dialog is closed on those paths too.
                dialog.dismiss();
                Toast toast = Toast.makeText(StadiumProfileActivity.this, "Some Error Occurred While Loading Profile. Try Again",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                // Volley asks for the body when it sends the request, giving {"user_id": USERID}.
                JSONObject object = new JSONObject();
                try
                {
                    object.put("user_id", USERID);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                String requestBody = object.toString();
                try
                {
                    // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                    return requestBody.getBytes("utf-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType()
            {
                // Replaces Volley's form-encoded default, so the body is sent as JSON.
                return "application/json; charset=utf-8";
            }
        };
        // The app's one request queue.
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        // The request runs asynchronously, so onCreate finishes before any reply arrives.
        queue.add(request);
    }

    private void updateUI()
    {
        // Called after the initial load and after every edit reply that parses; on a failed edit
        // it simply redraws the old values.
        mName.setText(mData.getName());
        mAddress.setText(mData.getPlace());
        // An empty URL skips loading, and the view keeps whatever it already shows.
        if (!mData.getProfilePic().isEmpty())
            Glide.with(this)
                    .load(mData.getProfilePic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mProfilePic);
        if (!mData.getCoverPic().isEmpty())
            Glide.with(this)
                    .load(mData.getCoverPic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(mCoverPic);
    }

    @Override
    public void onClick(View view)
    {
        // The activity is registered as click listener only on mFab, so only this branch can run.
        if (view == mFab)
        {
            editBasicProfile();
        }

    }

    /**
     * Opens a dialog for name and place. Place is stored as "city, country" and is split back into
     * the two fields here.
     */
    private void editBasicProfile()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_basic_stadium);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // This local shadows the header field mName; inside this method mName is the dialog's text
        // input.
        final TextInputEditText mName = dialog.findViewById(R.id.name);
        mName.setText(mData.getName());
        final TextInputEditText mCity = dialog.findViewById(R.id.city);
        final TextInputEditText mCountry = dialog.findViewById(R.id.country);
        try
        {
            // "Leeds, UK" splits into "Leeds" and "UK". A place without ", " gives one element, so
            // arr[1] throws and the catch puts the whole place into city. With three parts only
            // the first two are shown.
            String arr[] = mData.getPlace().split(", ");
            mCity.setText(arr[0]);
            mCountry.setText(arr[1]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mCity.setText(mData.getPlace());
            mCountry.setText("");
        }
        final ProgressBar mBar = dialog.findViewById(R.id.progressBar);
        Button submit = dialog.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String name = mName.getText().toString();
                // The two fields are always joined with ", ", so the place equals exactly ", "
                // only when city and country are both empty, which is the case rejected below.
                final String place = mCity.getText().toString() + ", " + mCountry.getText().toString();
                boolean update = true;
                // An untouched dialog rebuilds the same "city, country" string, so this comparison
                // with mData detects that nothing changed.
                if (name.equals(mData.getName()) && place.equals(mData.getPlace()))
                {
                    Toast toast = Toast.makeText(StadiumProfileActivity.this, "Nothing to update!",
                            Toast.LENGTH_SHORT);
                    toast.show();
                    update = false;
                }
                // All three checks run even after one fails, so every error is shown at once.
                if (TextUtils.isDigitsOnly(name) || name.isEmpty())
                {
                    mName.setError("Name cannot be numeric or empty!");
                    update = false;
                }
                if (place.equals(", "))
                {
                    mCity.setError("Place cannot be empty");
                    update = false;
                }
                //"update" is true only when something changed and the name and place are valid
                if (update)
                {
                    // The progress bar stays visible until the reply or the error arrives.
                    if (mBar.getVisibility() != View.VISIBLE)
                        mBar.setVisibility(View.VISIBLE);
                    String url = Config.USER_BASE_URL + "/editBasic";
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // Same guard as in LoadData: a late reply must not touch a destroyed
                            // activity.
                            if (isDestroyed()) return;
                            mBar.setVisibility(View.GONE);
                            try
                            {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getBoolean("success") == true)
                                {
                                    // mData takes the values the server echoes back; the typed
                                    // name is what gets stored in preferences below.
                                    JSONObject object = obj.getJSONObject("data");
                                    mData.setName(object.getString("name"));
                                    mData.setPlace(object.getString("place"));
                                    // onCreate reads the toolbar title from the login preferences.
                                    SharedPreferences shp = getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = shp.edit();
                                    edit.putString("name", name);
                                    edit.apply();
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(StadiumProfileActivity.this, obj.getString("message"),
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                // Runs on both the success and failure branches, so the dialog
                                // closes either way; on a JSON error neither line runs and the
                                // dialog stays open with the bar hidden.
                                updateUI();
                                dialog.dismiss();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            // The dialog stays open, so the user can press submit again.
                            mBar.setVisibility(View.GONE);
                            Toast toast = Toast.makeText(StadiumProfileActivity.this, "Some Error Occurred. Try Again",
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    })
                    {
                        @Override
                        public byte[] getBody() throws AuthFailureError
                        {
                            // name and place are the final values captured when submit was
                            // pressed, so later edits to the fields do not change this body.
                            JSONObject object = new JSONObject();
                            try
                            {
                                object.put("user_id", USERID);
                                object.put("name", name);
                                object.put("place", place);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            String requestBody = object.toString();
                            try
                            {
                                return requestBody.getBytes("utf-8");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public String getBodyContentType()
                        {
                            return "application/json; charset=utf-8";
                        }
                    };
                    // The outer activity is passed as context; inside the listener, this would
                    // refer to the anonymous class.
                    RequestQueue queue = VolleySingleton.getInstance(StadiumProfileActivity.this).getRequestQueue();
                    queue.add(request);
                }
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * for a page that has none yet. Page 0 is the stadium profile and page 1 is the timeline.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {

        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            switch (position)
            {
                case 0:
                    fragment = new FragmentProfile();
                    break;
                case 1:
                    fragment = new FragmentTimeline();
                    break;
            }
            // Any position other than 0 or 1 falls through and returns null.
            return fragment;
        }

        @Override
        public int getCount()
        {
            // Must equal the number of cases in getItem; a larger count would make the pager ask
            // for a page that comes back null.
            return 2;
        }

    }
}
