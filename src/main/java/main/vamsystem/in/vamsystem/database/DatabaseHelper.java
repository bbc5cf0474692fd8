/*
 * Stores the kiosk's local data in one SQLite database: visitor reasons and contact persons,
 * attendance codes, registered attendees with RFID and face ids, a visitor phone cache, club temp
 * counts, and offline queues for attendance, RFID scans, visitor entry and exit, and pick/drop.
 * Most write methods call onCreate on the open database before writing, so any table removed by
 * one of the drop methods is recreated empty before the insert. List readers walk a cursor from
 * moveToFirst to isAfterLast, skip null or empty values, and some append a hint entry as the last
 * element for a spinner. An RFID scan flows from checkIfRFID_Exists to rfidExits, which posts to
 * the server and, when that fails, queues the scan through insertToDB into the offline fingerprint
 * table.
 */
package main.vamsystem.in.vamsystem.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import main.vamsystem.in.vamsystem.FaceRecognitionFiles.utils.FaceModel;
import main.vamsystem.in.vamsystem.Modal.AttandanceListModel;
import main.vamsystem.in.vamsystem.Modal.AttandanceModel;
import main.vamsystem.in.vamsystem.Modal.Clubdata;
import main.vamsystem.in.vamsystem.Modal.SampleModel;
import main.vamsystem.in.vamsystem.Modal.visitor.VisitorPhoneDataDb;
import main.vamsystem.in.vamsystem.application.application;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every table is created with CREATE TABLE IF NOT EXISTS, so calling onCreate again only creates
 * tables that are missing and leaves existing rows alone.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file name handed to SQLiteOpenHelper; all tables below live in this one file.
     */
    private static String DB_NAME = "vamsystem";
    /**
     * Holds three kinds of rows: contact reasons, contact persons and attendance codes. Each
     * insert method fills only its own columns and leaves the others null, which is how the list
     * readers tell the kinds apart.
     */
    private static String TABLE_VISITOR_DATA = "visitor_data";



    /**
     * Registered attendees with name, phone, attendance id, RFID code and face id; read by the
     * RFID lookup and the face lookup.
     */
    private static String TABLE_ATTAN_DATA = "attan_data";

    /**
     * Offline attendance records with code, date, time, file and type, read back by
     * getAlldataAttandacCam.
     */
    private static String TABLE_OFFLINE_DATA = "offline_data";

    /**
     * Queue of RFID attendance scans that could not be sent; filled by insertToDB.
     */
    private static String TABLE_OFFLINE_DATA_FINGER = "offline_datafinger";

    /**
     * Visitors currently inside, matched by otp or mobile on exit and removed by visitor_key.
     */
    private static String TABLE_VISITOR_ENTERED = "visitor_Entered";

    private static String TABLE_VISITOR_EXIT_OFFLINE = "visitor_Exit_OFFLine";

    /**
     * Pick/drop records; rows are updated by matching their time text.
     */
    private static String TABLE_PICKDROP_OFFLINE = "pickdrop_OFFLine";

    /**
     * Visitor name and address cached per phone number.
     */
    private static String TABLE_VISITOR_PHONE = "visitor_phone";

    /**
     * Maps a face id to an attendance id.
     */
    private static String   TABLE_FACE_ATTANDANCE = "faceattandance";

    /**
     * Club member counts; rows are read and updated by phone number.
     */
    private static String   TABLE_TEMP_DATA = "tempdata";

    //The below table is used for storing the visitors for offline
    private static String TABLE_OFFLINE_DATA_VISITOR = "offline_dataVisitor";


    /**
     * An id declared INTEGER PRIMARY KEY is the rowid alias, so SQLite assigns it when an insert
     * leaves it out.
     */
    private static final String CREATE_TABLE_VISITOR_DATA = "CREATE TABLE IF NOT EXISTS " +
            TABLE_VISITOR_DATA
            + "( "
            + "id INTEGER PRIMARY KEY,"
            + "contactpersondb TEXT,"
            + "contactreasondb TEXT,"
            + "attandanceCode TEXT,"
            + "attandanceName TEXT,"
            + "attandanceRfid TEXT)";


    private static final String CREATE_TABLE_ATTAN_DATA = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_ATTAN_DATA
            + "( "
            + "id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "phone TEXT,"
            + "fingron TEXT,"
            + "fingrto TEXT,"
            + "attendanceid TEXT,"
            + "attandanceRfid TEXT,"
            + " faceid INTEGER)";


    private static final String CREATE_TABLE_OFFLINEDATA = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_OFFLINE_DATA
            + "( "
            + "id INTEGER PRIMARY KEY,"
            + "code TEXT,"
            + "date TEXT,"
            + "time TEXT,"
            + "file TEXT,"
            + "type TEXT)";


    private static final String CREATE_TABLE_OFFLINEDATAVisitor = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_OFFLINE_DATA_VISITOR
            + "( "
            + "id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "phone TEXT,"
            + "address TEXT,"
            + "date TEXT,"
            + "time TEXT,"
            + "gps TEXT,"
            + "reason TEXT,"
            + "contactperson TEXT,"
            + "file TEXT,"
            + "visitor_key TEXT)";

    private static final String CREATE_TABLE_OFFLINEDATAFinger = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_OFFLINE_DATA_FINGER
            + "( "
            + "id INTEGER PRIMARY KEY,"
            + "date TEXT,"
            + "time TEXT,"
            + "empid TEXT)";

    private static final String CREATE_TABLE_Visitor_Entered = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_VISITOR_ENTERED
            + "( "
            + "id INTEGER PRIMARY KEY,"
            + "mobile TEXT,"
            + "visitor_key TEXT,"
            + "name TEXT,"
            + "otp TEXT)";


    private static final String CREATE_TABLE_Visitor_Exit = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_VISITOR_EXIT_OFFLINE
            + "( "
            + "id INTEGER PRIMARY KEY,"
            + "number TEXT,"
            + "visitorkey TEXT,"
            + "file TEXT,"
            + "date TEXT,"
            + "time TEXT)";

    /**
     * allowdeny takes 2 when an insert does not supply it, and getAllAttandanceList passes that
     * value through unchanged.
     */
    private static final String CREATE_TABLE_PICKDROP = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_PICKDROP_OFFLINE
            + "("
            + "id integer primary key autoincrement,"
            + "uniqueId text,"
            + "pickername text,"
            + "studentname text,"
            + "pickuptype text, "
            + "date text,"
            + "time text," +
            "entry_time text, " +

            "largeImage text," +
            "allowdeny INTEGER DEFAULT 2" + ")";

    /**
     * number is the primary key, so a second plain insert with the same number fails.
     * insertVisitorPhoneData avoids this by updating first.
     */
    private static final String CREATE_TABLE_Visitor_PhoneData = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_VISITOR_PHONE
            + "("
            +" number TEXT PRIMARY KEY,"
            + " name TEXT,"
            + "address TEXT"+ ")";

    private static final String CREATE_TABLE_FaceMappingToAttandance = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_FACE_ATTANDANCE
            + "("
            +" id integer primary key autoincrement,"
            + " faceId  integer,"
            + " attandanceid TEXT"+ ")";

    /**
     * total, dcount and entrycount are integers. update_TempData increments entrycount by phone.
     */
    private static final String CREATE_TABLE_TEMP_DATA = "CREATE TABLE  IF NOT EXISTS " +
            TABLE_TEMP_DATA
            + "("
            +" id integer primary key autoincrement,"
            + " empid TEXT,"
            + " name TEXT,"
            + " phone TEXT,"
            + "total INTEGER,"
            + "dcount INTEGER, "
            + "entrycount INTEGER"+ ")";

    public DatabaseHelper(Context context) {
        // Schema version 1. onUpgrade runs only when this number is raised above the version
        // stored on the device.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The order does not matter, because no table references another.
        db.execSQL(CREATE_TABLE_VISITOR_DATA);
     db.execSQL(CREATE_TABLE_ATTAN_DATA);
        db.execSQL(CREATE_TABLE_OFFLINEDATA);
        db.execSQL(CREATE_TABLE_OFFLINEDATAVisitor);
        db.execSQL(CREATE_TABLE_OFFLINEDATAFinger);
        db.execSQL(CREATE_TABLE_Visitor_Entered);
        db.execSQL(CREATE_TABLE_Visitor_Exit);
        db.execSQL(CREATE_TABLE_PICKDROP);
        db.execSQL(CREATE_TABLE_Visitor_PhoneData);
        db.execSQL(CREATE_TABLE_FaceMappingToAttandance);
        db.execSQL(CREATE_TABLE_TEMP_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Only visitor_data is dropped. The onCreate call then recreates it, and the IF NOT EXISTS
        // clause skips every other table, so their rows survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISITOR_DATA);

        // Create table again
        onCreate(db);
    }

    /**
     * Clears reasons, contact persons and attendance codes all at once, since they share one
     * table. It then recreates the table empty.
     */
    public void droptable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISITOR_DATA);

        // Create table again
        onCreate(db);
    }


    /**
     * Empties the club temp table by dropping it and recreating it.
     */
    public void dropClubtable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP_DATA);

        // Create table again
        onCreate(db);
    }





    /**
     * This function is to add reason type to contact visitor
     * @param reason
     * @return
     */
    public boolean insertDataDB(String  reason) {
        // Returns true whatever the insert does. SQLiteDatabase.insert reports an error as -1, and
        // that value is not looked at.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Only the reason column is set, so this row is skipped by the contact-person and
        // attendance-code readers, which need their own column to be non-empty.
        contentValues.put("contactreasondb", reason);


        db.insert(TABLE_VISITOR_DATA, null, contentValues);
        return true;
    }

    /**
     * This function is to add the contactpersons to contact visitor
     * @param cantact_person
     * @return
     */
    public boolean insertDataDBcontacperson(String  cantact_person) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("contactpersondb", cantact_person);


        db.insert(TABLE_VISITOR_DATA, null, contentValues);
        return true;
    }
    /**
     * This function is to add an attandance code with its name and RFID code
     */
    public boolean insertDataDBattandance(String  code,String name,String rfidCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // All three columns go into one row. getAllattandancecode later shows it as "name -- code"
        // and keeps it only while the code is non-empty.
        contentValues.put("attandanceCode", code);
        contentValues.put("attandanceName", name);
        contentValues.put("attandanceRfid", rfidCode);


        db.insert(TABLE_VISITOR_DATA, null, contentValues);
        return true;
    }

    /**
     * Acts as an upsert on the number key, with the values holding the key itself.
     */
    public boolean insertVisitorPhoneData(String  number,String  name,String address) {

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", address);
        values.put("number", number);
        SQLiteDatabase db = this.getWritableDatabase();
        // Recreates the phone table if it was dropped, so the update below does not fail on a
        // missing table.
        this.onCreate(db);

        //Check weather the number is already in the DB.
       int i =  db.update(TABLE_VISITOR_PHONE, values, "number=?", new String[] { number });
       // update returns how many rows matched. With 0, the number is new and is inserted. With 1,
       // the stored name and address were overwritten and no insert is needed.
       if(i ==0){
           db.insert(TABLE_VISITOR_PHONE, null, values);
       }
        return true;

    }

    /**
     * The caller supplies a ContentValues using this table's column names, faceId and
     * attandanceid. The autoincrement id is assigned by SQLite.
     */
    public boolean insertFaceIdWithattandanceId(ContentValues values) {

        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);
        db.insert(TABLE_FACE_ATTANDANCE, null, values);
        return true;
    }



    /**
     * This method is used to make entry to database
     * @param contentValues
     * @return
     */
    public boolean insertattandanceRegister(ContentValues contentValues) {
        // The keys in the caller's ContentValues must match attan_data columns. An unknown key
        // makes the insert fail, and that failure is not reported because true is returned.
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);

        db.insert(TABLE_ATTAN_DATA, null, contentValues);
        return true;
    }



    /**
     * Drop the attandance table and create it again
     * @return
     */
    public boolean insertattandanceRegisterDrop() {
        // Removes every registered attendee, then recreates attan_data empty.
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTAN_DATA);

        // Create table again
        onCreate(db);
        return true;
    }


    /**
     * This is to insert offline data to offline_table
     * that is Attandance module
     * @param contentValues
     * @return
     */
    public boolean insert_OfflineDataAttandance(ContentValues contentValues) {
        // Queues an attendance record in offline_data.
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);

        db.insert(TABLE_OFFLINE_DATA, null, contentValues);
        return true;
    }


    /**
     * When a visitor is exit the same visitor details are added to Exit offline
     * @param contentValues
     * @return
     */
    public boolean insert_OfflineAfterExit(ContentValues contentValues) {
        // Inserts into visitor_Exit_OFFLine, whose columns are number, visitorkey, file, date and
        // time.
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);
        db.insert(TABLE_VISITOR_EXIT_OFFLINE, null, contentValues);
        return true;
    }

    /**
     * Insert the visitor details to offline data
     * @param contentValues
     * @return
     */
    public boolean insert_OfflineDataVisitor(ContentValues contentValues) {
        // Inserts into offline_dataVisitor, whose columns include visitor_key, gps and
        // contactperson.
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);
        db.insert(TABLE_OFFLINE_DATA_VISITOR, null, contentValues);
        return true;
    }


    /**
     * This will delete the visitor with the given key from the
     * visitor entry list/table
     * @param exit
     */
    public void delete_fromVisitorList(String exit) {
        // The database is closed after the delete. A later getWritableDatabase call on this helper
        // opens it again.
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with this visitor_key, so duplicated keys are all removed.
        db.delete(TABLE_VISITOR_ENTERED, "visitor_key=?", new String[]{String.valueOf(exit)});
        db.close();
    }


    /**
     * Despite its name, this inserts into visitor_Entered. That row is what check_visitor_toExit
     * finds and delete_fromVisitorList removes.
     */
    public boolean insert_OfflineVisitor_toExit(ContentValues contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);
        db.insert(TABLE_VISITOR_ENTERED, null, contentValues);
        return true;
    }

    /**
     * The time string serves as the key, so every pick/drop row whose time text equals it is
     * updated. For example, two records both stamped "10:15:00" change together.
     */
    public boolean updatePickupData(ContentValues contentValues,String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);

        String whereArgs[] = {String.valueOf(time)};
        db.update(TABLE_PICKDROP_OFFLINE,contentValues,"time=?",whereArgs);
        return true;
    }


    /**
     * The otp argument is matched against the visitor_key column, not the otp column.
     */
    public boolean update_OfflineVisitor_toExit(ContentValues contentValues,String otp) {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);

        String whereArgs[] = {String.valueOf(otp)};
        db.update(TABLE_VISITOR_ENTERED,contentValues,"visitor_key=?",whereArgs);
        return true;
    }


    /**
     * When no attendee has this attendance id, moveToFirst returns false and getString throws. The
     * exception is caught, and the FaceModel is returned with neither id nor name set, since
     * setAttandanceId runs after the read.
     */
    public FaceModel getFaceIdData(String attandanceid) {
        Cursor cursor = null;
        FaceModel faceModel = new FaceModel();

        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();


            // Only the first matching row is read, even if several share the attendance id.
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_ATTAN_DATA + " where " + "attendanceid" + "=?", new String[]{attandanceid});
            cursor.moveToFirst();


            String attandanceName = cursor.getString(cursor.getColumnIndex("name"));

            faceModel.setAttandanceId(attandanceid);
            faceModel.setName(attandanceName);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return faceModel;
    }


    /**
     * This is for checking whether the visitor otp (type 6) or mobile
     * number (type 10) is present in the local visitor table
     *
     * @param visitor_key_or_phone_Number
     * @return
     */
    public boolean check_visitor_toExit(String visitor_key_or_phone_Number, int type) {

        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_VISITOR_ENTERED, null);

            // On an empty table moveToFirst leaves the cursor past the end, so neither loop runs.
            cursor.moveToFirst();


            if (type == 6) {
                while (!cursor.isAfterLast()) {

                    if (cursor.getString(cursor.getColumnIndex("otp")) != null && cursor.getString(cursor.getColumnIndex("otp")).equalsIgnoreCase(visitor_key_or_phone_Number)) {
                        // Returning from inside try still runs the finally block, so the cursor is
                        // closed on a match too.
                        return true;
                    }
                    cursor.moveToNext();


                }



            }
            if (type == 10) {

                while (!cursor.isAfterLast()) {
                    if (cursor.getString(cursor.getColumnIndex("mobile")) != null && cursor.getString(cursor.getColumnIndex("mobile")).equalsIgnoreCase(visitor_key_or_phone_Number)) {
                        return true;
                    }
                    cursor.moveToNext();


                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Appends one queued RFID scan (date, time, empid), as built by insertToDB.
     */
    public boolean insert_OfflineDataFinger(ContentValues contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);

        db.insert(TABLE_OFFLINE_DATA_FINGER, null, contentValues);
        return true;
    }

    /**
     * Inserts one row per Clubdata with no transaction and no duplicate check. Loading the same
     * list twice doubles the rows, and getClubTempdata then returns the last copy for a phone.
     */
    public boolean insert_TempData(ArrayList<Clubdata> contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);

        for (int i = 0 ; i < contentValues.size() ; i++) {
            ContentValues values = new ContentValues();
            values.put("empid", contentValues.get(i).getEmpid());
            values.put("name", contentValues.get(i).getName());
            values.put("total", contentValues.get(i).getTotalcount());
            values.put("entrycount",contentValues.get(i).getEntrycount());
            values.put("phone", contentValues.get(i).getPhone());
            values.put("dcount", contentValues.get(i).getDependentcount());
            db.insert(TABLE_TEMP_DATA, null, values);
        }

        return true;
    }




    /**
     * Single-row form of insert_TempData, with the same column mapping.
     */
    public boolean insert_TempDataSingle(Clubdata clubdata) {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);


        ContentValues  values = new ContentValues();
        values.put("empid", clubdata.getEmpid());
        values.put("name", clubdata.getName());
        values.put("total", clubdata.getTotalcount());
        values.put("entrycount",clubdata.getEntrycount());
        values.put("phone", clubdata.getPhone());
        values.put("dcount", clubdata.getDependentcount());
        db.insert(TABLE_TEMP_DATA, null, values);


        return true;
    }



    /**
     * The new count is taken from the passed object, not from the stored row. If clubdata holds 3,
     * every row with that phone becomes 4, whatever was stored.
     */
    public  void update_TempData(Clubdata clubdata) {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);


        ContentValues  values = new ContentValues();
        values.put("entrycount",clubdata.getEntrycount()+1);
        String[] whereArgs = {clubdata.getPhone()};
        db.update(TABLE_TEMP_DATA, values,"phone=?",whereArgs);


    }

    /**
     * Reads every row with this phone into the same object, so a later row overwrites an earlier
     * one and the last match wins. If nothing matches, a Clubdata with no fields set is returned.
     */
    public Clubdata getClubTempdata(String phno) {
        Cursor cursor = null;


        Clubdata clubdata = new Clubdata();

        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_TEMP_DATA + " where " + "phone" + "=?", new String[]{phno});

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MyUtility.print("db11 " + cursor.getColumnIndex("sno"));
                clubdata.setName(cursor.getString(cursor.getColumnIndex("name")));
                clubdata.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                clubdata.setDependentcount(cursor.getInt(cursor.getColumnIndex("dcount")));
                clubdata.setEmpid(cursor.getString(cursor.getColumnIndex("empid")));
                clubdata.setTotalcount(cursor.getInt(cursor.getColumnIndex("total")));
                clubdata.setEntrycount(cursor.getInt(cursor.getColumnIndex("entrycount")));
                cursor.moveToNext();


            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clubdata;
    }


    /**
     * Builds one Clubdata per temp row, in table order. On an exception the rows read so far are
     * returned.
     */
    public ArrayList<Clubdata> getTotalCountTempdata() {
        Cursor cursor = null;
        ArrayList<Clubdata> entries = new ArrayList<>();

        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_TEMP_DATA , null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MyUtility.print("db11 " + cursor.getColumnIndex("sno"));


                Clubdata clubdata = new Clubdata();
                clubdata.setName(cursor.getString(cursor.getColumnIndex("name")));
                clubdata.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                clubdata.setDependentcount(cursor.getInt(cursor.getColumnIndex("dcount")));
                clubdata.setEmpid(cursor.getString(cursor.getColumnIndex("empid")));
                clubdata.setTotalcount(cursor.getInt(cursor.getColumnIndex("total")));
                clubdata.setEntrycount(cursor.getInt(cursor.getColumnIndex("entrycount")));

                entries.add(clubdata);
                cursor.moveToNext();


            }

            MyUtility.print("total count in local db " + entries.size());

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * Reasons come from rows whose reason column is non-empty. "Select Reason" is appended last,
     * so a table with two reasons yields three entries. If an exception is thrown, the catch is
     * empty and the list comes back without the hint.
     */
    public ArrayList<String> getAllReasons() {
        Cursor cursor = null;
        ArrayList<String> entries = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();


            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_VISITOR_DATA , null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if(cursor.getString(cursor.getColumnIndex("contactreasondb"))!=null
                   && !cursor.getString(cursor.getColumnIndex("contactreasondb")).equalsIgnoreCase("")){
                    entries.add(cursor.getString(cursor.getColumnIndex("contactreasondb")));
                }
                cursor.moveToNext();


            }
            entries.add("Select Reason");
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }


    /**
     * Adds a pick/drop record. allowdeny falls back to its default of 2 when not supplied.
     */
    public boolean insert_PickDropData(ContentValues contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);
        db.insert(TABLE_PICKDROP_OFFLINE, null, contentValues);
        return true;
    }


    /**
     * Returns pick/drop records newest first by id. Because it starts from before the first row
     * and calls moveToNext, an empty table gives an empty list.
     */
    public List<AttandanceListModel> getAllAttandanceList() {
        List<AttandanceListModel> data = new ArrayList<>();
        String GET_DATAFROMDB = "SELECT * FROM " +TABLE_PICKDROP_OFFLINE+ " order by id desc";
        SQLiteDatabase sqLiteDatabase =this.getReadableDatabase();
        // Ensures the pick/drop table exists, so the select does not fail after it was dropped.
        // This method has no try block, so query errors reach the caller.
        this.onCreate(sqLiteDatabase);
        Cursor cursor = sqLiteDatabase.rawQuery(GET_DATAFROMDB,null);
        while (cursor.moveToNext()){

            int i1c = cursor.getColumnIndex("pickername");
            int i2c = cursor.getColumnIndex("studentname");
            int i3c = cursor.getColumnIndex("pickuptype");
            int i4c = cursor.getColumnIndex("time");
            int i5c = cursor.getColumnIndex("largeImage");
            int i6c = cursor.getColumnIndex("allowdeny");
            String pickername = cursor.getString(i1c);
            String studentname = cursor.getString(i2c);
            String  pickuptype = cursor.getString(i3c);
            String time = cursor.getString(i4c);
            String largeImage = cursor.getString(i5c);
            int allowDeny = cursor.getInt(i6c);

            AttandanceListModel attandanceListModel = new AttandanceListModel(pickername,studentname,pickuptype,time,largeImage,allowDeny);

            data.add(attandanceListModel);

        }
        cursor.close();

        return data;
    }
    /**
     * Same filtering as getAllReasons, but over the contact-person column, with "Contact Person"
     * appended as the last entry.
     */
    public ArrayList<String> getAllcontactpersons() {
        Cursor cursor = null;
        ArrayList<String> entries = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();


            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_VISITOR_DATA , null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if(cursor.getString(cursor.getColumnIndex("contactpersondb"))!=null
                        && !cursor.getString(cursor.getColumnIndex("contactpersondb")).equalsIgnoreCase("")){
                    entries.add(cursor.getString(cursor.getColumnIndex("contactpersondb")));
                    MyUtility.print(cursor.getString(cursor.getColumnIndex("contactpersondb"))+" "+cursor.getString(cursor.getColumnIndex("contactpersondb")).isEmpty());
                }
                cursor.moveToNext();


            }
            entries.add("Contact Person");
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }



    /**
     * Returns an empty VisitorPhoneDataDb when the number is unknown. Callers tell "not found"
     * apart by the unset name and address.
     */
    public VisitorPhoneDataDb getVisitorPhoneData(String number) {
        Cursor cursor = null;
        VisitorPhoneDataDb visitorPhoneDataDb = new VisitorPhoneDataDb();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_VISITOR_PHONE + " where " + "number" + "=?", new String[]{number});
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                visitorPhoneDataDb.setName( cursor.getString(cursor.getColumnIndex("name")));
                visitorPhoneDataDb.setAddress(  cursor.getString(cursor.getColumnIndex("address")));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return visitorPhoneDataDb;
    }

    /**
     * Builds a fixed list of five alert labels without touching the database.
     */
    public ArrayList<SampleModel> getEmemrgencyMessages() {

        ArrayList<SampleModel> data = new ArrayList<>();



        SampleModel sampleModel = new SampleModel("General Alert");
        data.add(sampleModel);
        sampleModel = new SampleModel("Fire");
        data.add(sampleModel);
        sampleModel = new SampleModel("Earth Quake");
        data.add(sampleModel);
        sampleModel = new SampleModel("WindStrom");
        data.add(sampleModel);
        sampleModel = new SampleModel("Rain");
        data.add(sampleModel);


        return  data;
    }

    //Contact persons as a list of SampleModel, without the hint entry
    public ArrayList<SampleModel> getAllcontactpersonsSearch() {
        Cursor cursor = null;
        ArrayList<SampleModel> entries = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_VISITOR_DATA , null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if(cursor.getString(cursor.getColumnIndex("contactpersondb"))!=null
                        && !cursor.getString(cursor.getColumnIndex("contactpersondb")).equalsIgnoreCase("")){
                    entries.add(new SampleModel(cursor.getString(cursor.getColumnIndex("contactpersondb"))));
                    MyUtility.print(cursor.getString(cursor.getColumnIndex("contactpersondb"))+" "+cursor.getString(cursor.getColumnIndex("contactpersondb")).isEmpty());
                }
                cursor.moveToNext();


            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * Matches names that start with searchString: "Ra" yields "Ravi" and "Rahul", and SQLite LIKE
     * ignores ASCII case. A % or _ in the input acts as a wildcard. distinct applies to whole rows
     * including id, so repeated names still appear once per row.
     */
    public ArrayList<SampleModel> getAllcontactpersonsSearch(String searchString) {
        Cursor cursor = null;
        ArrayList<SampleModel> entries = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();


            cursor = sqLiteDatabase.query(true,TABLE_VISITOR_DATA ,
                    null,"contactpersondb LIKE ?",
                    new String[]{searchString+"%"}, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if(cursor.getString(cursor.getColumnIndex("contactpersondb"))!=null
                        && !cursor.getString(cursor.getColumnIndex("contactpersondb")).equalsIgnoreCase("")){
                    entries.add(new SampleModel(cursor.getString(cursor.getColumnIndex("contactpersondb"))));
                    MyUtility.print(cursor.getString(cursor.getColumnIndex("contactpersondb"))+" "+cursor.getString(cursor.getColumnIndex("contactpersondb")).isEmpty());
                }

                cursor.moveToNext();


            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * Returns all attandance codes stored locally as "name -- code",
     * followed by a hint entry
     */

    public ArrayList<String> getAllattandancecode(boolean pickdrop) {
        Cursor cursor = null;
        ArrayList<String> entries = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();


            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_VISITOR_DATA , null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MyUtility.print("db11 "+cursor.getColumnIndex("attandanceCode"));
                MyUtility.print("db112 "+cursor.getString(cursor.getColumnIndex("attandanceCode")));
                if(cursor.getString(cursor.getColumnIndex("attandanceCode"))!=null
                        && !cursor.getString(cursor.getColumnIndex("attandanceCode")).equalsIgnoreCase("")){
                    entries.add(cursor.getString(cursor.getColumnIndex("attandanceName"))+" -- "+cursor.getString(cursor.getColumnIndex("attandanceCode")));
                }
                cursor.moveToNext();

            }
            if(pickdrop){
                entries.add("Select Whom to Pick/Drop");
            }else{
                entries.add("Select Your Code/Name");
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }


    /**
     * Same "name -- code" entries as the list form, as SampleModel objects and without a hint
     * entry.
     */
    public ArrayList<SampleModel> getAllattandancecode() {
        Cursor cursor = null;
        ArrayList<SampleModel> sampleModelArrayList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();


            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_VISITOR_DATA , null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MyUtility.print("db11 "+cursor.getColumnIndex("attandanceCode"));
                MyUtility.print("db112 "+cursor.getString(cursor.getColumnIndex("attandanceCode")));
                if(cursor.getString(cursor.getColumnIndex("attandanceCode"))!=null
                        && !cursor.getString(cursor.getColumnIndex("attandanceCode")).equalsIgnoreCase("")){
                    sampleModelArrayList.add(new SampleModel(cursor.getString(cursor.getColumnIndex("attandanceName"))+" -- "+cursor.getString(cursor.getColumnIndex("attandanceCode"))));
                }
                cursor.moveToNext();

            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sampleModelArrayList;
    }
    /**
     * Pairs each attendee's name with its attendance id, skipping rows whose name is null or
     * empty.
     */
    public ArrayList<SampleModel> getAllfromTable2() {
        Cursor cursor = null;
        ArrayList<SampleModel> sampleModelArrayList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("select name,attendanceid from " + TABLE_ATTAN_DATA , null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                if(cursor.getString(cursor.getColumnIndex("name"))!=null
                        && !cursor.getString(cursor.getColumnIndex("name")).equalsIgnoreCase("")){
                    sampleModelArrayList.add(new SampleModel(cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("attendanceid"))));
                }
                cursor.moveToNext();

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sampleModelArrayList;
    }

    /**
     * Looks up the rfid code in the local attandance table and
     * marks the attandance for every match
     * @param RFIDString
     */
    public void checkIfRFID_Exists(String RFIDString, TextToSpeech textToSpeech, Context context) {
        Cursor cursor = null;
        try {
            application.getInstance().getSharedPreferences("csp", Context.MODE_PRIVATE);

            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("select attendanceid,name,attandanceRfid from " + TABLE_ATTAN_DATA , null);
            cursor.moveToFirst();


            while (!cursor.isAfterLast()) {
                    MyUtility.print("attandance rfid "+cursor.getString(cursor.getColumnIndex("attandanceRfid")));
                    // The null check runs before equalsIgnoreCase, so rows without an RFID are
                    // skipped rather than throwing.
                    if(cursor.getString(cursor.getColumnIndex("attandanceRfid"))!=null && cursor.getString(cursor.getColumnIndex("attandanceRfid")).equalsIgnoreCase(RFIDString)){

                        MyUtility.speaktext_thankyou(cursor.getString(cursor.getColumnIndex("name")),context);
                        Toast.makeText(context,"Thank You",Toast.LENGTH_LONG).show();
                        rfidExits(cursor.getString(cursor.getColumnIndex("attendanceid")));
                    }
                    cursor.moveToNext();
            }


        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Date and time are fixed once, before the call, so a scan queued after a failed request keeps
     * the moment it was scanned, not the moment the reply arrived.
     */
    public void rfidExits(final String attand_id) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        // Both formats use the Asia/Calcutta zone, whatever the device zone is, e.g. time
        // "14:05:09" and date "2024-01-31"-style "yyyy-MM-dd" text.
        timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        final String timeval = timeFormat.format(new Date());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        final String datevale = dateFormat.format(new Date());
        final HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        // The device UUID tells the server which terminal sent the scan, alongside the empid, date
        // and time.
        nameValuePairs.put("id", new DeviceUuidFactory(application.getInstance()).getDeviceUuid().toString());
        nameValuePairs.put("empid", attand_id);
        nameValuePairs.put("date", datevale);
        nameValuePairs.put("time", timeval);
        final Call<AttandanceModel> attendanceCall = RestClient.getClient().attandanceEntry(nameValuePairs);
        // enqueue returns at once. The result arrives later in one of the two callbacks, so this
        // method never reports success or failure to its caller.
        attendanceCall.enqueue(new Callback<AttandanceModel>() {
            @Override
            public void onResponse(Call<AttandanceModel> call, final Response<AttandanceModel> response) {
                // Falls back to the local offline table when the reply is not a success, carries
                // an error body, has no body, or its result is anything other than "1". A failed
                // call is queued the same way in onFailure.
                if (response == null || !response.isSuccessful() || response.errorBody() != null
                        || response.body() == null || !response.body().getResult().equalsIgnoreCase("1")) {
                    insertToDB(attand_id, timeval, datevale);
                }


            }

            @Override
            public void onFailure(Call<AttandanceModel> call, Throwable t) {
                t.printStackTrace();
                // Network or parse failures queue the scan offline, the same way as a rejected
                // reply.
                insertToDB(attand_id, timeval, datevale);
            }
        });
    }

    /**
     * Queues an RFID scan into offline_datafinger, with the attendance id stored as empid.
     */
    public void insertToDB(String text, String time, String date) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("date", date);
        contentValues.put("time", time);
        contentValues.put("empid", text);

        insert_OfflineDataFinger(contentValues);
    }


    /**
     * All rows write into one map under the same four keys, so each row overwrites the last and
     * only the final row's values are returned. An empty table gives an empty map.
     */
    public HashMap<String,String> getAlldataAttandacCam() {
        Cursor cursor = null;
        HashMap<String, String> entries = new HashMap<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();


            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_OFFLINE_DATA , null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // id is the rowid alias and is never null for a stored row, so this check passes
                // for every row.
                if(cursor.getString(cursor.getColumnIndex("id"))!=null){
                    entries.put("code",cursor.getString(cursor.getColumnIndex("code")));
                    entries.put("date",cursor.getString(cursor.getColumnIndex("date")));
                    entries.put("time",cursor.getString(cursor.getColumnIndex("time")));
                    entries.put("file",cursor.getString(cursor.getColumnIndex("file")));
                }
                cursor.moveToNext();


            }


        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }
}
