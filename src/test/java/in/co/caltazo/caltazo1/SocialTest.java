/*
 * Drives the app's social screens end to end under Robolectric, against a server reached through
 * TestSupport's post helpers and a Firebase database for chat users. Each test first creates or
 * logs in users and sets up follows or posts through the HTTP API. It then opens activities with
 * the intents the app itself builds, and polls with waitFor until the asynchronous replies reach
 * the views. Row checks lay a RecyclerView out by hand so that individual rows can be read and
 * clicked. StaticConfig.UID is shared static state: some tests set it to sign a chat user in, and
 * the @After method clears it.
 */
package in.co.caltazo.caltazo1;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import in.co.caltazo.caltazo1.AthleteProfile.FragmentTimeline;
import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Chat.data.StaticConfig;
import in.co.caltazo.caltazo1.Chat.model.User;
import in.co.caltazo.caltazo1.FriendsRelated.FollowersFragment;
import in.co.caltazo.caltazo1.FriendsRelated.FollowingFragment;
import in.co.caltazo.caltazo1.MainFragments.NotificationFragment;
import in.co.caltazo.caltazo1.Notifications.Application;
import in.co.caltazo.caltazo1.OtherAthlete.OtherAthleteProfileActivity;
import in.co.caltazo.caltazo1.OtherCoach.OtherCoachProfileActivity;
import in.co.caltazo.caltazo1.OtherSponsor.OtherSponsorProfileActivity;
import in.co.caltazo.caltazo1.OtherStadium.OtherStadiumProfileActivity;

import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;

