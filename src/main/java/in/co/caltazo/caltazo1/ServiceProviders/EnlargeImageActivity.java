/*
 * Shows one profile or cover picture large, with the owner's name. onCreate reads the extras and
 * the stored user id, shows the image, and reveals the upload button only for the owner. The
 * button starts a crop screen whose aspect ratio depends on TYPE. onActivityResult decodes the
 * crop into the bitmap field and calls uploadImage. That method sends a multipart request, and on
 * success stores the returned path in IMAGE and shows it again. Back starts the profile chosen by
 * FROM, then finishes.
 */
package in.co.caltazo.caltazo1.ServiceProviders;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import in.co.caltazo.caltazo1.AthleteProfile.AthleteProfileActivity;
import in.co.caltazo.caltazo1.CoachProfile.CoachProfileActivity;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.SponsorProfile.SponsorProfileActivity;
import in.co.caltazo.caltazo1.StadiumProfile.StadiumProfileActivity;
import in.co.caltazo.caltazo1.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a profile or cover picture large, with the owner's name. Extras: image, name, id (the
 * picture's owner), type (Config.PROFILE_PIC or Config.COVER_PIC) and from (the profile that
 * opened it: 1 sponsor, 2 stadium, 3 athlete, 4 coach). On the user's own picture a button crops
 * and uploads a new one. The opening profile finished itself, so Back starts it again.
 */
public class EnlargeImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImage;
    private TextView mName;
    private Button mUpload;
    /**
     * Set in onActivityResult and read later in getByteData, when Volley builds the request body.
     */
    private Bitmap bitmap;
    /**
     * IMAGE changes after a successful upload; ID is the picture's owner and USERID the logged-in
     * user.
     */
    private String USERID, ID, IMAGE;
    /**
     * getInt yields 0 when an extra is missing. TYPE 0 gives a 1:1 crop, and FROM 0 makes Back
     * start no profile.
     */
    private int TYPE, FROM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlarge_image);

        Bundle bundle = getIntent().getExtras();
        // The "" defaults let the isEmpty and equals calls below run when an extra is absent.
        IMAGE = bundle.getString("image", "");
        ID = bundle.getString("id", "");
        TYPE = bundle.getInt("type");
        FROM = bundle.getInt("from");
        USERID = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE).getString("id", "");

        mImage = findViewById(R.id.image);
        mName = findViewById(R.id.name);
        mUpload = findViewById(R.id.upload);

        mName.setText(bundle.getString("name", ""));
        showImage();

        // Only the owner of the picture may replace it.
        if(ID.equals(USERID)) {
            mUpload.setVisibility(View.VISIBLE);
            mUpload.setOnClickListener(this);
        } else {
            mUpload.setVisibility(View.GONE);
        }
    }

    private void showImage() {
        // With no URL, the ImageView keeps whatever the layout sets.
        if(!IMAGE.isEmpty()) {
            // A fresh signature each time, because a new picture may come back at the old URL.
            Glide.with(this)
                    .load(IMAGE)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .into(mImage);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mUpload) {
            // Profile pictures are square, cover pictures twice as wide as high.
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(TYPE == Config.COVER_PIC ? 2 : 1, 1)
                    .setAllowRotation(false)
                    .start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or any other request code is ignored.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            try {
                InputStream in = getContentResolver().openInputStream(resultUri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // Called only after bitmap is set, because getByteData reads the field.
                uploadImage();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Could not read the picture", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the cropped bitmap as part "avatar" with text part "type"; the reply's path is the
     * new picture, shown here at once.
     */
    private void uploadImage() {
        // The dialog is dismissed in both the success and the error listener.
        final Dialog dialog = Utils.ProgressDialog(this, "Uploading Image...");
        dialog.show();
        String url = Config.FILE_BASE_URL + "/user/upload";

        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                dialog.dismiss();
                // The raw reply bytes are decoded with the platform default charset before JSON
                // parsing.
                String responseString = new String(response.data);
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getBoolean("success")) {
                        // The next showImage uses a new time signature, so Glide fetches again
                        // even if the path is unchanged.
                        IMAGE = object.getString("path");
                        showImage();
                        Toast.makeText(EnlargeImageActivity.this, "Picture Updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EnlargeImageActivity.this, "Could not upload photo", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // On a parse failure the dialog is already gone, and no toast is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(EnlargeImageActivity.this, "Network Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", USERID);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // TYPE is sent as its decimal text in the "type" part.
                params.put("type", String.valueOf(TYPE));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The file name and MIME type are fixed; the bytes are the bitmap as JPEG at
                // quality 80.
                params.put("avatar", new DataPart("file_avatar.jpg", AppHelper.getFileDataFromDrawable(EnlargeImageActivity.this, bitmap), "image/jpeg"));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Reopens the profile named by "from", which finished when it opened this screen.
     */
    @Override
    public void onBackPressed() {
        // FROM values other than 1–4 leave profile null.
        Class profile = null;
        switch (FROM) {
            case 1:
                profile = SponsorProfileActivity.class;
                break;
            case 2:
                profile = StadiumProfileActivity.class;
                break;
            case 3:
                profile = AthleteProfileActivity.class;
                break;
            case 4:
                profile = CoachProfileActivity.class;
                break;
        }
        if(profile != null) {
            // Starts the profile with no extras.
            startActivity(new Intent(this, profile));
        }
        // Finishes in every case, including when no profile was started.
        finish();
    }
}
