/*
 * Stores pushes in one SQLite table in push.db: insertPushMSG writes a row and closes the helper,
 * and getPushAppMassageALL reads the rows back through a cursor.
 */
package kr.co.mivanex.gift.m.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import kr.co.mivanex.gift.m.utils.GPDateUtil;

/**
 * The received push messages: one row per push with its seqno, message JSON (msgdata), ext
 * (extdata), encryption flag and the time it was stored (date).
 */
public class DBUtils extends SQLiteOpenHelper {
    private static final String TABLE = "push_message";

    private DBUtils(Context context) {
        super(context, "push.db", null, 1);
    }

    /**
     * Builds a new helper on every call; the application Context keeps it from holding on to an
     * activity.
     */
    public static DBUtils getDbOpenHelper(Context context) {
        return new DBUtils(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id AUTOINCREMENT gives the insertion order that the read query sorts by; every
        // other column is TEXT.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, seqno TEXT, msgdata TEXT, extdata TEXT, encrypt TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPushMSG(String seqNo, String msgJson, String ext, String encrypt) {
        ContentValues values = new ContentValues();
        values.put("seqno", seqNo);
        values.put("msgdata", msgJson);
        values.put("extdata", ext);
        values.put("encrypt", encrypt);
        // The date is taken when the row is written and stored as text in this pattern.
        values.put("date", GPDateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        getWritableDatabase().insert(TABLE, null, values);
        // Closing right after the insert releases the database; the next get*Database call opens
        // it again.
        close();
    }

    /** All messages, oldest first. */
    public Cursor getPushAppMassageALL() {
        // Null columns select every column; the caller owns the returned cursor and must close it.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
    }
}
