/*
 * Collects a new job post from a form and sends it to the server, optionally uploading a cropped
 * image first. The type, sport and pay fields are filled from spinners. Tapping one of these text
 * fields opens its spinner, and the selection listener copies the chosen string back into the
 * field. Sport names come from a GET request started in onCreate, while the type and pay options
 * are fixed arrays. On submit, validation either uploads the bitmap and then posts the job with
 * the returned path, or posts directly. A successful post emits a socket event, sets RESULT_OK and
 * finishes.
 */
package in.co.caltazo.caltazo1.CareerRelated;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.AppHelper;
import in.co.caltazo.caltazo1.ServiceProviders.VolleyMultipartRequest;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateJobActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mTitle, mDescription, mType, mLocation, mSport, mCTC, mEmail;
    private Button mSubmit, mAddImage;
    private ImageView mImage;
    /**
     * Holds the cropped image. It is set from a successful crop and cleared on a failed or
     * cancelled one. When it is non-null, submit uploads the image before posting the job.
     */
    private Bitmap bitmap;
    /**
     * Server path of the uploaded image, sent as imageUrl in the job JSON. It stays empty when no
     * image is chosen, and it is reset to empty when the upload reports failure.
     */
    private String imageUrl = "";
    private Spinner typeSpiner,sportSpinner,ctcSpinner;
    private String[] type = {"Part Time","Full"};
    /**
     * Filled only when the sports request succeeds. The sport spinner's listener indexes this
     * array, and the spinner has no adapter until the array is set.
     */
    private String[] sports;
    private String[] ctc = {"Not disclosed","Less than 1LPA","1LPA to 5LPA","5LPA to 10LPA","10LPA to 15LPA","15LPA and above"};
    private String USERID,USEREMAIL,USERNAME;

    @Override
    protected void onStart() {
        super.onStart();

        // These values are read on every start. USERID is sent as postedBy and as the upload
        // header, and USERNAME is sent in the socket event after a post.
        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHP_LOGIN,Context.MODE_PRIVATE);
        USEREMAIL = sharedPreferences.getString("email","");
        USERID = sharedPreferences.getString("id","");
        USERNAME = sharedPreferences.getString("name","");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_job_update);

        loadSports();

        mTitle = findViewById(R.id.title);
        mDescription = findViewById(R.id.description);
        mType = findViewById(R.id.type);
        mLocation = findViewById(R.id.location);
        mSport = findViewById(R.id.sports);
        mCTC = findViewById(R.id.ctc);
        mEmail = findViewById(R.id.email);
        // Pre-fills the contact email with the stored login email. The user can still edit it
        // before validation.
        mEmail.setText(getSharedPreferences(Config.SHP_LOGIN,Context.MODE_PRIVATE).getString("email",""));
        mImage = findViewById(R.id.image);
        typeSpiner = findViewById(R.id.typeSpinner);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, type);
        typeSpiner.setAdapter(typeAdapter);

        // Validation reads the text fields, not the spinners, so each spinner copies its selection
        // into its field. For example, picking position 1 here writes Full into mType.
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

        ctcSpinner = findViewById(R.id.ctcSpinner);

        ArrayAdapter<String> ctcAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, ctc);
        ctcSpinner.setAdapter(ctcAdapter);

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

        sportSpinner = findViewById(R.id.sportSpinner);
        // No adapter is set here. loadSports attaches one when the sport list arrives, so sport
        // choices exist only after that response.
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

        mSubmit = findViewById(R.id.submit);
        mAddImage = findViewById(R.id.upload);
        mSubmit.setOnClickListener(this);
        mAddImage.setOnClickListener(this);
        // Tapping any of these three fields is sent on to the matching spinner in onClick.
        mType.setOnClickListener(this);
        mSport.setOnClickListener(this);
        mCTC.setOnClickListener(this);
    }

    /**
     * Expects a JSON body with a boolean success and a data array of objects that each hold a
     * name. For example, a data array of two objects gives a two-entry spinner. If success is
     * false, data is missing, parsing fails or the network fails, the sport spinner gets no
     * choices.
     */
    private void loadSports() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Config.GET_SPORTS_NAME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        if (object.has("data")) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            String[] sports = new String[jsonArray.length()];

                            for (int i=0; i<jsonArray.length(); i++) {
                                sports[i] = jsonArray.getJSONObject(i).getString("name");
                            }
                            // The array is stored before the adapter is attached, so the selection
                            // listener always indexes an array as long as the spinner's list.
                            CreateJobActivity.this.sports = sports;
                            ArrayAdapter<String> sportAdapter = new ArrayAdapter<String>(CreateJobActivity.this,android.R.layout.simple_spinner_dropdown_item,sports);
                            sportSpinner.setAdapter(sportAdapter);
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

        VolleySingleton.getInstance(this).getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled here. onClick starts the crop screen with a fixed 8:4
        // frame and rotation enabled.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == RESULT_OK){
                Uri resultUri = result.getUri();
                mImage.setVisibility(View.VISIBLE);
                mImage.setImageURI(resultUri);
                // The bitmap is taken back from the ImageView's drawable after the view loads the
                // URI. This is the image later handed to the upload.
                bitmap = ((BitmapDrawable)mImage.getDrawable()).getBitmap();
                mAddImage.setText("CHANGE IMAGE");
            } else {
                mImage.setVisibility(View.GONE);
                mImage.setImageBitmap(null);
                bitmap = null;
                mAddImage.setText("UPLOAD IMAGE");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v==mType) {
            typeSpiner.performClick();
        } else if (v==mSport) {
            sportSpinner.performClick();
        } else if (v==mCTC) {
            ctcSpinner.performClick();
        } else if (v==mAddImage) {
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(8,4)
                    .setAllowRotation(true)
                    .start(this);
        } else if (v==mSubmit) {
            validate_details();
        }
    }

    /**
     * Every check runs before any decision, so all failing fields show their errors at once.
     * Description is the only field allowed to be empty.
     */
    private void validate_details() {
        boolean flag = true;
        String title = mTitle.getText().toString();
        String description = mDescription.getText().toString();
        String location = mLocation.getText().toString();
        String type = mType.getText().toString();
        String sport = mSport.getText().toString();
        String ctc = mCTC.getText().toString();
        String email = mEmail.getText().toString();
        if (title.isEmpty()) {
            mTitle.setError("Title cannot be empty");
            flag = false;
        }
        if (type.isEmpty()) {
            mType.setError("Type cannot be empty");
            flag = false;
        }
        if (location.isEmpty()) {
            mLocation.setError("Location cannot be empty");
            flag = false;
        }
        if (sport.isEmpty()) {
            mSport.setError("Sport cannot be empty");
            flag = false;
        }
        if (ctc.isEmpty()) {
            mCTC.setError("CTC cannot be empty");
            flag = false;
        }
        // The email must be non-empty and must also pass Utils.isEmailValid.
        if (email.isEmpty() || !Utils.isEmailValid(email)) {
            mEmail.setError("Email not valid");
            flag = false;
        }

        // Upload the image first; the job is posted once its path is known.
        if (flag) {
            // Upload the image first; the job is posted once its path is known
            if (bitmap!=null) {
                saveJobImage(title, description, location, type, sport, ctc, email);
            } else {
                attemptJobUpdate(title, description, location, type, sport, ctc, email);
            }
        }
    }

    /**
     * Builds the job JSON from the validated values plus imageUrl and USERID, and posts it to the
     * /new endpoint. The progress dialog is dismissed on any reply or error.
     */
    private void attemptJobUpdate(String title, String description, String location, String type, String sport, String ctc, String email) {
        final Dialog dialog = Utils.ProgressDialog(this,"Posting Job Offer...");
        dialog.show();
        JSONObject object = new JSONObject();
        try {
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
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.JOB_BASE_URL + "/new", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    // A reply whose success is false dismisses the dialog and leaves the form open
                    // with no message.
                    if (response.getBoolean("success")) {
                        // Emits the new Job socket event with the poster's name before returning
                        // RESULT_OK. CareerActivity answers that result by restarting itself.
                        new Application().getSocket().emit("new Job",USERNAME);
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(CreateJobActivity.this,"Network Error. Please Try Again",Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Uploads bitmap as a multipart request with the user id in a header, then calls
     * attemptJobUpdate. The user therefore sees an upload dialog followed by a posting dialog.
     */
    private void saveJobImage(String title,String description, String location,String type,String sport,String ctc,String email) {

        final Dialog dialog = Utils.ProgressDialog(this,"Uploading Image...");
        dialog.show();
        String url = Config.FILE_BASE_URL+"/jobs/upload";

        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                dialog.dismiss();
                String responseString = new String(response.data);
                try {
                    JSONObject object = new JSONObject(responseString);
                    // A reply that parses but reports failure still posts the job, with imageUrl
                    // reset to empty. A network error or an unparsable reply stops the post and
                    // leaves the form open.
                    if (object.getBoolean("success")) {
                        imageUrl = object.getString("path");
                        attemptJobUpdate(title,description, location,type,sport,ctc,email);

                    } else {
                        Toast.makeText(CreateJobActivity.this,"Could not upload photo. Proceeding withour picture.",Toast.LENGTH_LONG).show();
                        imageUrl = "";
                        attemptJobUpdate(title,description, location,type,sport,ctc,email);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(CreateJobActivity.this,"Network Error",Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The user id is sent as a request header named user_id, not as a form field.
                params.put("user_id",USERID);
                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The cropped bitmap is sent as a single part named avatar, with a fixed file name
                // and a JPEG content type.
                params.put("avatar", new DataPart("file_avatar.jpg", AppHelper.getFileDataFromDrawable(CreateJobActivity.this, bitmap), "image/jpeg"));

                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
