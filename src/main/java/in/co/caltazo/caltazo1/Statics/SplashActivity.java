package in.co.caltazo.caltazo1.Statics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import in.co.caltazo.caltazo1.AuthRelated.EmailVerificationActivity;
import in.co.caltazo.caltazo1.AuthRelated.LoginActivity;
import in.co.caltazo.caltazo1.Chat.service.ServiceUtils;
import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.MainActivity;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Entry screen: after 1.5 seconds it routes to the intro, login, email verification or main
 * screen, based only on stored preferences.
 */
public class SplashActivity extends AppCompatActivity {
    private ImageView mSplash;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide title and status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before setContentView, or the platform throws; the
        // fullscreen flags are set here for the same layout pass.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        //get imageview
        mSplash = findViewById(R.id.splash);

        //set image
        InputStream inputStream;
        try {
            inputStream = getAssets().open("splash.jpeg");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            mSplash.setImageBitmap(bitmap);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //read login pref
        final SharedPreferences shpLogin = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE);

        //get pref for knowing user installed app for first time or not
        final SharedPreferences shpFirst = getSharedPreferences(Config.SHP_FIRST, MODE_PRIVATE);

        //delay activity for 1.5 seconds
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A missing key counts as a first launch, so a fresh install sees the intro
                // exactly once. Each branch calls finish before starting the next screen, so back
                // does not return to the splash.
                if (shpFirst.getBoolean("firstTime", true)) {
                    //mark first launch as done
                    shpFirst.edit().putBoolean("firstTime", false).apply();
                    //end this activity
                    finish();
                    //start intro activity
                    startActivity(new Intent(SplashActivity.this, IntroActivity.class));
                } else {
                    //check whether account has been verified or not
                    boolean active = shpLogin.getBoolean("active", false);
                    // Both flags default to false, so with no stored login the user lands on
                    // LoginActivity. Since status is checked first, active alone never reaches the
                    // main screen.
                    boolean status = shpLogin.getBoolean("status", false);
                    if (status) {
                        // A category that was never stored reaches the socket setup as 0.
                        if (active) {
                            //get category
                            int category = shpLogin.getInt("category", 0);
                            //start socket communication
                            Utils.startSocketCommunication(SplashActivity.this, category, true);
                            //end this activity
                            finish();
                            //start main activity
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        } else {
                            //end this activity
                            finish();

                            //start EmailVerificationActivity
                            startActivity(new Intent(SplashActivity.this, EmailVerificationActivity.class));
                        }
                    } else {
                        //end this activity
                        finish();

                        //start LoginActivity
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                }
            }
        }, 1500);
    }

    /**
     * Together with onStart, the friend chat service is stopped while this screen is started and
     * started again once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        // A splash left within the delay opens no next screen.
        mHandler.removeCallbacksAndMessages(null);
        //start the friend chat service
        ServiceUtils.startServiceFriendChat(getApplicationContext());

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //stop the friend chat service
        ServiceUtils.stopServiceFriendChat(getApplicationContext(), false);
    }
}
