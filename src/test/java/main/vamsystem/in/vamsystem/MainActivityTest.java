/*
 * Launches MainActivity against the test backend and checks what the first sync stores, where each
 * home button goes under the csp flags, the repeating offline-sync alarm, the boot receiver and
 * RFID card entry. launch waits until the reasons and the registrations have been synced before
 * any test goes on. started discards any pending started intent before it clicks, so the class it
 * returns belongs to that click alone, or is null if the click started nothing.
 */
package main.vamsystem.in.vamsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import main.vamsystem.in.vamsystem.AndroidBSP.FingerPrintUpdate;
import main.vamsystem.in.vamsystem.FaceRecognitionFiles.RecognitionActivity;
import main.vamsystem.in.vamsystem.FaceRecognitionFiles.TrainActivityList;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.main.AppSettings;
import main.vamsystem.in.vamsystem.main.AttandanceCam;
import main.vamsystem.in.vamsystem.main.DeviceInfo;
import main.vamsystem.in.vamsystem.main.EmergencyActivity;
import main.vamsystem.in.vamsystem.main.MainActivity;
import main.vamsystem.in.vamsystem.main.PickDropActivity;
import main.vamsystem.in.vamsystem.main.PickDropData;
import main.vamsystem.in.vamsystem.main.PoliceActivity;
import main.vamsystem.in.vamsystem.main.RequestPermissions;
import main.vamsystem.in.vamsystem.main.Visitor;
import main.vamsystem.in.vamsystem.main.VisitorNewDesign;
import main.vamsystem.in.vamsystem.main.Visitor_final_exit_activity;
import main.vamsystem.in.vamsystem.services.BootReceiver;
import main.vamsystem.in.vamsystem.support.BackendTest;

public class MainActivityTest extends BackendTest {

    private MainActivity launch() {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DatabaseHelper db = new DatabaseHelper(home);
        waitUntil("setup and registrations", () -> db.getAllReasons().size() == 4 && !db.getAllfromTable2().isEmpty());
        return home;
    }

    private static Class<?> started(MainActivity home, int buttonId) {
        ShadowActivity shadow = shadowOf(home);
        // Discards any intent still pending, such as the permission screen started at launch, so
        // the next read belongs to this click.
        shadow.getNextStartedActivity();
        home.findViewById(buttonId).performClick();
        Intent next = shadow.getNextStartedActivity();
        return next == null ? null : toClass(next);
    }

