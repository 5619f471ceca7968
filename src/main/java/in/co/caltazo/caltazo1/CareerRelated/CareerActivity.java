/*
 * Shows a three-tab career screen. A pager adapter builds one fragment per tab, and the two
 * job-list fragments receive the logged-in user id read from the login preferences. A floating
 * button opens the job-creation screen for a result, and a page listener hides that button only on
 * the third tab. When the creation screen returns success, the activity finishes and restarts
 * itself with its own intent, so every tab is rebuilt and shows fresh data.
 */
package in.co.caltazo.caltazo1.CareerRelated;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;

public class CareerActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FloatingActionButton mFab;
    private CustomPagerAdapter mCustomPagerAdapter;
    /**
     * Logged-in user id, read once in onCreate. It is an empty string if no id is stored under the
     * key id. The adapter copies it into the arguments of the first two tabs.
     */
    private String USERID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHP_LOGIN,MODE_PRIVATE);
        USERID = sharedPreferences.getString("id","");

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewpager);
        // Position 2 is the third page built by the adapter, so this check and getItem must be
        // changed together.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The career links tab has nothing to create
                if (i==2){
                    mFab.hide();
                } else {
                    mFab.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(this);
        // The adapter is attached before the tab layout is linked, so the tabs are created from
        // its page titles.
        mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(),this);
        mViewPager.setAdapter(mCustomPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        if (v==mFab) {
            // onActivityResult checks for request code 100 to recognise a return from the creation
            // screen.
            startActivityForResult(new Intent(this,CreateJobActivity.class),100);
        }
    }

    /**
     * This is an inner class, so getItem can read the activity's USERID each time it creates a
     * fragment. Positions 0 to 2 stand for the same tabs in getItem and getPageTitle.
     */
    private class CustomPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        /**
         * Each call builds a new fragment. The first two receive the user id under the key id in
         * their arguments bundle, and the third receives no arguments.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    Fragment jobUpdate = new JobUpdateFragment();
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("id",USERID);
                    jobUpdate.setArguments(bundle0);
                    return jobUpdate;
                case 1:
                    Fragment myjobUpdate = new MyJobUpdatesFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("id",USERID);
                    myjobUpdate.setArguments(bundle1);
                    return myjobUpdate;
                case 2:
                    return new CareerLinksFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem and getPageTitle, and the tab index
            // checked in the page listener.
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = "Job Updates";
                    break;
                case 1:
                    title = "My Updates";
                    break;
                case 2:
                    title = "Career Links";
                    break;
            }
            return title;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with request code 100 triggers the restart. A cancelled
        // creation screen leaves the current tabs as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode==100) {
                // Restart to show the newly posted job
                finish();
                startActivity(getIntent());
            }
        }
    }
}
