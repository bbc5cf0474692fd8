/*
 * Application subclass that stores itself in a static singleton when created and keeps a
 * device-open flag reachable through it. On creation it sets up ACRA crash reporting to send JSON
 * reports over HTTP. It then tags reports with the build type and, when saved, the company name
 * from private shared preferences.
 */
package main.vamsystem.in.vamsystem.application;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import main.vamsystem.in.vamsystem.BuildConfig;
import main.vamsystem.in.vamsystem.util.MyUtility;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;

public class application extends MultiDexApplication {
    private boolean deviceOpen;

    public boolean isDeviceOpen() {
        return deviceOpen;
    }

    public void setDeviceOpen(boolean val) {
        MyUtility.print("val " + val);
        deviceOpen = val;
    }


    /**
     * Assigned only in onCreate, so getInstance returns null until the application has been
     * created.
     */
    static application instance;

    public static application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        ACRA.init(this, new CoreConfigurationBuilder()


                //core configuration:
                .withBuildConfigClass(BuildConfig.class)
                .withReportFormat(StringFormat.JSON)
                .withPluginConfigurations(
                        new HttpSenderConfigurationBuilder()
                                .withUri("https://reports.example/crash/acra.php")
                                .build()
                ));


        // Exactly one of the two build-type values is attached, chosen by MyUtility.isDebugBuild.
        if (MyUtility.isDebugBuild()) {

            ACRA.getErrorReporter().putCustomData("Build Type", "Debug");
        } else {
            ACRA.getErrorReporter().putCustomData("Build Type", "Production");
        }

        SharedPreferences mSettings = getApplicationContext().getSharedPreferences("SharedPedf", Context.MODE_PRIVATE);

        // Because the default is an empty string, a missing key and a saved empty name are treated
        // alike, and no company field is added.
        if (mSettings.getString("companyname", "") != null && !(mSettings.getString("companyname", "").isEmpty())) {
            ACRA.getErrorReporter().putCustomData("company", mSettings.getString("companyname", ""));

        }

    }

}
