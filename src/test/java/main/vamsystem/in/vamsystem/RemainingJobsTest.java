/*
 * Covers the emergency alert screen, the device info screen, the boot receivers and the auto-start
 * service against the test backend. emergencyScreen inserts two contact persons before it builds
 * the screen, and pick drives the search dialog that opens behind a field. The device info test
 * finds the saved ACRA report in the approved or unapproved folder. The boot test shows that when
 * the POS package is installed, its launcher starts first and MainActivity follows two seconds
 * later.
 */
package main.vamsystem.in.vamsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.main.DeviceInfo;
import main.vamsystem.in.vamsystem.main.EmergencyActivity;
import main.vamsystem.in.vamsystem.main.MainActivity;
import main.vamsystem.in.vamsystem.services.AutoStartUp;
import main.vamsystem.in.vamsystem.services.BootComplete;
import main.vamsystem.in.vamsystem.support.BackendTest;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;

public class RemainingJobsTest extends BackendTest {

    private EmergencyActivity emergencyScreen() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The contacts are inserted before the screen is built, so they are in the database when
        // it is created.
        db.insertDataDBcontacperson("Ramesh Kumar");
        db.insertDataDBcontacperson("Rani Verma");
        return Robolectric.buildActivity(EmergencyActivity.class).setup().get();
    }

    /** Opens the search dialog behind a field, types the text and taps the first item left. */
    private static void pick(TextView field, String typed) {
        field.performClick();
        BaseSearchDialogCompat<?> dialog = (BaseSearchDialogCompat<?>) ShadowDialog.getLatestDialog();
        dialog.getSearchBox().setText(typed);
        ListView list = dialog.getListView();
        // Builds the filtered rows as child views, so getChildAt(0) exists after the search text
        // changes.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void emergencyAlertGoesToTheChosenContactWithTheChosenMessage() {
        EmergencyActivity screen = emergencyScreen();
        TextView contact = screen.findViewById(R.id.emergencycontactsTextview);
        // Sending with no contact chosen only shows a toast.
        screen.findViewById(R.id.sendAlert).performClick();
        assertEquals("select Any Contact ", ShadowToast.getTextOfLatestToast());

        // Lower-case "rani" still finds "Rani Verma", and "fi" finds "Fire".
        pick(contact, "rani");
        pick((TextView) screen.findViewById(R.id.alrtmsgTextview), "fi");
        assertEquals("Rani Verma", contact.getText().toString());
        screen.findViewById(R.id.sendAlert).performClick();
        // The screen finishes once the alert has been sent.
        waitUntil("the alert", screen::isFinishing);
        assertEquals("Rani Verma", backend.alerts.get(0).get("alertTo"));
        assertEquals("Fire", backend.alerts.get(0).get("alertMessage"));
        assertEquals("Alert Sent!!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emergencyAlertToAllAndOffline() {
        EmergencyActivity screen = emergencyScreen();
        screen.findViewById(R.id.alertAll).performClick();
        waitUntil("the alert", screen::isFinishing);
        assertEquals("AllContacts", backend.alerts.get(0).get("alertTo"));
        // Alerting everyone without choosing a message sends "AllContacts" with the message
        // "select".
        assertEquals("select", backend.alerts.get(0).get("alertMessage"));

        EmergencyActivity offline = emergencyScreen();
        ConnectivityManager connectivity = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows a toast and sends nothing, so the backend still
        // holds one alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        offline.findViewById(R.id.alertAll).performClick();
        assertEquals("Connect to Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.alerts.size());
    }

    @Test
    public void deviceInfoShowsCopiesAndReportsTheDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SharedPedf", 0).edit().putString("companyname", "Acme Gate Works").commit();
        // The id is built the same way the screen builds it, so both text views and the clipboard
        // can be checked against it.
        String id = new DeviceUuidFactory(app).getDeviceUuid().toString();
        DeviceInfo screen = Robolectric.buildActivity(DeviceInfo.class).setup().get();
        assertEquals("Acme Gate Works", ((TextView) screen.findViewById(R.id.tv1)).getText().toString());
        assertEquals(id, ((TextView) screen.findViewById(R.id.tv2)).getText().toString());

        screen.findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.buttonSend).performClick();
        // Sending writes an ACRA report holding the device id and the build type.
        waitUntil("a saved ACRA report", () -> report(app) != null);
        String report = new String(Files.readAllBytes(report(app).toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("Device Id " + id));
        assertTrue(report, report.contains("\"Build Type\""));
        assertEquals("Device id sent", ShadowToast.getTextOfLatestToast());
    }

    private static File report(Context context) {
        // Looks in the approved folder first, then the unapproved one. It returns the first file
        // of the first folder that has any, or null if both are empty or cannot be listed.
        for (String folder : new String[]{"ACRA-approved", "ACRA-unapproved"}) {
            File[] files = context.getDir(folder, Context.MODE_PRIVATE).listFiles();
            if (files != null && files.length > 0) {
                return files[0];
            }
        }
        return null;
    }

    @Test
    public void bootStartsTheAppOrThePosAppFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // An intent that is not a boot event starts nothing.
        new BootComplete().onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
        assertNull(shadowOf(app).getNextStartedActivity());
        new BootComplete().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PackageInfo pos = new PackageInfo();
        pos.packageName = "com.singular.mpos.audio.sdk";
        // Installs the POS package with a launcher activity, so the boot receiver can find and
        // start it.
        shadowOf(app.getPackageManager()).installPackage(pos);
        ComponentName posLauncher = new ComponentName(pos.packageName, pos.packageName + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(posLauncher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(posLauncher, filter);
        new BootComplete().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(pos.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // At boot only the POS app starts at first; MainActivity follows once two seconds pass on
        // the main looper.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Creating the service is enough to show its start toast.
        Robolectric.buildService(AutoStartUp.class).create();
        assertEquals("Service Started vam system", ShadowToast.getTextOfLatestToast());
    }
}
