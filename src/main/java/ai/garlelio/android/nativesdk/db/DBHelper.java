/*
 * Opens the SDK's SQLite database through OrmLite and owns the schema for the BotConfig and
 * MessageData tables. Both tables are created on first open. Any version change drops both tables,
 * losing their rows, and then recreates them. DAOs are built lazily on first request and cached in
 * fields, so repeated calls on one helper return the same object.
 */
package ai.garlelio.android.nativesdk.db;

import ai.garlelio.android.nativesdk.model.BotConfig;
import ai.garlelio.android.nativesdk.model.MessageData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Datanase helper class to access the database tables
 */

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ormlite.db.botjetsdk";
    private static final int DATABASE_VERSION = 1;

    private Dao<BotConfig, Integer> mBotDao = null;
    private Dao<MessageData, Integer> mMessageDataDao = null;


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, BotConfig.class);
            TableUtils.createTable(connectionSource, MessageData.class);
        } catch (SQLException e) {
            // SQLException is checked and this override cannot declare it, so it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a missing table does not stop the upgrade.
            TableUtils.dropTable(connectionSource, BotConfig.class, true);
            TableUtils.dropTable(connectionSource, MessageData.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    public Dao<BotConfig, Integer> getBotConfigDAO() throws SQLException {
        if (mBotDao == null) {
            mBotDao = getDao(BotConfig.class);
        }
        return mBotDao;
    }

    public Dao<MessageData, Integer> getMessageDataDAO() throws SQLException {
        if (mMessageDataDao == null) {
            mMessageDataDao = getDao(MessageData.class);
        }
        return mMessageDataDao;
    }



    @Override
    public void close() {
        // Clears the cached BotConfig DAO, so a later getBotConfigDAO call on this helper builds a
        // fresh one.
        mBotDao = null;
        super.close();
    }
}
