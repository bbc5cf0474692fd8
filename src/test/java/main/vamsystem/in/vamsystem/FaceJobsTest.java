/*
 * Drives the face registration and face recognition screens end to end against the backend that
 * BackendTest provides. Setup stores the company name and face settings, waits for the
 * registration sync to fill the local table, and adds camera "0". register goes from the list
 * screen into the training screen and hands in a picture, while recognise hands a picture straight
 * to the recognition screen. Every check reads the text of the latest dialog through dialogSays
 * and contains. The collection the tests query is the device UUID followed by the company name
 * without its spaces, so the name must be saved before that value is built.
 */
package main.vamsystem.in.vamsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import main.vamsystem.in.vamsystem.FaceRecognitionFiles.RecognitionActivity;
import main.vamsystem.in.vamsystem.FaceRecognitionFiles.TrainActivityList;
import main.vamsystem.in.vamsystem.FaceRecognitionFiles.TrainingActivityAWS;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.support.BackendTest;
import main.vamsystem.in.vamsystem.support.JpegCamera;
import main.vamsystem.in.vamsystem.support.JpegImage;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceJobsTest extends BackendTest {

    /**
     * Two JPEGs of different colours, so the face service tells them apart: BHARAT is the face
     * registered for E102, and STRANGER has not been indexed until the E103 retry in the first
     * test registers it.
     */
    private static final byte[] BHARAT = JpegCamera.photo(0xFFC08060);
    private static final byte[] STRANGER = JpegCamera.photo(0xFF6080C0);

    private Application app;
    private String collection;

    @Before
    public void syncedRegistrationsAndCamera() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SharedPedf", 0).edit().putString("companyname", "Acme Gate Works").commit();
        // A strict match threshold: the stand-in's same-face similarity (100) passes it, a face's
        // detection confidence (99.9, read as 99) would not.
        app.getSharedPreferences("csp", 0).edit().putString("dummykey", "local-face-key").putString("dummykey1", "local-face-secret")
                .putString("faceConfidance", "99").commit();
        collection = new DeviceUuidFactory(app).getDeviceUuid().toString() + "AcmeGateWorks";
        // The sync runs in the background, so the wait below holds until the local registration
        // table has all three people.
        MyUtility.updateAttandance(app);
        DatabaseHelper db = new DatabaseHelper(app);
        waitUntil("the registrations", () -> db.getAllfromTable2().size() == 3);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Adds camera "0" so the training and recognition screens find a camera to open.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    private static boolean dialogSays(String text) {
        // Only the most recent dialog is checked, and only while it shows, so a dismissed dialog
        // gives false even if it holds the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Searches the view tree depth first and wants the whole text to match exactly, so "Face
     * Added" would not match "Face Added Now Try for Attendance!!".
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Face registration of the second person in the list with the given picture. */
    private void register(byte[] picture, String expected) {
        TrainActivityList list = Robolectric.buildActivity(TrainActivityList.class).setup().get();
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Builds the adapter rows as child views, so getChildAt(1) below is not null.
        shadowOf(listView).populateItems();
        // Taps row 1, which the next assert expects to carry attendance id E102.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent training = shadowOf(list).getNextStartedActivity();
        assertEquals("E102", training.getStringExtra("attandanceid"));

        TrainingActivityAWS screen = Robolectric.buildActivity(TrainingActivityAWS.class, training).setup().get();
        // Waits for the training screen to create the collection before any face event or picture
        // reaches it.
        waitUntil("the collection", () -> backend.faceService().hasCollection(collection));
        screen.faceDetected(1);
        // Advances the main looper one second after the detection so the screen's delayed work
        // runs before the picture is handed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.onPicture(new JpegImage(picture));
        waitUntil(expected, () -> dialogSays(expected));
    }

    @Test
    public void registrationIndexesTheFaceOnceAndRetriesWithoutAFace() {
        register(BHARAT, "Face Added Now Try for Attendance!!");
        // Ten more seconds pass and the success dialog still shows, so it does not close by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(dialogSays("Face Added Now Try for Attendance!!"));
        assertEquals(Collections.singletonList("E102"), backend.faceService().indexedIds(collection));
        // Registering the same face again is refused, and the index still holds one id.
        register(BHARAT, "Face Already Exists");
        assertEquals(1, backend.faceService().indexedIds(collection).size());

        TrainingActivityAWS screen = Robolectric.buildActivity(TrainingActivityAWS.class,
                new Intent().putExtra("attandanceid", "E103")).setup().get();
        screen.faceDetected(1);
        // A face seen and then lost gives the " No Face Detected! " toast after one second, with
        // the spaces the assert matches.
        screen.faceDetected(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(" No Face Detected! ", ShadowToast.getTextOfLatestToast());
        // With no face for ten seconds in all, the screen shows the "Unable to Detect Face"
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(dialogSays("Unable to Detect Face"));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button retries. After nine seconds no new dialog exists, and at ten a
        // second one appears, so a retry restarts the ten-second timer.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(first.isShowing());
        assertEquals(first, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialogSays("Unable to Detect Face"));

        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.faceDetected(1);
        screen.faceDetected(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A face detected at one second holds off the timeout: nine seconds later the latest
        // dialog is still the second one.
        screen.faceDetected(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(second, ShadowDialog.getLatestDialog());
        screen.onPicture(new JpegImage(STRANGER));
        waitUntil("the retried registration", () -> dialogSays("Face Added Now Try for Attendance!!"));
        // The retried registration indexes E103 after E102.
        assertEquals(java.util.Arrays.asList("E102", "E103"), backend.faceService().indexedIds(collection));

        // Points the server property at a local port with no backend before the screen is built,
        // so the face search fails and the error dialog shows.
        System.setProperty("vamsystem.server", "http://127.0.0.1:9/");
        TrainingActivityAWS offline = Robolectric.buildActivity(TrainingActivityAWS.class,
                new Intent().putExtra("attandanceid", "E101")).setup().get();
        offline.faceDetected(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        offline.onPicture(new JpegImage(BHARAT));
        waitUntil("the failed search", () -> dialogSays("Some Error Occurred!!"));
    }

    private RecognitionActivity recognise(byte[] picture) {
        RecognitionActivity screen = Robolectric.buildActivity(RecognitionActivity.class).setup().get();
        // Unlike register, the picture follows the detection without the looper being advanced.
        screen.faceDetected(1);
        screen.onPicture(new JpegImage(picture));
        return screen;
    }

    @Test
    public void recognisedFaceMarksThatPersonsAttendance() {
        register(BHARAT, "Face Added Now Try for Attendance!!");
        RecognitionActivity screen = recognise(BHARAT);
        // Recognising the registered face posts one attendance for E102, thanks the person by name
        // and closes the screen.
        waitUntil("the attendance", () -> backend.attendance.size() == 1);
        assertEquals("E102", backend.attendance.get(0).empid);
        assertEquals("Thank You Bharat", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        recognise(STRANGER);
        // An unknown face gets "Face Not Registered", and no second attendance is posted.
        waitUntil("the stranger's answer", () -> dialogSays("Face Not Registered"));
        assertEquals(1, backend.attendance.size());

        RecognitionActivity offline = Robolectric.buildActivity(RecognitionActivity.class).setup().get();
        // The property is changed after the screen is built and still takes effect, so the server
        // address is read when the request is made. The failed post is then queued as a row in
        // offline_datafinger.
        System.setProperty("vamsystem.server", "http://127.0.0.1:9/");
        offline.faceDetected(1);
        offline.onPicture(new JpegImage(BHARAT));
        waitUntil("the queued attendance", () -> rows("offline_datafinger") == 1);
    }

    @Test
    public void noFaceOffersRetryManualAttendanceAndRegistration() {
        RecognitionActivity screen = Robolectric.buildActivity(RecognitionActivity.class).setup().get();
        // With no face for ten seconds, the recognition screen offers retry, manual attendance as
        // the neutral button, and registration as the negative button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(dialogSays("Unable to Detect Face"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add Manual Attendance", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The negative button opens the registration list and closes this screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrainActivityList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
