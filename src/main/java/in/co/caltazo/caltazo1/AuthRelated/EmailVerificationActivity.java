/*
 * Keeps the user on a waiting screen until their email is verified. onCreate reads the stored user
 * id from the login preferences. Continue sends that id to the server's active endpoint. Only a
 * success reply with active true stores the flag, starts socket communication with the stored
 * category and replaces this screen with MainActivity. Log out wipes the login preferences, signs
 * out of Firebase, clears the chat uid and returns to LoginActivity.
 */
package in.co.caltazo.caltazo1.AuthRelated;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.auth.FirebaseAuth;

import in.co.caltazo.caltazo1.Chat.data.StaticConfig;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.MainActivity;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits for the user to open the verification link. Continue asks the server whether the account
 * is active now; once it is, the flag is stored and the app goes on as after a login. Log out
 * clears the login keys and signs out of chat.
 */
public class EmailVerificationActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mContinue;
    private TextView mLogout;
    /**
     * The same login preferences LoginActivity writes; this screen reads the id and category from
     * them and writes the active flag to them.
     */
    private SharedPreferences mPrefs;
    private String USERID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        mPrefs = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE);
        // Read once here, so a later change in the preferences is not seen. The value is "" if no
        // id is stored.
        USERID = mPrefs.getString("id", "");

        mContinue = findViewById(R.id.verify_continue);
        mContinue.setOnClickListener(this);
        mLogout = findViewById(R.id.verify_logout);
        mLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mContinue) {
            checkActive();
        }

        if (v == mLogout) {
            // clear() removes every key in the login preferences, not only the id.
            mPrefs.edit().clear().apply();
            FirebaseAuth.getInstance().signOut();
            // Cleared together with the Firebase sign-out so no chat code keeps the old uid.
            StaticConfig.UID = null;
            // Finishing first takes this screen off the back stack, so Back from the login screen
            // does not return here.
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void checkActive() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", USERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST body is {"user_id": "<id>"}. A reply is expected to have "success", and "active"
        // when success is true.
        String url = Config.USER_BASE_URL + "/active";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Two checks: "success" says whether the request worked, and "active" says
                    // whether the account is verified.
                    if (response.getBoolean("success")) {
                        if (response.getBoolean("active")) {
                            // Stored in the login preferences so that "active" reads true there
                            // from now on.
                            mPrefs.edit().putBoolean("active", true).apply();
                            //start socket communication
                            Utils.startSocketCommunication(EmailVerificationActivity.this, mPrefs.getInt("category", 0), true);
                            finish();
                            startActivity(new Intent(EmailVerificationActivity.this, MainActivity.class));
                        } else {
                            Toast.makeText(EmailVerificationActivity.this, "Email not verified yet. Open the link we sent you.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // When success is false, the server's message is shown; a missing
                        // "message" throws JSONException, which the catch below only logs.
                        Toast.makeText(EmailVerificationActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing is stored, so the user can press Continue again.
                Toast.makeText(EmailVerificationActivity.this, "Could not check. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }
}
