/*
 * Displays the stored company name and this device's UUID, with buttons to close the screen, copy
 * the id to the clipboard, or send it as a silent ACRA report.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;

import org.acra.ACRA;

public class DeviceInfo extends Activity {

	EditText et;
	Button bt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			// Reads the hardware-acceleration flag constant by reflection at runtime; if the
			// lookup fails, the exception is ignored and the window keeps its default flags.
			int flag_hardwareAccelerated = WindowManager.LayoutParams.class.getDeclaredField("FLAG_HARDWARE_ACCELERATED").getInt(null);
			getWindow().setFlags(flag_hardwareAccelerated, flag_hardwareAccelerated);
			}catch (Exception e){
		   }
		setContentView(R.layout.deviceinfo);
		TextView tv = findViewById(R.id.tv1);
		TextView tv2 = findViewById(R.id.tv2);
		// The company name comes from the "SharedPedf" preferences file and shows as empty when
		// not set.
		SharedPreferences sp = getSharedPreferences("SharedPedf", MODE_PRIVATE);
		tv.setText(sp.getString("companyname", ""));
		tv2.setText(new DeviceUuidFactory(this).getDeviceUuid()
				.toString());
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.buttonCopy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Device Id", new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
						clipboard.setPrimaryClip(clip);
						Toast.makeText(DeviceInfo.this, "Device id copied", Toast.LENGTH_LONG).show();
					}
				});
		
		findViewById(R.id.buttonSend).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String deviceId = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();

						// Wrapping the id in a Throwable lets the silent report carry it in the
						// message without crashing the app.
						Throwable throwable = new Throwable("Device Id " + deviceId);
						ACRA.getErrorReporter().handleSilentException(throwable);
						
						Toast.makeText(DeviceInfo.this, "Device id sent", Toast.LENGTH_LONG).show();
					}
				});
	}
}
