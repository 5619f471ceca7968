package in.co.caltazo.caltazo1.AthleteProfile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import in.co.caltazo.caltazo1.CoachProfile.CoachProfileActivity;
import in.co.caltazo.caltazo1.R;

/**
 * Profile screen of the signed-in athlete. The header, edit dialog, pictures and tabs are
 * CoachProfileActivity's, which takes the category for its URLs from the login preferences
 * (Config.ATHLETE here). This class changes the first tab to the athlete sections, tells the
 * picture viewer to come back here (from 3) and adds the Sports CV menu item. mData and
 * SectionsPagerAdapter are the inherited static field and nested adapter.
 */
public class AthleteProfileActivity extends CoachProfileActivity implements ContactAthlete {

    @Override
    protected int getFrom() {
        return 3;
    }

    @Override
    protected Fragment newProfileFragment() {
        return new FragmentProfile();
    }

    /**
     * Reads the static profile data, so it also works on an instance that was never started, as
     * FragmentProfile creates one. The sport is "" until the basic details have loaded.
     */
    @Override
    public String getSport() {
        return mData.getSport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.athlete_profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.ac_sportsCV) {
            startActivity(new Intent(this, SportsCVActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
