/*
 * Drives the Edit Profile screen end to end under Robolectric. Each test seeds the stored login
 * data through open, launches the manifest's launcher activity, and checks what the screen shows
 * or sends. Saving goes through saveOnServer, which starts the local SchoolServer on a free port,
 * points StaticVariables.saveProfileUrl at it and runs the AsyncTask inline. The test can then
 * read SchoolServer.profiles and the latest toast right after the click. Main-looper work is
 * flushed with idle after clicks and spinner changes, so listeners have run before anything is
 * asserted.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import in.co.msbv.www.brabeza.R;
import in.co.msbv.www.brabeza.StaticVariables;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit Profile, started as the manifest's launcher activity on what login stored. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * College details as the screen parses them. The assertions below expect ';' between colleges,
     * '@' between a college's parts (name second, standards third, sections fourth) and ':'
     * between list entries, so Hill College gives standards 9, 10, 11 and faculty.
     */
    static final String COLLEGES = "#1@City School@8:9@A:B;2@Hill College@9:10:11:faculty@A:B:C:faculty";

    /**
     * Builds a fresh profile on each call, so a test can put changes without touching another
     * test's copy. It holds keys the screen shows but the save never sends, such as SecretQuestion
     * and Status.
     */
    static JSONObject profile() throws Exception {
        return new JSONObject("{FirstName:'Asha', LastName:'Rao', FatherName:'Ravi Rao', MotherName:'Meena Rao',"
                + " EmailId:'asha@school.test', DOB:'2005-04-12', Gender:'Female', BloodGroup:'B+', AdmissionNumber:'A-102',"
                + " Aadhaar:'123456789012', Qualification:'', Subject:'', UserName:'asha', AltContactNumber:'9876543210',"
                + " SecretQuestion:'First school?', Address:'12 Hill Road', AdmissionDate:'2019-06-01', DeleteStatus:'H',"
                + " CollegeName:'Hill College', Standard:'10', Section:'B', Status:'S'}");
    }

    /**
     * Stores the profile wrapped as {server_response: [profile]} and the photo as Base64 PNG, or
     * an empty string when null. It also writes COLLEGES, then builds the launcher activity
     * through create, start and resume. commit writes synchronously, so the values are in place
     * before the activity reads them, and each call overwrites what the previous one stored.
     */
    static Activity open(JSONObject profile, Bitmap photo) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BrabeZa", Context.MODE_PRIVATE).edit()
                .putString("StudentProfile", new JSONObject().put("server_response", new JSONArray().put(profile)).toString())
                .putString("StudentPicture", photo == null ? "" : base64Png(photo)).commit();
        app.getSharedPreferences("Faculty", Context.MODE_PRIVATE).edit().putString("FacultyCollegeDetails", COLLEGES).commit();
        // The activity class comes from the launch intent rather than being named, so the test
        // follows whatever the manifest declares as its launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    static String base64Png(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded photo is pixel-equal to the original and sameAs can
        // compare them; the quality argument has no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Spinner spinner(Activity screen, int id) {
        return screen.findViewById(id);
    }

    static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        // Collects the adapter's items in order through the spinner, so whole lists can be
        // compared with equals.
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
        return items;
    }

    static Bitmap shownPhoto(Activity screen) {
        // Assumes the image view holds a BitmapDrawable; any other drawable makes this cast throw.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
    }

    /** Clicks the view that shows this text, or has it as its content description. */
    static void click(Activity screen, String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, flags);
        // Takes the first match; if no view carries the text, get throws and the test fails.
        found.get(0).performClick();
        // Runs the main-looper work the click posted, such as listeners, toasts and onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickSave(Activity screen) {
        click(screen, "Save", View.FIND_VIEWS_WITH_TEXT);
    }

    /** Saves through the stand-in school server on a free loopback port; gives what it stored for the user. */
    static Map<String, String> saveOnServer(Activity screen, String userName) throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed so the server can bind
        // that same port next.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SchoolServer.main(new String[] {String.valueOf(port)});
        StaticVariables.saveProfileUrl = "http://localhost:" + port + "/saveprofile";
        // Runs the task's background work on the calling thread, so the post has finished and the
        // profile is stored by the time clickSave returns. The looper idle in click then delivers
        // the reply toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clickSave(screen);
        // Gives null if nothing is stored under that user name; the map is static, so a later save
        // of the same user replaces an earlier one.
        return SchoolServer.profiles.get(userName);
    }

    @Test
    public void opensWithTheToolbarTitleAndEveryFieldFromTheStoredProfile() throws Exception {
        JSONObject profile = profile();
        Bitmap photo = filled(8, 8, Color.RED);
        Activity screen = open(profile, photo);

        assertEquals("Edit Profile", ((Toolbar) screen.findViewById(R.id.my_toolbar)).getTitle().toString());
        int[] fields = {R.id.firstNameTextView, R.id.lastNameTextView, R.id.fatherNameTextView, R.id.motherNameTextView,
                R.id.emailIdTextView, R.id.dobTextView, R.id.bloodGroupTextView, R.id.admissionNumberTextView,
                R.id.aadhaarNumberTextView, R.id.qualificationTextView, R.id.subjectTextView, R.id.userNameTextView,
                R.id.altContactNumberTextView, R.id.secretQuestionTextView, R.id.addressTextView, R.id.admissionDateTextView};
        String[] keys = {"FirstName", "LastName", "FatherName", "MotherName", "EmailId", "DOB", "BloodGroup", "AdmissionNumber",
                "Aadhaar", "Qualification", "Subject", "UserName", "AltContactNumber", "SecretQuestion", "Address", "AdmissionDate"};
        // The key is the failure message, so a mismatch names the field.
        for (int i = 0; i < fields.length; i++) assertEquals(keys[i], profile.getString(keys[i]), text(screen, fields[i]));
        assertEquals("Female", spinner(screen, R.id.SpinnerGender).getSelectedItem());
        // The stored DeleteStatus 'H' selects De-Active; the loop below shows that an empty
        // DeleteStatus selects Active.
        assertEquals("De-Active", spinner(screen, R.id.SpinnerProfileStatus).getSelectedItem());
        assertTrue(shownPhoto(screen).sameAs(photo));
        // Gender matching ignores case: a stored FEMALE still selects Female.
        assertEquals("Female", spinner(open(profile().put("Gender", "FEMALE"), null), R.id.SpinnerGender).getSelectedItem());

        // No photo, or an empty (all transparent) one: the placeholder.
        for (Bitmap none : new Bitmap[] {null, filled(8, 8, Color.TRANSPARENT)}) {
            screen = open(profile().put("Gender", "Male").put("DeleteStatus", ""), none);
            // An all-transparent bitmap counts as no photo, just like an empty stored string, and
            // both show the blankperson drawable.
            assertTrue(shownPhoto(screen).sameAs(BitmapFactory.decodeResource(screen.getResources(), R.drawable.blankperson)));
            assertEquals("Male", spinner(screen, R.id.SpinnerGender).getSelectedItem());
            assertEquals("Active", spinner(screen, R.id.SpinnerProfileStatus).getSelectedItem());
        }
    }

    @Test
    public void hidesRowsByUserType() throws Exception {
        int[] studentRows = {R.id.profileFatherName, R.id.profileMotherName, R.id.profileAdmissionNumber, R.id.profileStandard,
                R.id.profileSection, R.id.profileAddress, R.id.profileAdmissionDate};
        int[] teachingRows = {R.id.profileQualification, R.id.profileSubject};
        int[] loginRows = {R.id.profileEmailId, R.id.profileDOB, R.id.profileUserName, R.id.profileSecretQuestion};
        // S shows only the student rows, and F and M show only the teaching rows; N hides the
        // login rows, which every other status shows.
        for (String status : new String[] {"S", "N", "F", "M"}) {
            Activity screen = open(profile().put("Status", status), null);
            assertRows(screen, status, status.equals("S") ? View.VISIBLE : View.GONE, studentRows);
            assertRows(screen, status, status.equals("F") || status.equals("M") ? View.VISIBLE : View.GONE, teachingRows);
            assertRows(screen, status, status.equals("N") ? View.GONE : View.VISIBLE, loginRows);
        }
    }

    static void assertRows(Activity screen, String status, int visibility, int... rows) {
        // The message holds the status and the row's resource name, so a failure tells which row
        // broke for which status.
        for (int row : rows) assertEquals(status + " " + screen.getResources().getResourceEntryName(row),
                visibility, screen.findViewById(row).getVisibility());
    }

    @Test
    public void fillsCollegeStandardAndSectionAndReloadsThemForAnotherCollege() throws Exception {
        Activity screen = open(profile(), null);
        Spinner college = spinner(screen, R.id.SpinnerCollegeName);
        Spinner standard = spinner(screen, R.id.SpinnerStandard);
        Spinner section = spinner(screen, R.id.SpinnerSection);
        // The profile's CollegeName, Standard and Section choose the selections within the lists
        // built from COLLEGES.
        assertEquals(Arrays.asList("City School", "Hill College"), items(college));
        assertEquals("Hill College", college.getSelectedItem());
        assertEquals(Arrays.asList("9", "10", "11", "faculty"), items(standard));
        assertEquals("10", standard.getSelectedItem());
        assertEquals(Arrays.asList("A", "B", "C", "faculty"), items(section));
        assertEquals("B", section.getSelectedItem());

        // Choosing another college reloads both lists from that college and selects each list's
        // first entry; the idle lets the selection listener run first.
        college.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("8", "9"), items(standard));
        assertEquals("8", standard.getSelectedItem());
        assertEquals(Arrays.asList("A", "B"), items(section));
        assertEquals("A", section.getSelectedItem());
    }

    @Test
    public void facultyStandardAndSectionAreLockedUntilTheCollegeChanges() throws Exception {
        // A faculty standard and section disable both spinners, and changing the college enables
        // them again.
        Activity screen = open(profile().put("Standard", "faculty").put("Section", "faculty"), null);
        Spinner standard = spinner(screen, R.id.SpinnerStandard);
        Spinner section = spinner(screen, R.id.SpinnerSection);
        assertEquals("faculty", standard.getSelectedItem());
        assertEquals("faculty", section.getSelectedItem());
        assertFalse(standard.isEnabled());
        assertFalse(section.isEnabled());

        spinner(screen, R.id.SpinnerCollegeName).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(standard.isEnabled());
        assertTrue(section.isEnabled());
    }

    @Test
    public void tappingThePhotoTakesANewOneThatTheSaveSendsAsBase64Jpeg() throws Exception {
        Activity screen = open(profile(), null);
        Bitmap placeholder = shownPhoto(screen);
        // Tapping the photo starts the camera capture intent with request code 0.
        screen.findViewById(R.id.profile_image).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);

        Bitmap thumbnail = filled(4, 3, Color.BLUE);
        // A cancelled result is ignored even with a bitmap in its data extra, so the very same
        // placeholder object stays shown.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, new Intent().putExtra("data", thumbnail));
        assertSame(placeholder, shownPhoto(screen));
        // On RESULT_OK the thumbnail from the data extra is shown as it is, the same Bitmap
        // object.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertSame(thumbnail, shownPhoto(screen));

        byte[] sent = Base64.decode(saveOnServer(screen, "asha").get("Photo"), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the Photo field carries the shown bitmap
        // as Base64 JPEG, still 4 by 3.
        assertEquals(0xFF, sent[0] & 0xFF);
        assertEquals(0xD8, sent[1] & 0xFF);
        Bitmap decoded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(4, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
    }

    @Test
    public void savesTheEditedProfileOnTheSchoolServerAndShowsItsReply() throws Exception {
        JSONObject profile = profile();
        Activity screen = open(profile, null);
        ((TextView) screen.findViewById(R.id.firstNameTextView)).setText("Asha K");
        ((TextView) screen.findViewById(R.id.bloodGroupTextView)).setText("O+");
        // Selecting position 0 sends an empty DeleteStatus, so the expected profile gets the same
        // value.
        spinner(screen, R.id.SpinnerProfileStatus).setSelection(0);
        profile.put("FirstName", "Asha K").put("BloodGroup", "O+").put("DeleteStatus", "");

        Map<String, String> stored = saveOnServer(screen, "asha");
        // All 21 SAVE_PROFILE_FIELDS arrive. With no photo taken, Photo is empty even though the
        // placeholder is on screen.
        assertEquals(21, stored.size());
        assertEquals("", stored.get("Photo"));
        // Every other sent field matches the profile, including the text edited in the views.
        for (String key : stored.keySet()) if (!key.equals("Photo")) assertEquals(key, profile.getString(key), stored.get(key));
        // The toast shows the server's reply, built from the stored user name, first name and last
        // name.
        assertEquals("Profile of asha saved: Asha K Rao", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachFailingCheckInTurnShowsItsToastAndNothingIsSent() throws Exception {
        List<Runnable> sent = new ArrayList<>();
        // Collects started tasks instead of running them, so an empty list proves no save was
        // started.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        Activity screen = open(profile(), null);
        // All fields start bad; each is mended after its toast, so each click shows the next check in order.
        Object[][] checks = {
                {R.id.firstNameTextView, "", "First Name is mandatory. Please enter"},
                {R.id.lastNameTextView, "", "Last Name is mandatory. Please enter"},
                {R.id.aadhaarNumberTextView, "", "Aadhaar is mandatory. Please enter"},
                {R.id.aadhaarNumberTextView, "1234", "Please enter valid 12 digit aadhar number"},
                {R.id.altContactNumberTextView, "", "Alternate Contact Number is mandatory. Please enter"},
                {R.id.altContactNumberTextView, "98765", "Please enter valid 10 digit mobile number."},
                {R.id.fatherNameTextView, "", "Father Name is mandatory. Please enter"},
                {R.id.emailIdTextView, "", "Email Id is mandatory. Please enter"},
                {R.id.dobTextView, "", "DOB is mandatory. Please enter"}};
        String[] good = new String[checks.length];
        // Walking backwards lets the last check on a field record the field's original good text
        // before an earlier check on the same field overwrites it. For Aadhaar, i = 3 saves
        // 123456789012 and writes 1234, then i = 2 saves 1234 and writes the empty string, so the
        // field starts empty.
        for (int i = checks.length - 1; i >= 0; i--) {
            good[i] = text(screen, (int) checks[i][0]);
            ((TextView) screen.findViewById((int) checks[i][0])).setText((String) checks[i][1]);
        }
        for (int i = 0; i < checks.length; i++) {
            clickSave(screen);
            assertEquals(checks[i][2], ShadowToast.getTextOfLatestToast());
            // After each toast the field gets the next bad value when the next check is on the
            // same field, else its good text. So Aadhaar goes empty, then 1234, then 123456789012.
            boolean sameFieldNext = i + 1 < checks.length && checks[i + 1][0].equals(checks[i][0]);
            ((TextView) screen.findViewById((int) checks[i][0])).setText(sameFieldNext ? (String) checks[i + 1][1] : good[i]);
        }
        assertTrue(sent.isEmpty());

        // With every field now valid, only the missing network is left to stop the save.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickSave(screen);
        assertEquals("Sorry, Your device is not connected to internet..", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void toolbarArrowClosesTheScreen() throws Exception {
        Activity screen = open(profile(), null);
        Toolbar toolbar = screen.findViewById(R.id.my_toolbar);
        // The navigation arrow carries no text, so it is found by its content description.
        click(screen, toolbar.getNavigationContentDescription().toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(screen.isFinishing());
    }
}
