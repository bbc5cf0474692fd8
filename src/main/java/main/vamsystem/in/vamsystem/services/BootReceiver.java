/*
 * Only the boot-completed action is acted on; any other broadcast reaching this receiver is
 * ignored, and a fresh AlarmReceiver does the scheduling.
 */
package main.vamsystem.in.vamsystem.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by AlarmReceiver.setAlarm: after a reboot it arms the offline-sync alarm again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new AlarmReceiver().setAlarm(context);
        }
    }
}
