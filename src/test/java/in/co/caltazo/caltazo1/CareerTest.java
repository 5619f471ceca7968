/*
 * Drives the career screens end to end under Robolectric. Users and jobs are made through the
 * shared post helpers and a user is logged in. Then CareerActivity, CreateJobActivity and
 * EditJobActivity are built and clicked. Each screen's outgoing Intent is taken with next() and
 * used to build the next activity, and results are handed back by hand with receiveResult, so
 * every hop between screens is explicit. Loads are asynchronous, so checks wait on conditions
 * before asserting, and stored jobs are re-read with jobs(). One test swaps the static
 * JOB_BASE_URL and must restore it, because later tests share it.
 */
package in.co.caltazo.caltazo1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import in.co.caltazo.caltazo1.CareerRelated.CareerActivity;
import in.co.caltazo.caltazo1.CareerRelated.CareerLinksFragment;
import in.co.caltazo.caltazo1.CareerRelated.CreateJobActivity;
import in.co.caltazo.caltazo1.CareerRelated.EditJobActivity;
import in.co.caltazo.caltazo1.CareerRelated.JobUpdateFragment;
import in.co.caltazo.caltazo1.CareerRelated.MyJobUpdatesFragment;
import in.co.caltazo.caltazo1.Notifications.Application;

