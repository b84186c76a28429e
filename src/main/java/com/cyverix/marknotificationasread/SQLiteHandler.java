/*
 * Creates and manages one SQLite database whose eleven tables are built from the column-name
 * constants below. The schema is built when the file is first opened, and dropped and rebuilt
 * whenever the version rises. Two read queries are offered: getLastInsertedRecord, which
 * NotificationService calls to see whether a sender's exact text is already stored with all_status
 * other than '1', and getNamefromNumber, which finds the newest name saved for a number. Both
 * queries spell their column names as literals, so renaming a constant changes the created schema
 * but not those queries.
 */
package com.cyverix.marknotificationasread;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "wx_autoresponder";

    /**
     * Name of the reply-contents table, whose columns are the text, image, video, audio and pdf
     * constants further down.
     */
    private static final String TABLE_CONTENTS = "REPLY_CONTENTS";

    /**
     * Shared "id" primary-key name, used for both WA_FILTERS and REPLY_CONTENTS.
     */
    private static final String KEY_ID = "id";
    /**
     * The name column of RECEIVED_MESSAGES.
     */
    private static final String KEY_NAME = "name";

    // Employee table
    private static final String TABLE_EMP = "EMP";

    /**
     * EMP table columns; all are TEXT, with KEY_LOCAL_ID as the primary key.
     */
    private static final String KEY_EMP_ID = "emp_id";
    private static final String KEY_EMP_NAME = "emp_name";
    private static final String KEY_EMP_PASSWORD = "emp_password";
    private static final String KEY_EMP_DEPT = "emp_dept";
    private static final String KEY_EMP_DESIGNATION = "emp_designation";
    private static final String KEY_EMP_MOBILE_NO = "emp_mobile_no";
    private static final String KEY_EMP_EMAIL = "emp_email";
    private static final String KEY_EMP_LOCATION = "emp_location";
    private static final String KEY_EMP_LOGIN_STATUS = "emp_login_status";
    private static final String KEY_EMP_ACTIVATION_STATUS = "emp_activation_status";

    // Cross check Table
    private static final String TABLE_CROSS_NAMES = "CROSS_CHECK";
    /**
     * CROSS_CHECK columns. getNamefromNumber reads name by received_from_number using those
     * literal strings, so these values and the literals have to match.
     */
    private static final String KEY_ID_CROSS = "id";
    private static final String KEY_NAME_CROSS = "name";

    private static final String KEY_NUMBER_CROSS = "received_from_number";
    /**
     * Several constants in this class, across different tables, resolve to the same
     * whatsapp_status column name.
     */
    private static final String KEY_WA_STATUS_CROSS = "whatsapp_status";

    // WA filters table
    private static final String TABLE_WA_FILTERS = "WA_FILTERS";
    /**
     * WA_FILTERS columns, keyed by KEY_ID.
     */
    private static final String KEY_SERVER_ID_ENQUIRIES = "server_id";
    private static final String KEY_NUMBER_WA_FILTERS = "received_from_number";

    /**
     * Status columns of WA_FILTERS; like every non-key column here they are created as TEXT.
     */
    private static final String INTERNET_STATUS = "internet_status";
    private static final String KEY_WHATSAPP_STATUS = "whatsapp_status";

    // WA dummy table
    private static final String TABLE_WA_DUMMY = "WA_DUMMY";
    /**
     * WA_DUMMY has just an integer key and one number column.
     */
    private static final String KEY_DUMMY_ID = "id";
    private static final String KEY_DUMMY_NUMBER = "dummy_number";

    // WA DP table
    private static final String TABLE_WA_DP = "WA_DP";
    /**
     * WA_DP columns: server id, image path, name and status.
     */
    private static final String KEY_DP_ID = "id";
    private static final String KEY_DP_SERVER_ID = "dp_server_id";
    private static final String KEY_DP_IMAGE_PATH = "dp_image_path";
    private static final String KEY_DP_NAME = "dp_name";
    private static final String KEY_DP_STATUS = "dp_status";

    // Welcome message table
    private static final String TABLE_WELCOME_MESSAGE = "WELCOME_MESSAGE";
    private static final String KEY_ID_WELCOME = "welcome_id";
    private static final String KEY_WELCOME_MESSAGE_SERVER_ID = "welcome_message_server_id";
    /**
     * The welcome-message text column is created under the name received_from_number, so any query
     * on WELCOME_MESSAGE must use that name.
     */
    private static final String KEY_WELCOME_MESSAGE_TEXT = "received_from_number";

    // Received messages table
    private static final String TABLE_RECEIVED_MESSAGES = "RECEIVED_MESSAGES";
    /**
     * RECEIVED_MESSAGES key. As an INTEGER PRIMARY KEY it aliases SQLite's rowid, so newer rows
     * normally get larger ids, which the ORDER BY id DESC queries rely on.
     */
    private static final String KEY_ID_RECEIVED_MESSAGES = "id";
    private static final String KEY_NUMBER_WA_STATUS_CROSS = "whatsapp_status";
    /**
     * received_from_number and received_message are the two columns getLastInsertedRecord matches
     * on exactly.
     */
    private static final String KEY_RECEIVED_FROM_NUMBER = "received_from_number";
    private static final String KEY_ADD_STATUS = "add_status";
    private static final String KEY_WA_STATUS = "whatsapp_status";
    private static final String KEY_RECEIVED_ON_NUMBER = "received_on_number";
    private static final String KEY_RECEIVED_MESSAGE = "received_message";
    private static final String KEY_RECEIVED_DATE = "received_date_time";
    private static final String KEY_RECORD_CREATED_DATE = "record_created_date";
    private static final String KEY_REPLY_TEXT_STATUS = "reply_text";
    private static final String KEY_REPLY_IMAGE_STATUS = "reply_image";
    private static final String KEY_REPLY_VIDEO_STATUS = "reply_video";
    private static final String KEY_REPLY_AUDIO_STATUS = "reply_audio";
    private static final String KEY_REPLY_PDF_STATUS = "reply_pdf";
    /**
     * Also filtered by getLastInsertedRecord: the value '1' excludes a row from the duplicate
     * check.
     */
    private static final String KEY_ALL_STATUS_STATUS = "all_status";
    private static final String KEY_REPLY_SENT_ID = "reply_sent_id";
    private static final String KEY_REPLY_SENT_DATE_TIME = "reply_sent_date_time";

    /**
     * Server-sync and direction status columns, also TEXT.
     */
    private static final String KEY_SERVER_SENT_STATUS = "server_sent_status";
    private static final String KEY_INCOMING_OUTGOING_STATUS = "incoming_outgoing_status";
    private static final String KEY_SERVER_ID = "server_id";
    private static final String KEY_EMAIL_ID = "email";

    // Minute check table
    private static final String TABLE_MINUTE_CHECK = "MINUTE_CHECK";
    /**
     * MINUTE_CHECK columns: number, message and time, all TEXT.
     */
    private static final String KEY_MINUTE_CHECK_ID = "id";
    private static final String KEY_MINUTE_CHECK_NUMBER = "received_number";
    private static final String KEY_MINUTE_CHECK_MESSAGE = "received_message";
    private static final String KEY_MINUTE_CHECK_TIME = "received_time";

    // Blocklist table
    private static final String KEY_ID_BLOCKLIST = "id";
    /**
     * BLOCKLIST holds one number per row.
     */
    private static final String KEY_NUMBER_BLOCKLIST = "blocklist_number";
    private static final String TABLE_BLOCKLIST = "BLOCKLIST";

    // Send messages table
    private static final String TABLE_SEND_MESSAGES = "SEND_MESSAGES";
    /**
     * SEND_MESSAGES columns, created in this order after the integer key.
     */
    private static final String SEND_MESSAGE_ID = "id";
    private static final String SEND_MESSAGE_SERVER_ID = "server_id";
    private static final String SEND_MESSAGE_USER_ID = "user_id";
    private static final String SEND_MESSAGE_WHATSAPP_ID = "whatsapp_id";
    private static final String SEND_MESSAGE_FOR_WHATSAPP_NUMBER = "for_whatsapp_number";
    private static final String SEND_MESSAGE_GROUP_ID = "group_id";
    private static final String SEND_MESSAGE_NUMBER = "number";
    private static final String SEND_MESSAGE_TEXT_MSG = "text_msg";
    private static final String SEND_MESSAGE_ADD_STATUS = "add_status";
    private static final String SEND_MESSAGE_WHATSAPP_STATUS = "whatsapp_status";
    private static final String SEND_MESSAGE_SENDING_STATUS = "sending_status";
    private static final String SEND_MESSAGE_ATTACHMENT_TYPE = "attachment_type";
    private static final String SEND_MESSAGE_ATTACHMENT_PATH = "attachment_path";
    private static final String SEND_MESSAGE_CREATE_DATETIME = "create_datetime";
    private static final String SEND_MESSAGE_SENDING_DATETIME = "sending_datetime";
    private static final String SEND_MESSAGE_TIMESTAMP = "timestamp";

    // Reply contents table
    private static final String KEY_REPLY_TEXT_CONTENT = "text_content";
    /**
     * REPLY_CONTENTS columns: text has content and a checkbox; image and video have path, caption
     * and checkbox; audio and pdf add a caption checkbox; all_checkbox closes the row.
     */
    private static final String KEY_REPLY_TEXT_CHECKBOX_STATUS = "text_checkbox";

    private static final String KEY_REPLY_IMAGE_PATH = "image_path";
    private static final String KEY_REPLY_IMAGE_CAPTION = "image_caption";
    private static final String KEY_REPLY_IMAGE_CHECKBOX_STATUS = "image_checkbox";

    private static final String KEY_REPLY_VIDEO_PATH = "video_path";
    private static final String KEY_REPLY_VIDEO_CAPTION = "video_caption";
    private static final String KEY_REPLY_VIDEO_CHECKBOX_STATUS = "video_checkbox";

    private static final String KEY_REPLY_AUDIO_PATH = "audio_path";
    private static final String KEY_REPLY_AUDIO_CAPTION = "audio_caption";
    private static final String KEY_REPLY_AUDIO_CHECKBOX_STATUS = "audio_checkbox";
    private static final String KEY_REPLY_AUDIO_CAPTION_CHECKBOX_STATUS = "audio_caption_checkbox";

    private static final String KEY_REPLY_PDF_PATH = "pdf_path";
    private static final String KEY_REPLY_PDF_CAPTION = "pdf_caption";
    private static final String KEY_REPLY_PDF_CHECKBOX_STATUS = "pdf_checkbox";
    private static final String KEY_REPLY_PDF_CAPTION_CHECKBOX_STATUS = "pdf_caption_checkbox";

    private static final String KEY_REPLY_ALL_CHECKBOX_STATUS = "all_checkbox";

    /**
     * Primary key of the EMP table.
     */
    private static final String KEY_LOCAL_ID = "id";

    /**
     * Passes a null cursor factory so the default cursors are used. The file is opened lazily by
     * the first getReadableDatabase or getWritableDatabase call, which is when onCreate or
     * onUpgrade runs.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called when the stored version is lower than DATABASE_VERSION: every table is dropped and
     * recreated empty, so all stored rows are lost. onDowngrade is not overridden, so lowering the
     * version makes the base class throw.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop older table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECEIVED_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CROSS_NAMES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WA_FILTERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WA_DUMMY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WA_DP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WELCOME_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECEIVED_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MINUTE_CHECK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCKLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEND_MESSAGES);

        // recreate
        onCreate(db);
    }

    /**
     * Runs once, when the database file does not yet exist, inside the helper's transaction, so a
     * failing statement leaves no partial schema. The statements have no IF NOT EXISTS; rerunning
     * from onUpgrade works because each of the eleven tables was dropped just before.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // CROSS TABLE starts here

        String CREATE_CROSS_TABLE = "CREATE TABLE " + TABLE_CROSS_NAMES + "(" + KEY_ID_CROSS + " INTEGER PRIMARY KEY,"
                + KEY_NAME_CROSS + " TEXT," + KEY_WA_STATUS_CROSS + " TEXT," + KEY_NUMBER_CROSS + " TEXT" + ")";

        // Example of the generated SQL: CREATE TABLE CROSS_CHECK(id INTEGER PRIMARY KEY,name
        // TEXT,whatsapp_status TEXT,received_from_number TEXT).
        db.execSQL(CREATE_CROSS_TABLE);

        String CREATE_DUMMY_TABLE = "CREATE TABLE " + TABLE_WA_DUMMY + "(" + KEY_DUMMY_ID + " INTEGER PRIMARY KEY,"
                + KEY_DUMMY_NUMBER + " TEXT" + ")";
        // WA_DUMMY: id plus dummy_number.
        db.execSQL(CREATE_DUMMY_TABLE);

        String CREATE_WA_FILTER_TABLE = "CREATE TABLE " + TABLE_WA_FILTERS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_SERVER_ID_ENQUIRIES + " TEXT," + KEY_NUMBER_WA_FILTERS + " TEXT," + INTERNET_STATUS + " TEXT,"
                + KEY_WHATSAPP_STATUS + " TEXT" + ")";

        // WA_FILTERS: id, server_id, received_from_number, internet_status and whatsapp_status.
        db.execSQL(CREATE_WA_FILTER_TABLE);

        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_EMP + "(" + KEY_LOCAL_ID + " INTEGER PRIMARY KEY,"

                + KEY_EMP_ID + " TEXT," + KEY_EMP_NAME + " TEXT," + KEY_EMP_PASSWORD + " TEXT," + KEY_EMP_DEPT
                + " TEXT," + KEY_EMP_DESIGNATION + " TEXT," + KEY_EMP_MOBILE_NO + " TEXT," + KEY_EMP_EMAIL + " TEXT,"
                + KEY_EMP_LOCATION + " TEXT," + KEY_EMP_LOGIN_STATUS + " TEXT," + KEY_EMP_ACTIVATION_STATUS + " TEXT"
                + ")";

        // EMP: a local id key followed by the ten employee columns, in constant order.
        db.execSQL(CREATE_LOGIN_TABLE);

        String CREATE_WELCOME_MESSAGE = "CREATE TABLE " + TABLE_WELCOME_MESSAGE + "(" + KEY_ID_WELCOME
                + " INTEGER PRIMARY KEY," + KEY_WELCOME_MESSAGE_SERVER_ID + " TEXT," + KEY_WELCOME_MESSAGE_TEXT
                + " TEXT" + ")";

        // WELCOME_MESSAGE: welcome_id, the server id, and the text column named
        // received_from_number.
        db.execSQL(CREATE_WELCOME_MESSAGE);

        String CREATE_BLOCKLIST = "CREATE TABLE " + TABLE_BLOCKLIST + "(" + KEY_ID_BLOCKLIST + " INTEGER PRIMARY KEY,"
                + KEY_NUMBER_BLOCKLIST + " TEXT" + ")";

        // BLOCKLIST: id plus blocklist_number.
        db.execSQL(CREATE_BLOCKLIST);

        // Table Creation
        String CREATE_DP_TABLE = "CREATE TABLE " + TABLE_WA_DP + "(" + KEY_DP_ID + " INTEGER PRIMARY KEY,"
                + KEY_DP_SERVER_ID + " TEXT," + KEY_DP_IMAGE_PATH + " TEXT," + KEY_DP_NAME + " TEXT," + KEY_DP_STATUS
                + " TEXT" + ")";

        // WA_DP: id plus four TEXT columns.
        db.execSQL(CREATE_DP_TABLE);

        // Table Creation
        String CREATE_RECEIVED_MESSAGES_TABLE = "CREATE TABLE " + TABLE_RECEIVED_MESSAGES + "("
                + KEY_ID_RECEIVED_MESSAGES + " INTEGER PRIMARY KEY," + KEY_SERVER_ID + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_RECEIVED_FROM_NUMBER + " TEXT," + KEY_EMAIL_ID + " TEXT," + KEY_ADD_STATUS + " TEXT,"
                + KEY_WA_STATUS + " TEXT," + KEY_RECEIVED_ON_NUMBER + " TEXT," + KEY_RECEIVED_MESSAGE + " TEXT,"
                + KEY_RECEIVED_DATE + " TEXT," + KEY_RECORD_CREATED_DATE + " TEXT," + KEY_REPLY_TEXT_STATUS + " TEXT,"
                + KEY_REPLY_IMAGE_STATUS + " TEXT," + KEY_REPLY_VIDEO_STATUS + " TEXT," + KEY_REPLY_AUDIO_STATUS
                + " TEXT," + KEY_REPLY_PDF_STATUS + " TEXT," + KEY_ALL_STATUS_STATUS + " TEXT," + KEY_REPLY_SENT_ID
                + " TEXT," + KEY_REPLY_SENT_DATE_TIME + " TEXT," + KEY_SERVER_SENT_STATUS + " TEXT,"
                + KEY_INCOMING_OUTGOING_STATUS + " TEXT" + ")";

        // RECEIVED_MESSAGES: id and twenty TEXT columns, including received_from_number,
        // received_message and all_status, which the duplicate check uses.
        db.execSQL(CREATE_RECEIVED_MESSAGES_TABLE);

        String CREATE_TABLE_CONTENTS = "CREATE TABLE " + TABLE_CONTENTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_REPLY_TEXT_CONTENT + " TEXT," + KEY_REPLY_TEXT_CHECKBOX_STATUS + " TEXT,"

                + KEY_REPLY_IMAGE_PATH + " TEXT," + KEY_REPLY_IMAGE_CAPTION + " TEXT,"
                + KEY_REPLY_IMAGE_CHECKBOX_STATUS + " TEXT,"

                + KEY_REPLY_VIDEO_PATH + " TEXT," + KEY_REPLY_VIDEO_CAPTION + " TEXT,"
                + KEY_REPLY_VIDEO_CHECKBOX_STATUS + " TEXT,"

                + KEY_REPLY_AUDIO_PATH + " TEXT," + KEY_REPLY_AUDIO_CAPTION + " TEXT,"
                + KEY_REPLY_AUDIO_CHECKBOX_STATUS + " TEXT," + KEY_REPLY_AUDIO_CAPTION_CHECKBOX_STATUS + " TEXT,"

                + KEY_REPLY_PDF_PATH + " TEXT," + KEY_REPLY_PDF_CAPTION + " TEXT," + KEY_REPLY_PDF_CHECKBOX_STATUS
                + " TEXT," + KEY_REPLY_PDF_CAPTION_CHECKBOX_STATUS + " TEXT,"

                + KEY_REPLY_ALL_CHECKBOX_STATUS + " TEXT" + ")";

        // REPLY_CONTENTS: id followed by the seventeen content, path, caption and checkbox
        // columns.
        db.execSQL(CREATE_TABLE_CONTENTS);

        // Table Creation
        String CREATE_MINUTES_CHECK_TABLE = "CREATE TABLE " + TABLE_MINUTE_CHECK + "(" + KEY_MINUTE_CHECK_ID
                + " INTEGER PRIMARY KEY," + KEY_MINUTE_CHECK_NUMBER + " TEXT," + KEY_MINUTE_CHECK_MESSAGE + " TEXT,"
                + KEY_MINUTE_CHECK_TIME + " TEXT" + ")";

        // MINUTE_CHECK: id, received_number, received_message and received_time.
        db.execSQL(CREATE_MINUTES_CHECK_TABLE);

        String CREATE_SEND_MESSAGE_TABLE = "CREATE TABLE " + TABLE_SEND_MESSAGES + "(" + SEND_MESSAGE_ID
                + " INTEGER PRIMARY KEY," + SEND_MESSAGE_SERVER_ID + " TEXT," + SEND_MESSAGE_USER_ID + " TEXT,"
                + SEND_MESSAGE_WHATSAPP_ID + " TEXT," + SEND_MESSAGE_FOR_WHATSAPP_NUMBER + " TEXT,"
                + SEND_MESSAGE_GROUP_ID + " TEXT," + SEND_MESSAGE_NUMBER + " TEXT," + SEND_MESSAGE_TEXT_MSG
                + " TEXT," + SEND_MESSAGE_ADD_STATUS + " TEXT," + SEND_MESSAGE_WHATSAPP_STATUS + " TEXT,"
                + SEND_MESSAGE_SENDING_STATUS + " TEXT," + SEND_MESSAGE_ATTACHMENT_TYPE + " TEXT,"
                + SEND_MESSAGE_ATTACHMENT_PATH + " TEXT," + SEND_MESSAGE_CREATE_DATETIME + " TEXT,"
                + SEND_MESSAGE_SENDING_DATETIME + " TEXT," + SEND_MESSAGE_TIMESTAMP + " TEXT " + ")";

        // SEND_MESSAGES: id and fifteen TEXT columns, the last being timestamp.
        db.execSQL(CREATE_SEND_MESSAGE_TABLE);

    }

    /**
     * Closes the helper's open database when the object is finalized; Java gives no guarantee
     * when, or whether, finalization runs, so this is only a last resort.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Returns true when at least one RECEIVED_MESSAGES row has exactly this number and message and
     * an all_status other than '1'. Example: a stored row ("447700900123", "hi", all_status '0')
     * makes a call with those values return true, while the same row with all_status '1' makes it
     * return false. Query errors are not caught here and reach the caller.
     */
    public boolean getLastInsertedRecord(String received_number, String key_received_message) {
        String selectQuery;
        // Opens the database on first use, creating the schema through onCreate if the file is
        // new; the helper keeps the connection for later calls.
        SQLiteDatabase db = this.getReadableDatabase();

        // Rows whose all_status is NULL never match, because comparing NULL with != yields NULL
        // rather than true. ORDER BY id DESC LIMIT 1 caps the result at the newest matching row,
        // and only its existence is used.
        selectQuery = "SELECT received_from_number, received_message FROM " + TABLE_RECEIVED_MESSAGES
                + " WHERE received_from_number = ? AND received_message = ? AND all_status != '1' "
                + " ORDER BY id DESC LIMIT 1 ";
        Log.d("HelloCyverix", selectQuery);

        // String.valueOf keeps the bind arguments non-null, turning a null into the text "null".
        // Binding rather than concatenating keeps quotes in messages from breaking the SQL.
        Cursor cursor = db.rawQuery(selectQuery,
                new String[] { String.valueOf(received_number), String.valueOf(key_received_message) });
        // Zero rows means not recorded; the cursor is closed on both return paths.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;

    }

    /**
     * Returns the name from the newest CROSS_CHECK row for the number, the number itself when no
     * row matches, or an empty string when the query throws; a NULL name column yields null.
     */
    public String getNamefromNumber(String number) {
        String selectQuery;
        String name = "";

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            selectQuery = "SELECT name FROM " + TABLE_CROSS_NAMES + " WHERE received_from_number = ?"
                    + " ORDER BY id DESC LIMIT 1 ";

            Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(number) });
            if (cursor.moveToFirst()) {
                // The name column is the only one selected, so getColumnIndex finds it at index 0.
                name = cursor.getString(cursor.getColumnIndex("name"));

            } else {
                // With no stored name, the input number is returned unchanged, null included.
                name = number;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;

    }

}
