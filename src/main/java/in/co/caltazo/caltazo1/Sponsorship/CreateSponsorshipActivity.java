/*
 * Lets a user build a sponsorship offer and post it to the server. Four check boxes record chosen
 * to-do indices 0 to 3 in mToDo. The sport picker dialog edits a fresh list of ChooseSportData
 * rows seeded from mSportNumList, and its button copies the ticked indices back into mSportNumList
 * and the horizontal SportData strip. Submit checks that a sport and an amount are present, then
 * addSponsorship sends both index lists, the amount, the extra text and the stored user id as
 * JSON. On success it announces the new id over the app socket and returns to MainActivity.
 */
package in.co.caltazo.caltazo1.Sponsorship;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.MainActivity;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSponsorshipActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private Toolbar mToolbar;
    private EditText mAmount;
    private TextInputEditText mAdditional;
    private TextView mChooseSport;

    private List<Integer> mToDo;

    private AppCompatCheckBox mCb1, mCb2, mCb3, mCb4;

    /**
     * SportData rows shown in the horizontal strip; rebuilt from mSportNumList when the dialog's
     * button is pressed.
     */
    private List<SportData> mSportDataList;
    private SportAdapter mSportAdapter;

    /**
     * Indices into Config.nameSport of the picked sports; this, not the dialog's adapter, is what
     * submit checks and sends.
     */
    private List<Integer> mSportNumList;

    private RecyclerView mRecyclerView;

    private List<ChooseSportData> mChooseList;
    private ChooseSportAdapter mAdapter;

    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sponsorship);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Create a sponsorship opportunity");

        mAmount = findViewById(R.id.amount);
        mAdditional = findViewById(R.id.additional);

        mToDo = new ArrayList<>();
        mSportNumList = new ArrayList<>();

        mSportDataList = new ArrayList<>();
        mSportAdapter = new SportAdapter(this, mSportDataList);

        mChooseSport = findViewById(R.id.selectSport);
        mChooseSport.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mSportAdapter);

        mCb1 = findViewById(R.id.cb1);
        mCb1.setOnCheckedChangeListener(this);
        mCb2 = findViewById(R.id.cb2);
        mCb2.setOnCheckedChangeListener(this);
        mCb3 = findViewById(R.id.cb3);
        mCb3.setOnCheckedChangeListener(this);
        mCb4 = findViewById(R.id.cb4);
        mCb4.setOnCheckedChangeListener(this);

        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
    }

    //************************************** HANDLE CLICK EVENTS ******************************//

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item with id home behaves like the back key; the item is still passed on to
        // super.
        if(item.getItemId()==R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box maps to a fixed index, cb1 to 0 up to cb4 to 3. Integer.valueOf makes remove
        // delete that value rather than the element at that index: unticking cb2 with [1, 3]
        // leaves [3], where remove(1) by index would have left [1].
        if(buttonView == mCb1) {
            if(isChecked)
                mToDo.add(0);
            else
                mToDo.remove(Integer.valueOf(0));
        }
        else if(buttonView == mCb2) {
            if(isChecked)
                mToDo.add(1);
            else
                mToDo.remove(Integer.valueOf(1));
        }
        else if(buttonView == mCb3) {
            if(isChecked)
                mToDo.add(2);
            else
                mToDo.remove(Integer.valueOf(2));
        }
        else if(buttonView == mCb4) {
            if(isChecked)
                mToDo.add(3);
            else
                mToDo.remove(Integer.valueOf(3));
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mChooseSport) {
            // A new dialog, list and adapter are built on every tap and the rows are reseeded from
            // mSportNumList, so row ticks made in a dialog closed without its button do not carry
            // over.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_choose_sport);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            dialog.show();

            mChooseList = new ArrayList<>();
            for(int i=0; i<Config.nameSport.length; i++)
                mChooseList.add(new ChooseSportData(i));

            // Each stored index ticks its row, e.g. mSportNumList [0, 2] ticks the first and third
            // rows; every index must be below Config.nameSport.length, the size of mChooseList, or
            // get throws.
            for(int i=0; i<mSportNumList.size(); i++)
                mChooseList.get(mSportNumList.get(i)).setChecked(true);

            mAdapter = new ChooseSportAdapter(this, mChooseList);

            RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(mAdapter);

            CheckBox checkBox = dialog.findViewById(R.id.selectAll);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking Select all fills mSportNumList with every index and ticks every row,
                    // and unticking clears both, so the list and the rows agree until the button
                    // rebuilds the list from the rows.
                    if(isChecked) {
                        mSportNumList.clear();
                        for(int i=0; i<Config.nameSport.length; i++) {
                            mSportNumList.add(i);
                            mChooseList.get(i).setChecked(true);
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                    else {
                        mSportNumList.clear();
                        for(int i=0; i<mChooseList.size(); i++) {
                            mChooseList.get(i).setChecked(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                }
            });

            FloatingActionButton button = dialog.findViewById(R.id.fab);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picks become the rows ticked now, so an unticked earlier pick goes.
                    mSportNumList.clear();
                    for(int i=0; i<mChooseList.size(); i++)
                        if(mChooseList.get(i).isChecked())
                            mSportNumList.add(i);
                    // The strip is rebuilt in pick order, which is ascending by index because the
                    // rows are scanned in order.
                    mSportDataList.clear();

                    for(int i=0; i<mSportNumList.size(); i++) {
                        mSportDataList.add(new SportData(mSportNumList.get(i)));
                    }

                    mSportAdapter.notifyDataSetChanged();
                    Log.d("CHOOSE SPORT", mSportNumList.toString());

                    dialog.dismiss();
                }
            });
        }

        if(v == mSubmit) {
            // Both checks run even when the first fails, so a missing sport and an empty amount
            // are reported together.
            boolean validate = true;

            if(mSportNumList.size() == 0) {
                Toast.makeText(this, "Please Select A Sport", Toast.LENGTH_SHORT).show();
                validate = false;
            }

            if(mAmount.getText().toString().isEmpty()) {
                mAmount.setError("Amount Cannot Be Empty");
                validate = false;
            }

            if(validate) {
                addSponsorship();
            }
        }
    }

    //***************************** Add Sponsorship *******************************************///
    private void addSponsorship() {
        // USERID is read once here and captured for getBody; the progress dialog stays up until
        // one of the two listeners dismisses it.
        String URL = Config.SPONSORSHIP_BASE_URL + "/new";
        final String USERID = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE).getString("id", "");

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Creating Sponsorship. Please Wait....");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a true success field counts. On success the server's id is emitted as
                    // the new Sponsorship socket event, then this screen finishes and MainActivity
                    // is started. A missing field or an unparsable reply lands in the catch, which
                    // only prints the trace after the dialog is already gone.
                    if(jsonObject.getBoolean("success")) {

                        Application app = new Application();
                        app.getSocket().emit("new Sponsorship", jsonObject.getString("id"));

                        Toast.makeText(getApplicationContext(), "Sponsorship Posted Successfully", Toast.LENGTH_SHORT).show();
                        finish();
                        startActivity(new Intent(CreateSponsorshipActivity.this, MainActivity.class));
                    }
                    else
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Could Not Post Sponsorship. Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonObject = new JSONObject();

                try {
                    // List.toString gives text such as [0, 2], which parses as a JSON array, so
                    // the indices are sent as numbers, and an empty list gives []. The amount is
                    // sent as the typed string, not as a number.
                    JSONArray todo = new JSONArray(mToDo.toString());
                    JSONArray sportList = new JSONArray(mSportNumList.toString());

                    jsonObject.put("postedBy", USERID);
                    jsonObject.put("sportList", sportList);
                    jsonObject.put("todoList", todo);
                    jsonObject.put("additional", mAdditional.getText().toString());
                    jsonObject.put("amount", mAmount.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String requestBody = jsonObject.toString();
                Log.d("REQUEST", requestBody);

                try {
                    // The JSON text is encoded as UTF-8 to match the content type declared below.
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

        // The request goes on the app-wide queue from VolleySingleton, which runs it off the main
        // thread and calls the listeners back on it.
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
