/*
 * Robolectric tests that drive the app's start and account screens against the server at
 * Config.BASE_URL, reached by the app itself and by TestSupport for setup and checks. Private
 * helpers build an activity, fill or click its views and then read what it did. They read the
 * intent the activity's shadow recorded, the login SharedPreferences file, the stored chat user,
 * toasts and field errors. State carries through a test: the splash test depends on its first
 * launch being recorded before its second, and the chat test depends on the sequence of register,
 * log out and log in.
 */
package in.co.caltazo.caltazo1;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import in.co.caltazo.caltazo1.AthleteProfile.AthleteProfileActivity;
import in.co.caltazo.caltazo1.AuthRelated.EmailVerificationActivity;
import in.co.caltazo.caltazo1.AuthRelated.LoginActivity;
import in.co.caltazo.caltazo1.AuthRelated.RegisterActivity;
import in.co.caltazo.caltazo1.CareerRelated.CareerActivity;
import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Chat.data.SharedPreferenceHelper;
import in.co.caltazo.caltazo1.Chat.model.User;
import in.co.caltazo.caltazo1.Chat.service.FriendChatService;
import in.co.caltazo.caltazo1.CoachProfile.CoachProfileActivity;
import in.co.caltazo.caltazo1.SponsorProfile.SponsorProfileActivity;
import in.co.caltazo.caltazo1.StadiumProfile.StadiumProfileActivity;
import in.co.caltazo.caltazo1.Statics.AboutUsActivity;
import in.co.caltazo.caltazo1.Statics.IntroActivity;
import in.co.caltazo.caltazo1.Statics.SplashActivity;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch routing, intro, register, log in, email verification, the main screen and About us. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    /** Waits until the activity starts another one and returns its intent. */
    private static Intent started(Activity a) {
        // A one-element array lets the lambda store the intent it polled, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so the assignment inside
        // the condition keeps the intent that ended the wait; asking the shadow again afterwards
        // would see nothing.
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Compares class names because a started intent carries only the component name. A null
     * intent, when nothing was started, fails here with a NullPointerException rather than an
     * assertion message.
     */
    private static void assertOpens(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /**
     * Opens the preferences file the app keeps its login keys in; the tests read status, active,
     * id, token, category, name and email from it.
     */
    private static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE);
    }

    /** Builds the splash screen and lets its 1.5 s delay pass; returns the screen it opened. */
    private static Intent splash(ActivityController<SplashActivity> c) {
        // setup runs the activity through create, start and resume, so the splash posts its
        // delayed routing here.
        c.setup();
        // Advances the main looper by the full delay so the posted routing runs; idling for less
        // would leave no started intent to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The splash must finish itself once it has routed, so it is not left behind the next
        // screen.
        assertTrue(c.get().isFinishing());
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void splashRoutesByFirstLaunchAndStoredLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first launch ever opens the intro, and the second, with no stored login, opens the
        // login screen. These two calls must stay in this order because the first launch is
        // recorded by the first one.
        assertOpens(IntroActivity.class, splash(Robolectric.buildActivity(SplashActivity.class)));
        assertOpens(LoginActivity.class, splash(Robolectric.buildActivity(SplashActivity.class)));
        // A stored login that is not yet verified routes to the verification screen instead of the
        // main one.
        TestSupport.logIn(TestSupport.newUser("Splash Waiting", Config.COACH, false));
        assertOpens(EmailVerificationActivity.class, splash(Robolectric.buildActivity(SplashActivity.class)));

        // verified: the socket joins as this user, so a follow by someone else shows as a notification
        JSONObject user = TestSupport.newUser("Splash Ready", Config.ATHLETE, true);
        JSONObject other = TestSupport.newUser("Splash Fan", Config.COACH, true);
        TestSupport.logIn(user);
        // Clears services recorded by earlier launches, so the checks below see only what this
        // launch did.
        shadowOf(app).clearStartedServices();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class);
        assertOpens(MainActivity.class, splash(c));
        // On the verified route the splash stops FriendChatService and does not start it again
        // while alive; the service is started only once the activity is destroyed.
        assertEquals(FriendChatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        c.pause().stop().destroy();
        assertEquals(FriendChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A fresh instance of the notifications Application class supplies the socket; the test
        // waits for it to connect before the other user acts.
        Socket appSocket = new in.co.caltazo.caltazo1.Notifications.Application().getSocket();
        TestSupport.waitFor(appSocket::connected);
        // forceNew gives the second user a separate connection instead of sharing the client's
        // cached one for the same URL, so the server sees two clients.
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket fan = IO.socket(Config.BASE_URL, options).connect();
        // The follow event names the follower as current and the followed user as target, so the
        // notification goes to the logged-in user.
        JSONObject follow = new JSONObject().put("current", other.getString("id")).put("target", user.getString("id"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A counter held in an array so the polling lambda can change it.
        int[] tick = {0};
        try {   // sent again each second, in case it overtakes the app's join
            TestSupport.waitFor(() -> {
                // Emits on the first poll and on every 40th poll after that, until a notification
                // has been posted.
                if (tick[0]++ % 40 == 0) fan.emit("follow", follow);
                return !shadowOf(nm).getAllNotifications().isEmpty();
            });
        } finally {
            // Closing in finally also releases the second connection if waitFor throws before a
            // notification appears.
            fan.close();
        }
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification text is built from the follower's name, not the followed user's.
        assertEquals("Splash Fan started following you", shadowOf(n).getContentText().toString());
    }

    @Test
    public void introGoesOnToLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The start button leads on to login and finishes the intro, so back does not return to
        // it.
        intro.findViewById(R.id.start).performClick();
        assertTrue(intro.isFinishing());
        assertOpens(LoginActivity.class, shadowOf(intro).getNextStartedActivity());
    }

    /** Fills the register form; category is the spinner position (0 none, 1 Athlete...). */
    private static void fill(RegisterActivity a, String name, String email, String password, String confirm,
                             String place, int category) {
        // Field ids and values are parallel arrays; index i of one pairs with index i of the
        // other.
        int[] ids = {R.id.register_name, R.id.register_email, R.id.register_password, R.id.register_cnfrm_password,
                R.id.register_place};
        String[] values = {name, email, password, confirm, place};
        for (int i = 0; i < ids.length; i++) {
            EditText field = a.findViewById(ids[i]);
            field.setText(values[i]);
            // Clears any error left from an earlier click, so the next check sees only the error
            // set by the new validation; registerRefusesBadInputAndUsedEmail reuses one activity
            // for every case.
            field.setError(null);
        }
        ((Spinner) a.findViewById(R.id.register_category)).setSelection(category);
        // Waits until categoryEDT mirrors the spinner, because the selection listener does not run
        // during setSelection. The == operators group from the left, so this reads (text is empty)
        // == (category is 0): empty for position 0, non-empty for any other.
        TestSupport.waitFor(() -> ((EditText) a.findViewById(R.id.categoryEDT)).getText().length() == 0 == (category == 0));
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void registerCreatesChatUserAndAccountThenAsksForVerification() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The register screen shows no support action bar.
        assertNull(a.getSupportActionBar());
        String email = TestSupport.email("Reg Ister");
        // Spinner position 2 stores Config.COACH, as the server account and the stored keys below
        // confirm.
        fill(a, "Reg Ister", email, "secret1", "secret1", "Pune", 2);
        a.findViewById(R.id.register_button).performClick();
        assertOpens(EmailVerificationActivity.class, started(a));

        // A successful registration also stores the chat user's name and email locally.
        User chat = SharedPreferenceHelper.getInstance(a).getUserInfo();
        assertEquals("Reg Ister", chat.name);
        assertEquals(email, chat.email);
        // Logging in through the API proves the account exists on the server and stays inactive
        // until its email is verified.
        JSONObject account = TestSupport.post("/api/user/login",
                new JSONObject().put("email", email).put("password", "secret1").toString());
        assertTrue(account.getBoolean("success"));
        assertEquals(Config.COACH, account.getInt("category"));
        assertFalse(account.getBoolean("active"));
        // Registration logs in straight away, so every login key is already stored with the
        // server's id and token.
        SharedPreferences keys = login();
        assertTrue(keys.getBoolean("status", false));
        assertEquals(account.getString("id"), keys.getString("id", ""));
        assertEquals(account.getString("token"), keys.getString("token", ""));
        assertEquals(Config.COACH, keys.getInt("category", 0));
        assertEquals("Reg Ister", keys.getString("name", ""));
        assertEquals(email, keys.getString("email", ""));
    }

    @Test
    public void registerRefusesBadInputAndUsedEmail() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String email = TestSupport.email("Bad Input");
        // Each row holds name, email, password, confirm, place, spinner position, the field
        // expected to show the error, and the message. Only one input per row is bad, so exactly
        // that field's check fails.
        Object[][] cases = {
                {"", email, "secret1", "secret1", "Pune", 1, R.id.register_name, "Name cannot be empty."},
                {"Bad Input", "", "secret1", "secret1", "Pune", 1, R.id.register_email, "Wrong email format"},
                {"Bad Input", email, "", "", "Pune", 1, R.id.register_password, "Password cannot be empty."},
                {"Bad Input", email, "secret1", "secret2", "Pune", 1, R.id.register_cnfrm_password, "Passwords do not match"},
                {"Bad Input", email, "secret1", "secret1", "", 1, R.id.register_place, "Address cannot be empty."},
        };
        for (Object[] k : cases) {
            fill(a, (String) k[0], (String) k[1], (String) k[2], (String) k[3], (String) k[4], (Integer) k[5]);
            a.findViewById(R.id.register_button).performClick();
            // String.valueOf turns a missing error into the text "null", so the comparison fails
            // as an assertion instead of throwing.
            assertEquals(k[7], String.valueOf(error(a, (Integer) k[6])));
        }
        // Every field is valid but no category is chosen: the app shows a toast and stops before
        // any request.
        fill(a, "Bad Input", email, "secret1", "secret1", "Pune", 0);
        a.findViewById(R.id.register_button).performClick();
        assertEquals("Select a valid category", ShadowToast.getTextOfLatestToast());
        // Lets pending work finish, so the checks that follow prove that no dialog, no navigation
        // and no server account ever appeared.
        TestSupport.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(TestSupport.post("/api/user/login",
                new JSONObject().put("email", email).put("password", "secret1").toString()).getBoolean("success"));

        // an email the server knows already
        String used = TestSupport.newUser("Used Mail", Config.ATHLETE, true).getString("email");
        // An email the server already holds: the app reports that auto login failed, stays on the
        // screen and stores no login status.
        fill(a, "Other Person", used, "secret9", "secret9", "Delhi", 1);
        a.findViewById(R.id.register_button).performClick();
        TestSupport.waitFor(() -> "Registered Successfully. Auto Login Failed. Login Manually"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(login().getBoolean("status", false));

        // The already-registered link leads to login and finishes the register screen.
        a.findViewById(R.id.register_already).performClick();
        assertTrue(a.isFinishing());
        assertOpens(LoginActivity.class, shadowOf(a).getNextStartedActivity());
    }

    /** Registers through the screen as a new user does (chat account too); returns the email. */
    private static String register(String name) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String email = TestSupport.email(name);
        fill(a, name, email, "secret1", "secret1", "Pune", 1);
        a.findViewById(R.id.register_button).performClick();
        // Waiting for the verification screen ensures the chat account and the login keys are
        // stored before the email is returned.
        started(a);
        return email;
    }

    /** Opens the chat screen and waits until it says what is expected. */
    private static void assertChatSays(String expected) {
        // Each call builds a new chat screen, so the message reflects the chat user stored at that
        // moment.
        ChatMActivity chat = Robolectric.buildActivity(ChatMActivity.class).setup().get();
        TestSupport.waitFor(() -> expected.equals(((TextView) chat.findViewById(R.id.chatMessage)).getText().toString()));
    }

    @Test
    public void chatFollowsTheLogInAndLogOut() throws Exception {
        String first = register("First Chat");
        // Logging out from the verification screen also signs the chat user out.
        Robolectric.buildActivity(EmailVerificationActivity.class).setup().get().findViewById(R.id.verify_logout).performClick();
        assertChatSays("No chat user is signed in.");
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(again, "First Chat", first, "secret1", "secret1", "Pune", 1);   // the same email again
        // Re-registering a used email fails auto login and leaves the chat signed out; the
        // register screen does not finish.
        again.findViewById(R.id.register_button).performClick();
        TestSupport.waitFor(() -> "Registered Successfully. Auto Login Failed. Login Manually"
                .equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle();
        assertFalse(again.isFinishing());
        assertChatSays("No chat user is signed in.");

        register("Second Chat");   // befriends the first
        // Opening chat with the first user's email as an extra makes the two users friends, so the
        // list reaches one entry.
        ChatMActivity chat = Robolectric.buildActivity(ChatMActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatMActivity.class).putExtra("email", first)).setup().get();
        RecyclerView friends = chat.findViewById(R.id.chatFriendsRecycler);
        TestSupport.waitFor(() -> friends.getAdapter().getItemCount() == 1);
        // Logging out from the main menu signs the chat user out as well.
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clickMenuItem(R.id.ac_logout);
        assertChatSays("No chat user is signed in.");

        started(logInWith(first, "secret1"));
        // Waits until the stored chat user has switched to the first user's email, so the next
        // check reads that user's friend list.
        TestSupport.waitFor(() -> first.equals(SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().email));
        assertChatSays("No friends yet.");   // the first user's, not the second's
    }

    /**
     * Types the credentials and clicks login, then returns at once; callers wait for whatever
     * result they expect.
     */
    private static LoginActivity logInWith(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_email)).setText(email);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_button).performClick();
        return a;
    }

    @Test
    public void loginStoresKeysAndOpensMain() throws Exception {
        JSONObject user = TestSupport.newUser("Log Inner", Config.SPONSOR, true);
        // A verified user logs in straight to the main screen with all keys stored and active set
        // to true.
        LoginActivity a = logInWith(user.getString("email"), "secret1");
        assertOpens(MainActivity.class, started(a));
        SharedPreferences keys = login();
        assertTrue(keys.getBoolean("status", false));
        assertTrue(keys.getBoolean("active", false));
        assertEquals(user.getString("id"), keys.getString("id", ""));
        assertEquals(user.getString("token"), keys.getString("token", ""));
        assertEquals("Log Inner", keys.getString("name", ""));
        assertEquals(user.getString("email"), keys.getString("email", ""));
        assertEquals(Config.SPONSOR, keys.getInt("category", 0));
    }

    @Test
    public void loginRefusesEmptyAndWrongAndSendsUnverifiedToVerification() throws Exception {
        // With both fields empty each field gets its own error, and no progress dialog is shown,
        // so no request starts.
        LoginActivity empty = logInWith("", "");
        assertEquals("Email cannot be empty.", String.valueOf(error(empty, R.id.login_email)));
        assertEquals("Password cannot be empty.", String.valueOf(error(empty, R.id.login_password)));
        assertNull(ShadowDialog.getLatestDialog());

        JSONObject user = TestSupport.newUser("Not Yet", Config.STADIUM, false);
        // A wrong password shows a toast, opens nothing and stores no login status.
        LoginActivity wrong = logInWith(user.getString("email"), "nope");
        TestSupport.waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(login().getBoolean("status", false));

        // The right password for an unverified account still stores the login but routes to
        // verification.
        LoginActivity right = logInWith(user.getString("email"), "secret1");
        assertOpens(EmailVerificationActivity.class, started(right));
        assertTrue(login().getBoolean("status", false));
        // The default here is true, so this passes only if active was actually stored as false.
        assertFalse(login().getBoolean("active", true));
    }

    @Test
    public void emailVerificationContinuesOnlyAfterTheLinkAndLogsOut() throws Exception {
        JSONObject user = TestSupport.newUser("Link Opener", Config.ATHLETE, false);
        TestSupport.logIn(user);
        EmailVerificationActivity a = Robolectric.buildActivity(EmailVerificationActivity.class).setup().get();
        // Before the server marks the account verified, continue shows a toast and stays put.
        a.findViewById(R.id.verify_continue).performClick();
        TestSupport.waitFor(() -> "Email not verified yet. Open the link we sent you."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Calling the verify endpoint does what opening the emailed link does; after it, continue
        // opens the main screen and stores active as true.
        assertTrue(TestSupport.get("/api/user/verify/" + user.getString("id")).getBoolean("success"));
        a.findViewById(R.id.verify_continue).performClick();
        assertOpens(MainActivity.class, started(a));
        assertTrue(login().getBoolean("active", false));

        EmailVerificationActivity b = Robolectric.buildActivity(EmailVerificationActivity.class).setup().get();
        b.findViewById(R.id.verify_logout).performClick();
        assertOpens(LoginActivity.class, shadowOf(b).getNextStartedActivity());
        // Logout removes the keys rather than setting them to false, so contains is the check.
        assertFalse(login().contains("status"));
        assertFalse(login().contains("id"));
    }

    @Test
    public void mainShowsTabsMenuAndLogsOut() {
        TestSupport.logIn(TestSupport.newUser("Main User", Config.ATHLETE, true));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // Tabs must appear in exactly this order and number.
        String[] titles = {"Sponsorships", "Events", "Notifications", "Followers", "Following"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));

        // For an athlete the profile item opens the athlete profile; each menu item opens a screen
        // without finishing the main one.
        shadowOf(a).clickMenuItem(R.id.ac_profile);
        assertOpens(AthleteProfileActivity.class, shadowOf(a).getNextStartedActivity());
        shadowOf(a).clickMenuItem(R.id.ac_career);
        assertOpens(CareerActivity.class, shadowOf(a).getNextStartedActivity());
        shadowOf(a).clickMenuItem(R.id.ac_about);
        assertOpens(AboutUsActivity.class, shadowOf(a).getNextStartedActivity());
        shadowOf(a).clickMenuItem(R.id.ac_chat);
        assertOpens(ChatMActivity.class, shadowOf(a).getNextStartedActivity());

        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logout finishes the main screen, opens login and removes the stored keys.
        shadowOf(b).clickMenuItem(R.id.ac_logout);
        assertTrue(b.isFinishing());
        assertOpens(LoginActivity.class, shadowOf(b).getNextStartedActivity());
        assertFalse(login().contains("status"));
        assertFalse(login().contains("token"));
    }

    @Test
    public void mainProfileItemOpensTheProfileOfTheStoredCategory() {
        // Logs in once, then overwrites only the stored category on each pass; the profile item
        // picks its screen from that value alone.
        TestSupport.logIn(TestSupport.newUser("Any Role", Config.COACH, true));
        int[] categories = {Config.COACH, Config.SPONSOR, Config.STADIUM};
        Class<?>[] screens = {CoachProfileActivity.class, SponsorProfileActivity.class, StadiumProfileActivity.class};
        for (int i = 0; i < categories.length; i++) {
            // commit writes synchronously, so the activity built next already reads the new
            // category.
            login().edit().putInt("category", categories[i]).commit();
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(a).clickMenuItem(R.id.ac_profile);
            assertOpens(screens[i], shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void aboutUsAddressOpensTheMapLink() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Tapping the address fires an ACTION_VIEW intent with an https map directions link,
        // leaving the choice of app to the system.
        a.findViewById(R.id.address).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("https", uri.getScheme());
        assertEquals("www.google.co.in", uri.getHost());
        assertTrue(uri.getPath().startsWith("/maps/dir/Example+Station"));
    }
}
