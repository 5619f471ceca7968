/*
 * Collects a stadium's special profile details (selected sports and facilities, a coach count and
 * a free-text list of personalities) and posts them as JSON to the user API. onCreate reads the
 * user id and category from the login preferences, picks the endpoint and seeds the selection
 * state, then updateUI copies that state into the text fields and the two horizontal strips. Each
 * picker dialog and the request body all use one index list per kind, mSportNumList or
 * mFacilitiesNumList, as the current selection. Submitting validates the form, shows a progress
 * dialog and sends the request through Volley; on success this screen closes and
 * StadiumProfileActivity opens.
 */
package in.co.caltazo.caltazo1.StadiumProfile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.Sponsorship.ChooseSportAdapter;
import in.co.caltazo.caltazo1.Sponsorship.ChooseSportData;
import in.co.caltazo.caltazo1.Sponsorship.SportAdapter;
import in.co.caltazo.caltazo1.Sponsorship.SportData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StadiumSetupSpecialProfile extends AppCompatActivity implements View.OnClickListener {
    private TextInputEditText mTotalCoaches, mPersonalities;
    private TextView mSelectSports, mSelectFacilities;
    private Button mSubmit;
    private SportAdapter mSportAdapter;
    private ChooseSportAdapter mSportChooseAdapter;
    /**
     * Backs the horizontal sports strip; each picker confirmation clears it and rebuilds it from
     * mSportNumList.
     */
    private List<SportData> mSportDataList;
    /**
     * Indices into Config.nameSport of the selected sports; sent as "sports", and its size is sent
     * as "numsports".
     */
    private List<Integer> mSportNumList;
    /**
     * Recreated on every opening of the sport dialog with one row per Config.nameSport entry, so a
     * row's position equals its sport index.
     */
    private List<ChooseSportData> mSportChooseList;
    private RecyclerView mSportsRecycler, mFacilitiesRecycler;
    private FacilitiesAdapter mFacilitiesAdapter;
    private ChooseFacilitiesAdapter mFacilitiesChooseAdapter;
    private List<FacilitiesData> mFacilitiesDataList;
    private List<ChooseFacilitiesData> mFacilitiesChooseList;
    /**
     * Indices into Config.facilitiesName of the selected facilities; sent as "facilities" in the
     * request body.
     */
    private List<Integer> mFacilitiesNumList;
    /**
     * Holds only the starting values; later edits go into the views and index lists, never back
     * into mData.
     */
    private ProfileData mData;
    private String USERID, API_URL;
    /**
     * Read from the login preferences with a default of 0 and appended to the endpoint path in
     * both modes.
     */
    private int category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stadium_setup_special_profile);

        SharedPreferences login = getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE);
        // Defaults to an empty string when no id is stored; sent unchanged as "userId".
        USERID = login.getString("id", "");
        category = login.getInt("category", 0);

        // Edit mode posts to /editSpecial/ and setup mode posts to /setup/. Edit mode starts the
        // sport and facility selection lists from the intent arrays; setup mode starts them empty.
        boolean fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        if (fromEdit) {
            mData = new ProfileData();
            mFacilitiesNumList = new ArrayList<>();
            mSportNumList = new ArrayList<>();
            Intent intent = getIntent();

            // For example, category 2 gives Config.USER_BASE_URL + "/editSpecial/2".
            API_URL = Config.USER_BASE_URL + "/editSpecial/" + category;
            int[] facilities = intent.getIntArrayExtra("facilities");
            int[] sports = intent.getIntArrayExtra("sports");
            String personalities = intent.getStringExtra("personalities");
            int numcoaches = intent.getIntExtra("coaches", 0);
            // The arrays are copied into lists because the pickers clear and refill them; both
            // extras must be present, since these loops dereference them.
            for (int sport : sports) mSportNumList.add(sport);
            for (int facility : facilities) mFacilitiesNumList.add(facility);

            // The original arrays and text go into mData so updateUI can fill the coaches and
            // personalities fields from them.
            mData.setSports(sports);
            mData.setFacilities(facilities);
            mData.setPersonalities(personalities);
            mData.setNumCoaches(numcoaches);

        } else {
            // mData keeps whatever defaults ProfileData has, and updateUI displays those in the
            // text fields.
            mData = new ProfileData();
            mFacilitiesNumList = new ArrayList<>();
            mSportNumList = new ArrayList<>();
            API_URL = Config.USER_BASE_URL + "/setup/" + category;
        }

        mTotalCoaches = findViewById(R.id.coaches);
        mPersonalities = findViewById(R.id.famousPersonalities);
        mSelectFacilities = findViewById(R.id.selectFacilities);
        mSelectFacilities.setOnClickListener(this);
        mSelectSports = findViewById(R.id.selectSports);
        mSelectSports.setOnClickListener(this);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);

        TextView more = findViewById(R.id.moreTV);

        // Appends a line break to the personalities text so the next entry starts on its own line.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = mPersonalities.getText().toString() + "\n";
                mPersonalities.setText(str);
            }
        });

        // The lists are created before the adapters so each adapter shares the same list instance;
        // the later clear and add calls on these lists are what notifyDataSetChanged reflects.
        mSportDataList = new ArrayList<>();
        mFacilitiesDataList = new ArrayList<>();
        mSportAdapter = new SportAdapter(this, mSportDataList);
        mFacilitiesAdapter = new FacilitiesAdapter(this, mFacilitiesDataList);
        mSportsRecycler = findViewById(R.id.sportsRecycler);
        mSportsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSportsRecycler.setHasFixedSize(true);
        mSportsRecycler.setAdapter(mSportAdapter);

        mFacilitiesRecycler = findViewById(R.id.facilitiesRecycler);
        mFacilitiesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFacilitiesRecycler.setHasFixedSize(true);
        mFacilitiesRecycler.setAdapter(mFacilitiesAdapter);

        // Must run after the views are found and the adapters' lists exist, because it writes into
        // both.
        updateUI();


    }


    /**
     * Fills the coaches field from mData, where String.valueOf turns 0 into "0", and adds one
     * strip item for each selected sport and facility index.
     */
    private void updateUI() {
        mTotalCoaches.setText(String.valueOf(mData.getNumCoaches()));
        mPersonalities.setText(mData.getPersonalities());
        for (int sport : mSportNumList) mSportDataList.add(new SportData(sport));
        for (int facility : mFacilitiesNumList) mFacilitiesDataList.add(new FacilitiesData(facility));

    }

    @Override
    public void onClick(View view) {

        // Separate checks rather than else-if; any one view matches at most one of them.
        if (view == mSelectSports) {
            selectSportsMethod();

        }
        if (view == mSelectFacilities) {
            selectFacilitiesMethod();
        }

        if (view == mSubmit) {

            // Both checks run even when the first fails, so a missing sport and an empty coach
            // field are reported together.
            boolean flag = true;

            // Only a sport is required here; an empty facility list is allowed and is sent as an
            // empty array.
            if (mSportNumList.size() == 0) {
                flag = false;
                Toast.makeText(this, "Please Select A Sport", Toast.LENGTH_SHORT).show();
            }
            if (mTotalCoaches.getText().toString().isEmpty()) {
                flag = false;
                mTotalCoaches.setError("Coaches Cannot Be Empty");
            }

            if (flag) {
                updateProfile();
            }

        }

    }

    private void updateProfile() {

        // The dialog is dismissed in both the success and the error listener.
        final ProgressDialog dialog = new ProgressDialog(StadiumSetupSpecialProfile.this);
        dialog.setMessage("Setting Up Profile. Please Wait....");
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();

                try {
                    JSONObject object = new JSONObject(response);
                    // The reply must be a JSON object with a boolean "success"; when false, its
                    // "message" string is shown. A parse failure only prints the stack trace and
                    // leaves this screen open.
                    if (object.getBoolean("success")) {

                        Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                        // finish is called before startActivity, so this screen is not on the back
                        // stack under the profile activity.
                        StadiumSetupSpecialProfile.this.finish();
                        startActivity(new Intent(StadiumSetupSpecialProfile.this, StadiumProfileActivity.class));

                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Could Not Create Profile. Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject object = new JSONObject();
                try {


                    // List.toString gives text such as "[1, 4]", which JSONArray parses back into
                    // a numeric array; an empty list gives "[]" and so an empty array.
                    JSONArray facilities_json = new JSONArray(mFacilitiesNumList.toString());

                    JSONArray sports_json = new JSONArray(mSportNumList.toString());

                    object.put("userId", USERID);
                    object.put("facilities", facilities_json);
                    object.put("personality", mPersonalities.getText().toString());
                    // Derived from the list size, so sports [0, 3] give numsports 2.
                    object.put("numsports", mSportNumList.size());
                    object.put("sports", sports_json);
                    // The empty-field case is blocked by the check in onClick before this request
                    // is built.
                    object.put("numcoaches", Integer.valueOf(mTotalCoaches.getText().toString()));


                } catch (JSONException e) {
                    // On a JSONException the object keeps only the keys put before the failure,
                    // and that partial body is still sent.
                    e.printStackTrace();
                }

                String requestBody = object.toString();
                Log.d("REQUEST", requestBody);
                try {
                    // The encoding matches the charset declared in getBodyContentType.
                    return requestBody.getBytes("utf-8");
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

        // The app's one request queue.
        RequestQueue queue = VolleySingleton.getInstance(StadiumSetupSpecialProfile.this).getRequestQueue();
        queue.add(request);
    }

    /**
     * Shows a full-screen checklist of every facility in Config.facilitiesName. The FAB makes the
     * ticked entries mFacilitiesNumList.
     */
    private void selectFacilitiesMethod() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_choose_facilties);

        // The layout is set after setContentView so the dialog fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        // Rebuilt on each opening with one row per facility index, so a row's position equals its
        // index; ticks are then restored from mFacilitiesNumList.
        mFacilitiesChooseList = new ArrayList<>();
        for (int i = 0; i < Config.facilitiesName.length; i++) {
            mFacilitiesChooseList.add(new ChooseFacilitiesData(i));
        }

        for (int i = 0; i < mFacilitiesNumList.size(); i++) {
            // Each stored index is used as a row position and must be below
            // Config.facilitiesName.length; for example [2, 5] ticks rows 2 and 5.
            mFacilitiesChooseList.get(mFacilitiesNumList.get(i)).setChecked(true);

        }
        mFacilitiesChooseAdapter = new ChooseFacilitiesAdapter(this, mFacilitiesChooseList);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mFacilitiesChooseAdapter);

        CheckBox selectAll = dialog.findViewById(R.id.selectAll);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Ticking writes every index into mFacilitiesNumList at once (six facilities give
                // [0, 1, 2, 3, 4, 5]) and ticks each row; unticking empties the list and clears
                // every row.
                if (b) {
                    mFacilitiesNumList.clear();
                    for (int i = 0; i < Config.facilitiesName.length; i++) {
                        mFacilitiesNumList.add(i);
                        mFacilitiesChooseList.get(i).setChecked(true);
                        mFacilitiesChooseAdapter.notifyDataSetChanged();
                    }
                } else {
                    mFacilitiesNumList.clear();
                    for (int i = 0; i < mFacilitiesChooseList.size(); i++) {
                        mFacilitiesChooseList.get(i).setChecked(false);
                        mFacilitiesChooseAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

        FloatingActionButton fab = dialog.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rows ticked now, earlier picks included, so an untick drops its facility.
                mFacilitiesNumList.clear();
                for (int i = 0; i < mFacilitiesChooseList.size(); i++) {
                    // Indices are added in ascending order, so the selection follows
                    // Config.facilitiesName order rather than the order of ticking.
                    if (mFacilitiesChooseList.get(i).isChecked()) mFacilitiesNumList.add(i);
                }

                // The display list is rebuilt from the numbers so the horizontal strip matches the
                // selection.
                mFacilitiesDataList.clear();
                for (int i = 0; i < mFacilitiesNumList.size(); i++) {
                    mFacilitiesDataList.add(new FacilitiesData(mFacilitiesNumList.get(i)));

                }
                mFacilitiesAdapter.notifyDataSetChanged();
                dialog.dismiss();


            }
        });
    }


    /**
     * Sport counterpart of selectFacilitiesMethod, with the same steps over Config.nameSport,
     * mSportNumList and the dialog_choose_sport layout.
     */
    private void selectSportsMethod() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_choose_sport);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        // Rebuilt on each opening, so row position equals sport index and earlier rows are
        // discarded.
        mSportChooseList = new ArrayList<>();
        for (int i = 0; i < Config.nameSport.length; i++) {
            mSportChooseList.add(new ChooseSportData(i));
        }

        for (int i = 0; i < mSportNumList.size(); i++) {
            // Restores the ticks from mSportNumList; each stored index must be below
            // Config.nameSport.length.
            mSportChooseList.get(mSportNumList.get(i)).setChecked(true);

        }

        mSportChooseAdapter = new ChooseSportAdapter(this, mSportChooseList);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mSportChooseAdapter);

        CheckBox selectAll = dialog.findViewById(R.id.selectAll);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Ticking fills mSportNumList with every sport index right away, not only when the
                // FAB is pressed; unticking empties it and clears each row.
                if (b) {
                    mSportNumList.clear();
                    for (int i = 0; i < Config.nameSport.length; i++) {
                        mSportNumList.add(i);
                        mSportChooseList.get(i).setChecked(true);
                        mSportChooseAdapter.notifyDataSetChanged();
                    }
                } else {
                    mSportNumList.clear();
                    for (int i = 0; i < mSportChooseList.size(); i++) {
                        mSportChooseList.get(i).setChecked(false);
                        mSportChooseAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

        FloatingActionButton fab = dialog.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Like the facilities FAB, this takes the rows ticked now.
                mSportNumList.clear();
                for (int i = 0; i < mSportChooseList.size(); i++) {
                    if (mSportChooseList.get(i).isChecked()) mSportNumList.add(i);
                }
                // The strip is rebuilt from the new numbers so it shows the sports in index order.
                mSportDataList.clear();
                for (int i = 0; i < mSportNumList.size(); i++) {
                    mSportDataList.add(new SportData(mSportNumList.get(i)));

                }
                mSportAdapter.notifyDataSetChanged();
                // Logs the confirmed index list, for example "[0, 3]".
                Log.d("CHOOSE SPORT", mSportNumList.toString());
                dialog.dismiss();

            }
        });
    }
}
