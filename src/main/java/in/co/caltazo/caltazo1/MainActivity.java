/*
 * Builds the home screen around a ViewPager of five tabs and handles the options menu. CATEGORY is
 * read once from the login preferences in onCreate and is used only to choose which profile
 * activity the profile item opens. Logging out clears those same preferences, ends both the
 * notification socket and the Firebase sign-in, clears StaticConfig.UID, and hands over to
 * LoginActivity.
 */
package in.co.caltazo.caltazo1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseAuth;

import in.co.caltazo.caltazo1.AthleteProfile.AthleteProfileActivity;
import in.co.caltazo.caltazo1.AuthRelated.LoginActivity;
import in.co.caltazo.caltazo1.CareerRelated.CareerActivity;
import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Chat.data.StaticConfig;
import in.co.caltazo.caltazo1.CoachProfile.CoachProfileActivity;
import in.co.caltazo.caltazo1.FriendsRelated.FollowersFragment;
import in.co.caltazo.caltazo1.FriendsRelated.FollowingFragment;
import in.co.caltazo.caltazo1.MainFragments.EventsFragment;
import in.co.caltazo.caltazo1.MainFragments.NotificationFragment;
import in.co.caltazo.caltazo1.MainFragments.SponsorshipFragment;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.SponsorProfile.SponsorProfileActivity;
import in.co.caltazo.caltazo1.StadiumProfile.StadiumProfileActivity;
import in.co.caltazo.caltazo1.Statics.AboutUsActivity;

/**
 * The home screen: tabs for sponsorships, events, notifications, followers and following. The
 * options menu leads to the user's own profile, career, chat, about us and log out. The empty
 * container over the pager is where the list adapters put their chat fragment.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MainPagerAdapter mPagerAdapter;

    /**
     * The user's category as stored at login; it defaults to 0 when the preferences hold no value.
     * It is not re-read, so a change in the preferences takes effect only when the activity is
     * created again.
     */
    private int CATEGORY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Same preferences file that logout clears.
        CATEGORY = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE).getInt("category", 0);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewpager);
        // Uses the activity's fragment manager; FragmentPagerAdapter calls getItem only for pages
        // whose fragment does not exist yet.
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Positions must stay in the same order as in getPageTitle, or tabs and pages will not
            // match.
            switch (i) {
                case 0:
                    return new SponsorshipFragment();
                case 1:
                    return new EventsFragment();
                case 2:
                    return new NotificationFragment();
                case 3:
                    return new FollowersFragment();
                case 4:
                    return new FollowingFragment();
            }
            // Not reached while getCount returns 5.
            return null;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and getPageTitle.
            return 5;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Sponsorships";
                case 1:
                    return "Events";
                case 2:
                    return "Notifications";
                case 3:
                    return "Followers";
                case 4:
                    return "Following";
            }
            return "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ac_profile) {
            // A category outside the four opens nothing.
            Class profile = null;
            // The case labels are compile-time constants from Config, compared against the stored
            // int.
            switch (CATEGORY) {
                case Config.ATHLETE:
                    profile = AthleteProfileActivity.class;
                    break;
                case Config.COACH:
                    profile = CoachProfileActivity.class;
                    break;
                case Config.SPONSOR:
                    profile = SponsorProfileActivity.class;
                    break;
                case Config.STADIUM:
                    profile = StadiumProfileActivity.class;
                    break;
            }
            // Startup happens only when one of the four categories matched.
            if (profile != null) startActivity(new Intent(this, profile));
            return true;
        } else if (id == R.id.ac_career) {
            startActivity(new Intent(this, CareerActivity.class));
            return true;
        } else if (id == R.id.ac_chat) {
            // Back on the chat screen starts MainActivity again, so this one finishes.
            startActivity(new Intent(this, ChatMActivity.class));
            finish();
            return true;
        } else if (id == R.id.ac_about) {
            startActivity(new Intent(this, AboutUsActivity.class));
            return true;
        } else if (id == R.id.ac_logout) {
            logout();
            return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing the login preferences also drops the stored category. Because signOut runs and
     * StaticConfig.UID is set to null, ChatFriendsFragment and FriendChatService find no chat user
     * afterwards.
     */
    private void logout() {
        SharedPreferences.Editor editor = getSharedPreferences(Config.SHP_LOGIN, MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        new Application().getSocket().disconnect();
        FirebaseAuth.getInstance().signOut();
        StaticConfig.UID = null;
        // Finishing before starting LoginActivity keeps the home screen off the back stack, so
        // Back from login cannot return to it.
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
