/*
 * Exercises each own-profile screen through its real views. Each test logs in a user created
 * through the API and starts the screen with Robolectric. It then drives the screen's dialogs,
 * date pickers and menus, and checks both the views and, through TestSupport.post, the data the
 * server stored. Often the test starts the screen a second time to see a change reload. The
 * helpers share one pattern: a click opens a dialog, ShadowDialog's latest dialog is taken and
 * filled, so each helper must run straight after the click that opens its dialog. Conditions that
 * depend on replies go to waitFor, and the main looper is idled where posted view work must run
 * first.
 */
package in.co.caltazo.caltazo1;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.request.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Calendar;

import in.co.caltazo.caltazo1.AthleteProfile.AthleteProfileActivity;
import in.co.caltazo.caltazo1.AthleteProfile.SportsCVActivity;
import in.co.caltazo.caltazo1.CoachProfile.CoachProfileActivity;
import in.co.caltazo.caltazo1.ServiceProviders.EnlargeImageActivity;
import in.co.caltazo.caltazo1.SponsorProfile.SponsorProfileActivity;
import in.co.caltazo.caltazo1.StadiumProfile.StadiumProfileActivity;
import in.co.caltazo.caltazo1.StadiumProfile.StadiumSetupSpecialProfile;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import static in.co.caltazo.caltazo1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Own profiles (athlete, coach, sponsor, stadium), the sports CV and the pictures, as their users meet them. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    @Test
    public void athleteEditsHeaderAndAddsSections() {
        TestSupport.logIn(TestSupport.newUser("Ravi Kumar", Config.ATHLETE, true));
        AthleteProfileActivity a = start(AthleteProfileActivity.class);
        // sportsLoaded must hold before editing, because the edit dialog copies the sports list
        // that exists when it opens, so an earlier open would lack the sport to pick.
        waitFor(() -> text(a, R.id.name).equals("Ravi Kumar") && sportsLoaded(a));
        assertEquals("Pune", text(a, R.id.address));
        editBasic(a, "Ravi K", "Male", 2001, Calendar.JANUARY, 20, "Nashik", "Cricket");
        // ageOn counts whole years up to today, so the expected age only rises on the birthday and
        // the check holds on any day. Its month is 1-based, while editBasic takes Calendar's
        // 0-based month.
        String age = ageOn(2001, 1, 20);
        waitFor(() -> text(a, R.id.age).equals(age));
        assertEquals("Ravi K", text(a, R.id.name));
        // editBasic always sends the country India, and the header joins city and country with a
        // comma.
        assertEquals("Nashik, India", text(a, R.id.address));
        assertEquals("Cricket", text(a, R.id.role));

        // The add buttons are tapped only once mBar is hidden, the point at which these tests
        // treat the screen's own loading as done.
        waitFor(() -> a.findViewById(R.id.mBar).getVisibility() == View.GONE);
        a.findViewById(R.id.more_intl).performClick();
        // The international add first fetches the roles for the chosen sport, so its dialog
        // appears only after that reply.
        assertEquals("Getting roles for Cricket", ShadowToast.getTextOfLatestToast());
        // A null moreId makes addExp wait for the international dialog that is already on its way,
        // instead of tapping again. Each From date is 20 January of the given year and no To date
        // is set, which the list shows as '20-Jan-2017 - Present'.
        addExp(a, null, "India U19", "Batsman", 2017);
        addExp(a, R.id.more_nat, "Maharashtra", "Bowler", 2016);
        addExp(a, R.id.more_state, "Nashik District", "All-rounder", 2015);
        addExp(a, R.id.more_others, "City Club", "Wicket-keeper", 2014);
        a.findViewById(R.id.more_ach).performClick();
        Dialog ach = ShadowDialog.getLatestDialog();
        fill(ach, R.id.name, "Best batter");
        pickDate(ach.findViewById(R.id.date), 2018, Calendar.MARCH, 5);
        submit(ach);
        editAbout(a, "Top-order batter.");

        // A second instance loads everything from the server. Checking each text on both a and
        // again proves that the first screen updated in place and that the data was stored.
        AthleteProfileActivity again = start(AthleteProfileActivity.class);
        waitFor(() -> shows(again, "City Club") && shows(again, "Top-order batter.") && text(again, R.id.age).equals(age));
        for (String s : new String[]{"India U19", "Batsman", "20-Jan-2017 - Present", "Maharashtra", "Bowler",
                "Nashik District", "All-rounder", "Wicket-keeper", "Best batter", "05-Mar-2018", "Ravi K", "Male"})
            assertTrue(s, shows(a, s) && shows(again, s));
        // Submitting the dialog with no changes must produce the toast below instead of a request.
        again.findViewById(R.id.editProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("Nothing To Update", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sportsCvShowsTheAthleteAndExportsAPdf() throws Exception {
        JSONObject u = TestSupport.newUser("Meera Das", Config.ATHLETE, true);
        String id = u.getString("id");
        // dob uses the dd-MMM-yyyy form the screens show; ageOn(1998, 2, 3) further down expects
        // the same date, with its month 1-based.
        TestSupport.post("/api/user/editBasic/" + Config.ATHLETE, "{\"user_id\":\"" + id + "\",\"basic1\":{\"name\":\"Meera Das\",\"place\":"
                + "\"Goa, India\"},\"basic2\":{\"gender\":\"Female\",\"dob\":\"03-Feb-1998\",\"userId\":\"" + id + "\",\"sport\":\"Tennis\"}}");
        TestSupport.post("/api/user/athlete/addNational", "{\"user_id\":\"" + id + "\",\"team\":\"Goa Aces\",\"role\":\"Singles Player\","
                + "\"from\":\"01-Jan-2019\",\"to\":\"Present\"}");
        TestSupport.post("/api/user/athlete/aboutMe", "{\"user_id\":\"" + id + "\",\"about\":\"Baseline player.\"}");
        TestSupport.logIn(u);
        AthleteProfileActivity a = start(AthleteProfileActivity.class);
        waitFor(() -> text(a, R.id.role).equals("Tennis"));
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ac_sportsCV, 0);
        // The menu action is performed on the toolbar's menu, so the CV screen is started like a
        // user tap would start it.
        SportsCVActivity cv = next(a, SportsCVActivity.class);
        waitFor(() -> shows(cv, "Goa Aces") && shows(cv, "Baseline player."));
        for (String s : new String[]{"Meera Das", "Tennis", "Female", "Goa, India", ageOn(1998, 2, 3), "Singles Player"})
            assertTrue(s, shows(cv, s));
        // Every edit and add control must be hidden on the CV, so the CV cannot change the
        // profile.
        for (int more : new int[]{R.id.editAboutMe, R.id.more_intl, R.id.more_nat, R.id.more_state, R.id.more_others, R.id.more_ach})
            assertFalse(cv.findViewById(more).isShown());

        File pdf = new File(Environment.getExternalStorageDirectory(), "CaltaZo/mySportsCV.pdf");
        // Deleting the file first makes the read below prove that this click wrote it.
        pdf.delete();
        shadowOf(cv).clickMenuItem(R.id.ac_showCV);
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF can be searched as text
        // without decoding errors.
        String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        View sheet = cv.findViewById(R.id.sports_cv);  // one picture of the screen's CV sheet, at its size
        // The image object's width and height must equal the sheet view's size in pixels. A
        // 720x900 sheet, for example, must appear as /Width 720/Height 900/, which means it was
        // drawn once at its own size, unscaled.
        assertTrue(content.startsWith("%PDF-") && content.trim().endsWith("%%EOF") && sheet.getHeight() > 0
                && content.contains("/Subtype/Image/Width " + sheet.getWidth() + "/Height " + sheet.getHeight() + "/"));
        Intent view = shadowOf(cv).getNextStartedActivity();
        // The viewer intent must carry the PDF type and a content URI from the app's file provider
        // authority.
        assertEquals(Intent.ACTION_VIEW + " application/pdf in.co.caltazo.caltazo.fileprovider",
                view.getAction() + " " + view.getType() + " " + view.getData().getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the first byte through the content resolver shows that the URI resolves to the
        // file, whose header starts with %.
        assertEquals('%', cv.getContentResolver().openInputStream(view.getData()).read());

        // With a directory in the file's place, the next export cannot open its output.
        assertTrue(pdf.delete() && pdf.mkdir());  // a folder where the PDF goes: it can't be written
        shadowOf(cv).clickMenuItem(R.id.ac_showCV);
        assertEquals("Could not create the Sports CV", ShadowToast.getTextOfLatestToast());
        // On failure no viewer intent may be started.
        assertEquals(null, shadowOf(cv).getNextStartedActivity());
    }

    @Test
    public void coachEditsHeaderAndAddsSections() {
        TestSupport.logIn(TestSupport.newUser("Anil Menon", Config.COACH, true));
        CoachProfileActivity a = start(CoachProfileActivity.class);
        waitFor(() -> text(a, R.id.name).equals("Anil Menon") && sportsLoaded(a));
        editBasic(a, "Anil M", "Male", 1975, Calendar.JUNE, 1, "Kochi", "Football");
        waitFor(() -> text(a, R.id.age).equals(ageOn(1975, 6, 1)));
        assertEquals("Football", text(a, R.id.role));
        waitFor(() -> a.findViewById(R.id.mBar).getVisibility() == View.GONE);
        a.findViewById(R.id.more_exp).performClick();
        Dialog exp = ShadowDialog.getLatestDialog();
        // The role row exists in the coach experience dialog but is not shown.
        assertFalse(exp.findViewById(R.id.role).isShown());
        fill(exp, R.id.team_name, "Kerala Blasters");
        pickDate(exp.findViewById(R.id.from), 2010, Calendar.JULY, 1);
        pickDate(exp.findViewById(R.id.to), 2015, Calendar.MAY, 31);
        submit(exp);
        a.findViewById(R.id.more_intl).performClick();
        Dialog intl = ShadowDialog.getLatestDialog();
        fill(intl, R.id.team_name, "India U23", R.id.role, "Assistant coach");
        pickDate(intl.findViewById(R.id.from), 2016, Calendar.APRIL, 2);
        submit(intl);
        a.findViewById(R.id.more_ach).performClick();
        Dialog ach = ShadowDialog.getLatestDialog();
        // The achievement is sent without a date, and submit still expects the dialog to close.
        fill(ach, R.id.name, "Coach of the year");
        submit(ach);
        editAbout(a, "UEFA B licence.");

        CoachProfileActivity again = start(CoachProfileActivity.class);
        waitFor(() -> shows(again, "Kerala Blasters") && shows(again, "India U23") && shows(again, "UEFA B licence."));
        for (String s : new String[]{"01-Jul-2010 - 31-May-2015", "Assistant coach", "02-Apr-2016 - Present", "Coach of the year", "Anil M", "Kochi, India"})
            assertTrue(s, shows(a, s) && shows(again, s));
    }

    @Test
    public void sponsorEditsNameAndPlaceAndSeesItsTab() {
        TestSupport.logIn(TestSupport.newUser("Ace Sports", Config.SPONSOR, true));
        SponsorProfileActivity a = start(SponsorProfileActivity.class);
        waitFor(() -> text(a, R.id.name).equals("Ace Sports") && text(a, R.id.sponsoredAthlete).equals("No"));
        // The thread count is taken after the first load and compared at the end, so editing and
        // opening the screen again must leave no extra request threads.
        long threads = TestSupport.volleyThreads();
        assertEquals("User did not setup a Profile Yet!", ShadowToast.getTextOfLatestToast());
        assertEquals("Pune", text(a, R.id.address));
        Dialog d = editNameAndPlace(a, "Ace Sports Ltd", "Mumbai", "India");
        // Waiting for the dialog to close before reading the header lets the save reply arrive.
        waitFor(() -> !d.isShowing());
        assertEquals("Ace Sports Ltd", text(a, R.id.name));
        assertEquals("Mumbai, India", text(a, R.id.address));
        SponsorProfileActivity again = start(SponsorProfileActivity.class);
        waitFor(() -> text(again, R.id.address).equals("Mumbai, India") && text(again, R.id.name).equals("Ace Sports Ltd"));
        assertEquals(threads, TestSupport.volleyThreads());
    }

    @Test
    public void sponsorAndStadiumLoadsRefusedByTheServerEndTheLoading() throws Exception {
        // a login kept from before the server's data was reset: the load is refused (success false)
        TestSupport.logIn(TestSupport.newUser("Gone", Config.SPONSOR, true).put("id", "gone"));
        for (Class<? extends Activity> profile : Arrays.asList(SponsorProfileActivity.class, StadiumProfileActivity.class)) {
            start(profile);
            // getLatestDialog is the dialog the screen opened while loading, and its closing shows
            // that the refused load ended it.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.showedToast("User not found"));
        }
    }

    @Test
    public void stadiumSetsUpAndEditsItsSpecialProfile() throws Exception {
        JSONObject u = TestSupport.newUser("Lake Arena", Config.STADIUM, true);
        TestSupport.logIn(u);
        StadiumProfileActivity a = start(StadiumProfileActivity.class);
        waitFor(() -> text(a, R.id.name).equals("Lake Arena"));
        Dialog d = editNameAndPlace(a, "Lake Arena Pune", "Pune", "India");
        waitFor(() -> !d.isShowing() && text(a, R.id.name).equals("Lake Arena Pune"));
        assertEquals("Pune, India", text(a, R.id.address));
        // The setup screen is taken with next only after its prompt toast appears, because it is
        // started after the profile load.
        waitFor(() -> "Please Setup Your Profile".equals(ShadowToast.getTextOfLatestToast()));
        StadiumSetupSpecialProfile setup = next(a, StadiumSetupSpecialProfile.class);
        choose(setup, R.id.selectSports, "Archery", "Badminton");
        choose(setup, R.id.selectSports, "Athletics");  // the first picks come ticked and stay
        choose(setup, R.id.selectFacilities);            // select all
        choose(setup, R.id.selectFacilities, "Canteen"); // unticked again: dropped
        set(setup, R.id.coaches, "4");
        set(setup, R.id.famousPersonalities, "P. Gopichand");
        setup.findViewById(R.id.submit).performClick();
        waitFor(() -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        next(setup, StadiumProfileActivity.class);
        // numsports 3 counts Archery, Badminton and Athletics. Facilities holds every name except
        // Canteen, which was unticked, hence length - 1.
        JSONObject special = special(u, Config.STADIUM).getJSONObject("data");
        assertEquals(4, special.getInt("numcoaches"));
        assertEquals(3, special.getInt("numsports"));
        assertEquals(Config.facilitiesName.length - 1, special.getJSONArray("facilities").length());

        StadiumProfileActivity again = start(StadiumProfileActivity.class);
        // Famous personalities are shown one per line, each a bullet, the name and a newline.
        waitFor(() -> shows(again, "\u2022 P. Gopichand\n") && shows(again, "Badminton") && shows(again, "Athletics"));
        assertTrue(shows(again, "4") && shows(again, "3") && shows(again, "Air Conditioning"));
        assertEquals("Lake Arena Pune", again.getSupportActionBar().getTitle().toString());
        again.findViewById(R.id.editSpecial).performClick();
        StadiumSetupSpecialProfile edit = next(again, StadiumSetupSpecialProfile.class);
        // The setup opened for editing is prefilled from the stored profile.
        assertEquals("4", text(edit, R.id.coaches));
        assertEquals("P. Gopichand", text(edit, R.id.famousPersonalities));
        assertTrue(shows(edit, "Badminton") && shows(edit, "Air Conditioning"));
        // Tapping Archery again unticks it and Baseball is added, so three sports remain; the
        // stored id list is then checked as it stands.
        choose(edit, R.id.selectSports, "Archery", "Baseball");  // untick one, tick another
        set(edit, R.id.coaches, "7");
        edit.findViewById(R.id.submit).performClick();
        // numcoaches reaching 7 shows that the edit was saved before the other fields are read.
        waitFor(() -> special(u, Config.STADIUM).getJSONObject("data").getInt("numcoaches") == 7);
        assertEquals("[1,2,3]", special(u, Config.STADIUM).getJSONObject("data").getJSONArray("sports").toString());
        assertEquals(Config.facilitiesName.length - 1, special(u, Config.STADIUM).getJSONObject("data").getJSONArray("facilities").length());
    }

    @Test
    public void newProfilePictureIsCroppedUploadedAndShown() throws Exception {
        JSONObject u = TestSupport.newUser("Sara Ali", Config.ATHLETE, true);
        TestSupport.logIn(u);
        AthleteProfileActivity a = start(AthleteProfileActivity.class);
        waitFor(() -> text(a, R.id.name).equals("Sara Ali"));
        a.findViewById(R.id.profilePic).performClick();
        // The profile finishes itself when it opens the enlarged view, so Back has to start it
        // anew.
        assertTrue(a.isFinishing());
        EnlargeImageActivity big = next(a, EnlargeImageActivity.class);
        assertEquals("Sara Ali", text(big, R.id.name));
        Bitmap up = newPicture(big, u, "profilePic", 40, 20);
        assertEquals(20 + "x" + 20, up.getWidth() + "x" + up.getHeight());
        big.onBackPressed();
        AthleteProfileActivity again = next(big, AthleteProfileActivity.class);
        waitFor(() -> loaded(again.findViewById(R.id.profilePic)));
        // mData is static, so it holds what the latest profile load stored, here the uploaded
        // picture's URL.
        assertEquals(basic(u).getString("profilePic"), AthleteProfileActivity.mData.getProfilePic());
    }

    @Test
    public void athleteRulesRolesAgeAndRequiredFields() throws Exception {
        JSONObject u = TestSupport.newUser("Kiran Rao", Config.ATHLETE, true);
        TestSupport.logIn(u);
        AthleteProfileActivity a = start(AthleteProfileActivity.class);
        waitFor(() -> text(a, R.id.name).equals("Kiran Rao") && sportsLoaded(a) && a.findViewById(R.id.mBar).getVisibility() == View.GONE);
        // The latest dialog before the tap is kept, so the identity check below proves that the
        // tap opened none.
        Dialog none = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.more_intl).performClick();  // no sport yet: no roles, no dialog
        waitFor(() -> "Could not get roles".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == none);

        // With the 20th birthday tomorrow, Period.between counts 19 whole years today.
        LocalDate dob = LocalDate.now().plusDays(1).minusYears(20);  // the 20th birthday is tomorrow
        // getMonthValue is 1-based and the date picker takes 0-based months, hence the - 1.
        editBasic(a, "Kiran Rao", "Female", dob.getYear(), dob.getMonthValue() - 1, dob.getDayOfMonth(), "Pune", "Chess");
        waitFor(() -> text(a, R.id.age).equals("19"));
        a.findViewById(R.id.editProfile).performClick();  // a second opening sent unchanged
        Dialog again = ShadowDialog.getLatestDialog();
        // Idling lets the dialog's posted setup fill the sport field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chess", ((TextView) again.findViewById(R.id.sport)).getText().toString());
        again.findViewById(R.id.submit).performClick();
        assertEquals("Nothing To Update", ShadowToast.getTextOfLatestToast());
        again.dismiss();

        a.findViewById(R.id.more_nat).performClick();
        // The national dialog may appear only after its roles reply, so the test waits for a
        // dialog other than the one just dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != again);
        Dialog exp = ShadowDialog.getLatestDialog();
        exp.findViewById(R.id.submit).performClick();
        assertEquals("Team name cannot be empty!!", error(exp, R.id.team_name));
        assertEquals("From cannot be empty!!", error(exp, R.id.from));
        exp.dismiss();
        a.findViewById(R.id.more_ach).performClick();
        Dialog ach = ShadowDialog.getLatestDialog();
        ach.findViewById(R.id.submit).performClick();
        assertEquals("Achievement cannot be empty", error(ach, R.id.name));
        // After settling, the server must hold no national or achievement entry, which proves that
        // both refused submits stayed local.
        TestSupport.settle();
        JSONObject data = special(u, Config.ATHLETE).getJSONObject("data");
        assertEquals(0, data.getJSONArray("national").length() + data.getJSONArray("achievement").length());
        assertTrue(ach.isShowing());
    }

    @Test
    public void sponsorRefusesBadNamesAndShowsASetUpProfile() throws Exception {
        JSONObject u = TestSupport.newUser("Bold Brands", Config.SPONSOR, true);
        TestSupport.logIn(u);
        SponsorProfileActivity a = start(SponsorProfileActivity.class);
        waitFor(() -> text(a, R.id.name).equals("Bold Brands"));
        // A name of digits only and an empty name are both refused on the name field, and the
        // dialog stays open.
        for (String bad : new String[]{"12345", ""}) {
            Dialog d = editNameAndPlace(a, bad, "Pune", "India");
            assertEquals("Name cannot be numeric or empty!", error(d, R.id.name));
            assertTrue(d.isShowing());
            d.dismiss();
        }
        // Empty city and country put the place error on the city field.
        assertEquals("Place cannot be empty", error(editNameAndPlace(a, "Bold Co", "", ""), R.id.city));
        TestSupport.settle();
        assertEquals("Bold Brands", basic(u).getString("name"));
        assertEquals("Pune", basic(u).getString("place"));

        // Logs in to an account the server already holds with a complete sponsor profile, to check
        // how a set-up profile is shown.
        TestSupport.logIn(TestSupport.post("/api/user/login", "{\"email\":\"peak@example.com\",\"password\":\"secret1\"}"));
        SponsorProfileActivity peak = start(SponsorProfileActivity.class);
        waitFor(() -> text(peak, R.id.sponsoredAthlete).equals("Yes") && text(peak, R.id.name).equals("Peak Sports"));
        // Needs are listed one per line, each with a bullet and a trailing newline.
        assertEquals("\u2022 Young cricketers\n\u2022 Football coaches\n", text(peak, R.id.needs));
        assertEquals("https://peak.example.com", text(peak, R.id.website));
        Dialog same = editNameAndPlace(peak, "Peak Sports", "Mumbai", "India");
        assertEquals("Nothing to update!", ShadowToast.getTextOfLatestToast());
        // An unchanged edit shows the toast and sets no error; error turns the missing error into
        // the text null.
        assertEquals("null", error(same, R.id.name));
    }

    @Test
    public void stadiumSetupNeedsASportAndCoachesAndANonNumericName() throws Exception {
        JSONObject u = TestSupport.newUser("Hill Ground", Config.STADIUM, true);
        TestSupport.logIn(u);
        StadiumSetupSpecialProfile s = start(StadiumSetupSpecialProfile.class);
        set(s, R.id.coaches, "");
        s.findViewById(R.id.submit).performClick();
        assertEquals("Please Select A Sport", ShadowToast.getTextOfLatestToast());
        assertEquals("Coaches Cannot Be Empty", ((TextView) s.findViewById(R.id.coaches)).getError().toString());
        choose(s, R.id.selectSports, "Archery");
        // Select all followed by clearing it must leave no sport, even though Archery was ticked
        // before.
        s.findViewById(R.id.selectSports).performClick();  // Select all, then off again: no sport left
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.selectAll)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.selectAll)).setChecked(false);
        d.findViewById(R.id.fab).performClick();
        set(s, R.id.coaches, "2");
        // Resetting the toasts makes the next check prove that the second submit showed the toast
        // again.
        ShadowToast.reset();
        s.findViewById(R.id.submit).performClick();
        assertEquals("Please Select A Sport", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // edit false shows that no special profile was stored.
        assertFalse(special(u, Config.STADIUM).getBoolean("edit"));

        StadiumProfileActivity a = start(StadiumProfileActivity.class);
        waitFor(() -> text(a, R.id.name).equals("Hill Ground"));
        // A name of digits only is refused for stadiums too, and a fresh start still titles the
        // screen with the stored name.
        Dialog e = editNameAndPlace(a, "2024", "Pune", "India");
        assertEquals("Name cannot be numeric or empty!", error(e, R.id.name));
        TestSupport.settle();
        assertEquals("Hill Ground", basic(u).getString("name"));
        assertEquals("Hill Ground", start(StadiumProfileActivity.class).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void coverPicturesAreWideAndBackReopensEachProfile() throws Exception {
        JSONObject u = TestSupport.newUser("Wide Co", Config.SPONSOR, true);
        TestSupport.logIn(u);
        SponsorProfileActivity s = start(SponsorProfileActivity.class);
        waitFor(() -> text(s, R.id.name).equals("Wide Co"));
        s.findViewById(R.id.coverPic).performClick();
        EnlargeImageActivity big = next(s, EnlargeImageActivity.class);
        Bitmap up = newPicture(big, u, "coverPic", 90, 30);
        assertEquals(60 + "x" + 30, up.getWidth() + "x" + up.getHeight());
        assertEquals("", basic(u).getString("profilePic"));
        Class<?>[] profiles = {SponsorProfileActivity.class, StadiumProfileActivity.class, CoachProfileActivity.class};
        int[] categories = {Config.SPONSOR, Config.STADIUM, Config.COACH};
        for (int i = 0; i < profiles.length; i++) {
            // The first pass reuses the enlarged view already opened from the sponsor's cover;
            // later passes open one from a new owner's profile picture.
            if (i > 0) {
                TestSupport.logIn(TestSupport.newUser("Owner " + i, categories[i], true));
                Activity p = start(profiles[i].asSubclass(Activity.class));
                p.findViewById(R.id.profilePic).performClick();
                big = next(p, EnlargeImageActivity.class);
            }
            big.onBackPressed();
            next(big, profiles[i].asSubclass(Activity.class));
        }
    }

    // ---- helpers ----

    @Test
    public void ownProfilesLeftBeforeTheirReplyDoNotCrash() throws Exception {
        // Each row holds the screen class, its category and the API path segment used to add an
        // achievement. The segment is null for screens with no achievement list.
        Object[][] screens = {{AthleteProfileActivity.class, Config.ATHLETE, "athlete"}, {CoachProfileActivity.class, Config.COACH, "coach"},
                {SponsorProfileActivity.class, Config.SPONSOR, null}, {StadiumProfileActivity.class, Config.STADIUM, null}};
        for (Object[] screen : screens) {
            JSONObject me = TestSupport.newUser("Hasty", (Integer) screen[1], true);
            TestSupport.picture(me);   // the header then loads it with Glide
            if (screen[2] != null) {   // and the page builds a section's list
                TestSupport.post("/api/user/" + screen[2] + "/addAchievement", new JSONObject().put("user_id", me.getString("id"))
                        .put("name", "Medal").put("date", "02-Feb-2021").toString());
            }
            TestSupport.logIn(me);
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            // The screen is built and destroyed inside TestSupport.withRepliesHeld. The test
            // passes when no late reply or picture load throws on the destroyed screen.
            TestSupport.withRepliesHeld(() -> Robolectric.buildActivity(type).setup().pause().stop().destroy());
        }
    }

    /**
     * Taps Upload and answers the cropper's picker with a red w x h PNG; waits until the upload is shown and returns
     * the picture the server now serves under the user's key (profilePic or coverPic).
     */
    private static Bitmap newPicture(EnlargeImageActivity big, JSONObject u, String key, int w, int h) throws Exception {
        big.findViewById(R.id.upload).performClick();
        // Upload starts the cropper for a result, and the cropper is then built from that same
        // intent so it receives its options.
        ShadowActivity.IntentForResult toCrop = shadowOf(big).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        // The cropper first asks for a picture with ACTION_GET_CONTENT. Answering with a file URI
        // plays the user's pick.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap picked = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid red fill lets the served picture be checked at its centre, whatever the crop.
        picked.eraseColor(Color.RED);
        File file = new File(crop.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(crop.isFinishing());
        // The cropper's result code and intent are handed to the enlarged view by hand, because
        // the result of one built activity is not delivered to another automatically.
        shadowOf(big).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> "Picture Updated".equals(ShadowToast.getTextOfLatestToast()) && loaded(big.findViewById(R.id.image)));
        // The URL stored under key must serve the new picture, which proves that the upload
        // reached the server.
        try (InputStream in = new URL(basic(u).getString(key)).openStream()) {
            Bitmap up = BitmapFactory.decodeStream(in);
            // The thresholds leave room for small colour shifts from re-encoding while still
            // demanding red.
            int p = up.getPixel(up.getWidth() / 2, up.getHeight() / 2);
            assertTrue(Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
            return up;
        }
    }

    /** Whether Glide has finished loading a picture into the view (new users have none, so only a new one counts). */
    private static boolean loaded(View v) {
        // Glide keeps its Request as the view's tag; a view with no tag or another kind of tag
        // counts as not loaded.
        return v.getTag() instanceof Request && ((Request) v.getTag()).isComplete();
    }

    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Starts the activity that a started, which must be of class c. */
    private static <T extends Activity> T next(Activity a, Class<T> c) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static JSONObject special(JSONObject user, int category) throws Exception {
        // Returns the whole reply: callers read its data object or its edit flag.
        return TestSupport.post("/api/user/special/" + category, "{\"user_id\":\"" + user.getString("id") + "\"}");
    }

    private static JSONObject basic(JSONObject user) throws Exception {
        // Only the reply's data object is returned, holding the basic fields such as name, place
        // and picture URLs.
        return TestSupport.post("/api/user/basic", "{\"user_id\":\"" + user.getString("id") + "\"}").getJSONObject("data");
    }

    private static String ageOn(int year, int month, int day) {
        return String.valueOf(Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears());
    }

    /** Fills the athlete/coach edit dialog (country India) and sends it. */
    private static void editBasic(Activity a, String name, String gender, int y, int m, int day, String city, String sport) {
        a.findViewById(R.id.editProfile).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // fill takes pairs of id and text. The country is always India, so addresses read as city,
        // India.
        fill(d, R.id.name, name, R.id.gender, gender, R.id.city, city, R.id.country, "India");
        pickDate(d.findViewById(R.id.dob), y, m, day);
        // Tapping the sport text opens the spinner. The chosen name must be copied back into that
        // text before submitting, which the waitFor below awaits.
        d.findViewById(R.id.sport).performClick();
        Spinner sports = d.findViewById(R.id.edit_sport);
        sports.setSelection(indexOf(sports, sport));
        waitFor(() -> ((TextView) d.findViewById(R.id.sport)).getText().toString().equals(sport));
        submit(d);
    }

    /** Opens the sponsor/stadium edit dialog, fills it and taps Submit; returns the dialog. */
    private static Dialog editNameAndPlace(Activity a, String name, String city, String country) {
        // Unlike submit, this does not wait for the dialog to close, so callers can read errors on
        // a refused edit.
        a.findViewById(R.id.editProfile).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        fill(d, R.id.name, name, R.id.city, city, R.id.country, country);
        d.findViewById(R.id.submit).performClick();
        return d;
    }

    private static void editAbout(Activity a, String about) {
        a.findViewById(R.id.editAboutMe).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        fill(d, R.id.name, about);
        d.findViewById(R.id.submit).performClick();
        waitFor(() -> text(a, R.id.aboutMeText).equals(about));
        // Reopening the dialog checks that it is prefilled with the saved text; this second dialog
        // is left open.
        a.findViewById(R.id.editAboutMe).performClick();
        assertEquals(about, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
    }

    /** Fills and sends the athlete's add-experience dialog (opened by the tap on moreId, or already on its way). */
    private static void addExp(Activity a, Integer moreId, String team, String role, int fromYear) {
        // Taking the latest dialog before the optional tap, then waiting for a different one,
        // finds a dialog that only appears after a reply.
        Dialog before = ShadowDialog.getLatestDialog();
        if (moreId != null) a.findViewById(moreId).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog d = ShadowDialog.getLatestDialog();
        fill(d, R.id.team_name, team);
        d.findViewById(R.id.role).performClick();
        Spinner roles = d.findViewById(R.id.role_spinner);
        roles.setSelection(indexOf(roles, role));
        waitFor(() -> ((TextView) d.findViewById(R.id.role)).getText().toString().equals(role));
        // From is always 20 January of fromYear, shown as '20-Jan-<year> - Present' because no To
        // is set.
        pickDate(d.findViewById(R.id.from), fromYear, Calendar.JANUARY, 20);
        submit(d);
    }

    /** Opens a choose dialog of the stadium setup, ticks the named rows (none: Select all) and taps the FAB. */
    private static void choose(Activity a, int opener, String... names) {
        a.findViewById(opener).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out its list, so its rows exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        if (names.length == 0) ((CheckBox) d.findViewById(R.id.selectAll)).setChecked(true);
        RecyclerView list = d.findViewById(R.id.recyclerView);
        for (String name : names) {
            // Only rows the RecyclerView currently holds as children are searched, so a name
            // further down an unscrolled list would not be ticked.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name))
                    row.findViewById(R.id.checkbox).performClick();
            }
        }
        d.findViewById(R.id.fab).performClick();
        // The FAB must confirm the choices and close the dialog.
        assertFalse(d.isShowing());
    }

    private static void submit(Dialog d) {
        d.findViewById(R.id.submit).performClick();
        // Waiting for the dialog to close lets a dialog that sends a request finish before the
        // caller continues.
        waitFor(() -> !d.isShowing());
    }

    /** The edit dialog takes the sports list the screen holds when it opens; the list arrives on its own. */
    private static boolean sportsLoaded(Activity a) throws Exception {
        // The field is read from CoachProfileActivity, so passing an athlete screen works only if
        // that class is CoachProfileActivity or one of its subclasses.
        java.lang.reflect.Field f = CoachProfileActivity.class.getDeclaredField("sports_array");
        f.setAccessible(true);
        // An empty array means the sports list has not arrived yet.
        return ((String[]) f.get(a)).length > 0;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Types into the dialog's fields: pairs of id and text. */
    private static void fill(Dialog d, Object... idsAndTexts) {
        // Arguments alternate an Integer id and a String text; an odd count would read past the
        // end.
        for (int i = 0; i < idsAndTexts.length; i += 2) ((TextView) d.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    private static String error(Dialog d, int id) {
        // String.valueOf gives the text null when no error is set, and callers compare against
        // that.
        return String.valueOf(((TextView) d.findViewById(id)).getError());
    }

    private static int indexOf(Spinner s, String item) {
        // Items are compared through String.valueOf, so any adapter item type works. A missing
        // item fails the test with its name.
        for (int i = 0; i < s.getCount(); i++) if (item.equals(String.valueOf(s.getItemAtPosition(i)))) return i;
        throw new AssertionError(item + " not in the list");
    }

    /** Taps the date field and answers its DatePickerDialog (the button's click is delivered through the looper). */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, as the Calendar constants are.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the posted button click, so the field shows the date before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a shown TextView in the activity's window has exactly this text. */
    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // A hidden view fails here together with all its children, so text inside a hidden section
        // never counts.
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
