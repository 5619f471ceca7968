/*
 * Robolectric tests for the post screens, run against the backend that TestSupport.post and
 * TestSupport.get call, using seeded authors and posts. Each test sets the app's user with
 * TestSupport.logIn and looks up a seeded post through the API. It then opens a screen (the
 * shared-link AppLinkActivity, a profile timeline or CommentsActivity), clicks its views and
 * checks the rendered text, started intents, toasts, or the notifications and comments the server
 * stores. Work that finishes asynchronously is bridged with waitFor polling, so each assertion
 * comes after a wait on the condition that marks completion. Because the login is app-wide, the
 * logIn call must come before the screen it should affect is opened.
 */
package in.co.caltazo.caltazo1;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.co.caltazo.caltazo1.AthleteProfile.AthleteProfileActivity;
import in.co.caltazo.caltazo1.AthleteProfile.FragmentTimeline;
import in.co.caltazo.caltazo1.CoachProfile.CoachProfileActivity;
import in.co.caltazo.caltazo1.NewsFeedRelated.Adapter.CommentsAdapter;
import in.co.caltazo.caltazo1.NewsFeedRelated.Adapter.LikesAdapter;
import in.co.caltazo.caltazo1.NewsFeedRelated.CommentsActivity;
import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.CommentsData;
import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.LikesData;
import in.co.caltazo.caltazo1.NewsFeedRelated.LikesBottomSheet;
import in.co.caltazo.caltazo1.NewsFeedRelated.PostImageBottomSheet;
import in.co.caltazo.caltazo1.OtherAthlete.OtherAthleteProfileActivity;
import in.co.caltazo.caltazo1.OtherCoach.OtherCoachProfileActivity;
import in.co.caltazo.caltazo1.OtherSponsor.OtherSponsorProfileActivity;
import in.co.caltazo.caltazo1.OtherStadium.OtherStadiumProfileActivity;
import in.co.caltazo.caltazo1.SponsorProfile.SponsorProfileActivity;
import in.co.caltazo.caltazo1.StadiumProfile.StadiumProfileActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static in.co.caltazo.caltazo1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posts: the shared link, timelines, likes, comments, share and delete (authors seeded in seed.json). */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * Prefix of a shared post link; the post's token follows it directly, and the tests get the
     * token back by cutting off LINK.length() characters.
     */
    private static final String LINK = Config.BASE_URL + "/api/post/get/";

    /**
     * Opens a seeded post by its token and checks the single row shows the author's name, the
     * category label and the post text.
     */
    @Test
    public void sharedLinkShowsThePost() throws Exception {
        logInFresh("Link Reader");
        AppCompatActivity a = openLink(postOf("asha@example.com", "First century of the season!").getString("token"));
        // item waits until the list holds exactly one row, the post the link names.
        View item = item(a, 0);
        assertEquals("Asha Rao", text(item, R.id.pName));
        assertEquals("Athlete", text(item, R.id.pCategory));
        assertEquals("First century of the season!", text(item, R.id.postText));
    }

    /**
     * Three bad intents: one with no data URI, one whose URL stops before the token, and one with
     * an unknown token; each must raise a toast and leave the list empty.
     */
    @Test
    public void missingShortOrUnknownLinkCouldNotLoadPost() {
        logInFresh("Bad Link Reader");
        String[] links = {null, Config.BASE_URL + "/api/post/", LINK + "nosuchpost"};
        for (int i = 0; i < links.length; i++) {
            Intent intent = new Intent(Intent.ACTION_VIEW, links[i] == null ? null : Uri.parse(links[i]));
            // The intent needs an explicit component because an ACTION_VIEW intent carries only
            // its data; setup() runs the activity through create, start and resume.
            AppCompatActivity a = Robolectric.buildActivity(AppLinkActivity.class,
                    intent.setClass(RuntimeEnvironment.getApplication(), AppLinkActivity.class)).setup().get();
            // The toast count keeps growing across the loop, so case i waits for its own toast:
            // the third link waits for a count of 3. The copy is final so the lambda can read it.
            final int shown = i + 1;
            waitFor(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("Could not load post", ShadowToast.getTextOfLatestToast());
            assertEquals(0, recycler(a.findViewById(android.R.id.content)).getAdapter().getItemCount());
        }
    }

    /**
     * Another athlete's timeline must list two seeded posts newest first, and tapping the author
     * name must open that athlete's profile again with the same id and category.
     */
    @Test
    public void profileTimelineShowsPostsNewestFirstAndNameOpensProfile() throws Exception {
        logInFresh("Timeline Reader");
        String tara = login("tl.athlete@posts.test").getString("id");
        AppCompatActivity a = Robolectric.buildActivity(OtherAthleteProfileActivity.class, new Intent()
                .putExtra("id", tara).putExtra("name", "Tara Timeline").putExtra("category", Config.ATHLETE)).setup().get();
        RecyclerView list = recycler(waitForFragment(a, FragmentTimeline.class).getView());
        // Waits for exactly two rows, the seeded athlete's two posts, before reading position 0.
        View first = item(list, 0, 2);
        assertEquals("Newer timeline post", text(first, R.id.postText));
        assertEquals("Older timeline post", text(item(list, 1, 2), R.id.postText));
        first.findViewById(R.id.pName).performClick();
        // getNextStartedActivity returns the intent the tap started; Robolectric records it
        // instead of launching it.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherAthleteProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tara, opened.getStringExtra("id"));
        // getIntExtra returns the default 0 if the category extra is missing, so a missing extra
        // fails against Config.ATHLETE.
        assertEquals(Config.ATHLETE, opened.getIntExtra("category", 0));
    }

    /**
     * A brand new athlete's own profile shows the no-posts view and an empty timeline list.
     */
    @Test
    public void ownTimelineWithoutPostsSaysSo() {
        logInFresh("No Posts Yet");
        AppCompatActivity a = Robolectric.buildActivity(AthleteProfileActivity.class).setup().get();
        View timeline = waitForFragment(a, FragmentTimeline.class).getView();
        // Visibility is polled because the timeline is filled only after its load returns.
        waitFor(() -> timeline.findViewById(R.id.noPosts).getVisibility() == View.VISIBLE);
        assertEquals(0, recycler(timeline).getAdapter().getItemCount());
    }

    @Test
    public void authorNameOpensOwnOrOtherScreenByCategory() throws Exception {
        // Each row is: author email, that author's seeded post text, the screen for one's own
        // profile, and the screen for someone else's profile of that category.
        Object[][] cases = {
                {"tl.athlete@posts.test", "Older timeline post", AthleteProfileActivity.class, OtherAthleteProfileActivity.class},
                {"tl.coach@posts.test", "Coach post", CoachProfileActivity.class, OtherCoachProfileActivity.class},
                {"tl.sponsor@posts.test", "Sponsor post", SponsorProfileActivity.class, OtherSponsorProfileActivity.class},
                {"tl.stadium@posts.test", "Stadium post", StadiumProfileActivity.class, OtherStadiumProfileActivity.class}};
        JSONObject reader = TestSupport.newUser("Category Reader", Config.ATHLETE, true);
        for (Object[] c : cases) {
            String token = postOf((String) c[0], (String) c[1]).getString("token");
            // As the reader, the author's name must open the Other* screen for the author's
            // category.
            TestSupport.logIn(reader);
            assertEquals(((Class<?>) c[3]).getName(), nameOpens(openLink(token)));
            // As the author, the same post must open the author's own profile screen; openLink
            // builds a new activity so the row is bound under the current login.
            TestSupport.logIn(login((String) c[0]));
            assertEquals(((Class<?>) c[2]).getName(), nameOpens(openLink(token)));
        }
    }

    /**
     * A like from a fresh user raises the count to 1 and gives the author exactly one
     * notification, from that user, with the text built from the liker's name.
     */
    @Test
    public void likeCountsAndNotifiesTheAuthor() throws Exception {
        JSONObject me = logInFresh("Keen Liker");
        String lena = login("like.author@posts.test").getString("id");
        View item = item(openLink(postOf("like.author@posts.test", "Like me").getString("token")), 0);
        item.findViewById(R.id.btn_postLike).performClick();
        waitFor(() -> text(item, R.id.postLikes).equals("1"));
        // Notifications are read back from the server, so this waits until the author has exactly
        // one.
        waitFor(() -> notifications(lena).length() == 1);
        JSONObject n = notifications(lena).getJSONObject(0);
        assertEquals(me.getString("id"), n.getJSONObject("from").getString("_id"));
        assertEquals("Keen Liker liked your post", n.getString("text"));
    }

    /**
     * Liking one's own post toggles the count 1 then 0 without notifying anyone; a later like from
     * another user then produces the author's only notification.
     */
    @Test
    public void likeTogglesAndOwnLikeNotifiesNobody() throws Exception {
        JSONObject sam = login("self.liker@posts.test");
        TestSupport.logIn(sam);
        // Sam is a seeded user rather than a fresh one, so the socket join that logInFresh does is
        // done here by hand.
        Utils.startSocketCommunication(RuntimeEnvironment.getApplication(), Config.ATHLETE, false);
        String token = postOf("self.liker@posts.test", "My own post").getString("token");
        View own = item(openLink(token), 0);
        own.findViewById(R.id.btn_postLike).performClick();
        waitFor(() -> text(own, R.id.postLikes).equals("1"));
        // Snapshot of the Volley thread count; the second tap must not raise it, showing the tap
        // reuses an existing request queue.
        long threads = TestSupport.volleyThreads();
        own.findViewById(R.id.btn_postLike).performClick();
        waitFor(() -> text(own, R.id.postLikes).equals("0"));
        assertEquals("a tap starts no request queue of its own", threads, TestSupport.volleyThreads());
        // Another user's like goes over the same socket after Sam's own ones: it is the only notification.
        JSONObject other = logInFresh("Second Liker");
        View item = item(openLink(token), 0);
        item.findViewById(R.id.btn_postLike).performClick();
        waitFor(() -> text(item, R.id.postLikes).equals("1"));
        // Waits for any notification, then settle gives any late notification from Sam's own likes
        // time to arrive before the count of 1 is checked.
        waitFor(() -> notifications(sam.getString("id")).length() > 0);
        TestSupport.settle();
        JSONArray all = notifications(sam.getString("id"));
        assertEquals(1, all.length());
        assertEquals(other.getString("id"), all.getJSONObject(0).getJSONObject("from").getString("_id"));
    }

    /**
     * On another user's post: no menu, a like opens a likes sheet naming the liker, the image
     * opens a sheet with its URL, and share sends text ending in the post's link.
     */
    @Test
    public void likesLineImageAndShareOfAnothersPost() throws Exception {
        logInFresh("Sheet Opener");
        String token = postOf("sheet.author@posts.test", "Court photo").getString("token");
        AppCompatActivity a = openLink(token);
        View item = item(a, 0);
        assertEquals(View.GONE, item.findViewById(R.id.postMenu).getVisibility());
        // The like comes first so the likes sheet has one row to show.
        item.findViewById(R.id.btn_postLike).performClick();
        waitFor(() -> text(item, R.id.postLikes).equals("1"));

        item.findViewById(R.id.likesText).performClick();
        LikesBottomSheet likes = waitForFragment(a, LikesBottomSheet.class);
        assertEquals("Sheet Opener", text(item(recycler(likes.getView()), 0, 1), R.id.name));
        // Dismissed before the image is tapped so only one sheet is open at a time.
        likes.dismiss();

        item.findViewById(R.id.postImage).performClick();
        PostImageBottomSheet image = waitForFragment(a, PostImageBottomSheet.class);
        // The seeded post's image URL is passed to the sheet as its "url" argument.
        assertEquals("http://localhost:1/court.jpg", image.getArguments().getString("url"));
        assertTrue(image.getDialog().isShowing());

        item.findViewById(R.id.btn_postShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the message so a failure prints it; the link must be the last line,
        // after a newline.
        assertTrue(shared, shared.endsWith("\n" + LINK + token));
        // The shared link opens the same post.
        String link = shared.substring(shared.lastIndexOf('\n') + 1);
        assertEquals("Court photo", text(item(openLink(link.substring(LINK.length())), 0), R.id.postText));
    }

    /**
     * The owner sees the menu and Delete empties the list and removes the post on the server; a
     * second screen still showing the post gets a refusal toast and keeps its row.
     */
    @Test
    public void ownerDeletesPostFromItsMenu() throws Exception {
        TestSupport.logIn(login("delete.author@posts.test"));
        String token = postOf("delete.author@posts.test", "Delete me").getString("token");
        // Both screens load the post before it is deleted, so the second keeps a stale row.
        AppCompatActivity first = openLink(token), second = openLink(token);
        View item = item(first, 0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.postMenu).getVisibility());
        item.findViewById(R.id.postMenu).performClick();
        clickPopupItem("Delete");
        waitFor(() -> recycler(first.findViewById(android.R.id.content)).getAdapter().getItemCount() == 0);
        // The server's get for the deleted token reports success false.
        assertFalse(TestSupport.get("/api/post/get/" + token).getBoolean("success"));
        // A screen still showing the deleted post is refused.
        item(second, 0).findViewById(R.id.postMenu).performClick();
        clickPopupItem("Delete");
        // Waits on the toast text rather than a count, since earlier toasts may have been shown.
        waitFor(() -> "Could not delete post".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, recycler(second.findViewById(android.R.id.content)).getAdapter().getItemCount());
    }

    /**
     * The comment button leads to a list holding the comment seeded earlier; sending adds a row,
     * clears the field and notifies the post's author; liking a comment starts no new request
     * queue.
     */
    @Test
    public void commentsListAddNotifyAndLike() throws Exception {
        JSONObject post = postOf("comment.author@posts.test", "Comment here");
        String cara = login("comment.author@posts.test").getString("id");
        JSONObject earlier = TestSupport.newUser("Early Bird", Config.COACH, true);
        // Seeds one comment from a coach through the API before the reader logs in, so the list
        // starts with exactly one row.
        comment(post.getString("_id"), earlier.getString("id"), "First!");
        JSONObject me = logInFresh("Chatty Fan");

        AppCompatActivity link = openLink(post.getString("token"));
        item(link, 0).findViewById(R.id.btn_postComment).performClick();
        Intent opened = shadowOf(link).getNextStartedActivity();
        // The recorded intent is started by hand as CommentsActivity, since Robolectric does not
        // launch it.
        AppCompatActivity a = Robolectric.buildActivity(CommentsActivity.class, opened).setup().get();
        RecyclerView list = recycler(a.findViewById(android.R.id.content));
        assertEquals("First!", text(item(list, 0, 1), R.id.cm_comment));
        assertEquals("Early Bird", text(item(list, 0, 1), R.id.cm_pname));

        EditText field = a.findViewById(R.id.commentText);
        field.setText("Great knock");
        a.findViewById(R.id.send).performClick();
        // The new comment is appended at position 1, and this waits until the list holds two rows.
        View added = item(list, 1, 2);
        assertEquals("Great knock", text(added, R.id.cm_comment));
        assertEquals("Chatty Fan", text(added, R.id.cm_pname));
        assertEquals("", field.getText().toString());
        waitFor(() -> notifications(cara).length() == 1);
        assertEquals(me.getString("id"), notifications(cara).getJSONObject(0).getJSONObject("from").getString("_id"));

        // Read again with a count of 2, since the list has grown since the first lookup.
        View firstComment = item(list, 0, 2);
        long threads = TestSupport.volleyThreads();
        firstComment.findViewById(R.id.cm_like).performClick();
        waitFor(() -> text(firstComment, R.id.cm_likeCount).equals("1"));
        assertEquals(threads, TestSupport.volleyThreads());
    }

    /**
     * Empty text is refused on the field itself; whitespace-only text reaches the server and is
     * refused with a toast, leaving no comments; a real comment's like toggles 1 then 0; an
     * unknown post id fails to load.
     */
    @Test
    public void commentRefusalsAndLikeToggle() throws Exception {
        JSONObject post = postOf("comment.rules@posts.test", "Rules post");
        logInFresh("Careful Commenter");
        // Starts CommentsActivity directly with the post id and author id extras that it reads.
        AppCompatActivity a = Robolectric.buildActivity(CommentsActivity.class, new Intent()
                .putExtra("POST_ID", post.getString("_id")).putExtra("POSTED_BY", post.getJSONObject("postedBy")
                        .getString("_id"))).setup().get();
        EditText field = a.findViewById(R.id.commentText);
        a.findViewById(R.id.send).performClick();
        // An empty field sets an error on the EditText rather than showing a toast.
        assertEquals("Comment cannot be empty", String.valueOf(field.getError()));
        field.setText("   ");
        a.findViewById(R.id.send).performClick();
        waitFor(() -> "Could not post comment. Try Again.".equals(ShadowToast.getTextOfLatestToast()));
        // Checked on the server: the refused whitespace comment was not stored.
        assertEquals(0, comments(post.getString("_id")).length());

        field.setText("Fair point");
        a.findViewById(R.id.send).performClick();
        View c = item(recycler(a.findViewById(android.R.id.content)), 0, 1);
        c.findViewById(R.id.cm_like).performClick();
        waitFor(() -> text(c, R.id.cm_likeCount).equals("1"));
        c.findViewById(R.id.cm_like).performClick();
        waitFor(() -> text(c, R.id.cm_likeCount).equals("0"));

        // Only POST_ID is given here, with an id the server does not know; the activity is not
        // needed after setup.
        Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("POST_ID", "nosuchpost")).setup();
        waitFor(() -> "Could not load comments".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** A fresh active athlete, logged in and joined on the socket as LoginActivity does. */
    private static JSONObject logInFresh(String name) {
        // The third argument is passed as true, as the other user-creating calls here do.
        JSONObject user = TestSupport.newUser(name, Config.ATHLETE, true);
        TestSupport.logIn(user);
        Utils.startSocketCommunication(RuntimeEnvironment.getApplication(), Config.ATHLETE, false);
        return user;
    }

    /**
     * Every seeded account uses the password "secret1"; the response's "id" is the user id that
     * the other helpers take.
     */
    private static JSONObject login(String email) throws JSONException {
        return TestSupport.post("/api/user/login",
                new JSONObject().put("email", email).put("password", "secret1").toString());
    }

    private static JSONObject postOf(String email, String text) throws JSONException {
        // Fetches all posts of the user with that email, then returns the first whose text matches
        // exactly, so seeded texts are expected to be unique per author.
        JSONArray posts = TestSupport.post("/api/post/user",
                new JSONObject().put("user_id", login(email).getString("id")).toString()).getJSONArray("data");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("text").equals(text)) return posts.getJSONObject(i);
        }
        // Fails the test if the seed has no post with that text.
        throw new AssertionError("no seeded post " + text);
    }

    private static JSONArray notifications(String userId) throws JSONException {
        // The "data" array of notifications sent to this user, read straight from the server.
        return TestSupport.post("/api/notification/get", new JSONObject().put("toUser", userId).toString())
                .getJSONArray("data");
    }

    private static JSONArray comments(String postId) throws JSONException {
        return TestSupport.post("/api/post/comment/all", new JSONObject().put("post_id", postId).toString())
                .getJSONArray("data");
    }

    private static void comment(String postId, String userId, String text) throws JSONException {
        // Adds a comment through the API, bypassing the app's screens.
        TestSupport.post("/api/post/comment/new",
                new JSONObject().put("post_id", postId).put("user_id", userId).put("text", text).toString());
    }

    /** AppLinkActivity started by the shared link of the post with this token. */
    private static AppCompatActivity openLink(String token) {
        // setClass gives the intent an explicit target; the link itself is LINK followed by the
        // token.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + token))
                .setClass(RuntimeEnvironment.getApplication(), AppLinkActivity.class);
        return Robolectric.buildActivity(AppLinkActivity.class, intent).setup().get();
    }

    /**
     * Taps the author name of the single row and returns the class name of the screen that tap
     * started.
     */
    private static String nameOpens(AppCompatActivity a) {
        item(a, 0).findViewById(R.id.pName).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static View item(AppCompatActivity a, int position) {
        // For a screen whose list should hold exactly one row.
        return item(recycler(a.findViewById(android.R.id.content)), position, 1);
    }

    /** The item view at position once the list holds count items and is laid out. */
    private static View item(RecyclerView list, int position, int count) {
        // The count alone is not enough, because a holder exists only once that position is laid
        // out; the two together mean the row can be read.
        waitFor(() -> list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search returning the first RecyclerView in pre-order, or null if the tree holds
     * none.
     */
    private static RecyclerView recycler(View root) {
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) root).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String text(View item, int id) {
        // The view with this id must be a TextView or the cast throws.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T fragment(AppCompatActivity a, Class<T> type) {
        // Returns the first added fragment of this type, or null if none is added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static <T extends Fragment> T waitForFragment(AppCompatActivity a, Class<T> type) {
        // Also waits for the fragment's view, because a fragment can be added before its view is
        // created.
        waitFor(() -> fragment(a, type) != null && fragment(a, type).getView() != null);
        return fragment(a, type);
    }

    /** Clicks the item of the shown popup menu (a list in its own window) that has this title. */
    private static void clickPopupItem(String title) {
        // The popup appears in its own window some time after the menu tap, so the lookup is
        // polled.
        waitFor(() -> popupList() != null);
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                // The click goes through the adapter with its item id, as a tap on that row would.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test when the menu has no item with this title.
        throw new AssertionError("no popup item " + title);
    }

    private static ListView popupList() {
        // The popup list lives in a separate window root, so every root view is scanned and the
        // first shown one holding a ListView is used.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown() && findList(root) != null) return findList(root);
        }
        return null;
    }

    private static ListView findList(View v) {
        // Same depth-first search as recycler, for a ListView.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * For both the likes and the comments adapters, a holder first bound to a row with a picture
     * and then rebound to a row with an empty picture must show the placeholder again.
     */
    @Test
    public void recycledLikeAndCommentRowsWithoutAPictureShowThePlaceholder() {
        // Points at a drawable packaged in the app, so loading the picture needs no network.
        String pic = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.athlete_img;
        LikesData liker = new LikesData(), plainLiker = new LikesData();
        liker.setProfilePic(pic);
        plainLiker.setProfilePic("");
        assertRecycledRowDropsThePicture(new LikesAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(liker, plainLiker)), R.id.profilePic);
        CommentsData comment = new CommentsData(), plainComment = new CommentsData();
        comment.setProfilePic(pic);
        plainComment.setProfilePic("");
        assertRecycledRowDropsThePicture(new CommentsAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(comment, plainComment), "post"), R.id.cm_pimage);
    }

    /** Binds row 0 (with a picture), then row 1 (without) to the same holder, as scrolling does. */
    private static <H extends RecyclerView.ViewHolder> void assertRecycledRowDropsThePicture(RecyclerView.Adapter<H> adapter, int id) {
        Context c = RuntimeEnvironment.getApplication();
        // Drawables loaded from the same resource share one ConstantState, so comparing it tells
        // whether the view shows the placeholder.
        Drawable.ConstantState placeholder = c.getDrawable(R.drawable.demo_photo).getConstantState();
        // The parent is given the app theme so the row layout can be inflated; view type 0 is
        // passed.
        H holder = adapter.onCreateViewHolder(new FrameLayout(new ContextThemeWrapper(c, R.style.AppTheme)), 0);
        ImageView view = holder.itemView.findViewById(id);
        adapter.onBindViewHolder(holder, 0);
        // Waits until row 0's picture has replaced the placeholder.
        waitFor(() -> view.getDrawable().getConstantState() != placeholder);
        adapter.onBindViewHolder(holder, 1);
        // settle lets any load still running for row 0 finish, so a late picture would show up
        // before the check.
        TestSupport.settle();
        assertSame(placeholder, view.getDrawable().getConstantState());
    }
}
