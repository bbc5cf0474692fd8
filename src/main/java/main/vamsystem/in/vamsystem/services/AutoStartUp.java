/*
 * A started service whose only work is showing a long toast when it is created; onBind returns
 * null, so it refuses binding.
 */
package main.vamsystem.in.vamsystem.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

public class AutoStartUp extends Service {
  @Override
  public void onCreate() {
    super.onCreate();
    Toast.makeText(this, "Service Started vam system", Toast.LENGTH_LONG).show();

  }



  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
