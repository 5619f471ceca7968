/*
 * Exercises MainActivity's Sponsorships and Events tabs and CreateSponsorshipActivity through
 * their views, with sponsorships seeded or checked through the server's HTTP API. Tests create
 * users and sponsorships first, log one user in, build MainActivity and poll with waitFor until
 * the tab's list shows the expected rows. The tall w400dp-h1000dp screen matters because the
 * helpers find rows by scanning only the list's attached children. They also tick sport rows by
 * child index, so rows must be laid out on screen to be found. Message buttons are checked through
 * assertOpensChat, which expects the chat fragment in the host's container and the host finishing.
 */
package in.co.caltazo.caltazo1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.co.caltazo.caltazo1.Chat.ChatMActivity;
import in.co.caltazo.caltazo1.Chat.ui.ChatFriendsFragment;
import in.co.caltazo.caltazo1.MainFragments.EventsFragment;
import in.co.caltazo.caltazo1.MainFragments.SponsorshipFragment;
import in.co.caltazo.caltazo1.Sponsorship.ChooseSportAdapter;
import in.co.caltazo.caltazo1.Sponsorship.CreateSponsorshipActivity;
import in.co.caltazo.caltazo1.Sponsorship.EditSponsorshipActivity;

import static in.co.caltazo.caltazo1.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Sponsorships and Events tabs of MainActivity and CreateSponsorshipActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1000dp")
public class SponsorshipEventsTest {

