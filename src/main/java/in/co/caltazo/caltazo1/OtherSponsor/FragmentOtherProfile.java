/*
 * Shows another user's sponsor details (whether they have sponsored anyone, their needs and their
 * website) as a read-only tab. onCreate reads the target user id and category from the fragment
 * arguments, and onCreateView inflates the shared sponsor profile layout and hides its edit
 * button. onViewCreated creates an empty ProfileData, and LoadData posts the user id to a
 * category-specific endpoint. The response callback fills that ProfileData or clears it, then
 * updateUI renders it. Tapping the website text opens it in WebViewActivity.
 */
package in.co.caltazo.caltazo1.OtherSponsor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;
import in.co.caltazo.caltazo1.SponsorProfile.ProfileData;
import in.co.caltazo.caltazo1.WebViewActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOtherProfile extends Fragment {

    private FloatingActionButton mFab;
    private TextView mWebsite;
    private TextView mSponsored;
    private TextView mNeeds;

    /**
     * Created in onViewCreated before LoadData runs, so the response callbacks and updateUI always
     * have an instance to fill and read.
     */
    private ProfileData mData;
    private String USERID;
    int category;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // These keys match the ones the activity's pager adapter puts for tab 0, so the arguments
        // must be set before onCreate runs.
        USERID = bundle.getString("id");
        category = bundle.getInt("category");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v  = inflater.inflate(R.layout.fragment_sponsor_profile, container, false);

        mWebsite = v.findViewById(R.id.website);
        mFab = v.findViewById(R.id.editSpecial);
        // The layout is shared with an editable profile screen, and this view never edits, so the
        // edit button is removed.
        mFab.setVisibility(View.GONE);
        mWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // Passes whatever text updateUI last put in the view, so a tap before the response
                // arrives sends the layout's default text.
                intent.putExtra("URL",mWebsite.getText().toString());
                startActivity(intent);
            }
        });

        mSponsored = v.findViewById(R.id.sponsoredAthlete);
        mNeeds = v.findViewById(R.id.needs);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mData = new ProfileData();

        LoadData();
    }

    void LoadData()
    {
        // The category is part of the path, so category 2 gives USER_BASE_URL + "/special/2".
        String URL = Config.USER_BASE_URL + "/special/"+ category;

        StringRequest request = new StringRequest(StringRequest.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment is detached, when getContext would
                        // return null, so it is dropped.
                        if (!isAdded()) return;

                        try {
                            JSONObject obj = new JSONObject(response);

                            boolean success = obj.getBoolean("success");
                            if(success)
                            {
                                // "edit" false means the user has no saved sponsor profile, and
                                // the data is cleared so the tab renders empty fields.
                                boolean status = obj.getBoolean("edit");
                                if(status)
                                {
                                    JSONObject data = obj.getJSONObject("data");

                                    String needs = data.getString("needs");
                                    String website = data.getString("website");
                                    String _id = data.getString("_id");
                                    boolean sponsoredAnyone = data.getBoolean("sponsoredAnyone");

                                    mData.setNeeds(needs);
                                    mData.setWebsite(website);
                                    mData.set_id(_id);
                                    mData.setSponsoredAnyone(sponsoredAnyone);

                                }
                                else
                                {
                                    Toast.makeText(getContext(), "User did not setup a Profile Yet!", Toast.LENGTH_SHORT).show();
                                    mData.clear();
                                }
                                // Runs for both the filled and cleared branches. The failure
                                // branch above only shows the server message and leaves the views
                                // untouched.
                                updateUI();
                            }

                            else
                            {
                                Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Renders whatever mData holds, which may be partly set if parsing
                            // stopped after some setters had already run.
                            updateUI();
                            Toast.makeText(getContext(), "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        updateUI();
                        Toast.makeText(getContext(), "Some Error Occurred While Loading Profile. Try Again", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    // The body is a single JSON object of the form {"user_id": id}.
                    obj.put("user_id", USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String data = obj.toString();
                try {
                    // toString never returns null, and every Java platform must support UTF-8, so
                    // in practice this returns the encoded bytes.
                    return data == null ? null : data.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }

        };

        RequestQueue requestQueue = VolleySingleton.getInstance(getContext()).getRequestQueue();

        requestQueue.add(request);

        return;
    }

    private void updateUI() {
        if(mData.isSponsoredAnyone())
        {
            mSponsored.setText("Yes");
            mSponsored.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tick, 0, 0, 0);
        }
        else
        {
            mSponsored.setText("No");
            mSponsored.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_untick, 0, 0, 0);
        }

        String needs = "";
        // Splits on LF or CRLF and prefixes each non-empty line with a bullet. For example,
        // "a\r\n\r\nb" becomes "• a\n\n• b\n". Blank lines stay blank, and split drops trailing
        // empty strings.
        String[] s = mData.getNeeds().split("\\r?\\n");
        for(int i=0;i<s.length;i++)
        {
            if(!s[i].isEmpty())
                needs += "\u2022 "+s[i] + "\n";
            else
                needs += "\n";
        }

        mNeeds.setText(needs);

        mWebsite.setText(mData.getWebsite());
    }

}
