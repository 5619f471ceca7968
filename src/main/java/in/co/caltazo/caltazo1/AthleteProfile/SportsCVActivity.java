/*
 * Shows an athlete's sports CV screen and exports it as a PDF. onCreate fills the header from the
 * shared ProfileData and the login preferences, then loadData posts the user id to the server. On
 * success the response's "data" object is kept in responseObject, and init builds one RecyclerView
 * list for each section whose flag is true, each list filled by a setup_ method that reads that
 * same object. The menu action draws the laid-out CV view into a bitmap, writes it as one PDF page
 * with iText and opens it in a PDF viewer, so only sections loaded by then appear in the export.
 */
package in.co.caltazo.caltazo1.AthleteProfile;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsCVActivity extends AppCompatActivity {
    private AthleteProfileActivity.SectionsPagerAdapter mSectionsPagerAdapter;
    private Toolbar toolbar;
    private CollapsingToolbarLayout mCollapsingLayout;
    private AppBarLayout mAppBarLayout;
    private FloatingActionButton mFab;
    private ProfileData mData;
    private TabLayout mTabLayout;
    private TextView mName,mSport,mAge,mGender,mAddress,mEditAbout,mAboutMe, mMoreIntl, mMoreNat, mMoreState, mMoreOth, mMoreAch;
    private CircleImageView mProfilePic;
    private ImageView mCoverPic;
    private ViewPager mViewPager;
    private CardView mContent;
    private RecyclerView mIntl, mNat, mState, mOth, mAch;
    /**
     * Each list is created in init only when its section flag is true, and its adapter is built on
     * that same list, so the setup_ methods can fill it in place and then notify the adapter.
     */
    private List<TeamLeadData> mIntlDataList, mNatDataList, mStateDataList, mOthDataList;
    private List<AchievementData> mAchDataList;
    private TeamLeadAdapter mIntlAdapter, mNatAdapter, mStateAdapter, mOthAdapter;
    private AchievementAdapter mAchAdapter;
    /**
     * Holds the whole server reply at first; after a successful reply it is replaced by its "data"
     * object, which init, the setup_ methods and the about text all read.
     */
    private JSONObject responseObject;
    private LinearLayout mContentLinear,LLmIntl, LLmNat, LLmState, LLmOth;
    private ProgressBar mBar;
    private int category;
    private String USERID;
    /**
     * document, pagesize and height are set fresh on each PDF export in onOptionsItemSelected.
     */
    Document document;
    Rectangle pagesize;
    int height;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_cv);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The profile comes from AthleteProfileActivity's static field, and the name saved at
        // login overwrites the name stored there, so the header shows the login name.
        mData = AthleteProfileActivity.mData;
        SharedPreferences prefs = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE);
        // USERID becomes the empty string when no id was saved; it is sent as is in the request
        // body.
        USERID = prefs.getString("id", "");
        String name = prefs.getString("name","");
        mData.setName(name);
        category = prefs.getInt("category",0);

        mContent = findViewById(R.id.mainContent);
        mEditAbout = findViewById(R.id.editAboutMe);
        mMoreIntl = findViewById(R.id.more_intl);
        mMoreNat = findViewById(R.id.more_nat);
        mMoreState = findViewById(R.id.more_state);
        mMoreOth = findViewById(R.id.more_others);
        mMoreAch = findViewById(R.id.more_ach);

        // The edit and "more" controls in the shared layout are hidden, so this screen is
        // read-only.
        mEditAbout.setVisibility(View.GONE);
        mMoreIntl.setVisibility(View.GONE);
        mMoreNat.setVisibility(View.GONE);
        mMoreState.setVisibility(View.GONE);
        mMoreOth.setVisibility(View.GONE);
        mMoreAch.setVisibility(View.GONE);

        mAboutMe = findViewById(R.id.aboutMeText);
        mIntl = findViewById(R.id.intlRecycler);
        mNat = findViewById(R.id.natRecycler);
        mState = findViewById(R.id.stateRecycler);
        mOth = findViewById(R.id.othRecycler);
        mAch = findViewById(R.id.achRecycler);
        mBar = findViewById(R.id.mBar);
        mContentLinear = findViewById(R.id.content);
        LLmIntl = findViewById(R.id.ll_intl);
        LLmOth = findViewById(R.id.ll_oth);
        LLmNat = findViewById(R.id.ll_nat);
        LLmState = findViewById(R.id.ll_state);
        mName = findViewById(R.id.name);
        mSport = findViewById(R.id.sport);
        mGender = findViewById(R.id.gender);
        mAge = findViewById(R.id.age);
        mAddress = findViewById(R.id.address);
        mProfilePic = findViewById(R.id.profilePic);
        mCoverPic = findViewById(R.id.coverPic);

        // The bundled demo image is set first so the profile picture has content even when
        // updateUI starts no Glide load because the URL is empty. A failed read is only logged.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("demo_photo.png");
            mProfilePic.setImageBitmap(BitmapFactory.decodeStream(inputStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // updateUI runs before loadData because the header needs no network data. The sections are
        // filled later, in the response callback.
        updateUI();
        loadData();
    }

    /**
     * Parses the "achievement" array into date and name rows. A JSONException, for example an
     * element without "date", stops the loop: earlier rows are kept in the list, but the adapter
     * is not notified.
     */
    private void setup_Achievements() {
        try {
            // Called only from init after mAchDataList and mAchAdapter are created. Without them
            // this line's later add and notify calls would have no list to use.
            JSONArray achArr = responseObject.getJSONArray("achievement");
            for(int i = 0 ; i < achArr.length() ; i++){
                JSONObject s = achArr.getJSONObject(i);
                AchievementData data = new AchievementData();
                data.setDate(s.getString("date"));
                data.setName(s.getString("name"));
                mAchDataList.add(data);
            }
            mAchAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the "state" array into from, to, role and team rows. The other team sections below
     * follow the same pattern, each reading its own key into its own list.
     */
    private void setup_State() {
        try {
            JSONArray stateArr = responseObject.getJSONArray("state");
            for(int i = 0 ; i < stateArr.length() ; i++) {
                JSONObject s = stateArr.getJSONObject(i);
                TeamLeadData data = new TeamLeadData();
                data.setFrom(s.getString("from"));
                data.setTo(s.getString("to"));
                data.setRole(s.getString("role"));
                data.setTeam(s.getString("team"));
                mStateDataList.add(data);
            }
            mStateAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setup_Others() {
        try {
            // A missing "others" key throws here, before any row is added, so the section keeps
            // its empty list.
            JSONArray othArr = responseObject.getJSONArray("others");
            for(int i = 0 ; i < othArr.length() ; i++){
                JSONObject s = othArr.getJSONObject(i);
                TeamLeadData data = new TeamLeadData();
                data.setFrom(s.getString("from"));
                data.setTo(s.getString("to"));
                data.setRole(s.getString("role"));
                data.setTeam(s.getString("team"));
                mOthDataList.add(data);
            }
            mOthAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setup_National() {
        try {
            // Like the other setup_ methods, an error in any element stops parsing for this
            // section only, because each method has its own catch.
            JSONArray natArr = responseObject.getJSONArray("national");
            for(int i = 0 ; i < natArr.length() ; i++){
                JSONObject s = natArr.getJSONObject(i);
                TeamLeadData data = new TeamLeadData();
                data.setFrom(s.getString("from"));
                data.setTo(s.getString("to"));
                data.setRole(s.getString("role"));
                data.setTeam(s.getString("team"));
                mNatDataList.add(data);
            }
            mNatAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setup_International() {
        try {
            // Each element needs all four string keys. With three elements, where the third lacks
            // "role", two rows are added and notifyDataSetChanged is skipped.
            JSONArray intlArr = responseObject.getJSONArray("international");
            for(int i = 0 ; i < intlArr.length() ; i++){
                JSONObject s = intlArr.getJSONObject(i);
                TeamLeadData data = new TeamLeadData();
                data.setFrom(s.getString("from"));
                data.setTo(s.getString("to"));
                data.setRole(s.getString("role"));
                data.setTeam(s.getString("team"));
                mIntlDataList.add(data);
            }
            mIntlAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"user_id": USERID} as JSON to the athlete endpoint. The callbacks run later on the
     * main thread, and only after that do init and the about text fill the screen.
     */
    private void loadData(){
        String url = Config.USER_BASE_URL+"/special/"+Config.ATHLETE;
        // The spinner is shown and the content hidden only while the bar is not GONE. Both
        // callbacks set it to GONE, so a later call would leave the content visible instead.
        if(mBar.getVisibility()!=View.GONE) {
            mBar.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden before parsing, so a reply with "success" false or with
                // bad JSON still shows the content, with the header but no sections.
                mBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                try {
                    responseObject = new JSONObject(response);
                    if(responseObject.getBoolean("success")) {
                        // From here on responseObject means the inner "data" object, which init
                        // and the setup_ methods expect.
                        responseObject = responseObject.getJSONObject("data");
                        // init runs before the about text is read, and that read has its own
                        // catch, so a missing "about" key does not hide the sections.
                        init();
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
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the spinner is dropped and only the header from
                // onCreate is shown, with no retry.
                mBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("user_id",USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String s = jsonBody.toString();
                try {
                    return s.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The app's one Volley queue.
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        queue.add(request);
    }

    /**
     * Each section is built only when its "has" flag is true; otherwise its container keeps its
     * layout visibility and its list and adapter stay null. A missing flag key throws and skips
     * that section and every section after it, because the five checks share one catch.
     */
    private void init() {
        try {
            if(responseObject.getBoolean("hasIntl")) {
                LLmIntl.setVisibility(View.VISIBLE);
                mIntlDataList = new ArrayList<>();
                // The false argument is passed to every adapter here; it matches the read-only
                // setup made in onCreate.
                mIntlAdapter = new TeamLeadAdapter(this, mIntlDataList, false, Config.INTERNATIONAL);
                mIntl.setHasFixedSize(true);
                mIntl.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                // A divider is added on each call to init, so calling init twice would add a
                // second divider to the same RecyclerView.
                mIntl.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                mIntl.setAdapter(mIntlAdapter);
                setup_International();
            }
            if(responseObject.getBoolean("hasNat")) {
                LLmNat.setVisibility(View.VISIBLE);
                mNatDataList = new ArrayList<>();
                mNatAdapter = new TeamLeadAdapter(this, mNatDataList, false, Config.NATIONAL);
                mNat.setHasFixedSize(true);
                mNat.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                mNat.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                mNat.setAdapter(mNatAdapter);
                setup_National();
            }
            if(responseObject.getBoolean("hasState")) {
                LLmState.setVisibility(View.VISIBLE);
                mStateDataList = new ArrayList<>();
                mStateAdapter = new TeamLeadAdapter(this, mStateDataList, false, Config.STATE);
                mState.setHasFixedSize(true);
                mState.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                mState.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                mState.setAdapter(mStateAdapter);
                setup_State();
            }
            if(responseObject.getBoolean("hasOth")) {
                LLmOth.setVisibility(View.VISIBLE);
                mOthDataList = new ArrayList<>();
                mOthAdapter = new TeamLeadAdapter(this, mOthDataList, false, Config.OTHERS);
                mOth.setHasFixedSize(true);
                mOth.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                mOth.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                mOth.setAdapter(mOthAdapter);
                setup_Others();
            }
            // Unlike the team sections, achievements get no divider and no container visibility
            // change.
            if(responseObject.getBoolean("hasAch")) {
                mAchDataList = new ArrayList<>();
                mAchAdapter = new AchievementAdapter(this, mAchDataList, false);
                mAch.setHasFixedSize(true);
                mAch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                mAch.setAdapter(mAchAdapter);
                setup_Achievements();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the PNG bytes in an iText Image and adds it to the open document. Each failure is only
     * logged, so the caller still closes the document normally.
     */
    private static void addImage(Document document, byte[] byteArray)
    {
        Image image = null;
        try {
            image = Image.getInstance(byteArray);

        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {

            document.add(image);
        } catch (DocumentException de) {
            de.printStackTrace();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sports_cv_done, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Only the ac_showCV item is handled; any other item goes straight to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==R.id.ac_showCV)
        {
            // The dialog is dismissed on the failure path and before each viewer start, so it does
            // not stay over the screen once a viewer opens.
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage("Creating Sports Cv");
            pDialog.setIndeterminate(false);
            pDialog.show();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            Log.i("screen size",""+height);
            // The page is the screen width by the screen height plus the decor view's height. For
            // a 1080 by 1920 screen with a 1920 pixel decor view the page is 1080 by 3840 units,
            // and the margins are zero, so the image starts at the page edge.
            pagesize = new Rectangle(width,height+getWindow().getDecorView().getRootView().getHeight());
            document = new Document(pagesize,0,0,0,0);
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))  {
                Toast toast = Toast.makeText(this, "done", Toast.LENGTH_SHORT);
                toast.show();
            }
            // The PDF always goes to CaltaZo/mySportsCV.pdf under external storage. Each export
            // overwrites the previous file.
            File direct = new File(Environment.getExternalStorageDirectory(), "CaltaZo");
            Log.i("path",""+Environment.getExternalStorageDirectory().toString());
            if (!direct.exists()) {
                // mkdirs creates CaltaZo and any missing parents; its result is not checked, so a
                // failure shows up as an exception when the file is opened for writing.
                direct.mkdirs();
            }
            LayoutInflater objLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ScrollView mView = (ScrollView)objLayoutInflater.inflate(R.layout.activity_sports_cv, null);
            mView.setDrawingCacheEnabled(true);
            // The bitmap is drawn from the live sports_cv view on screen, so it holds the loaded
            // sections and the current text at this moment.
            Bitmap cvBitmap = getBitmapFromView(findViewById(R.id.sports_cv));
            File myFile = new File(direct, "mySportsCV" +".pdf");
            // A failure while writing is logged and shown, and no viewer is started.
            try{
                // The writer must be bound to the document before open; open must come before
                // addImage, and close writes the finished file.
                PdfWriter.getInstance(document,  new FileOutputStream(myFile));
                document.open();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG ignores the quality value of 100 because it is lossless, so the image in the
                // PDF keeps every pixel of the view.
                cvBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Log.i("pdf",myFile.toString());
                byte[] byteArray = stream.toByteArray();
                Log.i("pdf","q2");
                addImage(document,byteArray);
                Log.i("pdf","q1");
                document.close();
            }
            catch (Exception e){
                e.printStackTrace();
                pDialog.dismiss();
                Toast.makeText(this, "Could not create the Sports CV", Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            // Before Android N a plain file URI can be passed to another app. From N on, sharing a
            // file URI in an intent throws FileUriExposedException, so a FileProvider content URI
            // is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(myFile), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    pDialog.dismiss();
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Log.i("success", "yes");
                }
            }
            else{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                pDialog.dismiss();
                // The authority string must match a FileProvider set up for the app, and the file
                // must sit under one of its paths, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getApplication().getApplicationContext(), "in.co.caltazo.caltazo.fileprovider", myFile);
                intent.setDataAndType(photoURI, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The read grant lets the viewer open the content URI without storage permission
                // of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    pDialog.dismiss();
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.i("success", "yes");
                }
                // The location message is shown only on the Android N and later path.
                Toast.makeText(this, "Your Sports CV is Located at the following location 'root/CaltaZo/mySportsCV.pdf'", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The view must already be laid out: a width or height of zero makes createBitmap throw.
     * ARGB_8888 uses four bytes per pixel, so a 1080 by 3000 view needs about 12.96 million bytes.
     */
    public Bitmap getBitmapFromView(View v) {

        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),Bitmap.Config.ARGB_8888);
        Log.i("view size",""+v.getHeight());
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =v.getBackground();
        // Painting the background or white first gives the image a solid background behind
        // transparent parts, before draw paints the view and its children over it.
        if (bgDrawable!=null)
        {
            bgDrawable.draw(canvas);
        }
        else
        {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return returnedBitmap;
    }
    /**
     * Fills the header text from mData. The profile and cover images load only when their URLs are
     * not empty.
     */
    private void updateUI() {
        mName.setText(mData.getName());
        mAge.setText(mData.getAge());
        mAddress.setText(mData.getPlace());
        mGender.setText(mData.getGender());
        mSport.setText(mData.getSport());
        if(!mData.getProfilePic().isEmpty()){
            Glide
                    .with(this)
                    .load(mData.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop().signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    )
                    .thumbnail(0.02f)
                    .into(mProfilePic);
        }
        if(!mData.getCoverPic().isEmpty()){
            Glide
                    .with(this)
                    .load(mData.getCoverPic())
                    .apply(new RequestOptions().placeholder(R.drawable.demo_photo).centerCrop().signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    )
                    .thumbnail(0.02f)
                    .into(mCoverPic);
        }
    }
}
