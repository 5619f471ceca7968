/*
 * Screen that only inflates the activity_edit_sponsorship layout when created; it holds no state
 * and wires no listeners.
 */
package in.co.caltazo.caltazo1.Sponsorship;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.co.caltazo.caltazo1.R;

public class EditSponsorshipActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sponsorship);
    }
}