    @Test
    public void nonSponsorSeesEverySponsorshipAndCanMessage() throws Exception {
        JSONObject sponsor = newUser("Gen Sponsor", Config.SPONSOR, true);
        String id = newSponsorship(sponsor, "[0,2]", "[0,1]", "Kit and travel", 5000);
        logIn(newUser("Fan", Config.ATHLETE, true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(main, SponsorshipFragment.class);
        waitFor(() -> row(list, R.id.amount, "5000") != null);
        View row = row(list, R.id.amount, "5000");
        assertEquals("Gen Sponsor", text(row, R.id.name));
        // The to-do entries are joined by a newline, in list order.
        assertEquals(Config.whatToDo[0] + "\n" + Config.whatToDo[1], text(row, R.id.todo));
        // The row's date is the first ten characters of the createdAt value the server returns for
        // this sponsorship.
        assertEquals(createdAt("/api/sponsorship/all", id).substring(0, 10), text(row, R.id.date));
        RecyclerView sports = row.findViewById(R.id.recyclerView);
        // Sport chips follow sportList order: index 0 is shown first and index 2 second.
        assertEquals(Config.nameSport[0], text(sports.getChildAt(0), R.id.name));
        assertEquals(Config.nameSport[2], text(sports.getChildAt(1), R.id.name));
        assertNotNull(((android.widget.ImageView) sports.getChildAt(1).findViewById(R.id.pic)).getDrawable());
        // the additional text toggles
        TextView additional = row.findViewById(R.id.additionalText);
        assertEquals("Kit and travel", additional.getText().toString());
        assertEquals(View.GONE, additional.getVisibility());
        row.findViewById(R.id.additional).performClick();
        assertEquals(View.VISIBLE, additional.getVisibility());
        row.findViewById(R.id.additional).performClick();
        assertEquals(View.GONE, additional.getVisibility());
        long threads = volleyThreads();
        // A second MainActivity loading the same tab must not add a Volley thread, which shows the
        // load reuses an existing request queue.
        RecyclerView again = list(Robolectric.buildActivity(MainActivity.class).setup().get(), SponsorshipFragment.class);
        waitFor(() -> row(again, R.id.amount, "5000") != null);
        assertEquals("a load starts no request queue of its own", threads, volleyThreads());
        assertOpensChat(main, row.findViewById(R.id.message), sponsor.getString("email"));
    }

    @Test
    public void sponsorManagesOwnSponsorships() throws Exception {
        JSONObject me = newUser("Own Sponsor", Config.SPONSOR, true);
        String first = newSponsorship(me, "[1]", "[2]", "", 100);
        String second = newSponsorship(me, "[3]", "[3]", "", 200);
        newSponsorship(me, "[5]", "[1]", "", 400);
        // A sponsorship by another sponsor is also created. A sponsor's tab must show only their
        // own three, and the amount 300 row must never appear.
        newSponsorship(newUser("Other Sponsor", Config.SPONSOR, true), "[4]", "[0]", "", 300);
        logIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(main, SponsorshipFragment.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        long threads = volleyThreads();
        View row = row(list, R.id.amount, "200");
        assertEquals("Own Sponsor", text(row, R.id.name));
        assertNull(row(list, R.id.amount, "300"));
        // hide, then show again: the state flips each time
        row.findViewById(R.id.hideShow).performClick();
        waitFor(() -> text(row, R.id.showHideText).equals("Show Sponsorship"));
        // A hidden sponsorship disappears from the public /api/sponsorship/all list and comes back
        // once it is shown again.
        assertFalse(get("/api/sponsorship/all").toString().contains(second));
        row.findViewById(R.id.hideShow).performClick();
        waitFor(() -> text(row, R.id.showHideText).equals("Hide Sponsorship"));
        assertTrue(get("/api/sponsorship/all").toString().contains(second));

        row.findViewById(R.id.edit).performClick();
        // Edit and Create each start their own activity. next() takes each started intent in turn.
        assertEquals(EditSponsorshipActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.createSponsorship).performClick();
        assertEquals(CreateSponsorshipActivity.class.getName(), next(main).getComponent().getClassName());

        // the top two removed, the first answered before the second: each reply drops its own row
        row(list, R.id.amount, "400").findViewById(R.id.remove).performClick();
        // Gives the first delete time to be answered before the second tap, so the replies arrive
        // in tap order.
        Thread.sleep(500);
        row(list, R.id.amount, "200").findViewById(R.id.remove).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Sponsorship Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Only the 100 row is left, and the server still has the first sponsorship but not the
        // second.
        assertEquals("100", text(list.getChildAt(0), R.id.amount));
        String left = mine(me).toString();
        assertTrue(left.contains(first));
        assertFalse(left.contains(second));
        assertEquals("a tap starts no request queue of its own", threads, volleyThreads());
    }

    @Test
    public void sponsorWithoutSponsorshipsSeesTheEmptyImage() {
        logIn(newUser("Empty Sponsor", Config.SPONSOR, true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment f = fragment(main, SponsorshipFragment.class);
        // A sponsor with no sponsorships sees noContent1 instead of the list, which is hidden.
        waitFor(() -> f.getView().findViewById(R.id.noContent1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.getView().findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void createdSponsorshipIsAnnouncedAndListed() throws Exception {
        JSONObject me = newUser("New Sponsor", Config.SPONSOR, true);
        JSONObject other = newUser("Watcher", Config.ATHLETE, true);
        logIn(me);
        // Connects the sponsor's socket, so that posting the sponsorship produces the notification
        // other users receive, as checked below.
        Utils.startSocketCommunication(RuntimeEnvironment.getApplication(), Config.SPONSOR, false);
        CreateSponsorshipActivity create = Robolectric.buildActivity(CreateSponsorshipActivity.class).setup().get();
        RecyclerView strip = create.findViewById(R.id.recyclerView);
        // two picks, then one of them unticked and one more: the rows ticked now
        pickSports(create, 1, 3);
        waitFor(() -> strip.getChildCount() == 2);
        pickSports(create, 1, 5);
        waitFor(() -> text(strip.getChildAt(0), R.id.name).equals(Config.nameSport[3]));
        create.findViewById(R.id.cb1).performClick();
        create.findViewById(R.id.cb3).performClick();
        type(create, R.id.amount, "2500");
        type(create, R.id.additional, "Boots and kit");
        create.findViewById(R.id.submit).performClick();
        waitFor(create::isFinishing);
        assertEquals("Sponsorship Posted Successfully", ShadowToast.getTextOfLatestToast());

        assertEquals(1, mine(me).length());
        JSONObject s = mine(me).getJSONObject(0);
        // The amount typed as text is stored on the server as the number 2500.
        assertEquals(2500, s.getInt("amount"));
        assertEquals("Boots and kit", s.getString("additional"));
        assertEquals("[0,2]", s.getJSONArray("todoList").toString());
        assertEquals("[3,5]", s.getJSONArray("sportList").toString());
        waitFor(() -> post("/api/notification/get", new JSONObject().put("toUser", other.getString("id")).toString())
                .toString().contains("New Sponsor posted a new sponsorship"));

        // After posting, the activity starts MainActivity. Building MainActivity from that same
        // intent lists the new sponsorship.
        Intent back = next(create);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        RecyclerView list = list(main, SponsorshipFragment.class);
        waitFor(() -> row(list, R.id.amount, "2500") != null);
    }

    @Test
    public void sportDialogRulesAndRequiredFields() throws Exception {
        JSONObject me = newUser("Picky Sponsor", Config.SPONSOR, true);
        logIn(me);
        CreateSponsorshipActivity create = Robolectric.buildActivity(CreateSponsorshipActivity.class).setup().get();
        EditText amount = create.findViewById(R.id.amount);
        // an amount without a sport, then a sport without an amount: each alone stops the post
        amount.setText("300");
        create.findViewById(R.id.submit).performClick();
        assertEquals("Please Select A Sport", ShadowToast.getTextOfLatestToast());
        assertNull(amount.getError());
        amount.setText("");
        pickSports(create, 0);
        ShadowToast.reset();
        create.findViewById(R.id.submit).performClick();
        assertEquals("Amount Cannot Be Empty", amount.getError().toString());
        assertNull(ShadowToast.getLatestToast());
        // Lets any request settle before checking that nothing was posted and the screen is still
        // open.
        settle();
        assertFalse(create.isFinishing());
        assertEquals(0, mine(me).length());

        // select all ticks every sport; in the reopened dialog, ticking and unticking it clears them
        RecyclerView strip = create.findViewById(R.id.recyclerView);
        Dialog dialog = openSportDialog(create);
        // Select all, then the confirm fab, puts every sport in the strip. The reopened dialog
        // shows those picks already ticked.
        dialog.findViewById(R.id.selectAll).performClick();
        dialog.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(Config.nameSport.length, strip.getAdapter().getItemCount());
        dialog = openSportDialog(create);
        RecyclerView rows = dialog.findViewById(R.id.recyclerView);
        assertTrue(((CheckBox) rows.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
        // Ticking select all and then unticking it clears every row, so confirming leaves the
        // strip empty.
        dialog.findViewById(R.id.selectAll).performClick();
        idle();
        dialog.findViewById(R.id.selectAll).performClick();
        idle();
        assertFalse(((CheckBox) rows.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
        dialog.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(0, strip.getAdapter().getItemCount());
        // a pick survives scrolling the list
        dialog = openSportDialog(create);
        RecyclerView rows2 = dialog.findViewById(R.id.recyclerView);
        rows2.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // Scrolling to the end and back rebinds row 1, and its tick must survive that rebind.
        rows2.scrollToPosition(Config.nameSport.length - 1);
        idle();
        rows2.scrollToPosition(0);
        idle();
        // unticked after that rebind, it leaves the adapter's picks
        rows2.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // Reads the adapter's mSelected directly to check that the untick took the sport out of
        // the set, not just off the checkbox.
        assertFalse(((ChooseSportAdapter) rows2.getAdapter()).mSelected.contains(1));
        rows2.getChildAt(1).findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(1, strip.getChildCount());
        assertEquals(Config.nameSport[1], text(strip.getChildAt(0), R.id.name));
    }

    @Test
    public void eventsListShowsDayAndMonthAndMessagesThePoster() {
        logIn(newUser("Event Fan", Config.ATHLETE, true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = list(main, EventsFragment.class);
        waitFor(() -> row(list, R.id.title, "Inter-city Cricket Cup") != null);
        View row = row(list, R.id.title, "Inter-city Cricket Cup");
        assertEquals("12", text(row, R.id.date));
        assertEquals("Jul", text(row, R.id.month));
        assertEquals("Pune", text(row, R.id.place));
        assertEquals("Cricket", text(row, R.id.sport));
        assertEquals("Peak Sports", text(row, R.id.postedBy));
        assertOpensChat(main, row.findViewById(R.id.message), "peak@example.com");
    }

    // ---- helpers ----

    private static String newSponsorship(JSONObject by, String sports, String todo, String additional, int amount)
            throws Exception {
        // The sports and to-do strings are parsed as JSON arrays, and the amount is sent as a
        // string. Returns the id of the new sponsorship.
        return post("/api/sponsorship/new", new JSONObject().put("postedBy", by.getString("id"))
                .put("sportList", new JSONArray(sports)).put("todoList", new JSONArray(todo))
                .put("additional", additional).put("amount", "" + amount).toString()).getString("id");
    }

    /** The user's own sponsorships, as the sponsor's tab asks for them. */
    private static JSONArray mine(JSONObject user) throws Exception {
        return post("/api/sponsorship/all/user", new JSONObject().put("user_id", user.getString("id")).toString())
                .getJSONArray("data");
    }

    private static String createdAt(String path, String id) throws Exception {
        // Scans the list for the matching _id and throws an AssertionError if it is not there.
        JSONArray all = get(path).getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("_id").equals(id)) return all.getJSONObject(i).getString("createdAt");
        }
        throw new AssertionError("no " + id);
    }

    /** Opens the choose-sport dialog, ticks the rows and confirms. */
    private static void pickSports(CreateSponsorshipActivity create, int... rows) {
        // Row numbers are child indexes of the dialog's list, so only rows already laid out can be
        // ticked.
        Dialog dialog = openSportDialog(create);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        for (int r : rows) list.getChildAt(r).findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.fab).performClick();
        idle();
    }

    private static Dialog openSportDialog(CreateSponsorshipActivity create) {
        create.findViewById(R.id.selectSport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Waits until at least six rows are laid out, so child indexes 0 to 5, as used by
        // pickSports(create, 1, 5), exist.
        waitFor(() -> list.getChildCount() > 5);
        return dialog;
    }

    /**
     * Unlike SocialTest's version, this one does not require the fragment to have a view, and it
     * returns the first instance of the class.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(FragmentActivity a, Class<? extends Fragment> type) {
        return fragment(a, type).getView().findViewById(R.id.recyclerView);
    }

    /** The row of the list whose view with the id shows the text, or null. */
    static View row(RecyclerView list, int id, String text) {
        // Only attached children are checked, so a row that is not yet bound or is off screen
        // gives null. This is why callers poll for a non-null row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), id).equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    static void idle() {
        // Runs every task queued on the main looper, such as the dialog and list updates that a
        // click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        // Removes and returns the next started intent, or null if no activity was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The message button puts the chat list (for the email, when given) in the container and opens the chat with it. */
    static void assertOpensChat(FragmentActivity host, View message, String email) {
        // The looper is idled after the click so the fragment transaction that puts the chat list
        // in the container has run before it is checked. A null email skips both email checks.
        message.performClick();
        idle();
        Intent chatIntent = next(host);
        assertEquals(ChatMActivity.class.getName(), chatIntent.getComponent().getClassName());
        if (email != null) assertEquals(email, chatIntent.getStringExtra("email"));
        assertTrue(host.isFinishing());
        Fragment chat = host.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(chat instanceof ChatFriendsFragment);
        if (email != null) assertEquals(email, chat.getArguments().getString("email"));
    }
}
