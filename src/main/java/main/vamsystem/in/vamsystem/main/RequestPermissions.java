package main.vamsystem.in.vamsystem.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;

import java.util.Arrays;

import main.vamsystem.in.vamsystem.R;

/**
 * Transparent screen that requests the five runtime permissions as soon as it starts and closes
 * itself on a result or a decline.
 */
public class RequestPermissions extends Activity implements OnPermissionCallback {
    private final String[] MULTI_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    Context mContext;
    private PermissionHelper permissionHelper;
    int resultCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparentbackground_permission);
         mContext=RequestPermissions.this;
        permissionHelper = PermissionHelper.getInstance(this);
        // The request starts immediately, so the layout only serves as the backdrop for the system
        // prompts.
        permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
    }

    private void sendresult(){
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The counter is only used in the log line below.
        resultCount++;
        Log.v("PERMISSION", "onRequestPermissionsResult() " + Arrays.toString(permissions) + "\nRequest Code: " + requestCode+"\nGrand Results: "+resultCount+"   length: "+MULTI_PERMISSIONS.length);
        // Forwarded to the helper first so its grant and decline callbacks run before this
        // activity may finish. Only request code 1 finishes the screen here.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
          sendresult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("PERMISSION", "onActivityResult()");
        permissionHelper.onActivityForResult(requestCode);
    }

    // called when the requested permissions are granted
    @Override
    public void onPermissionGranted(@NonNull String[] permissionNames) {
        Log.v("PERMISSION", "onPermissionGranted() " + Arrays.toString(permissionNames));

    }
    // if permission is not granted this will be called
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionsName) {
        Log.v("PERMISSION", "onPermissionDeclined() " + Arrays.toString(permissionsName));
        // The first decline finishes the activity.
        sendresult();
    }

    // if permission is already granted, this will be called
    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        Log.v("PERMISSION", "onPermissionPreGranted() " + permissionsName);
        // Called once per already granted permission. The first such call closes the screen.
        sendresult();
    }

    // this will be called after refusing a permission, try again or do what you want to do
    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Log.v("PERMISSION", "onPermissionNeedExplanation() " + permissionName);
        // Asks again right away, with no explanation shown to the user.
        permissionHelper.requestAfterExplanation(permissionName);
    }

    // this will be called when you check don't show me again
    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        // Only logged. The screen is not finished here.
        Log.i("ReallyDeclined", "Permission " + permissionName + " can only be granted from settingsScreen");
    }

    // this will be called on pre-Marshmallow device.
    @Override
    public void onNoPermissionNeeded() {
        // Nothing to ask before Marshmallow, so the screen closes.
        Log.v("PERMISSION", "onNoPermissionNeeded() fallback for pre Marshmallow ");
        sendresult();
    }
}
