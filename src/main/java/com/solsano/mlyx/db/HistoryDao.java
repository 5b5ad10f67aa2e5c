/*
 * Maps History entities to the HISTORY table: column 0 is the auto-increment _id, then KEYWORDS
 * text and TIME integer, both NOT NULL. The Properties ordinals, the CREATE column order, the
 * 1-based bind indexes and the cursor offsets all follow that same order, so adding a column means
 * updating each of them together.
 */
package com.solsano.mlyx.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Long>{

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset used in readEntity and one less than the bind index in
         * bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Keywords = new Property(1, String.class, "keywords", false, "KEYWORDS");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
    };


    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEYWORDS\" TEXT NOT NULL ," + // 1: keywords
                "\"TIME\" INTEGER NOT NULL );"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, History entity) {
        // Clearing matters because the statement is reused: when id is null below nothing is
        // bound, and a stale id from the previous entity would otherwise be written.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite's AUTOINCREMENT assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // keywords must not be null: Android's bindString rejects null, and the column is NOT NULL
        // anyway.
        stmt.bindString(2, entity.getKeywords());
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; for a plain query it is 0, so
        // the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public History readEntity(Cursor cursor, int offset) {
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // keywords
            cursor.getLong(offset + 2) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeywords(cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
     }
    
    @Override
    protected Long updateKeyAfterInsert(History entity, long rowId) {
        // Writes SQLite's row id back so the entity can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(History entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
