package in.co.caltazo.caltazo1.Statics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import in.co.caltazo.caltazo1.AuthRelated.LoginActivity;
import in.co.caltazo.caltazo1.R;

/**
 * Shown once, on the first launch (SplashActivity keeps the first-time flag). Its button goes on
 * to LoginActivity.
 */
public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mStart = findViewById(R.id.start);
        mStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mStart) {
            //end this activity
            finish();
            //start LoginActivity
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
