/*
 * Robolectric tests of fingerprint and card enrolment on FingerPrintUpdate, of the photo hand-off
 * from Cameracapture, and of the offline queues that AlarmReceiver uploads. Each test starts with
 * two synced employees in the local database and talks to the server from BackendTest, whose
 * backend state and waitUntil, backendDown and rows helpers are used throughout. Server calls
 * finish asynchronously, so their results are awaited with waitUntil instead of being asserted at
 * once.
 */
package main.vamsystem.in.vamsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import main.vamsystem.in.vamsystem.AndroidBSP.Cameracapture;
import main.vamsystem.in.vamsystem.AndroidBSP.FingerPrintUpdate;
import main.vamsystem.in.vamsystem.Modal.SampleModel;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.services.AlarmReceiver;
import main.vamsystem.in.vamsystem.support.BackendTest;
import main.vamsystem.in.vamsystem.support.JpegCamera;

/**
 * Native graphics lets real bitmap work run, and the JpegCamera shadow class is installed for
 * every test here.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class EnrolmentAndSyncTest extends BackendTest {

    private Application app;
    private DatabaseHelper db;

    @Before
    public void syncedCodes() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        // The second employee has no card number; enrolmentFor(1) is checked against this second
        // code on the server.
        db.insertDataDBattandance("E101", "Asha", "0001234501");
        db.insertDataDBattandance("E103", "Chitra", "");
    }

    private ActivityController<FingerPrintUpdate> enrolmentFor(int codePosition) {
        // setup runs the full create, start and resume cycle; idling the main looper lets the
        // spinner's selection callbacks run before the test touches the screen.
        ActivityController<FingerPrintUpdate> screen = Robolectric.buildActivity(FingerPrintUpdate.class).setup();
        ((Spinner) screen.get().findViewById(R.id.name)).setSelection(codePosition);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void twoFingerCapturesAreStoredAndResyncedOnBack() {
        ActivityController<FingerPrintUpdate> enrolment = enrolmentFor(1);
        FingerPrintUpdate screen = enrolment.get();
        // OnConnected is called by hand, and the status text shows that the device opened.
        screen.OnConnected();
        assertEquals("Device Open Success", ((TextView) screen.findViewById(R.id.textDevice)).getText().toString());
        // Submit stays off after one capture and turns on only after both.
        assertFalse(screen.findViewById(R.id.btnsubmit).isEnabled());
        screen.findViewById(R.id.btnCapture1).performClick();
        assertFalse(screen.findViewById(R.id.btnsubmit).isEnabled());
        screen.findViewById(R.id.btnCapture2).performClick();
        assertTrue(screen.findViewById(R.id.btnsubmit).isEnabled());
        screen.findViewById(R.id.btnsubmit).performClick();
        waitUntil("the enrolment", () -> screen.isFinishing());
        String first = backend.employee("E103").fingron;
        // The stored template is a printed byte list, and the two captures must differ.
        assertTrue(first, first.startsWith("[70, 77, "));
        assertFalse(first.equals(backend.employee("E103").fingrto));
        assertEquals("Update Sucess", ShadowToast.getTextOfLatestToast());

        // The second screen is built before the first is destroyed, so teardown of the old one
        // must not disturb the new one.
        ActivityController<FingerPrintUpdate> restarted = enrolmentFor(1);
        enrolment.destroy();
        restarted.get().findViewById(R.id.btnCapture2).performClick();
        assertTrue(restarted.get().findViewById(R.id.btnsubmit).isEnabled());
        // Back triggers the registration re-sync, which is awaited until the local face-id lookup
        // finds the employee's name.
        restarted.get().onBackPressed();
        waitUntil("the registrations", () -> db.getFaceIdData("E103").getName() != null);
        restarted.destroy();
        // Destroying the screen must clear the static sensor capture field.
        assertEquals(null, FingerPrintUpdate.fpSensorCap);
        // The re-sync leaves three rows in the second table, the third being the newly enrolled
        // employee.
        assertEquals(3, db.getAllfromTable2().size());
        SampleModel chitra = db.getAllfromTable2().get(2);
        assertEquals("Chitra", chitra.getTitle());
    }

    @Test
    public void rfidCardEnrolmentMakesTheCardWork() {
        FingerPrintUpdate screen = enrolmentFor(1).get();
        ((EditText) screen.findViewById(R.id.rfidcard)).setText("0007777777");
        // A typed card number alone enables submit, without any fingerprint capture.
        assertTrue(screen.findViewById(R.id.btnsubmit).isEnabled());
        screen.findViewById(R.id.btnsubmit).performClick();
        waitUntil("the enrolment", () -> "0007777777".equals(backend.employee("E103").rfid));

        FingerPrintUpdate again = enrolmentFor(0).get();
        ((EditText) again.findViewById(R.id.rfidcard)).setText("");
        again.findViewById(R.id.btnsubmit).performClick();
        // An empty card number keeps the screen open.
        assertFalse(again.isFinishing());
        again.onBackPressed();
        // Backing out re-syncs, and the new card must then appear exactly once in attan_data.
        waitUntil("the new card in attan_data", () -> {
            try (android.database.Cursor c = db.getReadableDatabase().rawQuery(
                    "select * from attan_data where attandanceRfid=?", new String[]{"0007777777"})) {
                return c.getCount() == 1;
            }
        });

        // With the server down, the update fails with a toast and the screen stays open for
        // another try.
        backendDown();
        FingerPrintUpdate offline = enrolmentFor(1).get();
        ((EditText) offline.findViewById(R.id.rfidcard)).setText("0008888888");
        offline.findViewById(R.id.btnsubmit).performClick();
        waitUntil("the failed update", () -> "Update Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(offline.isFinishing());
    }

    @Test
    public void gpsIsStoredOnlyWhenLongerThanTwoCharacters() {
        FingerPrintUpdate screen = enrolmentFor(0).get();
        screen.findViewById(R.id.addGps).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.texttoshow)).setText("ab");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // Two characters are rejected and nothing is written to preferences.
        assertEquals("Enter valid gps", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("csp", 0).contains("gps"));

        screen.findViewById(R.id.addGps).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.texttoshow)).setText("Rishikesh");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // Longer text is stored as typed.
        assertEquals("Rishikesh", app.getSharedPreferences("csp", 0).getString("gps", ""));
    }

    @Test
    public void employeePhotoPathReachesTheEnrolmentScreen() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at index 0 so the shadowed camera list is not empty.
        ShadowCamera.addCameraInfo(0, front);
        FingerPrintUpdate screen = enrolmentFor(0).get();
        screen.findViewById(R.id.takePicture).performClick();
        // The photo button must start Cameracapture for a result, and that same intent is reused
        // to start it.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Cameracapture.class.getName(), request.getComponent().getClassName());

        Cameracapture camera = Robolectric.buildActivity(Cameracapture.class, request).setup().get();
        camera.findViewById(R.id.btnCapture).performClick();
        assertTrue(camera.isFinishing());
        // The capture screen returns the written file's path in the path extra; feeding that
        // result back shows the absolute path on the enrolment screen.
        Intent result = shadowOf(camera).getResultIntent();
        File photo = new File(result.getStringExtra("path"));
        assertTrue(photo.length() > 0);
        shadowOf(screen).receiveResult(request, android.app.Activity.RESULT_OK, result);
        assertEquals(photo.getAbsolutePath(), ((TextView) screen.findViewById(R.id.pathofpic)).getText().toString());
    }

    private static ContentValues queued() {
        // Date and time shared by every queued row below; each test adds its own columns.
        ContentValues row = new ContentValues();
        row.put("date", "2026-12-15");
        row.put("time", "09:00:00");
        return row;
    }

    private File file(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the JPEG bytes that JpegCamera.photo produces for the given argument into the
            // cache directory.
            out.write(JpegCamera.photo(0xFFC08060));
        }
        return file;
    }

    @Test
    public void onePassUploadsEveryQueueAndKeepsWhatWasRejected() throws Exception {
        Map<String, String> inside = new HashMap<>();
        inside.put("name", "Kavya");
        inside.put("phone", "9000000001");
        // A visitor marked inside is created on the server first, so the queued exit row has
        // someone to check out.
        RestClient.getClient().uploadPhoto(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("note", "x").build(), inside).execute();

        ContentValues attendance = queued();
        attendance.put("code", "E101");
        attendance.put("file", file("a1.jpeg").getAbsolutePath());
        db.insert_OfflineDataAttandance(attendance);
        ContentValues rejected = queued();
        rejected.put("code", "X999");
        rejected.put("file", file("a2.jpeg").getAbsolutePath());
        // An unknown employee code: the server rejects this row, and the pass must keep it queued.
        db.insert_OfflineDataAttandance(rejected);
        // A queued attendance row without a photo, counted together with the photo row in the
        // server's total.
        db.insertToDB("E101", "09:00:00", "2026-12-15");
        ContentValues visitor = queued();
        visitor.put("name", "Vikram");
        visitor.put("phone", "9000000009");
        visitor.put("visitor_key", "20261215090000");
        visitor.put("address", "Pune");
        visitor.put("gps", "Pune");
        visitor.put("reason", "Meeting");
        visitor.put("contactperson", "Rani Verma");
        visitor.put("file", file("v1.jpeg").getAbsolutePath());
        db.insert_OfflineDataVisitor(visitor);
        ContentValues exit = queued();
        exit.put("number", "9000000001");
        exit.put("visitorkey", "20261215080000");
        exit.put("file", file("x1.jpeg").getAbsolutePath());
        db.insert_OfflineAfterExit(exit);

        // One alarm broadcast drains every queue in a single pass.
        new AlarmReceiver().onReceive(app, new Intent());
        // offline_data keeps only the rejected row while the other queues empty.
        waitUntil("the queues to drain", () -> rows("offline_data") == 1 && rows("offline_datafinger") == 0
                && rows("offline_dataVisitor") == 0 && rows("visitor_Exit_OFFLine") == 0);
        assertEquals(2, backend.attendance.size());
        // The queued exit checks the first visitor out.
        assertFalse(backend.visitors.get(0).inside);
        assertEquals("Vikram", backend.visitors.get(1).fields.get("name"));
        assertNotNull(backend.visitors.get(1).photo);
        assertTrue(db.check_visitor_toExit("9000000009", 10));
        // Afterwards the local database can find the new visitor both by phone number and by the
        // otp the server issued.
        assertTrue(db.check_visitor_toExit(backend.visitors.get(1).otp, 6));
    }

    @Test
    public void passesSkipLostPhotosSendARowOnceAndStopTheAlarmWhenEmpty() {
        // setAlarm must schedule an alarm, which stays scheduled while work remains.
        new AlarmReceiver().setAlarm(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        for (String code : new String[]{"E101", "E102"}) {
            ContentValues lost = queued();
            lost.put("code", code);
            // These photo files are never written, so the rows point at missing files.
            lost.put("file", new File(app.getCacheDir(), code + ".jpeg").getAbsolutePath());
            db.insert_OfflineDataAttandance(lost);
        }
        new AlarmReceiver().onReceive(app, new Intent());
        // Rows with missing photos are dropped in the same pass, without waiting for the server.
        assertEquals(0, rows("offline_data"));

        db.insertToDB("E101", "09:00:00", "2026-12-15");
        new AlarmReceiver().onReceive(app, new Intent());
        // Two passes in a row must still send the queued attendance only once.
        new AlarmReceiver().onReceive(app, new Intent());
        waitUntil("the queued attendance", () -> rows("offline_datafinger") == 0);
        assertEquals(1, backend.attendance.size());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        new AlarmReceiver().onReceive(app, new Intent());
        // A pass with every queue empty cancels the alarm.
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
    }
}
