/*
 * Wraps ORMLite's open helper around a fixed list of tables given at construction. onCreate
 * creates each table if it is absent. onUpgrade drops every table and then calls onCreate, so any
 * version change discards all stored rows. An SQLException from these steps or from getDao is
 * rethrown unchecked as IllegalStateException.
 */
package cn.ke51.ride.helper.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * An ORMLite database that creates the given tables, and recreates them on a version change.
 */
public class BaseSqliteHelper extends OrmLiteSqliteOpenHelper {
    private final Class<?>[] mTables;

    public BaseSqliteHelper(Context context, String name, int version, Class<?>... tables) {
        super(context, name, null, version);
        mTables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : mTables) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : mTables) {
                // The true flag ignores errors, so a table missing from the old file does not stop
                // the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // Recreating the tables after the drops leaves the new version with every table empty.
        onCreate(database, connectionSource);
    }

    /**
     * The DAO of a table; a table this database lacks is a programming error.
     */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
