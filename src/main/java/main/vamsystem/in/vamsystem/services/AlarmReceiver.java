/*
 * Drains four offline queues in the app's SQLite database: camera attendance, fingerprint
 * attendance, visitor entries and visitor exits. setAlarm arms a wakeup alarm that repeats every
 * 30 seconds and enables BootReceiver. When the device has connectivity, each broadcast scans
 * every table and starts one asynchronous upload per row; each upload sends the device UUID as
 * "id" with the row's columns and, for tables that hold photos, the photo as multipart part
 * "bill". A row is removed only after the server reports success, and the static sending set stops
 * a row being sent twice while its call is pending. When the scans set all three flags,
 * cancelAlarm stops the alarm and disables BootReceiver.
 */
package main.vamsystem.in.vamsystem.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import main.vamsystem.in.vamsystem.Modal.AttandanceModel;
import main.vamsystem.in.vamsystem.Modal.Visitordetails;
import main.vamsystem.in.vamsystem.Modal.visitor.Result;
import main.vamsystem.in.vamsystem.Modal.visitor.VisitorModel;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Stay null until setAlarm or cancelAlarm fills them; both build the PendingIntent from
     * request code 0 and an Intent aimed at this class, so the two match.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    /**
     * Set at the start of onReceive. The scan methods and insertToDB_forExit read them, so none of
     * these may run before onReceive.
     */
    Context context;
    DatabaseHelper databaseHelper;
    /**
     * Start false and are only ever set to true, during this instance's scans. Each marks that a
     * queue was found empty or that a row with id 0 was seen; vistiorcam is set by either the
     * visitor scan or the exit scan.
     */
    boolean attancam = false;
    boolean attanfinger = false;
    boolean vistiorcam = false;
    /**
     * Queued rows whose upload is still under way, by table and id, so that a later pass does not
     * send them again. Passes and callbacks both run on the main thread.
     */
    static final Set<String> sending = new HashSet<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        MyUtility.print("Stopping alarm11" + attancam + attanfinger + vistiorcam);
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
        // Without connectivity no scan runs, the flags stay false, and the alarm keeps firing.
        if (MyUtility.CheckInternetConnectivitylistener(context)) {

            // Each scan only starts calls and returns. Responses arrive on the main thread after
            // onReceive has ended, so the flags reflect what the tables held at scan time, not how
            // the uploads turned out.
            getAlldataAttandacCam();
            uploadofflinedataAttandacFinger();
            uploadoffilineAlldataVisitor();
            uploadoffilineExitList();
        }


        // A table that still had rows leaves its flag false, so the alarm fires again in 30 s. For
        // example, a camera table with 2 rows keeps attancam false for this pass even if both
        // uploads then succeed; a later pass that finds the table empty sets it.
        if (attancam && attanfinger && vistiorcam) {
            MyUtility.print("Stopping alarm");
            // A receiver made for this broadcast has no alarmMgr of its own; cancelAlarm finds the
            // alarm that setAlarm armed.
            cancelAlarm(context);
        }
    }


    public void getAlldataAttandacCam() {
        // Any exception in this scan is printed and swallowed, so the scans after it in onReceive
        // still run.
        try {

            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from offline_data", null);
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                do {
                    // A row with id 0 is not uploaded; it marks the camera queue as done instead.
                    if (cursor.getInt(cursor.getColumnIndex("id")) != 0) {

                        HashMap<String, String> params = new HashMap<>();
                        // "id" in the request is the device UUID; the row's own id is passed
                        // separately and is used only for the sending key and for deletion.
                        params.put("id", new DeviceUuidFactory(context).getDeviceUuid().toString());
                        params.put("code", cursor.getString(cursor.getColumnIndex("code")));
                        params.put("date", cursor.getString(cursor.getColumnIndex("date")));
                        params.put("time", cursor.getString(cursor.getColumnIndex("time")));

                        File file = new File(cursor.getString(cursor.getColumnIndex("file")));
                        MyUtility.print("http:////" + cursor.getInt(cursor.getColumnIndex("id")));
                        // A row whose photo file is gone can never be uploaded, so it is deleted
                        // here rather than retried.
                        if (file.exists()) {
                            // Only the file name goes into the query; the file's bytes travel in
                            // the multipart body.
                            params.put("file", file.getName());
                            uploadOfflineDataAttandancCam(file, params, context, cursor.getInt(cursor.getColumnIndex("id")));
                        } else {
                            // db now holds the writable handle and is closed here, while the
                            // cursor from the readable query keeps moving.
                            db = databaseHelper.getWritableDatabase();
                            db.execSQL("DELETE FROM offline_data WHERE id=" + "'" + cursor.getInt(cursor.getColumnIndex("id")) + "';");
                            db.close();
                        }
                    } else {
                        attancam = true;
                        MyUtility.print("Stopping alarm attandanc Cam " + attancam);
                    }

                } while (cursor.moveToNext());
            } else {
                attancam = true;
                MyUtility.print("Stopping alarm attandanc Cam " + attancam);
            }
            cursor.close();

            db.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Fingerprint rows carry no photo; each row's fields go as query parameters through
     * attandanceEntry.
     */
    public void uploadofflinedataAttandacFinger() {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from offline_datafinger", null);
        cursor.moveToFirst();

        // An empty table sets attanfinger; rows are uploaded only when getCount is above zero.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndex("id")) != 0) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", new DeviceUuidFactory(context).getDeviceUuid().toString());
                        params.put("empid", cursor.getString(cursor.getColumnIndex("empid")));
                        params.put("date", cursor.getString(cursor.getColumnIndex("date")));
                        params.put("time", cursor.getString(cursor.getColumnIndex("time")));
                        MyUtility.print("http:////" + cursor.getInt(cursor.getColumnIndex("id")));
                        uploadOfflineDataAttandancFinger(params, context, cursor.getInt(cursor.getColumnIndex("id")));

                    } else {
                        attanfinger = true;
                    }

                } while (cursor.moveToNext());
            } else {
                vistiorcam = true;
            }
        } else {
            attanfinger = true;
        }
        cursor.close();
        db.close();
    }

    public void uploadoffilineAlldataVisitor() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from offline_dataVisitor", null);
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndex("id")) != 0) {

                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", new DeviceUuidFactory(context).getDeviceUuid().toString());
                        params.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        params.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
                        params.put("address", cursor.getString(cursor.getColumnIndex("address")));
                        params.put("gps", cursor.getString(cursor.getColumnIndex("gps")));
                        params.put("reason", cursor.getString(cursor.getColumnIndex("reason")));
                        params.put("contactperson", cursor.getString(cursor.getColumnIndex("contactperson")));
                        params.put("date", cursor.getString(cursor.getColumnIndex("date")));
                        params.put("time", cursor.getString(cursor.getColumnIndex("time")));
                        params.put("visitor_key", cursor.getString(cursor.getColumnIndex("visitor_key")));

                        File file = new File(cursor.getString(cursor.getColumnIndex("file")));
                        MyUtility.print("http:////" + cursor.getInt(cursor.getColumnIndex("id")));
                        if (file.exists()) {
                            params.put("file", file.getName());

                            uploadOfflineDataVistior(file, params, context, cursor.getInt(cursor.getColumnIndex("id")),
                                    cursor.getString(cursor.getColumnIndex("visitor_key")));

                        } else {
                            // An IllegalStateException from opening or using the database here is
                            // ignored, and the row stays queued for a later pass.
                            try {
                                db = databaseHelper.getWritableDatabase();
                                db.execSQL("DELETE FROM offline_dataVisitor WHERE id=" + "'" + cursor.getInt(cursor.getColumnIndex("id")) + "';");
                                db.close();
                            } catch (IllegalStateException ignored) {
                            }
                        }
                    } else {
                        vistiorcam = true;
                    }

                } while (cursor.moveToNext());
            } else {
                vistiorcam = true;

            }
        } else {
            vistiorcam = true;

        }
        cursor.close();
        db.close();

    }


    public void uploadoffilineExitList() {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from visitor_Exit_OFFLine", null);
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndex("id")) != 0) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", new DeviceUuidFactory(context).getDeviceUuid().toString());
                        // The exit table's "number" column is sent under the name "value".
                        params.put("value", cursor.getString(cursor.getColumnIndex("number")));
                        params.put("visitorkey", cursor.getString(cursor.getColumnIndex("visitorkey")));
                        params.put("date", cursor.getString(cursor.getColumnIndex("date")));
                        params.put("time", cursor.getString(cursor.getColumnIndex("time")));


                        File file = new File(cursor.getString(cursor.getColumnIndex("file")));
                        MyUtility.print("http:////" + cursor.getInt(cursor.getColumnIndex("id")));
                        if (file.exists()) {
                            params.put("file", file.getName());
                            exitVisitor(file, params, context, cursor.getInt(cursor.getColumnIndex("id")));
                        } else {
                            try {
                                db = databaseHelper.getWritableDatabase();
                                db.execSQL("DELETE FROM visitor_Exit_OFFLine WHERE id=" + "'" + cursor.getInt(cursor.getColumnIndex("id")) + "';");
                                db.close();
                            } catch (IllegalStateException ignored) {
                            }
                        }
                    } else {
                        vistiorcam = true;

                    }

                } while (cursor.moveToNext());


            } else {
                vistiorcam = true;

            }
        } else {
            vistiorcam = true;

        }
        cursor.close();
        db.close();

    }


    /**
     * An instance method, unlike the other uploads, because on success insertToDB_forExit uses
     * this receiver's databaseHelper field.
     */
    public void uploadOfflineDataVistior(final File uriTarget, final HashMap<String, String> params, final Context context, final int id, final String visitor_key) {
        // The key joins table name and row id, so row 7 gives "offline_dataVisitor7". add returns
        // false when that key is already present, and the method then returns without sending a
        // request.
        if (!sending.add("offline_dataVisitor" + id)) {
            return;
        }
        final DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // The file body is read when the request is sent, so the photo must still exist then; it
        // is deleted only after the server accepts it.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/image"),
                uriTarget);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("bill", uriTarget.getName(), fileBody).build();

        // getClient builds a new Retrofit client for every upload.
        Call<VisitorModel> call = RestClient.getClient().uploadPhoto(multipartBody, params);

        call.enqueue(new Callback<VisitorModel>() {
            @Override
            public void onResponse(Call<VisitorModel> call, Response<VisitorModel> response) {
                // The key is removed before the result is checked, so a rejected or failed upload
                // is picked up again by the next pass.
                sending.remove("offline_dataVisitor" + id);
                // Success needs an HTTP 2xx status, no error body and a result whose error code is
                // 0.
                if (response != null && response.isSuccessful() && response.errorBody() == null && response.body().getResult().getError() == 0) {

                    // The photo is deleted, then the returned visitor is stored for the exit list,
                    // then the queue row is deleted. If the row survives after its photo is gone,
                    // the next scan finds no file and drops the row.
                    if (uriTarget.exists()) {
                        uriTarget.delete();
                    }
                    SQLiteDatabase db = databaseHelper.getWritableDatabase();


                    insertToDB_forExit(uriTarget, response.body().getResult());



                    db.execSQL("DELETE FROM offline_dataVisitor WHERE id=" + "'" + id + "';");
                    db.close();


                }
            }

            @Override
            public void onFailure(Call<VisitorModel> call, Throwable t) {
                sending.remove("offline_dataVisitor" + id);
                t.printStackTrace();

            }
        });

    }


    /**
     * Stores an uploaded visitor for the offline exit list.
     */
    private void insertToDB_forExit(File uriTarget, Result message) {
        // Copies name, phone as "mobile", otp, and the server's entry key as "visitor_key" into
        // the exit-list table through DatabaseHelper.
        MyUtility.print("inserting otp 0");
        ContentValues values = new ContentValues();
        values.put("name", message.getName());
        values.put("mobile", message.getPhone());
        values.put("otp", message.getOtp());
        values.put("visitor_key", message.getEntorykey());
        databaseHelper.insert_OfflineVisitor_toExit(values);

    }

    /**
     * Updates the OTP of a visitor in the offline exit list.
     */
    private void updateToDB_forExit(File uriTarget, String otp, String visitor_key) {
        // Writes only the otp column, for the exit-list row that DatabaseHelper selects by
        // visitor_key.
        MyUtility.print("databaseinsertin");
        ContentValues values = new ContentValues();
        values.put("otp", otp);
        databaseHelper.update_OfflineVisitor_toExit(values, visitor_key);
    }



    /**
     * Static, like the camera and fingerprint uploads, because it uses only its parameters and a
     * DatabaseHelper of its own; the exit photo is sent as part "bill".
     */
    public static void exitVisitor(final File uriTarget, final HashMap<String, String> params, final Context context, final int id) {
        if (!sending.add("visitor_Exit_OFFLine" + id)) {
            return;
        }
        final DatabaseHelper databaseHelper = new DatabaseHelper(context);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/image"),
                uriTarget);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("bill", uriTarget.getName(), fileBody).build();

        Call<Visitordetails> call = RestClient.getClient().exitVisitor(multipartBody, params);

        call.enqueue(new Callback<Visitordetails>() {
            @Override
            public void onResponse(Call<Visitordetails> call, Response<Visitordetails> response) {
                sending.remove("visitor_Exit_OFFLine" + id);
                // Success here is a result string equal to "1", ignoring case; on success the
                // photo is deleted and then the queue row.
                if (response != null && response.isSuccessful() && response.errorBody() == null && response.body().getResult().equalsIgnoreCase("1")) {

                    if (uriTarget.exists()) {
                        uriTarget.delete();
                    }
                    SQLiteDatabase db = databaseHelper.getWritableDatabase();
                    db.execSQL("DELETE FROM visitor_Exit_OFFLine WHERE id=" + "'" + id + "';");
                    db.close();


                }
            }

            @Override
            public void onFailure(Call<Visitordetails> call, Throwable t) {
                sending.remove("visitor_Exit_OFFLine" + id);
                t.printStackTrace();

            }
        });

    }

    public static void uploadOfflineDataAttandancCam(final File uriTarget, final HashMap<String, String> params, final Context context, final int id) {
        // Guarded by key "offline_data" plus the row id, so row 3 gives "offline_data3".
        if (!sending.add("offline_data" + id)) {
            return;
        }
        final DatabaseHelper databaseHelper = new DatabaseHelper(context);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/image"),
                uriTarget);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("bill", uriTarget.getName(), fileBody).build();

        Call<Visitordetails> call = RestClient.getClient().attandanceCam(multipartBody, params);

        call.enqueue(new Callback<Visitordetails>() {
            @Override
            public void onResponse(Call<Visitordetails> call, Response<Visitordetails> response) {
                sending.remove("offline_data" + id);
                // On a result of "1" the photo file goes first and the queue row second; any other
                // answer leaves both for a later pass.
                if (response != null && response.isSuccessful() && response.errorBody() == null && response.body().getResult().equalsIgnoreCase("1")) {
                    if (uriTarget.exists()) {
                        uriTarget.delete();
                    }
                    SQLiteDatabase db = databaseHelper.getWritableDatabase();
                    db.execSQL("DELETE FROM offline_data WHERE id=" + "'" + id + "';");
                    db.close();

                }
            }

            @Override
            public void onFailure(Call<Visitordetails> call, Throwable t) {
                sending.remove("offline_data" + id);
                t.printStackTrace();

            }
        });
    }

    /**
     * No file is involved, so success deletes only the queue row.
     */
    public static void uploadOfflineDataAttandancFinger(final HashMap<String, String> params, final Context context, final int id) {
        if (!sending.add("offline_datafinger" + id)) {
            return;
        }
        final DatabaseHelper databaseHelper = new DatabaseHelper(context);
        Call<AttandanceModel> call = RestClient.getClient().attandanceEntry(params);

        call.enqueue(new Callback<AttandanceModel>() {
            @Override
            public void onResponse(Call<AttandanceModel> call, Response<AttandanceModel> response) {
                sending.remove("offline_datafinger" + id);
                // Success is a result equal to "1", ignoring case; any other answer leaves the row
                // for the next alarm.
                if (response != null && response.isSuccessful() && response.errorBody() == null && response.body().getResult().equalsIgnoreCase("1")) {
                    SQLiteDatabase db = databaseHelper.getWritableDatabase();
                    db.execSQL("DELETE FROM offline_datafinger WHERE id=" + "'" + id + "';");
                    db.close();

                }
            }

            @Override
            public void onFailure(Call<AttandanceModel> call, Throwable t) {
                sending.remove("offline_datafinger" + id);
                t.printStackTrace();

            }
        });
    }


    public void setAlarm(Context context) {
        MyUtility.print("start alarm reciever");
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with flags 0; cancelAlarm must build an identical PendingIntent for the
        // cancel to match this one.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 30);

        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first
        // broadcast fires at once and then every 30,000 ms. The WAKEUP type wakes the device for
        // each one.
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, 30 * 1000, alarmIntent);


        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the app's process alive while the component's enabled state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);



        // Enable {@code BootReceiver} to automatically restart the alarm when the
        // device is rebooted.
    }

    public void cancelAlarm(Context context) {
        // An instance that did not set the alarm looks up the same PendingIntent to cancel it.
        if (alarmMgr == null) {
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        }
        // Guards against getSystemService returning no AlarmManager.
        if (alarmMgr != null) {
            // Cancels both the alarm and the PendingIntent itself, so a later getBroadcast with
            // the same arguments creates a fresh one.
            alarmMgr.cancel(alarmIntent);
            alarmIntent.cancel();
        }

        // Disable {@code BootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        MyUtility.print("Stopping alarm done");
    }

}