    private static Class<?> toClass(Intent intent) {
        try {
            // Turns the intent's component into a Class for the asserts; a class that cannot be
            // found fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launchSyncsTheSetupAndEachButtonOpensItsScreen() {
        MainActivity home = launch();
        ShadowActivity shadow = shadowOf(home);
        DatabaseHelper db = new DatabaseHelper(home);
        // The placeholder entries "Select Reason" and "Contact Person" come last, after the synced
        // values.
        assertEquals(Arrays.asList("Meeting", "Delivery", "Interview", "Select Reason"), db.getAllReasons());
        assertEquals(Arrays.asList("Ramesh Kumar", "Rani Verma", "Suresh Patel", "Contact Person"), db.getAllcontactpersons());
        // Attendance codes read "name -- id", and entry 1 is Bharat with E102, the same person the
        // face tests use.
        assertEquals("Bharat -- E102", db.getAllattandancecode(false).get(1));
        assertEquals("E103", db.getAllfromTable2().get(2).getAttandanceId());
        assertEquals("Acme Gate Works", home.getSharedPreferences("SharedPedf", 0).getString("companyname", ""));
        assertEquals("Acme Gate Works", ((TextView) home.findViewById(R.id.companyName)).getText().toString());
        SharedPreferences csp = home.getSharedPreferences("csp", 0);
        assertEquals("Dehradun, Uttarakhand", csp.getString("gps", ""));
        assertEquals("local-face-key", csp.getString("dummykey", ""));
        assertEquals("local-face-secret", csp.getString("dummykey1", ""));

        // The first screen started at launch is the permission request.
        assertEquals(RequestPermissions.class, toClass(shadow.getNextStartedActivity()));
        assertEquals(Visitor.class, started(home, R.id.buttonVisitorEntry));
        csp.edit().putBoolean("visitorNewUi", true).commit();
        assertEquals(VisitorNewDesign.class, started(home, R.id.buttonVisitorEntry));
        csp.edit().putBoolean("policeApp", true).commit();
        // With both visitorNewUi and policeApp set, the visitor button opens the police screen, so
        // policeApp takes precedence.
        assertEquals(PoliceActivity.class, started(home, R.id.buttonVisitorEntry));

        // As launched, attendance opens pick and drop; with pickdrop off it opens face
        // recognition, and with faceattandance also off it opens AttandanceCam.
        assertEquals(PickDropActivity.class, started(home, R.id.buttonAttendance));
        csp.edit().putBoolean("pickdrop", false).commit();
        assertEquals(RecognitionActivity.class, started(home, R.id.buttonAttendance));
        csp.edit().putBoolean("faceattandance", false).commit();
        home.findViewById(R.id.buttonAttendance).performClick();
        Intent attendance = shadow.getNextStartedActivity();
        assertEquals(AttandanceCam.class, toClass(attendance));
        // The default passed here is true, so a false result shows the screen put false into the
        // extra itself.
        assertFalse(attendance.getBooleanExtra("isPickDropEnabled", true));

        assertEquals(Visitor_final_exit_activity.class, started(home, R.id.buttonVisitorExit));
        assertEquals(PickDropData.class, started(home, R.id.buttonPickDropRecords));
        assertEquals(EmergencyActivity.class, started(home, R.id.buttonEmergency));
        assertEquals(TrainActivityList.class, started(home, R.id.buttonFaceRegistration));
        assertEquals(FingerPrintUpdate.class, started(home, R.id.buttonFingerprint));
        assertEquals(AppSettings.class, started(home, R.id.buttonSettings));
        assertEquals(DeviceInfo.class, started(home, R.id.buttonDeviceInfo));
    }

    @Test
    public void clubMembersAreSyncedWhenTheClubIsEnabled() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("csp", 0).edit().putBoolean("clubenabled", true).commit();
        launch();
        DatabaseHelper db = new DatabaseHelper(app);
        waitUntil("club members", () -> db.getTotalCountTempdata().size() == 1);
        assertEquals("Deepak", db.getClubTempdata("9876500001").getName());
    }

    @Test
    public void offlineSyncAlarmIsArmedAtLaunchAndAgainAfterBoot() {
        MainActivity home = launch();
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The offline sync repeats every 30 seconds (30 * 1000 ms).
        assertEquals(30 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        ComponentName bootReceiver = new ComponentName(home, BootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                home.getPackageManager().getComponentEnabledSetting(bootReceiver));

        // Clears the alarms so the next assert shows that BootReceiver arms the alarm again.
        shadowOf(alarms).getScheduledAlarms().clear();
        new BootReceiver().onReceive(home, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    private static void scan(MainActivity home, String card) {
        EditText field = home.findViewById(R.id.rfidInput);
        field.setText(card);
        // Sends Enter key down to submit the typed card number.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void rfidCardMarksItsOwnersAttendanceOrIsQueuedOffline() throws Exception {
        MainActivity home = launch();
        // An unknown card goes first; only the known card 0001234502 posts attendance, for E102.
        scan(home, "0009999999");
        scan(home, "0001234502");
        waitUntil("attendance of the card's owner", () -> backend.attendance.size() == 1);
        // Waits a little longer to show that no late second post arrives.
        Thread.sleep(300);
        assertEquals(1, backend.attendance.size());
        assertEquals("E102", backend.attendance.get(0).empid);
        // The card field is cleared after a scan.
        assertEquals("", ((EditText) home.findViewById(R.id.rfidInput)).getText().toString());

        backendDown();
        // With the backend down, the scan is queued as a row in offline_datafinger.
        scan(home, "0001234501");
        waitUntil("queued scan", () -> rows("offline_datafinger") == 1);
    }
}
