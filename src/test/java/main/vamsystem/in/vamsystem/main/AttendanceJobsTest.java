/*
 * Drives the attendance screens in Robolectric with a camera shadow that hands out JPEG pictures.
 * It checks that a photo attendance for the chosen code reaches the backend, or is queued in
 * offline_data when there is no network. It also checks that a missing code or face stops the
 * capture, that the mode choice screen opens the right activity, and that saved pick/drop records
 * are listed. Each test starts with the same two employee codes in the local database and with the
 * camera's picture counter at zero.
 */
package main.vamsystem.in.vamsystem.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import main.vamsystem.in.vamsystem.FaceRecognitionFiles.RecognitionActivity;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.support.BackendTest;
import main.vamsystem.in.vamsystem.support.JpegCamera;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class AttendanceJobsTest extends BackendTest {

    private DatabaseHelper db;

    @Before
    public void syncedCodes() {
        // Inserts the two codes in order, so spinner position 0 is E101 and position 1 is E102.
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertDataDBattandance("E101", "Asha", "0001234501");
        db.insertDataDBattandance("E102", "Bharat", "0001234502");
        // The picture counter is static on the shadow, so it is reset here; otherwise a count left
        // by an earlier test would leak into noCodeOrNoFaceTakesNoPicture.
        JpegCamera.pictures = 0;
    }

    private AttandanceCam attendanceScreen(boolean pickDrop) {
        // isPickDropEnabled false gives the plain attendance screen, and true adds the picker
        // fields.
        AttandanceCam screen = Robolectric.buildActivity(AttandanceCam.class,
                new Intent().putExtra("isPickDropEnabled", pickDrop)).setup().get();
        // The surface callback is invoked by hand so the screen's camera setup runs. The main
        // looper is then idled so that work posted during setup finishes before the test acts.
        screen.surfaceCreated(screen.surfaceHolder);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The listener gets an array of count null faces; the tests depend on its length only.
     */
    private static void faces(AttandanceCam screen, int count) {
        screen.faceDetectionListener.onFaceDetection(new Camera.Face[count], screen.camera);
    }

    /**
     * Idling after setSelection delivers the spinner's pending selection callback before the next
     * step.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoAttendanceOfTheChosenCodeReachesTheBackendOrIsQueued() {
        AttandanceCam screen = attendanceScreen(false);
        // Position 1 is E102, the code the backend must receive.
        select((Spinner) screen.findViewById(R.id.name), 1);
        faces(screen, 1);
        screen.findViewById(R.id.btnsubmit).performClick();
        waitUntil("the attendance upload", () -> backend.attendance.size() == 1);
        assertEquals("E102", backend.attendance.get(0).empid);
        assertNotNull(backend.attendance.get(0).photo);
        // A successful submit closes the screen.
        assertTrue(screen.isFinishing());

        AttandanceCam offline = attendanceScreen(false);
        ConnectivityManager connectivity = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the submit must store the attendance in offline_data and not call
        // the backend.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        offline.findViewById(R.id.nameTextview).performClick();
        BaseSearchDialogCompat<?> dialog = (BaseSearchDialogCompat<?>) ShadowDialog.getLatestDialog();
        dialog.getSearchBox().setText("asha");
        ListView list = dialog.getListView();
        // populateItems creates the list's child views, so getChildAt(0) is the first match for
        // the typed text.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The chosen entry shows as name -- code, here for the lowercase search that matched the
        // name.
        assertEquals("Asha -- E101", ((TextView) offline.findViewById(R.id.nameTextview)).getText().toString());
        faces(offline, 1);
        offline.findViewById(R.id.btnsubmit).performClick();
        assertEquals(1, rows("offline_data"));
        // The count is still 1 from the online submit above, which proves the offline submit did
        // not upload.
        assertEquals(1, backend.attendance.size());
    }

    @Test
    public void noCodeOrNoFaceTakesNoPicture() {
        AttandanceCam screen = attendanceScreen(false);
        faces(screen, 1);
        screen.findViewById(R.id.btnsubmit).performClick();
        Spinner codes = screen.findViewById(R.id.name);
        // Nothing was chosen, so the submit puts an error on the spinner's selected view and stops
        // before any capture.
        assertEquals("Select Code/Name", ((TextView) codes.getChildAt(0)).getError().toString());

        select(codes, 0);
        faces(screen, 0);
        screen.findViewById(R.id.btnsubmit).performClick();
        assertEquals(" No Face Detected! ", ShadowToast.getTextOfLatestToast());
        // Neither failed submit took a picture or queued a row.
        assertEquals(0, JpegCamera.pictures);
        assertEquals(0, rows("offline_data"));
    }

    @Test
    public void modeChoiceOpensFaceRecognitionAttendanceOrPickDrop() {
        Activity choice = Robolectric.buildActivity(PickDropActivity.class).setup().get();
        RadioGroup modes = choice.findViewById(R.id.radioGroup_allowdenyattandance);
        // The first radio button is the attendance mode. With default preferences it opens face
        // recognition and not the camera screen.
        modes.check(modes.getChildAt(0).getId());
        choice.findViewById(R.id.btnreg).performClick();
        assertEquals(RecognitionActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());

        // With face attendance turned off the choice screen is rebuilt so that it reads the new
        // preference.
        choice.getSharedPreferences("csp", 0).edit().putBoolean("faceattandance", false).commit();
        choice = Robolectric.buildActivity(PickDropActivity.class).setup().get();
        choice.findViewById(R.id.btnreg).performClick();
        // Pressing the button with no mode chosen starts no activity.
        assertNull(shadowOf(choice).getNextStartedActivity());
        modes = choice.findViewById(R.id.radioGroup_allowdenyattandance);
        modes.check(modes.getChildAt(0).getId());
        choice.findViewById(R.id.btnreg).performClick();
        Intent attendance = shadowOf(choice).getNextStartedActivity();
        assertEquals(AttandanceCam.class.getName(), attendance.getComponent().getClassName());
        // The default of true means the assertion holds only if the intent carries an explicit
        // false.
        assertFalse(attendance.getBooleanExtra("isPickDropEnabled", true));

        choice = Robolectric.buildActivity(PickDropActivity.class).setup().get();
        modes = choice.findViewById(R.id.radioGroup_allowdenyattandance);
        modes.check(modes.getChildAt(1).getId());
        choice.findViewById(R.id.btnreg).performClick();
        Intent pick = shadowOf(choice).getNextStartedActivity();
        // The default of false here means pick/drop mode must be set to true explicitly.
        assertTrue(pick.getBooleanExtra("isPickDropEnabled", false));

        AttandanceCam screen = Robolectric.buildActivity(AttandanceCam.class, pick).setup().get();
        screen.surfaceCreated(screen.surfaceHolder);
        select((Spinner) screen.findViewById(R.id.name), 0);
        select((Spinner) screen.findViewById(R.id.pickspinner), 0);
        EditText picker = screen.findViewById(R.id.pickername);
        // In pick/drop mode the picker name field is shown once a pick type is chosen.
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.setText("Meera");
        faces(screen, 1);
        screen.findViewById(R.id.btnsubmit).performClick();
        waitUntil("the pick upload", () -> backend.attendance.size() == 1);
        assertEquals("Meera", backend.attendance.get(0).fields.get("pickername"));
        assertEquals("Pick", backend.attendance.get(0).fields.get("picktype"));
        // The pick is kept in the local database as well, with the employee code stored as the
        // student name.
        assertEquals("Meera", db.getAllAttandanceList().get(0).getPickername());
        assertEquals("E101", db.getAllAttandanceList().get(0).getStudentname());
    }

    @Test
    public void pickDropRecordsAreListedNewestFirstWithTheirDetails() throws Exception {
        // Registers Picasso's provider so Picasso has a context to load the record photos with.
        Robolectric.setupContentProvider(PicassoProvider.class);
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), ".vaamsys/attand1.jpeg");
        photo.getParentFile().mkdirs();
        // A real JPEG is written at the path the records will point to, so each list row has a
        // picture to decode.
        java.nio.file.Files.write(photo.toPath(), JpegCamera.photo(android.graphics.Color.GRAY));
        Activity empty = Robolectric.buildActivity(PickDropData.class).setup().get();
        // With no records the screen shows its empty-state text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nodatatextview).getVisibility());

        android.content.ContentValues first = new android.content.ContentValues();
        first.put("pickername", "Meera");
        first.put("studentname", "E101");
        first.put("pickuptype", "Pick");
        first.put("time", "08:10:00");
        first.put("largeImage", photo.getAbsolutePath());
        // The second record is a copy of the first with a new picker, a Drop type, a later time
        // and allowdeny 1.
        db.insert_PickDropData(first);
        android.content.ContentValues second = new android.content.ContentValues(first);
        second.put("pickername", "Kiran");
        second.put("pickuptype", "Drop");
        second.put("time", "15:30:00");
        second.put("allowdeny", 1);
        db.insert_PickDropData(second);

        Activity records = Robolectric.buildActivity(PickDropData.class).setup().get();
        assertEquals(View.GONE, records.findViewById(R.id.nodatatextview).getVisibility());
        RecyclerView list = records.findViewById(R.id.recycler_persons);
        // The RecyclerView creates its rows only after measure and layout; before that getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The row at index 0 is the second record inserted, so the list shows the newest record
        // first.
        View newest = list.getChildAt(0);
        assertEquals("Kiran", ((TextView) newest.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Drop", ((TextView) newest.findViewById(R.id.txt_reason)).getText().toString());
        assertEquals("15:30:00", ((TextView) newest.findViewById(R.id.txt_time)).getText().toString());
        // allowdeny 1 reads as "Denied", and a record with no allowdeny value reads as "No
        // Action".
        assertEquals("Denied", ((TextView) newest.findViewById(R.id.txt_address)).getText().toString());
        assertEquals("No Action", ((TextView) list.getChildAt(1).findViewById(R.id.txt_address)).getText().toString());
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) newest.findViewById(R.id.img_user)).getDrawable();
        // The row's image view holds a decoded bitmap 320 pixels wide, not a placeholder.
        assertEquals(320, ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth());

        newest.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Kiran", ((TextView) detail.findViewById(R.id.titile)).getText().toString());
        assertEquals("15:30:00", ((TextView) detail.findViewById(R.id.mTime)).getText().toString());
        // The detail dialog for the tapped record offers the deny action.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_deny).getVisibility());
        detail.findViewById(R.id.cancel_action).performClick();
        assertFalse(detail.isShowing());
    }
}
