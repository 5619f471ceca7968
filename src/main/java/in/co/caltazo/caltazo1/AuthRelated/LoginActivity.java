/*
 * Signs a user in to the app server and then to Firebase. onClick checks that both fields are
 * non-empty and calls login. login shows a progress dialog and posts the email and password. A
 * success reply is copied into the login preferences, signInToChat starts the Firebase sign-in in
 * the background, and the screen is replaced by MainActivity or EmailVerificationActivity
 * according to the active flag. Failures show at most a toast and leave the user on this screen.
 */
package in.co.caltazo.caltazo1.AuthRelated;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.co.caltazo.caltazo1.Chat.data.SharedPreferenceHelper;
import in.co.caltazo.caltazo1.Chat.data.StaticConfig;
import in.co.caltazo.caltazo1.Chat.model.User;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.MainActivity;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Logs in with email and password. On success the login keys are stored as RegisterActivity stores
 * them, and the chat is signed in with the same email and password; a verified account goes on to
 * MainActivity, any other to EmailVerificationActivity.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputEditText mEmail, mPassword;
    private Button mLogin;
    private TextView mRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmail = findViewById(R.id.login_email);
        mPassword = findViewById(R.id.login_password);
        mLogin = findViewById(R.id.login_button);
        mLogin.setOnClickListener(this);
        mRegister = findViewById(R.id.login_register);
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLogin) {
            // Both checks run before deciding, so one tap with both fields empty marks both fields
            // with an error.
            boolean flag = true;
            // Text is not trimmed, so a field holding only spaces passes the empty check.
            String email = mEmail.getText().toString();
            String password = mPassword.getText().toString();

            if (email.isEmpty()) {
                mEmail.setError("Email cannot be empty.");
                flag = false;
            }

            if (password.isEmpty()) {
                mPassword.setError("Password cannot be empty.");
                flag = false;
            }

            if (flag) login(email, password);
        }

        if (v == mRegister) {
            // Register replaces this screen rather than stacking on top of it.
            finish();
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    private void login(final String email, final String password) {
        // Dismissed first thing in both the success and the error listener.
        final Dialog dialog = Utils.ProgressDialog(this, "Logging in...");
        dialog.show();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email);
            jsonBody.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.LOGIN_URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    if (response.getBoolean("success")) {
                        // getInt and getBoolean throw JSONException if a key is missing. That
                        // skips the rest of this branch before anything is stored, with no message
                        // shown.
                        int category = response.getInt("category");
                        boolean active = response.getBoolean("active");
                        // phone and password are optional in the reply and are stored as "" when
                        // absent, so both keys are always written.
                        String phone = "";
                        String resultPassword = "";

                        if (response.has("phone")) {
                            phone = response.getString("phone");
                        }

                        if (response.has("password")) {
                            resultPassword = response.getString("password");
                        }

                        // All keys go into one editor; apply writes them together in the
                        // background. An exception thrown before apply discards the whole set.
                        SharedPreferences.Editor editor = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE).edit();
                        editor.putBoolean("status", true);
                        // id, name, token and email are required; a missing one throws, so nothing
                        // from this reply is saved.
                        editor.putString("id", response.getString("id"));
                        editor.putString("name", response.getString("name"));
                        editor.putString("token", response.getString("token"));
                        editor.putString("email", response.getString("email"));
                        editor.putInt("category", category);
                        editor.putBoolean("active", active);
                        editor.putString("phone", phone);
                        // This stores the password from the reply; the typed password is used only
                        // in the request body and for the chat sign-in.
                        editor.putString("password", resultPassword);
                        editor.apply();
                        // Uses the email and password that were typed, and starts before this
                        // screen finishes.
                        signInToChat(email, password);

                        // An active account goes to MainActivity; any other account goes to the
                        // verification screen, which starts the socket once the account is active.
                        if (active) {
                            //start socket communication
                            Utils.startSocketCommunication(LoginActivity.this, category, true);
                            finish();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        } else {
                            finish();
                            startActivity(new Intent(LoginActivity.this, EmailVerificationActivity.class));
                        }
                    } else {
                        // When success is false, the server's message is shown; a missing
                        // "message" key only reaches the catch below.
                        Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the dialog is already dismissed and the
                    // user stays here.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Network or HTTP failure: nothing is stored and the fields keep their text for
                // another try.
                Toast.makeText(LoginActivity.this, "Login failed. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Sets StaticConfig.UID and the saved chat user info as RegisterActivity's listener does. A user
     * without a chat account stays without a chat user. This screen finishes meanwhile, so the
     * listener is not tied to it.
     */
    private void signInToChat(String email, String password) {
        // Firebase sign-in with the same credentials the app server accepted.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // A failed Firebase sign-in is ignored: StaticConfig.UID and the saved chat info
                // keep whatever they held before.
                if (!task.isSuccessful()) return;
                StaticConfig.UID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                // A single-value read fetches the "user/<uid>" node once and leaves no listener
                // registered.
                FirebaseDatabase.getInstance().getReference().child("user/" + StaticConfig.UID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The node is expected to be a map; its "name", "email" and "avata" values
                        // are cast to String.
                        HashMap hashUser = (HashMap) dataSnapshot.getValue();
                        if (hashUser == null) return;   // no chat profile stored under this uid
                        User userInfo = new User();
                        userInfo.name = (String) hashUser.get("name");
                        userInfo.email = (String) hashUser.get("email");
                        userInfo.avata = (String) hashUser.get("avata");
                        // The application context is used because this activity may already be
                        // finished when the read completes.
                        SharedPreferenceHelper.getInstance(getApplicationContext()).saveUserInfo(userInfo);
                    }

                    // A cancelled or denied read is ignored, so no chat user info is saved.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });
    }
}