import static in.co.caltazo.caltazo1.Config.ATHLETE;
import static in.co.caltazo.caltazo1.Config.COACH;
import static in.co.caltazo.caltazo1.Config.nameSport;
import static in.co.caltazo.caltazo1.SponsorshipEventsTest.*;
import static in.co.caltazo.caltazo1.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** CareerActivity's tabs, CreateJobActivity and EditJobActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class CareerTest {

    /**
     * Two different users each post a job, so the first tab must list jobs from everyone, not only
     * the logged-in user's.
     */
    @Test
    public void jobUpdatesListsAllJobs() throws Exception {
        JSONObject poster = newUser("Club Owner", COACH, true);
        newJob(poster, "Goalkeeping coach", "club@test.example");
        JSONObject me = newUser("Job Seeker", ATHLETE, true);
        newJob(me, "Fitness trainer", "seeker@test.example");
        logIn(me);
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class).setup().get();
        RecyclerView list = list(career, JobUpdateFragment.class);
        // Both rows are awaited, because the list fills asynchronously and the first row could
        // arrive before the second.
        waitFor(() -> row(list, R.id.title, "Goalkeeping coach") != null && row(list, R.id.title, "Fitness trainer") != null);
        View row = row(list, R.id.title, "Goalkeeping coach");
        assertEquals("Club Owner", text(row, R.id.name));
        // "Pune" and "Full" below come from newJob, which fixes location, type, sport and ctc for
        // every job it posts.
        assertEquals("Pune", text(row, R.id.location));
        // The extra details start collapsed. Only after "more" is clicked are the email and type
        // checked.
        assertEquals(View.GONE, row.findViewById(R.id.extras).getVisibility());
        row.findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.extras).getVisibility());
        assertEquals("club@test.example", text(row, R.id.email));
        assertEquals("Full", text(row, R.id.type));
        // the create button hides on Career Links only
        FloatingActionButton fab = career.findViewById(R.id.fab);
        ViewPager pager = career.findViewById(R.id.viewpager);
        // Tab index 2 is Career Links, where the button must hide. Going back to tab 0 must bring
        // it back.
        pager.setCurrentItem(2);
        waitFor(() -> fab.getVisibility() != View.VISIBLE);
        pager.setCurrentItem(0);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        // The poster's email is what the message button must lead to, not the email of the
        // logged-in user.
        assertOpensChat(career, row.findViewById(R.id.message), "club@test.example");
    }

    /** Robolectric's legacy graphics can't decode a file for ImageView.setImageURI; this decodes it as BitmapFactory does. */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static Drawable decodeDrawable(ImageDecoder.Source source, ImageDecoder.OnHeaderDecodedListener l) {
            // Only ContentResolverSource is handled here. Any other source goes to the framework's
            // own static method through the reflector, so other decodes behave as before.
            if (!source.getClass().getSimpleName().equals("ContentResolverSource")) {
                return reflector(Decoder.class).decodeDrawable(source, l);
            }
            // The source's private mUri field is read by reflection. getPath() of a file Uri is
            // the plain path that decodeFile needs.
            Uri uri = ReflectionHelpers.getField(source, "mUri");
            return new BitmapDrawable(null, BitmapFactory.decodeFile(uri.getPath()));
        }

        @ForType(ImageDecoder.class)
        interface Decoder {
            @Static
            @Direct
            Drawable decodeDrawable(ImageDecoder.Source source, ImageDecoder.OnHeaderDecodedListener l);
        }
    }

    /**
     * Covers the whole create flow: spinners, picture pick and crop, submit, the stored job, and
     * the career screen restarting with the new row.
     */
    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void createJobWithPictureReloadsCareer() throws Exception {
        JSONObject me = newUser("Job Poster", COACH, true);
        logIn(me);
        // Connected, the socket sends the job's "new Job" now (joined by nobody, it tells nobody)
        // instead of keeping it for whichever later test connects and joins first.
        Socket socket = new Application().getSocket();
        socket.connect();
        waitFor(socket::connected);
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class).setup().get();
        career.findViewById(R.id.fab).performClick();
        // The Intent the FAB started is kept so the create result can later be delivered against
        // it.
        Intent toCreate = next(career);
        CreateJobActivity create = Robolectric.buildActivity(CreateJobActivity.class, toCreate).setup().get();
        // The email field starts filled with the logged-in user's email.
        assertEquals(me.getString("email"), field(create, R.id.email));
        Spinner sports = create.findViewById(R.id.sportSpinner);
        waitFor(() -> sports.getAdapter() != null);
        // The spinner offers one entry per name in Config.nameSport.
        assertEquals(nameSport.length, sports.getAdapter().getCount());
        // Index 9 is compared with the adapter's own item 9, never a fixed sport name, so
        // reordering nameSport does not break the test.
        sports.setSelection(9);
        ((Spinner) create.findViewById(R.id.ctcSpinner)).setSelection(2);
        // A spinner selection copies its text into the matching field, and the callback can come
        // later, hence the wait. For ctc, index 2 gives "1LPA to 5LPA".
        waitFor(() -> field(create, R.id.sports).equals(sports.getAdapter().getItem(9))
                && field(create, R.id.ctc).equals("1LPA to 5LPA"));
        // Type was never selected, so "Part Time" is the value the screen starts with.
        assertEquals("Part Time", field(create, R.id.type));
        type(create, R.id.title, "Batting coach");
        type(create, R.id.location, "Mumbai");

        // the picture: the cropper stand-in takes it from the picker and crops it 2:1
        create.findViewById(R.id.upload).performClick();
        Intent toCrop = next(create);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        // A blank 300×300 PNG in the cache dir is the file the picker returns.
        File picked = new File(create.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop screen receives the picker's result holding the file Uri. It must finish and
        // set its own result for the next step.
        shadowOf(crop).receiveResult(next(crop), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(crop.isFinishing());
        // The crop result is passed back to CreateJobActivity by hand, as the framework would. The
        // screen then shows the image and relabels the upload button.
        shadowOf(create).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(View.VISIBLE, create.findViewById(R.id.image).getVisibility());
        assertEquals("CHANGE IMAGE", field(create, R.id.upload));

        create.findViewById(R.id.submit).performClick();
        // Submit runs asynchronously. The screen finishes with RESULT_OK once the job is posted.
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The job is read back from the backend, so the stored values are checked rather than what
        // the form shows.
        JSONArray mine = jobs(me);
        assertEquals(1, mine.length());
        JSONObject job = mine.getJSONObject(0);
        assertEquals("Batting coach", job.getString("title"));
        assertEquals(sports.getAdapter().getItem(9), job.getString("sport"));
        assertEquals("Part Time", job.getString("type"));
        assertEquals(me.getString("email"), job.getString("email"));
        // The picture was uploaded: imageUrl points under BASE_URL's /files/ path.
        assertTrue(job.getString("imageUrl").startsWith(in.co.caltazo.caltazo1.Config.BASE_URL + "/files/"));

        // An OK result makes CareerActivity finish. next(career) is then the Intent that starts it
        // afresh, and its list must show the new job.
        shadowOf(career).receiveResult(toCreate, Activity.RESULT_OK, null);
        assertTrue(career.isFinishing());
        CareerActivity again = Robolectric.buildActivity(CareerActivity.class, next(career)).setup().get();
        RecyclerView list = list(again, JobUpdateFragment.class);
        waitFor(() -> row(list, R.id.title, "Batting coach") != null);
    }

    @Test
    public void createJobChecksEveryField() throws Exception {
        JSONObject me = newUser("Careless Poster", COACH, true);
        logIn(me);
        CreateJobActivity create = Robolectric.buildActivity(CreateJobActivity.class).setup().get();
        Spinner sports = create.findViewById(R.id.sportSpinner);
        // The sport field is first allowed to fill from the spinner, so the clearing below happens
        // after that and is not overwritten.
        waitFor(() -> sports.getAdapter() != null && !field(create, R.id.sports).isEmpty());
        // Type, sport and ctc start filled, so they are emptied to reach their empty-field errors.
        for (int id : new int[]{R.id.type, R.id.sports, R.id.ctc}) type(create, id, "");
        type(create, R.id.email, "not-an-email");
        // A single submit must flag every bad field at once, not stop at the first.
        create.findViewById(R.id.submit).performClick();
        assertEquals("Title cannot be empty", error(create, R.id.title));
        assertEquals("Type cannot be empty", error(create, R.id.type));
        assertEquals("Location cannot be empty", error(create, R.id.location));
        assertEquals("Sport cannot be empty", error(create, R.id.sports));
        assertEquals("CTC cannot be empty", error(create, R.id.ctc));
        assertEquals("Email not valid", error(create, R.id.email));
        // an invalid email alone stops the post
        type(create, R.id.title, "Physio");
        type(create, R.id.type, "Full");
        type(create, R.id.location, "Goa");
        type(create, R.id.sports, "Cricket");
        type(create, R.id.ctc, "Not disclosed");
        create.findViewById(R.id.submit).performClick();
        // After settle(), the screen is still open and the user has no jobs, which shows that no
        // post was sent.
        settle();
        assertFalse(create.isFinishing());
        assertEquals(0, jobs(me).length());
    }

    @Test
    public void myUpdatesEditAndDeleteOwnJobs() throws Exception {
        JSONObject me = newUser("Two Jobs", COACH, true);
        newJob(me, "Swim coach", "two@test.example");
        newJob(me, "Pool manager", "two@test.example");
        // A job by another user, which My Updates must leave out.
        newJob(newUser("Someone Else", COACH, true), "Other job", "else@test.example");
        logIn(me);
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class).setup().get();
        ((ViewPager) career.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = list(career, MyJobUpdatesFragment.class);
        waitFor(() -> list.getChildCount() == 2);
        assertNull(row(list, R.id.title, "Other job"));

        // a tap opens the editor; an update reloads the tab
        row(list, R.id.title, "Swim coach").performClick();
        Intent toEdit = next(career);
        EditJobActivity edit = Robolectric.buildActivity(EditJobActivity.class, toEdit).setup().get();
        assertEquals("Swim coach", field(edit, R.id.title));
        // "Swimming" is the sport newJob stores, so seeing it means the spinner picked the job's
        // own value.
        waitFor(() -> field(edit, R.id.sports).equals("Swimming"));
        // settle() runs before reading again. A spinner callback that lands late and resets a
        // value would then show as a mismatch.
        settle();
        // the spinners keep the job's own values
        assertEquals("Swimming", field(edit, R.id.sports));
        assertEquals("Full", field(edit, R.id.type));
        assertEquals("5LPA to 10LPA", field(edit, R.id.ctc));
        type(edit, R.id.title, "Head swim coach");
        edit.findViewById(R.id.submit).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Sampled just before the result is delivered, so only the reload's effect is measured.
        long threads = volleyThreads();
        shadowOf(career).receiveResult(toEdit, Activity.RESULT_OK, null);
        // Both conditions must hold: the renamed row appears and there are still two rows.
        // Together they show the reload replaced the rows instead of appending.
        waitFor(() -> row(list, R.id.title, "Head swim coach") != null && list.getChildCount() == 2);
        assertEquals("a reload starts no request queue of its own", threads, volleyThreads());

        // the editor's menu deletes the job
        row(list, R.id.title, "Pool manager").performClick();
        toEdit = next(career);
        EditJobActivity delete = Robolectric.buildActivity(EditJobActivity.class, toEdit).setup().get();
        // clickMenuItem fires the options item directly, without opening the menu.
        shadowOf(delete).clickMenuItem(R.id.ac_delete);
        waitFor(delete::isFinishing);
        assertEquals("Job Deleted Successfully", ShadowToast.getTextOfLatestToast());
        shadowOf(career).receiveResult(toEdit, Activity.RESULT_OK, null);
        // One row remains, the renamed job, and the backend agrees below.
        waitFor(() -> list.getChildCount() == 1 && row(list, R.id.title, "Head swim coach") != null);
        JSONArray mine = jobs(me);
        assertEquals(1, mine.length());
        assertEquals("Head swim coach", mine.getJSONObject(0).getString("title"));
    }

    @Test
    public void leavingBeforeTheJobsArriveIsQuiet() throws Exception {
        logIn(newUser("Quick Leaver", ATHLETE, true));
        String jobs = in.co.caltazo.caltazo1.Config.JOB_BASE_URL;
        // Port 0 lets the OS choose any free port. The socket accepts connections but never
        // replies.
        try (ServerSocket silent = new ServerSocket(0)) {   // takes both tabs' loads and never answers
            // JOB_BASE_URL is a mutable static. Pointing it here sends both tabs' loads to the
            // silent socket, and the finally block restores it for later tests.
            in.co.caltazo.caltazo1.Config.JOB_BASE_URL = "http://localhost:" + silent.getLocalPort();
            // The activity is built and destroyed while its loads are still pending.
            Robolectric.buildActivity(CareerActivity.class).setup().pause().stop().destroy();
        } finally {
            in.co.caltazo.caltazo1.Config.JOB_BASE_URL = jobs;
        }
        // The test makes no assertion. It passes as long as the loads failing after destroy throw
        // nothing.
        settle();   // closed, it fails the loads now that the screen is gone
    }

    @Test
    public void editJobChecksFieldsAndReportsAJobThatIsGone() throws Exception {
        JSONObject me = newUser("Stale Editor", COACH, true);
        // newJob returns the job's id, which is needed to delete the job behind the editor's back.
        String id = newJob(me, "Old job", "stale@test.example");
        logIn(me);
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class).setup().get();
        ((ViewPager) career.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = list(career, MyJobUpdatesFragment.class);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        EditJobActivity edit = Robolectric.buildActivity(EditJobActivity.class, next(career)).setup().get();
        waitFor(() -> !field(edit, R.id.sports).isEmpty());
        type(edit, R.id.title, "");
        type(edit, R.id.email, "stale@");
        edit.findViewById(R.id.submit).performClick();
        assertEquals("Title cannot be empty", error(edit, R.id.title));
        assertEquals("Email not valid", error(edit, R.id.email));
        // Location was left valid, so it gets no error; only the failing fields are flagged.
        assertNull(((EditText) edit.findViewById(R.id.location)).getError());

        // the job was deleted elsewhere meanwhile: update and delete are refused, the editor stays
        post("/api/jobs/delete", new JSONObject().put("job_id", id).put("user_id", me.getString("id")).toString());
        // Valid values now, so the submit reaches the backend and the refusal comes from there.
        type(edit, R.id.title, "Renamed job");
        type(edit, R.id.email, "stale@test.example");
        edit.findViewById(R.id.submit).performClick();
        waitFor(() -> "Could Not Update Job. Try Again".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(edit).clickMenuItem(R.id.ac_delete);
        waitFor(() -> "Job not found".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal closes the editor.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void careerLinksOpenEachSite() {
        logIn(newUser("Link Reader", ATHLETE, true));
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class).setup().get();
        ((ViewPager) career.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Lets pending work run so the Career Links fragment has a view to read.
        idle();
        View links = fragment(career, CareerLinksFragment.class).getView();
        // The two arrays run in parallel: the i-th link must open the i-th address.
        int[] ids = {R.id.ll_naukri, R.id.ll_indeed, R.id.ll_monster, R.id.ll_sportsNaukri, R.id.ll_buddy};
        String[] sites = {"https://www.naukri.com/sports-jobs", "https://www.indeed.com/q-Sports-jobs.html",
                "https://www.monster.com/jobs/q-sports-jobs.aspx", "http://www.sportsnaukri.in/#page-section",
                "http://www.buddy4study.com/scholarships"};
        for (int i = 0; i < ids.length; i++) {
            links.findViewById(ids[i]).performClick();
            Intent intent = next(career);
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            // The last loaded URL shows that the "URL" extra reached WebView.loadUrl.
            assertEquals(sites[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    // ---- helpers ----

    private static String newJob(JSONObject by, String title, String email) throws Exception {
        // Posts a job with fixed location Pune, type Full, sport Swimming and ctc "5LPA to 10LPA",
        // which the tests rely on. Returns the new job's id from the response.
        return post("/api/jobs/new", new JSONObject().put("title", title).put("imageUrl", "").put("description", "Weekdays")
                .put("location", "Pune").put("type", "Full").put("sport", "Swimming").put("ctc", "5LPA to 10LPA")
                .put("postedBy", by.getString("id")).put("email", email).toString()).getString("id");
    }

    private static JSONArray jobs(JSONObject user) throws Exception {
        // A user's jobs, taken from the "data" array of the response.
        return post("/api/jobs/user", new JSONObject().put("user_id", user.getString("id")).toString()).getJSONArray("data");
    }

    private static String field(Activity a, int id) {
        // Reads an activity's view text through its decor view, using the same text helper that
        // reads the list rows.
        return SponsorshipEventsTest.text(a.getWindow().getDecorView(), id);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Null when the field has no error, so assertNull works on fields that passed.
        return e == null ? null : e.toString();
    }
}
