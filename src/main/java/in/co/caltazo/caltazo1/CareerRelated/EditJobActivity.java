/*
 * Shows an edit form for one existing job, prefilled from the launching intent's extras, and sends
 * either an update or a delete to the job service. onCreate reads the extras and fills the text
 * fields. It also wires three spinners whose selections write into the type, CTC and sport fields,
 * and tapping one of those fields opens its spinner. The sport choices arrive later, when
 * loadSports gets its response and installs the adapter and the job's selection. Submit runs
 * validate_details, which calls attemptJobUpdate only when every check passes; delete comes from
 * the options menu. Both requests show a progress dialog, dismiss it on any response, and on
 * success set RESULT_OK and finish.
 */
package in.co.caltazo.caltazo1.CareerRelated;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.Utils;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditJobActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "jobId" and "user_id" extras; delete sends them as job_id and user_id, update
     * sends them as _id and postedBy.
     */
    private String USERID,JOBID;
    private Bundle bundle;
    private String imageUrl;
    private ImageView mImage;
    private TextInputEditText mTitle,mDescription,mType,mLocation,mSport,mCTC,mEmail;
    private Spinner typeSpiner,ctcSpinner,sportSpinner;
    private Button mSubmit;
    /**
     * The spinners show these entries in this order, and the job's stored value is matched against
     * them with exact string equality; the chosen entry's text is what gets sent.
     */
    private String type[] = {"Part Time","Full"};
    private String ctc[] = {"Not disclosed", "Less than 1LPA","1LPA to 5LPA","5LPA to 10LPA","10LPA to 15LPA","15LPA and above"};
    /**
     * Stays null until the sports response arrives; the sport spinner has no adapter before then,
     * so its listener has nothing to select until the array is set.
     */
    private String sports[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_job);
        bundle=getIntent().getExtras();
        // Without extras there is no job to edit, so the activity closes before any view is looked
        // up.
        if (bundle==null){
            finish();
            setResult(RESULT_CANCELED);
            return;
        }
        JOBID=bundle.getString("jobId");
        USERID=bundle.getString("user_id");
        imageUrl=bundle.getString("image");
        // Volley delivers the response on the main thread after onCreate returns, so sportSpinner
        // and mSport are already assigned when the callback uses them.
        loadSports();

        mTitle=findViewById(R.id.title);
        mTitle.setText(bundle.getString("title"));
        mDescription=findViewById(R.id.description);
        mDescription.setText(bundle.getString("description"));
        mType=findViewById(R.id.type);
        mType.setText(bundle.getString("type"));
        mLocation=findViewById(R.id.location);
        mLocation.setText(bundle.getString("location"));
        mSport=findViewById(R.id.sports);
        mCTC=findViewById(R.id.ctc);
        mCTC.setText(bundle.getString("ctc"));
        mEmail=findViewById(R.id.email);
        mEmail.setText(bundle.getString("email"));
        mImage=findViewById(R.id.image);
        // An empty URL means the job has no image, and mImage keeps the visibility set in the
        // layout.
        if(!imageUrl.isEmpty()) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(mImage);
            mImage.setVisibility(View.VISIBLE);
        }
        typeSpiner=findViewById(R.id.typeSpinner);
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,type);
        typeSpiner.setAdapter(adapter);
        // A spinner reports its selection once laid out, writing that entry into the field: it
        // starts at the job's own value so the field keeps it.
        typeSpiner.setSelection(Arrays.asList(type).indexOf(bundle.getString("type")));
        typeSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mType.setText(type[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mType.setText("");
            }
        });
        ctcSpinner=findViewById(R.id.ctcSpinner);
        ArrayAdapter<String> ctcAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,ctc);
        ctcSpinner.setAdapter(ctcAdapter);
        ctcSpinner.setSelection(Arrays.asList(ctc).indexOf(bundle.getString("ctc")));
        ctcSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mCTC.setText(ctc[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mCTC.setText("");
            }
        });
        sportSpinner=findViewById(R.id.sportSpinner);
        // The listener is attached now, but the adapter and the job's selection are set later by
        // loadSports.
        sportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mSport.setText(sports[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mSport.setText("");
            }
        });

        mSubmit=findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);

        // These three fields open their spinner's dropdown through onClick, so their text normally
        // comes from a spinner choice.
        mType.setOnClickListener(this);
        mSport.setOnClickListener(this);
        mCTC.setOnClickListener(this);
    }

    private void loadSports() {
        // Expects a body like {"success":true,"data":[{"name":...},...]} and keeps only each
        // entry's name; two entries in data give a two-element sports array in the same order.
        StringRequest request=new StringRequest(Request.Method.GET, Config.GET_SPORTS_NAME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json=new JSONObject(response);
                    if(json.getBoolean("success")){
                        if(json.has("data")){
                            JSONArray array=json.getJSONArray("data");
                            String[] values=new String[array.length()];
                            for(int i=0;i<array.length();i++){
                                values[i]=array.getJSONObject(i).getString("name");
                            }
                            EditJobActivity.this.sports=values;
                            ArrayAdapter<String> adapter=new ArrayAdapter<String>(EditJobActivity.this,android.R.layout.simple_spinner_dropdown_item,EditJobActivity.this.sports);
                            sportSpinner.setAdapter(adapter);
                            // Selects the job's sport from the extras in the freshly loaded list
                            // and writes it into the field.
                            sportSpinner.setSelection(Arrays.asList(values).indexOf(bundle.getString("sport")));
                            mSport.setText(bundle.getString("sport"));
                        }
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
        VolleySingleton.getInstance(this).getRequestQueue().add(request);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.edit_job_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here; every item, including delete, is still passed to
        // the superclass.
        if (item.getItemId()==R.id.ac_delete){
            deleteJob();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts job_id and user_id to the delete endpoint as soon as the menu item is chosen, with no
     * confirmation step. On success it returns RESULT_OK so the caller can refresh its list; on a
     * refusal it shows the server's "message" text.
     */
    private void deleteJob() {
        final Dialog dialog= Utils.ProgressDialog(this,"Deleting");
        dialog.show();
        JSONObject object=new JSONObject();
        try {
            object.put("job_id",JOBID);
            object.put("user_id",USERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, Config.JOB_BASE_URL+"/delete", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    // A body without "success" throws JSONException; the dialog is already
                    // dismissed, so the screen stays open with nothing shown.
                    if(response.getBoolean("success")){
                        Toast.makeText(EditJobActivity.this,"Job Deleted Successfully",Toast.LENGTH_SHORT).show();
                        EditJobActivity.this.setResult(RESULT_OK);
                        EditJobActivity.this.finish();
                    }else {
                        Toast.makeText(EditJobActivity.this,response.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.e("DELETEJOB",error.toString());
                Toast.makeText(EditJobActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View view) {
        // One listener serves four views, told apart by reference comparison.
        if(view==mType){
            typeSpiner.performClick();
        }else if(view==mSport){
            sportSpinner.performClick();
        }else if(view==mCTC){
            ctcSpinner.performClick();
        }else if(view==mSubmit){
            validate_details();
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so each bad field shows its own
     * error at once. Description is not checked and may be sent empty.
     */
    private void validate_details() {
        String title=mTitle.getText().toString();
        String description=mDescription.getText().toString();
        String location=mLocation.getText().toString();
        String type=mType.getText().toString();
        String sport=mSport.getText().toString();
        String ctc=mCTC.getText().toString();
        String email=mEmail.getText().toString();
        boolean valid=true;
        if(title.isEmpty()){
            mTitle.setError("Title cannot be empty");
            valid=false;
        }
        if(type.isEmpty()){
            mType.setError("Type cannot be empty");
            valid=false;
        }
        if(location.isEmpty()){
            mLocation.setError("Location cannot be empty");
            valid=false;
        }
        if(sport.isEmpty()){
            mSport.setError("Sport cannot be empty");
            valid=false;
        }
        if(ctc.isEmpty()){
            mCTC.setError("CTC cannot be empty");
            valid=false;
        }
        if(email.isEmpty() || !isEmailValid(email)){
            mEmail.setError("Email not valid");
            valid=false;
        }
        if(valid) attemptJobUpdate(title,description,location,type,sport,ctc,email);
    }
    /**
     * Accepts a local part of letters, digits and _+&*- in dot-separated pieces, then @, then one
     * or more labels each followed by a dot, and finally 2 to 7 letters; null returns false.
     */
    private boolean isEmailValid(String email) {
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "^[a-zA-Z0-9_+&*-]+(?:\\." +
                        "[a-zA-Z0-9_+&*-]+)*@" +
                        "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                        "A-Z]{2,7}$"
        );
        if (email != null) {
            return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
        }
        return false;
    }
    /**
     * Sends the whole job to the update endpoint, including the imageUrl taken from the extras,
     * since this screen never changes the image. A refusal shows a fixed message rather than the
     * server's.
     */
    private void attemptJobUpdate(String title, String description, String location, String type, String sport, String ctc, String email) {
        final Dialog dialog=Utils.ProgressDialog(this,"Posting Job Offer...");
        dialog.show();
        JSONObject object=new JSONObject();
        try {
            object.put("_id",JOBID);
            object.put("title",title);
            object.put("imageUrl",imageUrl);
            object.put("description",description);
            object.put("location",location);
            object.put("type",type);
            object.put("sport",sport);
            object.put("ctc",ctc);
            object.put("postedBy",USERID);
            object.put("email",email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, Config.JOB_BASE_URL + "/update", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissing first clears the dialog for every outcome, including a body that
                // fails to parse.
                dialog.dismiss();
                try {
                    if(response.getBoolean("success")){
                        Toast.makeText(EditJobActivity.this,"Job Updated Successfully",Toast.LENGTH_SHORT).show();
                        EditJobActivity.this.setResult(RESULT_OK);
                        EditJobActivity.this.finish();
                    }else {
                        Toast.makeText(EditJobActivity.this,"Could Not Update Job. Try Again",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(EditJobActivity.this,"Network Error",Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }
}
