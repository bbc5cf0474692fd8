/*
 * On boot completion, launches the app whose package is held in fingerapp if it is installed and
 * then, 2 seconds later, the main.vamsystem.in.vamsystem app; otherwise it launches only the
 * latter. Launch intents come from getLaunchIntentForPackage, which sets FLAG_ACTIVITY_NEW_TASK,
 * as starting an activity from a receiver's context requires.
 */
package main.vamsystem.in.vamsystem.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

public class BootComplete extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
      final PackageManager pm = context.getPackageManager();

       /**
       * Start the POS app first if installed, then the attendance app
       */
       String fingerapp = "com.singular.mpos.audio.sdk";
       if (isPackageExisted(fingerapp,context)) {
         context.startActivity(pm.getLaunchIntentForPackage(fingerapp));

          // The Handler created in onReceive posts to the main looper, so the second launch runs
          // 2000 ms after the first, after onReceive has returned.
          new Handler().postDelayed(new Runnable() {

             @Override

             public void run() {
               Intent intent = pm.getLaunchIntentForPackage("main.vamsystem.in.vamsystem");
               context.startActivity(intent);

             }

           }, 2000);

       } else {
       context.startActivity(pm.getLaunchIntentForPackage("main.vamsystem.in.vamsystem"));

    }
      }



  }
  /**
   * Reports whether the package manager knows targetPackage; getPackageInfo throws
   * NameNotFoundException when it doesn't, and that becomes false.
   */
  public boolean isPackageExisted(String targetPackage, Context context) {
    PackageManager pm= context.getPackageManager();
    try {
      pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }
}
