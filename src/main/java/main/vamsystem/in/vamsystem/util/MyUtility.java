/*
 * Static helpers shared by the screens: debug-only logging, toasts, empty-field checks, network
 * state, spoken prompts through one lazily built TextToSpeech, caption stamping onto photos, and a
 * download that rebuilds the local employee registration table. The speech helpers read their
 * language and company name from preferences on each call. updateAttandance identifies the device
 * by the per-install id from DeviceUuidFactory.
 */
package main.vamsystem.in.vamsystem.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import main.vamsystem.in.vamsystem.Modal.AttandanceFingermodal;
import main.vamsystem.in.vamsystem.Modal.AttandanceModelFinger;
import main.vamsystem.in.vamsystem.application.application;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.restclient.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared helpers of the screens: logging, toasts, field checks, network state, spoken messages,
 * photo stamping and the re-sync of the registered employees.
 */
public class MyUtility {

    private static final String TAG = "vamsystem";
    /**
     * One engine serves all speech: the first speak call builds it and later calls reuse it, and
     * nothing in this class releases it.
     */
    private static TextToSpeech textToSpeech;

    public static void print(String message) {
        // Debug builds only: the messages carry visitors' names, phone numbers and addresses.
        if (isDebugBuild()) {
            // String.valueOf turns a null message into the text null instead of failing.
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static boolean isDebugBuild() {
        application app = application.getInstance();
        // Without an application instance nothing counts as debug, so print stays silent.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * An empty field gets the message as its error and makes the check fail.
     */
    public static boolean validatingEmptyTextFields(EditText editText, String message) {
        // Trimming makes a field of only spaces count as empty.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(message);
            return false;
        }
        return true;
    }

    public static void maketoast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as maketoast except for the long display time.
     */
    public static void makeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Starts a speech input; a device without a speech recognizer gets a toast instead. */
    public static void startSpeechInput(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            maketoast(activity, "Opps! Your device doesn't support Speech to Text");
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Both older names below give the same answer as isConnected.
     */
    public static boolean CheckInternetConnectivity(Context context) {
        return isConnected(context);
    }

    public static boolean CheckInternetConnectivitylistener(Context context) {
        return isConnected(context);
    }

    public static void speaktext_thankyou(String name, Context context) {
        // A null name still speaks the thank-you, with nothing after it.
        speak(context, "Thank you " + (name == null ? "" : name));
    }

    public static void speaktextWelcome(Context context) {
        SharedPreferences sharedPedf = context.getSharedPreferences("SharedPedf", Context.MODE_PRIVATE);
        // A missing company name leaves only the welcome phrase.
        speak(context, "Welcome to " + sharedPedf.getString("companyname", ""));
    }

    public static void speaktextFaceDetection(Context context) {
        speak(context, "No face detected, please look at the camera");
    }

    /**
     * Speaks in Hindi unless the "speechLanguage" preference is false, then in UK English, as the
     * screens set up their own speech.
     */
    private static void speak(Context context, final String text) {
        // Read on every call, so a changed setting applies to the next message.
        final boolean hindi = context.getSharedPreferences("csp", Context.MODE_PRIVATE).getBoolean("speechLanguage", true);
        if (textToSpeech != null) {
            say(hindi, text);
            return;
        }
        // The first call speaks only from onInit, once the engine is ready, and a failed start
        // speaks nothing. The application context keeps the engine from holding on to a screen.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    say(hindi, text);
                }
            }
        });
    }

    private static void say(boolean hindi, String text) {
        // The language is set before each message because the setting may have changed;
        // QUEUE_FLUSH cuts off whatever is still being spoken, and the text doubles as the
        // utterance id.
        textToSpeech.setLanguage(hindi ? new Locale("hi") : Locale.UK);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    /**
     * Returns a copy of the photo with each non-empty line written on it, top to bottom.
     */
    public static Bitmap mark(Bitmap source, String... lines) {
        // Drawing needs a mutable bitmap, so the text goes onto a mutable ARGB_8888 copy and the
        // source stays as it was.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        // Text scales with the photo: a 1120 pixel wide image gets 40 pixel text, with the first
        // baseline at 60 and each later one 52 lower; null or empty lines take no room.
        paint.setTextSize(result.getWidth() / 28f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float y = paint.getTextSize() * 1.5f;
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                canvas.drawText(line, 10, y, paint);
                y += paint.getTextSize() * 1.3f;
            }
        }
        return result;
    }

    public static int convertDpToPixel(float dp) {
        // Uses the system display density, so 8 dp at density 2.0 gives 16 pixels, rounded to the
        // nearest pixel.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Downloads the registered employees and replaces the local registration table with them.
     */
    public static void updateAttandance(final Context context) {
        HashMap<String, String> map = new HashMap<>();
        // The request identifies this install by its persistent UUID under the key id.
        map.put("id", new DeviceUuidFactory(context).getDeviceUuid().toString());
        RestClient.getClient().updateAttandanceFinger(map).enqueue(new Callback<List<AttandanceFingermodal>>() {
            @Override
            public void onResponse(Call<List<AttandanceFingermodal>> call, Response<List<AttandanceFingermodal>> response) {
                // A failed call or an empty body returns before the drop, so the local table keeps
                // its old rows.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                // Runs once, before any insert and only after a good response; an entry whose
                // employee list is null adds nothing.
                databaseHelper.insertattandanceRegisterDrop();
                for (AttandanceFingermodal fingermodal : response.body()) {
                    if (fingermodal.getEmploy() == null) {
                        continue;
                    }
                    for (AttandanceModelFinger employee : fingermodal.getEmploy()) {
                        ContentValues values = new ContentValues();
                        values.put("name", employee.getName());
                        values.put("fingron", employee.getFingeridone());
                        values.put("fingrto", employee.getFingeridtow());
                        values.put("attendanceid", employee.getAttendancekey());
                        values.put("attandanceRfid", employee.getRfid());
                        databaseHelper.insertattandanceRegister(values);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<AttandanceFingermodal>> call, Throwable t) {
                // Failures are only printed; nothing retries from here.
                t.printStackTrace();
            }
        });
    }
}
