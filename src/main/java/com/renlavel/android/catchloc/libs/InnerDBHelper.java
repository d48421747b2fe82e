package com.renlavel.android.catchloc.libs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 클래스명   : InnerDBHelper
 * 패키지명   : com.renlavel.android.catchloc.libs
 * 설명      : SQLite DB 생성 및 관리를 위한 SQLiteOpenHelper 구현 클래스
 *           : [테이블]
 *           :   message, location, location_log, notification, geofence
 *           : [마이그레이션]
 *           :   ALTER TABLE로 speed, battery 컬럼 추가
 */
class InnerDBHelper extends SQLiteOpenHelper {

    /** @brief SQLite 내부 DB 파일명 */
    private final static String DB_NAME = "com.spacosa.android.catchloc.libs";
    /**
     * @brief DB 스키마 버전
     * - Version 1 → 2 : location.speed, location_log.speed 컬럼 추가
     * - Version 2 → 3 : location.battery 컬럼 추가
     */
    private final static int    DB_VERSION = 3;

    /**
     * @brief InnerDBHelper 생성자
     * 
     * Detailed Behavior : SQLiteOpenHelper 초기화.
     * @param context Android 애플리케이션 컨텍스트
     * @dependency DB_NAME (Global Variable — 참조): DB 파일명
     * @dependency DB_VERSION (Global Variable — 참조): DB 스키마 버전 = 3
     */
    InnerDBHelper(Context context) {
        // The null factory selects the default cursor. Raising DB_VERSION makes existing files run
        // onUpgrade, so every bump needs a matching step there and in createTables.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * @brief SQLite 테이블을 생성하는 정적 유틸리티 메소드
     * 
     * Detailed Behavior : message, location, location_log, notification, geofence 테이블을 생성.
     * @param db SQLiteDatabase 인스턴스: execSQL()의 실행 대상 DB 핸들
     * @return void
     * @litigation Accuracy: CREATE TABLE IF NOT EXISTS 조건 사용 (이미 존재하는 테이블은 생성하지 않음)
     */
    static void createTables(SQLiteDatabase db) {
        // Fresh installs run only onCreate, never onUpgrade, so these statements must already hold
        // every column added by migrations, such as speed and battery.
        db.execSQL("CREATE TABLE IF NOT EXISTS message ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_sn INTEGER, " +
                "usn INTEGER, " +
                "tusn INTEGER, " +
                "type INTEGER, " +
                "action INTEGER, " +
                "status TEXT, " +
                "attach_name TEXT, " +
                "message TEXT, " +
                "reg_date INTEGER, " +
                "latitude DOUBLE, " +
                "longitude DOUBLE);");

        db.execSQL("CREATE TABLE IF NOT EXISTS location ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_sn INTEGER, " +
                "usn INTEGER, " +
                "latitude DOUBLE, " +
                "longitude DOUBLE, " +
                "in_date INTEGER, " +
                "out_date INTEGER, " +
                "reg_date INTEGER, " +
                "accuracy FLOAT, " +
                "provider TEXT, " +
                "speed FLOAT, " +
                "log_date INTEGER, " +
                "poi_info TEXT, " +
                "address TEXT, " +
                "battery INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS location_log ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_sn INTEGER, " +
                "usn INTEGER, " +
                "latitude DOUBLE, " +
                "longitude DOUBLE, " +
                "in_date INTEGER, " +
                "out_date INTEGER, " +
                "reg_date INTEGER, " +
                "accuracy FLOAT, " +
                "provider TEXT, " +
                "speed FLOAT, " +
                "log_date INTEGER, " +
                "client_env TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS notification ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_sn INTEGER, " +
                "usn INTEGER, " +
                "msg_type INTEGER, " +
                "count INTEGER, " +
                "last_date INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS geofence ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_sn INTEGER, " +
                "usn INTEGER, " +
                "policy_sn INTEGER, " +
                "bsn INTEGER, " +
                "type TEXT, " +
                "step INTEGER, " +
                "device_name TEXT, " +
                "member_name TEXT, " +
                "check_in INTEGER, " +
                "check_out INTEGER, " +
                "alert_volume INTEGER, " +
                "end_date INTEGER);");
    }

    /**
     * @brief SQLite 테이블 전체를 삭제하는 정적 유틸리티 메소드
     * 
     * Detailed Behavior : message, location, location_log, notification, geofence 테이블을 존재 여부 확인 후 삭제.
     * @param db SQLiteDatabase 인스턴스: execSQL()의 실행 대상 DB 핸들
     * @return void
     * @litigation Accuracy: DROP TABLE IF EXISTS 조건 사용으로 존재하지 않는 테이블 삭제 시 오류 발생하지 않음.
     *             [주의] 이 메소드 호출 시 모든 DB 데이터가 영구 삭제됨.
     */
    static void dropTables(SQLiteDatabase db) {
        // No table references another, so the drop order does not matter.
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL("DROP TABLE IF EXISTS location");
        db.execSQL("DROP TABLE IF EXISTS location_log");
        db.execSQL("DROP TABLE IF EXISTS notification");
        db.execSQL("DROP TABLE IF EXISTS geofence");
    }

    /**
     * @brief SQLite 테이블 전체의 레코드를 삭제하는 정적 유틸리티 메소드
     * 
     * Detailed Behavior : 테이블 자체는 유지하고 모든 행(Row)만 삭제.
     * @param db SQLiteDatabase 인스턴스: execSQL()의 실행 대상 DB 핸들
     * @return void
     * @litigation Accuracy: DELETE FROM 으로 테이블 스키마는 유지, 데이터만 삭제
     */
    static void deleteAllRows(SQLiteDatabase db) {
        // DELETE keeps the AUTOINCREMENT counters in sqlite_sequence, so later _id values continue
        // past the removed rows instead of restarting at 1.
        db.execSQL("DELETE FROM message");
        db.execSQL("DELETE FROM location");
        db.execSQL("DELETE FROM location_log");
        db.execSQL("DELETE FROM notification");
        db.execSQL("DELETE FROM geofence");
    }

    /**
     * @brief 아무 작업도 수행하지 않는 정적 메소드
     * 
     * @param db SQLiteDatabase 인스턴스: 전달받아도 사용하지 않음
     * @return void
     */
    static void doNothing(SQLiteDatabase db) {

    }

    /**
     * @brief DB 최초 생성 시 호출되는 콜백 메소드
     * 
     * Detailed Behavior : createTables()에 위임.
     * @param db SQLiteDatabase 인스턴스: createTables()에 전달되어 테이블 생성 실행의 대상이 됨
     * @return void
     * @dependency createTables() (Global Method — 호출)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        createTables(db);
    }

    /**
     * @brief DB 버전 업그레이드 시 호출되는 콜백 메소드
     * 
     * Detailed Behavior : oldVersion에 따라 ALTER TABLE로 필요한 컬럼 추가.
     *           : - oldVersion <= 1: speed 컬럼 추가
     *           : - oldVersion <= 2: battery 컬럼 추가
     * @param db SQLiteDatabase 인스턴스: 마이그레이션 SQL 실행 대상 DB 핸들
     * @param oldVersion int: 업그레이드 전 DB 버전
     * @param newVersion int: 업그레이드 후 DB 버전
     * @return void
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // location 테이블 및 location_log 테이블에 speed 컬럼 추가
        if (oldVersion <= 1) {
            // The checks are separate ifs, not else-if, so a version 1 file runs both steps in
            // order. ADD COLUMN fails when the column already exists, so each step must run only
            // for versions that lacked it. SQLiteOpenHelper wraps this in one transaction, so any
            // failure rolls back every step and leaves the stored version unchanged.
            db.execSQL("ALTER TABLE location ADD COLUMN speed FLOAT");
            db.execSQL("ALTER TABLE location_log ADD COLUMN speed FLOAT");
        }

        // location 테이블에 battery 컬럼 추가
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE location ADD COLUMN battery INTEGER");
        }

        // 기존 데이터의 기본값을 보장 (0으로 초기화)
        db.execSQL("UPDATE location SET speed = 0 WHERE speed IS NULL");
        // These run on every upgrade, whatever oldVersion is, and fill only rows with no value, so
        // stored values are kept.
        db.execSQL("UPDATE location_log SET speed = 0 WHERE speed IS NULL");
        // The battery column exists only after the step above, so this update must stay after both
        // ADD COLUMN blocks.
        db.execSQL("UPDATE location SET battery = 0 WHERE battery IS NULL");
    }
}
