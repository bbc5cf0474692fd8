/*
 * Drives the visitor screens in Robolectric: the classic entry form, the exit screen, the police
 * form and the paged new design, all against the backend stub and a JPEG camera shadow. Setup puts
 * synced reasons and contact people in the local database, adds two cameras and keeps the network
 * state so it can be restored after a test goes offline. A visitor's OTP column in visitor_Entered
 * tracks each flow: a non-empty OTP means the backend accepted the entry, an empty string means
 * the entry was queued offline, and no row means the visitor has exited. Several tests move the
 * default zone, and it is put back after each test.
 */
package main.vamsystem.in.vamsystem.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.stub.BackendStub;
import main.vamsystem.in.vamsystem.support.BackendTest;
import main.vamsystem.in.vamsystem.support.JpegCamera;
import main.vamsystem.in.vamsystem.support.JpegImage;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class VisitorJobsTest extends BackendTest {

    /**
     * Captured when the test instance is built, before any test changes the default zone, so
     * deviceZoneBack can restore it.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private Application app;
    /**
     * The active network at setup, kept so online() can restore it after offline() has set it to
     * null.
     */
    private android.net.NetworkInfo network;
    private DatabaseHelper db;

    @Before
    public void syncedListsAndCameras() throws Exception {
        app = RuntimeEnvironment.getApplication();
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        db = new DatabaseHelper(app);
        // Inserted in order, so reason position 0 is "Meeting" and contact position 1 is "Rani
        // Verma", as the classic form assertions expect.
        for (String reason : new String[]{"Meeting", "Delivery"}) {
            db.insertDataDB(reason);
        }
        for (String person : new String[]{"Ramesh Kumar", "Rani Verma"}) {
            db.insertDataDBcontacperson(person);
        }
        // Two camera ids are registered so that screens which look up cameras through
        // CameraManager find both a 0 and a 1.
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    /** Types the text one character at a time, as a keyboard does. */
    private static void type(EditText field, String text) {
        // Each character is appended separately, so a listener on the field sees every prefix of
        // the text as it grows, not one final value.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static void pickInDialog(String typed) {
        BaseSearchDialogCompat<?> dialog = (BaseSearchDialogCompat<?>) ShadowDialog.getLatestDialog();
        dialog.getSearchBox().setText(typed);
        ListView list = dialog.getListView();
        // populateItems creates the list's child views; without it getChildAt(0) would be null and
        // no match could be clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    private static void offline(Activity screen) {
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only this shadow's active network becomes null. online() restores it through the
        // application's connectivity service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The device's network is back; the backend may still not answer. */
    private void online() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /**
     * Fills every required field with fixed values and selects the reason at 0 and the contact at
     * 1. The phone is typed one character at a time so that per-keystroke listeners on it run.
     */
    private Visitor filledForm(String name, String phone) {
        Visitor form = Robolectric.buildActivity(Visitor.class).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.city)).setText("Pune");
        type((EditText) form.findViewById(R.id.phone), phone);
        ((EditText) form.findViewById(R.id.edittextAdhar)).setText("MH12AB1234");
        select((Spinner) form.findViewById(R.id.reason), 0);
        select((Spinner) form.findViewById(R.id.contactperson), 1);
        return form;
    }

    /** A visitor entered through the classic form, with a face and a picture. */
    private String enter(String name, String phone) {
        Visitor form = filledForm(name, phone);
        // One face is reported before submit, because the form refuses to capture without a face.
        form.faceDetected(1);
        form.findViewById(R.id.btnsubmit).performClick();
        // The picture is handed to the form directly, as if the camera had returned it after
        // submit.
        form.onPicture(new JpegImage(JpegCamera.photo(0xFFC08060)));
        assertTrue(form.isFinishing());
        // The OTP is written after the upload answers, so the test polls until it is present and
        // non-empty; an empty OTP would mean the entry was queued and not sent.
        waitUntil("the entry's OTP", () -> otpOf(phone) != null && !otpOf(phone).isEmpty());
        return otpOf(phone);
    }

    /**
     * Returns null when no row has this mobile number and the first row's OTP otherwise. The
     * cursor is closed by try-with-resources.
     */
    private String otpOf(String phone) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery("select otp from visitor_Entered where mobile=?", new String[]{phone})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void classicEntryUploadsTheStampedPhotoAndKeepsTheOtp() {
        // A zone away from UTC makes a key built in one zone and a date and time stamped in
        // another show up as a mismatch.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        String otp = enter("Kavya", "9000000001");
        BackendStub.Visitor stored = backend.visitors.get(0);
        assertKeyInTheZoneOfDateAndTime(stored);
        assertEquals(otp, stored.otp);
        assertEquals("Meeting", stored.fields.get("reason"));
        assertEquals("Rani Verma", stored.fields.get("contactperson"));
        assertNotNull(stored.photo);

        Visitor again = Robolectric.buildActivity(Visitor.class).setup().get();
        ((EditText) again.findViewById(R.id.phone)).setText("9000000001");
        assertEquals("Kavya", ((EditText) again.findViewById(R.id.name)).getText().toString());
        assertEquals("Pune", ((EditText) again.findViewById(R.id.city)).getText().toString());

        again.findViewById(R.id.contactpersonTextview).performClick();
        // Typing "ram" matches "Ramesh Kumar" only, and the dialog's choice replaces the contact
        // picked earlier.
        pickInDialog("ram");
        assertEquals("Ramesh Kumar", ((TextView) again.findViewById(R.id.contactpersonTextview)).getText().toString());
        again.findViewById(R.id.audioAddress).performClick();
        // The audio button asks for a result, so the intent is read from the started-for-result
        // queue, and then a spoken result is fed back into the city field.
        Intent listen = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        assertWellFormedLanguage(listen);
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Nagpur")));
        shadowOf(again).receiveResult(listen, Activity.RESULT_OK, spoken);
        assertEquals("Nagpur", ((EditText) again.findViewById(R.id.city)).getText().toString());
    }

    @Test
    public void classicEntryChecksFieldsAndFaceAndQueuesOffline() {
        Visitor empty = Robolectric.buildActivity(Visitor.class).setup().get();
        empty.faceDetected(1);
        empty.findViewById(R.id.btnsubmit).performClick();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // With activity checking on, starting an intent that nothing handles fails, and the form
        // shows its no-speech toast. Checking is turned off again so the following steps are
        // unaffected.
        shadowOf(app).checkActivities(true);
        empty.findViewById(R.id.audioPhone).performClick();
        assertEquals("Opps! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // With face detection enabled, a form reporting zero faces refuses to submit and stays
        // open.
        app.getSharedPreferences("csp", 0).edit().putBoolean("facedetectionenable", true).commit();
        Visitor noFace = filledForm("Kavya", "9000000001");
        noFace.faceDetected(0);
        noFace.findViewById(R.id.btnsubmit).performClick();
        assertEquals(" No Face Detected! ", ShadowToast.getTextOfLatestToast());
        assertFalse(noFace.isFinishing());

        app.getSharedPreferences("csp", 0).edit().putBoolean("clubenabled", true).commit();
        // A club member with this phone is stored, so the offline entry must also raise that
        // member's entry count to 1.
        db.insert_TempDataSingle(club("9000000002"));
        Visitor offline = filledForm("Ravi", "9000000002");
        offline(offline);
        offline.faceDetected(1);
        offline.findViewById(R.id.btnsubmit).performClick();
        offline.onPicture(new JpegImage(JpegCamera.photo(0xFFC08060)));
        assertTrue(offline.isFinishing());
        // Offline, the entry goes to offline_dataVisitor and the local row keeps an empty OTP; the
        // backend gets nothing.
        assertEquals(1, rows("offline_dataVisitor"));
        assertEquals("", otpOf("9000000002"));
        assertEquals(1, db.getClubTempdata("9000000002").getEntrycount());
        assertTrue(backend.visitors.isEmpty());

        online();
        // The network is present again, but the server address gets a path the stub refuses. The
        // failed upload must still queue the entry, making two queued rows.
        System.setProperty("vamsystem.server", backend.url() + "refusing/");
        Visitor refused = filledForm("Asha", "9000000004");
        refused.faceDetected(1);
        refused.findViewById(R.id.btnsubmit).performClick();
        refused.onPicture(new JpegImage(JpegCamera.photo(0xFFC08060)));
        waitUntil("the refused entry queued", () -> rows("offline_dataVisitor") == 2);
        assertEquals("", otpOf("9000000004"));
    }

    private static main.vamsystem.in.vamsystem.Modal.Clubdata club(String phone) {
        main.vamsystem.in.vamsystem.Modal.Clubdata member = new main.vamsystem.in.vamsystem.Modal.Clubdata();
        member.setPhone(phone);
        member.setName("Ravi");
        return member;
    }

    @Test
    public void exitByOtpOrMobileMarksTheExitAndRemovesTheVisitor() throws Exception {
        String otp = enter("Kavya", "9000000001");
        // Waits a little over one second so the two entries fall in different seconds and their
        // time-based keys differ.
        Thread.sleep(1100);
        enter("Ravi", "9000000002");

        Visitor_final_exit_activity wrong = Robolectric.buildActivity(Visitor_final_exit_activity.class).setup().get();
        ((EditText) wrong.findViewById(R.id.et_code)).setText("000000".equals(otp) ? "111111" : "000000");
        wrong.faceDetected(1);
        wrong.findViewById(R.id.tv_okay).performClick();
        assertEquals("Enter Valid OTP", ShadowToast.getTextOfLatestToast());

        Visitor_final_exit_activity byOtp = Robolectric.buildActivity(Visitor_final_exit_activity.class).setup().get();
        ((EditText) byOtp.findViewById(R.id.et_code)).setText(otp);
        byOtp.faceDetected(1);
        byOtp.findViewById(R.id.tv_okay).performClick();
        byOtp.onPicture(new JpegImage(JpegCamera.photo(0xFFC08060)));
        // Exiting removes the local row, so otpOf turns null; the stub marks the visitor outside
        // and keeps the exit photo.
        waitUntil("the exit of Kavya", () -> otpOf("9000000001") == null);
        assertFalse(backend.visitors.get(0).inside);
        assertNotNull(backend.visitors.get(0).exitPhoto);

        Visitor_final_exit_activity byMobile = Robolectric.buildActivity(Visitor_final_exit_activity.class).setup().get();
        ((EditText) byMobile.findViewById(R.id.et_code)).setText("9000000002");
        byMobile.faceDetected(1);
        byMobile.findViewById(R.id.tv_okay).performClick();
        byMobile.onPicture(new JpegImage(JpegCamera.photo(0xFFC08060)));
        waitUntil("the exit of Ravi", () -> otpOf("9000000002") == null);
        assertFalse(backend.visitors.get(1).inside);
    }

    @Test
    public void offlineExitIsQueued() {
        // The second visitor entered, the one with phone 9000000001, is backend.visitors index 1,
        // the one exited offline below.
        enter("Ravi", "9000000002");
        enter("Kavya", "9000000001");
        Visitor_final_exit_activity exit = Robolectric.buildActivity(Visitor_final_exit_activity.class).setup().get();
        offline(exit);
        ((EditText) exit.findViewById(R.id.et_code)).setText("9000000001");
        exit.faceDetected(1);
        exit.findViewById(R.id.tv_okay).performClick();
        exit.onPicture(new JpegImage(JpegCamera.photo(0xFFC08060)));
        try (Cursor queued = db.getReadableDatabase().rawQuery("select number from visitor_Exit_OFFLine", null)) {
            assertTrue(queued.moveToFirst());
            assertEquals("9000000001", queued.getString(0));
        }
        // Offline, the exit is queued by number in visitor_Exit_OFFLine and the local row is still
        // removed, while the backend still has the visitor inside.
        assertNull(otpOf("9000000001"));
        assertTrue(backend.visitors.get(1).inside);

        // The device reports a network but the backend no longer answers; the exit must still be
        // queued, making two queued exits.
        backendDown();
        online();
        Visitor_final_exit_activity unreachable = Robolectric.buildActivity(Visitor_final_exit_activity.class).setup().get();
        ((EditText) unreachable.findViewById(R.id.et_code)).setText("9000000002");
        unreachable.faceDetected(1);
        unreachable.findViewById(R.id.tv_okay).performClick();
        unreachable.onPicture(new JpegImage(JpegCamera.photo(0xFFC08060)));
        waitUntil("the unsent exit queued", () -> rows("visitor_Exit_OFFLine") == 2);
        assertNull(otpOf("9000000002"));
    }

    private PoliceActivity policeForm() {
        PoliceActivity form = Robolectric.buildActivity(PoliceActivity.class).setup().get();
        // The surface callback is invoked by hand so the form opens its camera, which is later
        // released in surfaceDestroyed.
        form.surfaceCreated(form.surfaceHolder);
        ((EditText) form.findViewById(R.id.name)).setText("Suman & Sons");
        ((EditText) form.findViewById(R.id.city)).setText("Agra");
        type((EditText) form.findViewById(R.id.phone), "9000000003");
        ((EditText) form.findViewById(R.id.extraCarNo)).setText("UP80 1234");
        ((EditText) form.findViewById(R.id.extracoingFrom)).setText("Agra");
        // The police form has its own reason list; position 1 uploads as "Quarantine".
        select((Spinner) form.findViewById(R.id.reason), 1);
        // The contact spinner choice is replaced by the dialog choice made just after it.
        select((Spinner) form.findViewById(R.id.contactperson), 0);
        form.findViewById(R.id.contactpersonTextview).performClick();
        pickInDialog("ram");
        // A single face is reported with no camera object, since the form only needs the detection
        // event.
        form.faceDetectionListener.onFaceDetection(new Camera.Face[1], null);
        return form;
    }

    @Test
    public void policeEntryWithExtrasReachesTheBackendOrLeavesAnExitRowOffline() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        PoliceActivity form = policeForm();
        form.findViewById(R.id.btnsubmit).performClick();
        waitUntil("the police entry", () -> backend.visitors.size() == 1);
        BackendStub.Visitor stored = backend.visitors.get(0);
        assertEquals("Suman & Sons", stored.fields.get("name"));
        assertEquals("Quarantine", stored.fields.get("reason"));
        assertEquals("Ramesh Kumar", stored.fields.get("contactperson"));
        // The phone number typed into the form must not appear in any logged message.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(entry -> entry.msg.contains("9000000003")));
        assertKeyInTheZoneOfDateAndTime(stored);
        // The vehicle number and origin travel together in one extras field as labelled lines.
        assertTrue(stored.fields.get("extras"), stored.fields.get("extras").contains("Vehicle No : UP80 1234"));
        assertTrue(stored.fields.get("extras").contains("Coming From : Agra"));
        assertNotNull(stored.photo);

        PoliceActivity offline = policeForm();
        offline(offline);
        offline.findViewById(R.id.btnsubmit).performClick();
        // Offline the form still closes, leaving a local row with an empty OTP and no new backend
        // visitor.
        assertTrue(offline.isFinishing());
        assertEquals("", otpOf("9000000003"));
        assertEquals(1, backend.visitors.size());

        PoliceActivity unwritable = policeForm();
        shadowOf(app).checkActivities(true);
        unwritable.findViewById(R.id.audioPhone).performClick();
        assertEquals("Opps! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
        // From here on a plain file occupies the photo folder's path, so saving the picture fails;
        // the form toasts and stays open.
        blockPhotoFolder();
        unwritable.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Photo not saved, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(unwritable.isFinishing());

        // The camera is read before surfaceDestroyed, which must release it.
        Camera opened = unwritable.camera;
        unwritable.surfaceDestroyed(unwritable.surfaceHolder);
        assertTrue(shadowOf(opened).isReleased());
    }

    /**
     * The language extra must round-trip through Locale.forLanguageTag unchanged; a tag such as
     * "en-IN" does, while one written with an underscore would come back altered.
     */
    private static void assertWellFormedLanguage(Intent listen) {
        String language = listen.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
        assertEquals(language, Locale.forLanguageTag(language).toLanguageTag());
    }

    /** A plain file stands where the photo folder goes, so no photo can be written there. */
    private static void blockPhotoFolder() throws IOException {
        // Any photos inside are deleted first so the directory can be deleted and replaced by a
        // plain file of the same name. The assertion fails if any step does not take effect.
        File folder = new File(Environment.getExternalStorageDirectory(), ".vaamsys");
        if (folder.isDirectory()) {
            for (File photo : folder.listFiles()) {
                photo.delete();
            }
        }
        assertTrue((!folder.exists() || folder.delete()) && folder.createNewFile());
    }

    /** The visitor key's date and hour are those of the date and time sent beside it. */
    private static void assertKeyInTheZoneOfDateAndTime(BackendStub.Visitor visitor) {
        // The date field with its dashes removed gives eight digits and the first two characters
        // of the time give the hour, so a time of "15:30:00" adds "15". Those ten characters must
        // be the start of the visitor key.
        assertEquals(visitor.fields.get("date").replace("-", "") + visitor.fields.get("time").substring(0, 2),
                visitor.fields.get("visitor_key").substring(0, 10));
    }

    @After
    public void deviceZoneBack() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void newDesignTakesContactDetailsAndPhotoThenWelcomes() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Registers Picasso's provider so Picasso has a context for the images this screen loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at index 0 is available to the new design's photo page.
        ShadowCamera.addCameraInfo(0, front);
        VisitorNewDesign screen = Robolectric.buildActivity(VisitorNewDesign.class).setup().get();
        screen.findViewById(R.id.next).performClick();
        assertEquals("Enter Contact Person Name", ShadowToast.getTextOfLatestToast());

        EditText search = screen.findViewById(R.id.contactPersons);
        RecyclerView grid = screen.findViewById(R.id.contactPersonrecyclerview);
        // The search is set and then cleared, and the grid must return to both contacts before
        // filtering starts again. The filter answers asynchronously, hence the wait before the
        // exact count.
        search.setText("Ran");
        search.setText("");
        waitUntil("everyone in the grid", () -> grid.getAdapter().getItemCount() >= 2);
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        search.setText("Ran");
        // "Ran" matches "Rani Verma" but not "Ramesh Kumar", which leaves one card.
        waitUntil("the contact grid", () -> grid.getAdapter().getItemCount() == 1);
        // The grid creates its card views only after measure and layout, so the card can then be
        // clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        idle();
        assertEquals("Rani Verma", screen.getContactperson());
        assertEquals(1, screen.vp.getCurrentItem());

        TextView hint = (TextView) ((Spinner) screen.findViewById(R.id.reason)).getChildAt(0);
        assertEquals("Select Reason", hint.getText().toString());
        int background = ((android.graphics.drawable.ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor();
        // The hint must be clearly lighter than the window background: their luminance difference
        // must be over 0.5.
        assertTrue(android.graphics.Color.luminance(hint.getCurrentTextColor()) - android.graphics.Color.luminance(background) > 0.5f);
        screen.findViewById(R.id.audioPhone).performClick();
        assertWellFormedLanguage(shadowOf(screen).getNextStartedActivityForResult().intent);
        select((Spinner) screen.findViewById(R.id.reason), 1);
        // A reason chosen while the fields are empty gets the mandatory-fields toast and the pager
        // stays on page 1; once the fields are filled, the same choice moves it to page 2.
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.vp.getCurrentItem());
        ((EditText) screen.findViewById(R.id.name)).setText("Kavya");
        ((EditText) screen.findViewById(R.id.phone)).setText("9000000001");
        ((EditText) screen.findViewById(R.id.city)).setText("Pune");
        select((Spinner) screen.findViewById(R.id.reason), 1);
        assertEquals(2, screen.vp.getCurrentItem());

        // Advancing the main-looper clock seven seconds lets the photo page's delayed work run,
        // which leads to the upload and the move to page 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitUntil("the upload and the welcome page", () -> backend.visitors.size() == 1 && screen.vp.getCurrentItem() == 3);
        assertEquals("Delivery", backend.visitors.get(0).fields.get("reason"));
        assertEquals("Rani Verma", backend.visitors.get(0).fields.get("contactperson"));
        assertKeyInTheZoneOfDateAndTime(backend.visitors.get(0));
        waitUntil("the OTP", () -> otpOf("9000000001") != null && !otpOf("9000000001").isEmpty());
        TextView welcome = (TextView) screen.vp.getChildAt(screen.vp.getChildCount() - 1).findViewById(R.id.title);
        assertTrue(welcome.getText().toString().startsWith("Rani Verma is notified"));
        // Three more seconds on the clock let the welcome page finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());

        ActivityController<VisitorNewDesign> left = Robolectric.buildActivity(VisitorNewDesign.class).setup();
        // The second screen reaches the photo page with the folder blocked, so saving the picture
        // fails and the failure toast appears.
        blockPhotoFolder();
        for (int page = 1; page <= 2; page++) {
            left.get().vp.setCurrentItem(page);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitUntil("the unsaved photo", () -> ShadowToast.showedToast("Photo not saved, try again"));
        left.get().vp.setCurrentItem(3);
        idle();
        // The screen is destroyed and the clock then advanced, so timers left running must not
        // fail once the activity is gone.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
