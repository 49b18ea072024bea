/*
 * Creates and opens the SQLite database of NetworkRecord rows through OrmLite. Its two static
 * shortcuts read the newest record or append one for callers that hold no helper of their own.
 * Each borrows the shared helper from OpenHelperManager and releases it in finally, so every
 * getHelper is balanced by one releaseHelper even when the query fails. Errors in the shortcuts
 * are printed and swallowed, so callers see null or simply no new row.
 */
package com.talredor.connectionwatcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the app's database, which holds the NetworkRecord table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "connectionwatcher.db";
    /**
     * Android compares this with the version stored in the database file; a higher value leads to
     * onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file is first created; the table is derived from
            // NetworkRecord's OrmLite field mappings.
            TableUtils.createTable(connectionSource, NetworkRecord.class);
        } catch (SQLException e) {
            // onCreate cannot throw a checked exception, so the failure is wrapped and opening the
            // database fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only one version of the schema exists so far.
    }

    public Dao<NetworkRecord, Integer> getSimpleDataDao() throws SQLException {
        return getDao(NetworkRecord.class);
    }

    /**
     * The newest stored record, the later id first on equal dates; null when none is stored.
     */
    public static NetworkRecord getLastConnectionRecord(Context context) {
        try {
            final DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // Date descending, then id descending: of two records with the same date the one with
            // the higher id wins, as the test with two records at the same minute shows.
            // queryForFirst gives null on an empty table.
            return helper.getSimpleDataDao().queryBuilder()
                    .orderBy("date", false).orderBy("id", false).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and failure alike, keeping the helper's usage count balanced.
            OpenHelperManager.releaseHelper();
        }
    }

    public static void writeConnectionRecord(Context context, NetworkRecord connectionRecord) {
        try {
            final DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            helper.getSimpleDataDao().create(connectionRecord);
        } catch (SQLException e) {
            // A failed insert only prints the stack trace; the caller gets no sign that nothing
            // was stored.
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
