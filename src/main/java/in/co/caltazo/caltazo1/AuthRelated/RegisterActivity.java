/*
 * Collects sign-up details, checks them on the device, then starts two independent asynchronous
 * paths at once. One creates a Firebase Authentication account, writes a chat profile under
 * "user/<uid>" and copies that profile into SharedPreferenceHelper. The other POSTs a JSON body to
 * Config.REGISTER_URL and, on a successful reply, stores the returned account fields in the
 * Config.SHP_LOGIN preferences before opening EmailVerificationActivity. The spinner listener
 * keeps CATEGORY in step with the chosen item, and that field is read both by validation and when
 * the request body is built. An auth-state listener, attached in onStart and removed in onStop,
 * keeps the user field and StaticConfig.UID current.
 */
package in.co.caltazo.caltazo1.AuthRelated;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.co.caltazo.caltazo1.Chat.data.SharedPreferenceHelper;
import in.co.caltazo.caltazo1.Chat.data.StaticConfig;
import in.co.caltazo.caltazo1.Chat.model.User;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the register button and the "already registered" text
 * share one onClick, which tells them apart by comparing the clicked view reference.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    public static String STR_EXTRA_ACTION_REGISTER = "register";
    private static String TAG = "LoginActivity";

    /**
     * Current Firebase user, written both by the auth-state listener and by the createUser
     * completion callback, so whichever runs last decides its value.
     */
    private FirebaseUser user;
    private AuthUtils authUtils;
    private ImageView mImage;
    private TextInputEditText edt_name, edt_email, edt_password,edt_cnfrm_password,edt_place,edt_category;

    private TextView tv_registered;
    private Button btn_register;

    private final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private boolean firstTimeAccess;

    /**
     * Zero means no category has been chosen. The spinner listener replaces it with a Config
     * constant, onClick refuses to register while it is zero, and getBody sends whatever value it
     * holds when Volley builds the request.
     */
    private int CATEGORY = 0;

    ProgressDialog progressDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // mAuth and mAuthListener are created in initFirebase during onCreate, which always runs
        // before onStart. Pairing this call with the removal in onStop keeps the listener active
        // only while the activity is visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        mImage = findViewById(R.id.image);

        // Touching the background hides the soft keyboard for whichever view has focus. Returning
        // true consumes the touch.
        findViewById(R.id.parentLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                final InputMethodManager inputMethodManager = (InputMethodManager) RegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = RegisterActivity.this.getCurrentFocus();
                if (focus != null) {
                    inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                return true;
            }
        });

        try {
            // The asset is decoded to a Bitmap before Glide loads it. If opening it throws
            // IOException, the stack trace is printed and the image view stays empty.
            InputStream ims = this.getAssets().open("login.jpg");
            Bitmap bmp = BitmapFactory.decodeStream(ims); // load from the assets folder
            Glide.with(this).load(bmp).into(mImage);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        btn_register = findViewById(R.id.register_button);
        btn_register.setOnClickListener(this);
        Log.i("TAG","In Register activity");
        edt_name = findViewById(R.id.register_name);
        edt_email = findViewById(R.id.register_email);
        edt_password = findViewById(R.id.register_password);
        edt_category = findViewById(R.id.categoryEDT);
        edt_place = findViewById(R.id.register_place);
        edt_cnfrm_password =  findViewById(R.id.register_cnfrm_password);
        initFirebase();

        // categorySelector is assigned before the click listener below uses it. Tapping the
        // read-only category field calls performClick so the spinner's dropdown opens in its
        // place.
        categorySelector = findViewById(R.id.register_category);
        edt_category.setOnClickListener(new View.OnClickListener() { //Open spinner on clicking edittext
            @Override
            public void onClick(View view) {
                categorySelector.performClick();
            }
        });

        // DATASET and IMAGESET are parallel arrays of length five. Index 0 is the placeholder
        // entry and pairs with image id 0.
        CategorySpinnerAdapter categorySelectorADAPTER = new CategorySpinnerAdapter(this,IMAGESET,DATASET,DATASET.length);

        categorySelector.setAdapter(categorySelectorADAPTER);

        categorySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The spinner position maps to a category. Choosing "Coach" (position 2) sets
                // CATEGORY to Config.COACH and shows "Coach" in the field. Position 0 resets
                // CATEGORY to 0 and clears the field, so the next register attempt fails
                // validation.
                switch (i){
                    case 0:
                        CATEGORY = 0;
                        edt_category.setText("");
                        break;
                    case 1:
                        CATEGORY = Config.ATHLETE;
                        edt_category.setText(DATASET[i]);
                        break;
                    case 2:
                        CATEGORY = Config.COACH;
                        edt_category.setText(DATASET[i]);
                        break;
                    case 3:
                        CATEGORY = Config.SPONSOR;
                        edt_category.setText(DATASET[i]);
                        break;
                    case 4:
                        CATEGORY = Config.STADIUM;
                        edt_category.setText(DATASET[i]);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {adapterView.setSelection(0);}
        });

        tv_registered = findViewById(R.id.register_already) ;
        tv_registered.setOnClickListener(this);

    }

    private Spinner categorySelector;
    /**
     * The order of these entries must match the switch cases in onItemSelected, which choose the
     * category by position.
     */
    private String[] DATASET = {"----- NONE -----","Athlete","Coach","Sponsor","Stadium"};
    private int[] IMAGESET = {0,R.drawable.athlete_img,R.drawable.coach_img,R.drawable.sponsor_img,R.drawable.stadium_img};

    @Override
    public void onClick(View v) {
        if (v == btn_register) {
            // Every check runs even after one fails, so all errors appear at once, and flag
            // records whether any failed.
            boolean flag = true;
            final String name = edt_name.getText().toString();
            final String email = edt_email.getText().toString();
            final String place = edt_place.getText().toString();

            final String password = edt_password.getText().toString();
            final String confirm_password = edt_cnfrm_password.getText().toString();

            if(password.isEmpty()){
                edt_password.setError("Password cannot be empty.");
                flag = false;
            }

            if(place.isEmpty()){
                edt_place.setError("Address cannot be empty.");
                flag = false;
            }

            // When both password fields are empty they are equal, so only the empty-password error
            // shows. With "abc" and "abd", only the mismatch error shows.
            if(!password.equals(confirm_password)){
                edt_cnfrm_password.setError("Passwords do not match");
                flag = false;
            }

            if(name.isEmpty()){
                edt_name.setError("Name cannot be empty.");
                flag = false;
            }

            // Only emptiness is tested here, so any non-empty text passes this check.
            if (email.isEmpty() ) {
                edt_email.setError("Wrong email format");
                flag = false;
            }

            if(CATEGORY==0){
                Toast.makeText(this, "Select a valid category", Toast.LENGTH_SHORT).show();
                flag = false;
            }

            if (flag == true) {
                // Neither call waits for the other. Firebase account creation and the backend POST
                // run independently, and the failure of one does not stop the other.
                authUtils.createUser(email,password,name);
                register(name, email, password, place);
            }
        }

        if (v == tv_registered) {
            // finish runs before the login screen starts, so this activity is not left on the back
            // stack.
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void register(final String user_name, final String email, final String password, final String place) {

        // A new dialog is made on every attempt. Both the success and the error listeners dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Adding you to our family. Please wait... ");
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed first so it closes on every branch below, including a
                // JSON parse failure.
                progressDialog.dismiss();

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A missing "success" key throws JSONException, which is caught below. In that
                    // case nothing is saved and no message is shown.
                    boolean success = jsonResponse.getBoolean("success");

                    if (success) {
                        // id, token, category and active are required. If any is absent the
                        // JSONException skips everything below, so nothing is saved. phone and
                        // password are optional and default to empty strings.
                        String id = jsonResponse.getString("id");
                        String token = jsonResponse.getString("token");
                        Integer category = jsonResponse.getInt("category");
                        Boolean active = jsonResponse.getBoolean("active");
                        String phone = "";
                        String resultPassword = "";

                        if (jsonResponse.has("phone")) {
                            phone = jsonResponse.getString("phone");
                        }

                        if (jsonResponse.has("password")) {
                            resultPassword = jsonResponse.getString("password");
                        }

                        Log.i("TAG","Starting create user");

                        // The name and email come from the form, and the rest comes from the
                        // response. apply writes to disk asynchronously, so the values are already
                        // in memory when the next activity reads them.
                        SharedPreferences.Editor editor = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE).edit();
                        editor.putBoolean("status", true);
                        editor.putString("id", id);
                        editor.putString("name", user_name);
                        editor.putString("token", token);
                        editor.putString("email", email);
                        editor.putInt("category", category);
                        editor.putBoolean("active",active);
                        editor.putString("phone",phone);
                        editor.putString("password",resultPassword);

                        editor.apply();

                        Toast verify = Toast.makeText(RegisterActivity.this,"Verification email has been sent to: " + email, Toast.LENGTH_SHORT);
                        verify.setGravity(Gravity.CENTER, 0, 0);
                        verify.show();
                        Intent intent = new Intent(RegisterActivity.this, EmailVerificationActivity.class);
                        // finish removes this screen from the back stack before the verification
                        // screen starts.
                        finish();
                        startActivity(intent);
                    } else {
                        // This runs when the server answers with success false.
                        Toast.makeText(RegisterActivity.this, "Registered Successfully. Auto Login Failed. Login Manually", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                // This covers network failures and error status codes. The dialog is closed before
                // the Snackbar is shown.
                Snackbar.make(getCurrentFocus(), "Registration failed. Please try again later.", Snackbar.LENGTH_LONG).show();

            }
        }) {

            // Volley calls getBody when it sends the request. CATEGORY is read at that point
            // rather than when register was called, while the other values come from register's
            // final parameters.
            @Override
            public byte[] getBody() throws AuthFailureError {

                JSONObject object = new JSONObject();
                try {
                    object.put("name",user_name );
                    object.put("email", email);
                    object.put("place", place);
                    object.put("password", password);
                    object.put("category", CATEGORY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String registerBody = object.toString();
                Log.d("REGISTER", "Registration request body prepared");
                try {
                    // UTF-8 is a charset every Java platform must support, so in practice this
                    // catch branch does not run.
                    return registerBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // This overrides Volley's default form-encoded content type so that it matches the
                // JSON body built above.
                return "application/json; charset=utf-8";
            }

        };

        // The queue comes from VolleySingleton, so requests share one queue instead of each screen
        // creating its own.
        RequestQueue rQueue = VolleySingleton.getInstance(this).getRequestQueue();
        rQueue.add(stringRequest);

    }

    /**
     * Inner class that works on the activity's mAuth and user fields and on StaticConfig.UID, so
     * initFirebase must have created mAuth before any method here runs.
     */
    class AuthUtils {
        void createUser(final String email, final String password, final String name) {
            // The completion listener is registered with the activity, and Play Services tasks
            // remove such listeners when that activity stops.
            mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                    // An unsuccessful task ends here, and the separate failure listener logs the
                    // exception message.
                    if (!task.isSuccessful()) return;
                    // The account is current once the task completes, whether or not the auth listener has run yet.
                    RegisterActivity.this.user = mAuth.getCurrentUser();
                    // StaticConfig.UID is set before saveUserInfo runs, because saveUserInfo
                    // builds its database path from it.
                    StaticConfig.UID = RegisterActivity.this.user.getUid();
                    Log.i("TAG", "in create user");
                    User user = new User();
                    user.email = email;
                    user.name = name;
                    user.avata = StaticConfig.STR_DEFAULT_BASE64;

                    if (RegisterActivity.this.user != null) {
                        // Writes the new chat profile, with name, email and the default avata
                        // value, under "user/<uid>".
                        FirebaseDatabase.getInstance().getReference().child("user/" + RegisterActivity.this.user.getUid()).setValue(user);

                    }

                    // Reads the profile at "user/<StaticConfig.UID>" once and caches it locally.
                    saveUserInfo();


                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.i("TAG", e.getMessage());
                }
            });
        }

        void saveUserInfo() {
            FirebaseDatabase.getInstance().getReference().child("user/" + StaticConfig.UID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i("TAG", "in saveuserinfo user");
                    // A stored object node comes back as a map of field names to values. A null
                    // result means no node exists at that path.
                    HashMap hashUser = (HashMap) dataSnapshot.getValue();
                    if (hashUser == null) return;   // no chat profile stored under this uid
                    User userInfo = new User();
                    userInfo.name = (String) hashUser.get("name");
                    userInfo.email = (String) hashUser.get("email");
                    userInfo.avata = (String) hashUser.get("avata");
                    // Copies only name, email and avata into the local preference store.
                    SharedPreferenceHelper.getInstance(getApplicationContext()).saveUserInfo(userInfo);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        /**
         * Writes a default profile with the given name and email, and only when the activity's
         * user field is set. Otherwise it writes nothing.
         */
        void initNewUserInfo(String name, String email) {
            //initialize
            User user = new User();
            user.email = email;
            user.name = name;
            user.avata = StaticConfig.STR_DEFAULT_BASE64;
            if (RegisterActivity.this.user != null) {
                FirebaseDatabase.getInstance().getReference().child("user/" + RegisterActivity.this.user.getUid()).setValue(user);
            }
        }
    }

    /**
     * Must run before onStart, which registers mAuthListener. It also creates authUtils, which
     * onClick uses.
     */
    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        authUtils = new AuthUtils();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Firebase calls this once when the listener is added and again whenever the
                // signed-in user changes. A successful createUserWithEmailAndPassword signs in the
                // new account, so it fires then as well.
                user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    StaticConfig.UID = user.getUid();
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }

                firstTimeAccess = false;
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the listener added in onStart so it stops receiving auth changes while the
        // activity is not visible.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
}
