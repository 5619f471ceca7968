/*
 * Shows an about screen: an asset photo is decoded into the image view, and tapping the address
 * text hands a map directions link to whatever app can view it.
 */
package in.co.caltazo.caltazo1.Statics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.caltazo.caltazo1.R;

import java.io.IOException;
import java.io.InputStream;

public class AboutUsActivity extends AppCompatActivity {

    private TextView mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        //allow vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        //set image
        ImageView imageView = findViewById(R.id.image);
        try {
            // If the asset is missing, open throws IOException, the catch only logs it, and the
            // image view keeps whatever the layout gave it.
            InputStream inputStream = getAssets().open("login.jpg");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            imageView.setImageBitmap(bitmap);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAddress = findViewById(R.id.address);
        mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https link lets the system choose the handler, such as a
                // browser or a maps app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.google.co.in/maps/dir/Example+Station,+Example+Street+1,+Example+City/''/@0.0,0.0,14z"));
                startActivity(intent);
            }
        });
    }


}