import static in.co.caltazo.caltazo1.TestSupport.newUser;
import static in.co.caltazo.caltazo1.TestSupport.post;
import static in.co.caltazo.caltazo1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Other users' profiles, follow, followers and following, notifications and chat. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Runs after every test. The chat tests set StaticConfig.UID through chatUser's return value,
     * so a later test run in the same JVM would otherwise start already signed in to chat.
     */
    @After
    public void signOutOfChat() {
        StaticConfig.UID = null;   // static: would outlive this test
    }

    /**
     * Logs in one of the server's pre-seeded accounts, which all share the password "secret1".
     * Callers use the reply's top-level id, name, email and category as that user's record.
     */
    private static JSONObject seeded(String email) throws Exception {
        return post("/api/user/login", new JSONObject().put("email", email).put("password", "secret1").toString());
    }

    /** Logged in as LoginActivity leaves it: login keys stored, socket connected and joined. */
    private static void online(JSONObject user) throws Exception {
        // The socket is fetched before connecting so that the wait at the end can poll the same
        // object's connected state.
        Socket socket = new Application().getSocket();
        TestSupport.logIn(user);
        Utils.startSocketCommunication(RuntimeEnvironment.getApplication(), user.getInt("category"), true);
        // Blocks until the socket is connected, so that follow events emitted later and
        // notifications pushed to this user are not missed.
        waitFor(socket::connected);
    }

    /**
     * Arguments alternate key, value. For example, call(p, "a", "1", "b", "2") posts
     * {"a":"1","b":"2"}. Every value is sent as a string, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static JSONObject call(String path, String... keysAndValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) body.put(keysAndValues[i], keysAndValues[i + 1]);
        return post(path, body.toString());
    }

    /**
     * Makes who follow whom directly through the API, with no UI and no socket event, so that
     * follower lists already hold data when a screen opens.
     */
    private static void follow(JSONObject who, JSONObject whom) throws Exception {
        call("/api/user/follow", "current_user", who.getString("id"), "target_user", whom.getString("id"));
    }

    /**
     * Returns the data array of notifications addressed to the user. The follow tests poll its
     * length because the server records a notification some time after the follow.
     */
    private static JSONArray notificationsOf(JSONObject user) throws Exception {
        return call("/api/notification/get", "toUser", user.getString("id")).getJSONArray("data");
    }

    /** The intent FriendsAdapter opens a profile with. */
    private static Intent profile(Class<?> type, JSONObject user) throws Exception {
        // Carries the four extras id, name, email and category. The profile screens load the rest
        // of the header from the server using the id.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", user.getString("id"))
                .putExtra("name", user.getString("name")).putExtra("email", user.getString("email"))
                .putExtra("category", user.getInt("category"));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views exist and its
        // first requests have been sent when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Stores a chat user as RegisterActivity does (user/<uid>), online or not. */
    private static String chatUser(String name, String email, boolean online) {
        // The uid is made unique with nanoTime, so repeated calls never overwrite each other's
        // user/<uid> node.
        String uid = "uid" + System.nanoTime();
        User user = new User();
        user.name = name;
        user.email = email;
        user.avata = StaticConfig.STR_DEFAULT_BASE64;
        FirebaseDatabase.getInstance().getReference().child("user/" + uid).setValue(user);
        // Online status is written as a separate status child holding {isOnline: true}. A user
        // stored with online false simply has no status node, and the chat list then shows
        // "Offline".
        if (online) {
            FirebaseDatabase.getInstance().getReference().child("user/" + uid + "/status")
                    .setValue(Collections.singletonMap("isOnline", true));
        }
        return uid;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The activity's fragment of that class with a view (a pager page). */
    private static Fragment fragment(AppCompatActivity a, Class<?> type) {
        // Only a fragment whose view exists counts. This skips instances the fragment manager
        // holds that have not been laid out as a visible page. When none matches, an
        // AssertionError names the class.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View page(AppCompatActivity a, Class<?> type) {
        return fragment(a, type).getView();
    }

    /**
     * Switching the pager tab may create the page's fragment later, so this waits until a matching
     * fragment has a view. The tab numbers used here are 2 for notifications, 3 for followers and
     * 4 for following.
     */
    private static View page(MainActivity main, int tab, Class<?> type) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return page(main, type);
    }

    /** Row i of the list, laid out. */
    private static View row(RecyclerView r, int i) {
        // A RecyclerView only creates row views after it is measured and laid out, so it is given
        // an exact 1080 by 4000 pixel box first. Positions that do not fit in that box, or do not
        // exist, come back null.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 4000);
        return r.getLayoutManager().findViewByPosition(i);
    }

    private static int count(RecyclerView r) {
        // A list with no adapter yet counts as empty. This lets waitFor poll the count before the
        // fragment has received its first reply.
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    private static Intent started(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so a
        // second call sees the next activity started, not this one.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void otherAthleteOpenedFromAPostShowsHeaderProfileAndTimeline() throws Exception {
        // The viewer only needs to be logged in. The post opened below belongs to the seeded
        // athlete.
        TestSupport.logIn(newUser("Viewer", Config.COACH, true));
        String ashaId = seeded("asha@example.com").getString("id");
        // Takes the token of the athlete's first post, which the app link below opens.
        String token = call("/api/post/user", "user_id", ashaId).getJSONArray("data").getJSONObject(0).getString("token");

        AppLinkActivity link = open(AppLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(Config.BASE_URL + "/api/post/get/" + token)));
        RecyclerView posts = link.findViewById(R.id.recyclerView);
        waitFor(() -> count(posts) == 1);
        // Tapping the poster's name on the post row is what starts the athlete's profile.
        row(posts, 0).findViewById(R.id.pName).performClick();

        Intent toAsha = started(link, OtherAthleteProfileActivity.class);
        assertEquals("asha@example.com", toAsha.getStringExtra("email"));   // for its Message button
        OtherAthleteProfileActivity a = open(OtherAthleteProfileActivity.class, toAsha);
        waitFor(() -> text(a, R.id.name).equals("Asha Rao"));
        assertEquals("Pune, India Female Cricket", text(a, R.id.address) + " " + text(a, R.id.gender) + " " + text(a, R.id.role));
        // The expected age is worked out from the 1999-03-14 birthday relative to today, so the
        // check holds in any year. For example, on 2025-03-13 Period gives 25, and on 2025-03-14
        // it gives 26.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1999, 3, 14), LocalDate.now()).getYears()), text(a, R.id.age));
        // Reads the follower and following counts from the same basic-profile endpoint the screen
        // uses, rather than fixing numbers that other tests' follows could change.
        JSONObject counts = call("/api/user/other/basic/" + Config.ATHLETE, "user_id", ashaId, "current_id", "x")
                .getJSONObject("data").getJSONObject("basic1");
        assertEquals(counts.getInt("numFollowers") + "/" + counts.getInt("numFollowing"),
                text(a, R.id.followers) + "/" + text(a, R.id.following));
        waitFor(() -> text(a, R.id.aboutMeText).equals("Opening batter."));
        RecyclerView timeline = page(a, FragmentTimeline.class).findViewById(R.id.recyclerView);
        waitFor(() -> count(timeline) == 1);
        assertEquals("First century of the season!", text(row(timeline, 0), R.id.postText));
    }

    @Test
    public void followButtonAndCountFollowTheServerAndTellTheTarget() throws Exception {
        JSONObject me = newUser("Fan", Config.COACH, true), star = newUser("Star", Config.ATHLETE, true);
        // The viewer goes online first. As the notifications test's explicit emit shows, a follow
        // reaches its target as a notification through the socket.
        online(me);
        OtherAthleteProfileActivity a = open(OtherAthleteProfileActivity.class, profile(OtherAthleteProfileActivity.class, star));
        waitFor(() -> text(a, R.id.name).equals("Star"));
        // The header starts at "Follow" with 0 followers, because the target is brand new.
        assertEquals("Follow 0", text(a, R.id.follow) + " " + text(a, R.id.followers));

        a.findViewById(R.id.follow).performClick();
        waitFor(() -> text(a, R.id.follow).equals("Following"));
        assertEquals("1", text(a, R.id.followers));
        // The server now lists the follower, which confirms the button did more than change its
        // own label.
        assertEquals(me.getString("id"), call("/api/user/get/followers", "user_id", star.getString("id"))
                .getJSONObject("data").getJSONArray("followers").getJSONObject(0).getString("_id"));
        waitFor(() -> notificationsOf(star).length() == 1);
        assertEquals("Fan started following you", notificationsOf(star).getJSONObject(0).getString("text"));

        // A second tap on the same button unfollows. Both the label and the count go back, and the
        // server's numFollowers returns to 0.
        a.findViewById(R.id.follow).performClick();
        waitFor(() -> text(a, R.id.follow).equals("Follow"));
        assertEquals("0", text(a, R.id.followers));
        assertEquals(0, call("/api/user/get/followers", "user_id", star.getString("id")).getJSONObject("data").getInt("numFollowers"));
    }

    @Test
    public void followersAndFollowingTabsListTheServersUsersAndOpenThem() throws Exception {
        JSONObject me = newUser("Hub", Config.ATHLETE, true), fan = newUser("Coach Fan", Config.COACH, true);
        JSONObject idol = newUser("Idol Sports", Config.SPONSOR, true);
        // fan follows me and me follows idol. That gives each tab exactly one row, and each row's
        // user is of a different category, so the profile screen each row opens can be checked.
        follow(fan, me);
        follow(me, idol);
        TestSupport.logIn(me);
        MainActivity main = open(MainActivity.class, new Intent());

        View followers = page(main, 3, FollowersFragment.class);
        RecyclerView list = followers.findViewById(R.id.followers_recycler);
        waitFor(() -> count(list) == 1);
        assertEquals("Coach Fan Coach", text(row(list, 0), R.id.name) + " " + text(row(list, 0), R.id.role));
        // Records the count of Volley threads before the refresh and the later loads. The last
        // line of the test checks that none of them added a request queue.
        long threads = TestSupport.volleyThreads();
        ((FollowersFragment) fragment(main, FollowersFragment.class)).onRefresh();   // the swipe's listener
        waitFor(() -> count(list) == 1);
        TestSupport.settle();   // the reply is in: still one row
        assertEquals(1, count(list));
        row(list, 0).findViewById(R.id.name).performClick();
        // A coach row opens OtherCoachProfileActivity. This is what the category on each row
        // decides.
        OtherCoachProfileActivity c = open(OtherCoachProfileActivity.class, started(main, OtherCoachProfileActivity.class));
        waitFor(() -> text(c, R.id.name).equals("Coach Fan"));

        RecyclerView following = page(main, 4, FollowingFragment.class).findViewById(R.id.following_recycler);
        waitFor(() -> count(following) == 1);
        assertEquals("Idol Sports Sponsor", text(row(following, 0), R.id.name) + " " + text(row(following, 0), R.id.role));
        row(following, 0).findViewById(R.id.name).performClick();
        // A sponsor row on the Following tab opens the sponsor profile with the followed user's
        // id.
        assertEquals(idol.getString("id"), started(main, OtherSponsorProfileActivity.class).getStringExtra("id"));
        ((FollowingFragment) fragment(main, FollowingFragment.class)).onRefresh();
        assertEquals("a load starts no request queue of its own", threads, TestSupport.volleyThreads());
    }

    @Test
    public void followerListsLeftBeforeTheServersRefusalDoNotCrash() throws Exception {
        // Replaces the new user's id with one the server has never seen, so both list requests are
        // refused. The nanoTime suffix keeps it unused across runs.
        TestSupport.logIn(newUser("Forgotten", Config.ATHLETE, true).put("id", "unknown" + System.nanoTime()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(4);   // followers and following load
        // The activity is torn down before the replies come back. The test passes as long as the
        // late refusals throw nothing.
        main.pause().stop().destroy();
        TestSupport.settle();   // both refusals arrive after the screen is gone
    }

    @Test
    public void notificationsNewestFirstOpenTheSenderClearAndShowInTheStatusBar() throws Exception {
        JSONObject me = newUser("Listener", Config.SPONSOR, true);
        JSONObject athlete = newUser("Early Athlete", Config.ATHLETE, true), coach = newUser("Late Coach", Config.COACH, true);
        // Online as the receiver, so the follow events emitted below reach this user as status-bar
        // notifications.
        online(me);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Athlete first, coach second. Each emit is waited on until its status-bar notification
        // appears, so the coach's follow is always the later of the two.
        for (JSONObject sender : new JSONObject[]{athlete, coach}) {   // as their follow buttons emit it
            new Application().getSocket().emit("follow",
                    new JSONObject().put("current", sender.getString("id")).put("target", me.getString("id")));
            String said = sender.getString("name") + " started following you";
            // String.valueOf turns a missing EXTRA_TEXT into the string "null", so a notification
            // without text simply fails the comparison.
            waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(
                    n -> said.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        }

        MainActivity main = open(MainActivity.class, new Intent());
        View tab = page(main, 2, NotificationFragment.class);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        long threads = TestSupport.volleyThreads();
        // The newest notification comes first: the coach followed last and is row 0.
        assertEquals("Late Coach started following you", text(row(list, 0), R.id.text));
        assertEquals("Early Athlete started following you", text(row(list, 1), R.id.text));
        row(list, 0).performClick();
        Intent toCoach = started(main, OtherCoachProfileActivity.class);
        // The notification row's intent carries the sender's email and name, as a profile intent
        // from the friends list does.
        assertEquals(coach.getString("email") + " Late Coach", toCoach.getStringExtra("email") + " " + toCoach.getStringExtra("name"));
        OtherCoachProfileActivity sender = open(OtherCoachProfileActivity.class, toCoach);
        waitFor(() -> text(sender, R.id.name).equals("Late Coach"));
        row(list, 1).performClick();
        assertEquals(athlete.getString("id"), started(main, OtherAthleteProfileActivity.class).getStringExtra("id"));

        // Clear empties the list, shows the noContent view and deletes the notifications on the
        // server, all without a new request queue. A second tap on the now empty list only toasts.
        tab.findViewById(R.id.clear).performClick();
        waitFor(() -> count(list) == 0);
        assertEquals(threads, TestSupport.volleyThreads());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noContent).getVisibility());
        assertEquals(0, notificationsOf(me).length());
        tab.findViewById(R.id.clear).performClick();
        assertEquals("No Notifications To Clear", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageFromAFollowerRowOpensTheChatWithThatFriendAndBackGoesHome() throws Exception {
        JSONObject me = newUser("Chatter", Config.ATHLETE, true), pal = newUser("Pal", Config.COACH, true);
        // pal follows me, so pal appears on my Followers tab with a message button.
        follow(pal, me);
        TestSupport.logIn(me);
        // Signs me in to chat by pointing StaticConfig.UID at my chat node. pal's node is stored
        // online, so the chat list should show "Online".
        StaticConfig.UID = chatUser("Chatter", me.getString("email"), false);
        chatUser("Pal", pal.getString("email"), true);

        MainActivity main = open(MainActivity.class, new Intent());
        RecyclerView list = page(main, 3, FollowersFragment.class).findViewById(R.id.followers_recycler);
        waitFor(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.btn_message).performClick();
        // Tapping message finishes MainActivity and starts ChatMActivity with the follower's
        // email.
        assertTrue(main.isFinishing());

        Intent toChat = started(main, ChatMActivity.class);
        assertEquals(pal.getString("email"), toChat.getStringExtra("email"));
        ChatMActivity chat = open(ChatMActivity.class, toChat);
        RecyclerView friends = chat.findViewById(R.id.chatFriendsRecycler);
        waitFor(() -> count(friends) == 1);
        View friend = row(friends, 0);
        assertEquals("Pal " + pal.getString("email") + " Online", text(friend, R.id.chatFriendName) + " "
                + text(friend, R.id.chatFriendEmail) + " " + text(friend, R.id.chatFriendStatus));

        // Back from the chat starts MainActivity again and finishes the chat activity.
        chat.onBackPressed();
        started(chat, MainActivity.class);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void coachSponsorAndStadiumScreensShowTheirHeaderAndSpecialProfile() throws Exception {
        TestSupport.logIn(newUser("Scout", Config.ATHLETE, true));
        OtherCoachProfileActivity c = open(OtherCoachProfileActivity.class,
                profile(OtherCoachProfileActivity.class, seeded("vikram@example.com")));
        waitFor(() -> text(c, R.id.name).equals("Vikram Singh"));
        assertEquals("Delhi, India Male Football", text(c, R.id.address) + " " + text(c, R.id.gender) + " " + text(c, R.id.role));
        RecyclerView posts = page(c, FragmentTimeline.class).findViewById(R.id.recyclerView);
        waitFor(() -> count(posts) == 1);
        assertEquals("Trials for the under-17 squad next week.", text(row(posts, 0), R.id.postText));

        OtherSponsorProfileActivity s = open(OtherSponsorProfileActivity.class,
                profile(OtherSponsorProfileActivity.class, seeded("peak@example.com")));
        waitFor(() -> text(s, R.id.name).equals("Peak Sports") && text(s, R.id.sponsoredAthlete).equals("Yes"));
        assertEquals("Mumbai, India", text(s, R.id.address));
        // Sponsor needs show one bullet line per entry, each ending with a newline, including the
        // last.
        assertEquals("\u2022 Young cricketers\n\u2022 Football coaches\n", text(s, R.id.needs));
        assertEquals("https://peak.example.com", text(s, R.id.website));

        OtherStadiumProfileActivity st = open(OtherStadiumProfileActivity.class,
                profile(OtherStadiumProfileActivity.class, seeded("arena@example.com")));
        // The stadium's header and special profile arrive separately, so the wait covers both the
        // name and the coaches count.
        waitFor(() -> text(st, R.id.name).equals("City Arena") && text(st, R.id.numCoaches).equals("6"));
        assertEquals("Bengaluru, India 2", text(st, R.id.address) + " " + text(st, R.id.numSports));
        assertEquals("\u2022 Former national captains\n", text(st, R.id.personalities));
        // The two sports and three facilities are read as adapter counts, which do not require the
        // lists to be laid out.
        assertEquals(2, count(st.findViewById(R.id.sportsRecycler)));
        assertEquals(3, count(st.findViewById(R.id.facilitiesRecycler)));
    }

    @Test
    public void sectionsShowOnlyWhenFilledAndMissingPartsAreSaid() throws Exception {
        TestSupport.logIn(newUser("Scout", Config.ATHLETE, true));
        JSONObject athlete = newUser("Rookie", Config.ATHLETE, true), coach = newUser("Mentor", Config.COACH, true);
        // Dates are sent as dd-MMM-yyyy strings. Only an international entry is added for the
        // athlete, so the national section must stay gone.
        call("/api/user/athlete/addInternational", "user_id", athlete.getString("id"), "team", "India A",
                "role", "Bowler", "from", "01-Jan-2020", "to", "01-Jan-2021");
        call("/api/user/athlete/addAchievement", "user_id", athlete.getString("id"), "name", "Best bowler", "date", "02-Feb-2021");
        call("/api/user/coach/addExperience", "user_id", coach.getString("id"), "team", "Club XI",
                "from", "01-Jan-2015", "to", "01-Jan-2019");

        OtherAthleteProfileActivity a = open(OtherAthleteProfileActivity.class, profile(OtherAthleteProfileActivity.class, athlete));
        waitFor(() -> a.findViewById(R.id.ll_intl).getVisibility() == View.VISIBLE);
        assertEquals("India A Bowler", text(row(a.findViewById(R.id.intlRecycler), 0), R.id.team)
                + " " + text(row(a.findViewById(R.id.intlRecycler), 0), R.id.role));
        assertEquals(View.GONE, a.findViewById(R.id.ll_nat).getVisibility());
        assertEquals("Best bowler", text(row(a.findViewById(R.id.achRecycler), 0), R.id.name));
        View timeline = page(a, FragmentTimeline.class);
        // The athlete has no posts, so the timeline page shows its noPosts view.
        waitFor(() -> timeline.findViewById(R.id.noPosts).getVisibility() == View.VISIBLE);

        OtherCoachProfileActivity c = open(OtherCoachProfileActivity.class, profile(OtherCoachProfileActivity.class, coach));
        waitFor(() -> c.findViewById(R.id.ll_exp).getVisibility() == View.VISIBLE);
        assertEquals("Club XI", text(row(c.findViewById(R.id.expRecycler), 0), R.id.team));
        assertEquals(View.GONE, c.findViewById(R.id.ll_intl).getVisibility());

        OtherSponsorProfileActivity s = open(OtherSponsorProfileActivity.class,
                profile(OtherSponsorProfileActivity.class, newUser("Bare Sponsor", Config.SPONSOR, true)));
        // A sponsor without a special profile toasts that message, and the sponsoredAthlete field
        // reads "No".
        waitFor(() -> "User did not setup a Profile Yet!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No", text(s, R.id.sponsoredAthlete));
        open(OtherStadiumProfileActivity.class, profile(OtherStadiumProfileActivity.class, newUser("Bare Ground", Config.STADIUM, true)));
        waitFor(() -> "User did not setup profile".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profilesLeftBeforeTheirRepliesArriveDoNotCrash() throws Exception {
        TestSupport.logIn(newUser("Leaver", Config.ATHLETE, true));
        JSONObject athlete = newUser("Quick Athlete", Config.ATHLETE, true), coach = newUser("Quick Coach", Config.COACH, true);
        // The athlete and coach are given sections, and every user a picture, so each screen has
        // the most replies and image loads still in flight when it is torn down.
        call("/api/user/athlete/addAchievement", "user_id", athlete.getString("id"), "name", "Medal", "date", "02-Feb-2021");
        call("/api/user/coach/addExperience", "user_id", coach.getString("id"), "team", "Club XI",
                "from", "01-Jan-2015", "to", "01-Jan-2019");
        JSONObject[] users = {athlete, coach, newUser("Quick Sponsor", Config.SPONSOR, true), newUser("Quick Ground", Config.STADIUM, true)};
        for (JSONObject u : users) TestSupport.picture(u);   // the header then loads it with Glide
        Class<?>[] types = {OtherAthleteProfileActivity.class, OtherCoachProfileActivity.class,
                OtherSponsorProfileActivity.class, OtherStadiumProfileActivity.class};
        // types[i] is paired with users[i], so both arrays must keep the order athlete, coach,
        // sponsor, stadium.
        for (int i = 0; i < types.length; i++) {
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) types[i];
            JSONObject user = users[i];
            Intent intent = profile(type, user);
            ActivityController<? extends Activity> loaded = Robolectric.buildActivity(type, intent).setup();
            // Waits for the header first, so the follow button exists before it is tapped.
            waitFor(() -> text(loaded.get(), R.id.name).equals(user.getString("name")));
            // Inside the block, each screen is destroyed right after a follow tap, and a second
            // instance is opened and destroyed at once. Nothing is asserted: any late reply that
            // touches a dead screen would throw and fail the test.
            TestSupport.withRepliesHeld(() -> {
                loaded.get().findViewById(R.id.follow).performClick();
                loaded.pause().stop().destroy();
                Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
            });
        }
    }

    @Test
    public void aSponsorOrStadiumHeaderTheServerRefusesFreesTheScreen() throws Exception {
        TestSupport.logIn(newUser("Scout", Config.ATHLETE, true));
        for (Class<?> type : new Class<?>[]{OtherSponsorProfileActivity.class, OtherStadiumProfileActivity.class}) {
            // Only the id extra is passed, with a value the server does not know.
            Robolectric.buildActivity(type.asSubclass(Activity.class),   // a user the server no longer has
                    new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", "gone")).setup();
            // The screen's latest dialog must be dismissed, and "User not found" toasted, after
            // the refusal. For the second type, the latest dialog is the one that screen opened.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowToast.showedToast("User not found"));
        }
    }

    @Test
    public void followOnCoachSponsorAndStadiumScreensTogglesAndTellsTheTarget() throws Exception {
        JSONObject me = newUser("Follower", Config.ATHLETE, true);
        online(me);
        // Each row pairs a profile activity with the category its target user is created with.
        Object[][] screens = {{OtherCoachProfileActivity.class, Config.COACH},
                {OtherSponsorProfileActivity.class, Config.SPONSOR}, {OtherStadiumProfileActivity.class, Config.STADIUM}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            JSONObject target = newUser("Target " + screen[1], (Integer) screen[1], true);
            Activity a = open(type, profile(type, target));
            waitFor(() -> text(a, R.id.name).equals(target.getString("name")));
            a.findViewById(R.id.follow).performClick();
            waitFor(() -> text(a, R.id.follow).equals("Following"));
            // The class name is the assertion message, so a failure names the screen it happened
            // on.
            assertEquals(type.getSimpleName(), "1", text(a, R.id.followers));
            waitFor(() -> notificationsOf(target).length() == 1);
            a.findViewById(R.id.follow).performClick();
            waitFor(() -> text(a, R.id.follow).equals("Follow"));
            assertEquals(type.getSimpleName(), "0", text(a, R.id.followers));
            assertEquals(0, call("/api/user/get/followers", "user_id", target.getString("id")).getJSONObject("data").getInt("numFollowers"));
            ViewPager pages = a.findViewById(R.id.container);
            // Records how many pages the profile pager holds before Message is tapped. After the
            // tap and an idle looper, the count must be unchanged.
            int shown = pages.getChildCount();
            a.findViewById(R.id.message).performClick();
            assertEquals(target.getString("email"), started(a, ChatMActivity.class).getStringExtra("email"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(type.getSimpleName() + " keeps its pages", shown, pages.getChildCount());
        }
    }

    @Test
    public void chatFromTheMenuAndFromAProfileListsFriendsAndSaysWhoIsMissing() throws Exception {
        JSONObject me = newUser("Talker", Config.COACH, true), athlete = newUser("Runner", Config.ATHLETE, true);
        TestSupport.logIn(me);
        // Both chat users are stored offline, and neither follows the other yet, so the chat
        // opened from the menu has no friends.
        StaticConfig.UID = chatUser("Talker", me.getString("email"), false);
        chatUser("Runner", athlete.getString("email"), false);

        MainActivity main = open(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.ac_chat);
        ChatMActivity empty = open(ChatMActivity.class, started(main, ChatMActivity.class));
        waitFor(() -> text(empty, R.id.chatMessage).equals("No friends yet."));

        // Opening the chat from the athlete's profile with the athlete's email adds that user to
        // the friend list, which is then shown as "Runner Offline".
        OtherAthleteProfileActivity a = open(OtherAthleteProfileActivity.class, profile(OtherAthleteProfileActivity.class, athlete));
        ViewPager pages = a.findViewById(R.id.container);
        int shown = pages.getChildCount();
        a.findViewById(R.id.message).performClick();
        Intent toChat = started(a, ChatMActivity.class);
        assertEquals(athlete.getString("email"), toChat.getStringExtra("email"));
        ChatMActivity chat = open(ChatMActivity.class, toChat);
        RecyclerView friends = chat.findViewById(R.id.chatFriendsRecycler);
        waitFor(() -> count(friends) == 1);
        assertEquals("Runner Offline", text(row(friends, 0), R.id.chatFriendName) + " " + text(row(friends, 0), R.id.chatFriendStatus));
        assertEquals("the athlete's profile keeps its pages", shown, pages.getChildCount());

        // This stadium user has no chat node, so opening chat with its email only toasts. The
        // friend list of the earlier chat still holds one row.
        JSONObject stranger = newUser("No Chat Ground", Config.STADIUM, true);
        OtherStadiumProfileActivity st = open(OtherStadiumProfileActivity.class, profile(OtherStadiumProfileActivity.class, stranger));
        st.findViewById(R.id.message).performClick();
        open(ChatMActivity.class, started(st, ChatMActivity.class));
        waitFor(() -> ("No chat user with the email " + stranger.getString("email")).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(friends));
    }
}
