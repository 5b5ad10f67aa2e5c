/*
 * greenDAO DAO for the USER table. Properties gives each User field its ordinal, type and column
 * name; createTable and dropTable build and remove the table. The overrides convert between User
 * and SQLite: bindValues fills an insert or update statement, readKey and readEntity read a cursor
 * row from an offset, and updateKeyAfterInsert writes the new row id back into the entity. The
 * column order 0 to 11 must agree across Properties, the CREATE statement, bindValues (as indexes
 * 1 to 12) and both readEntity methods; changing one alone shifts values into the wrong columns.
 */
package com.solsano.mlyx.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long>{

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; only Id
         * is the key, and it is stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Client_type = new Property(1, Integer.class, "client_type", false, "CLIENT_TYPE");
        public final static Property Store_id_default = new Property(2, Integer.class, "store_id_default", false, "STORE_ID_DEFAULT");
        public final static Property Balance = new Property(3, String.class, "balance", false, "BALANCE");
        public final static Property Usable_point = new Property(4, String.class, "usable_point", false, "USABLE_POINT");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Nickname = new Property(6, String.class, "nickname", false, "NICKNAME");
        public final static Property Realname = new Property(7, String.class, "realname", false, "REALNAME");
        public final static Property Username = new Property(8, String.class, "username", false, "USERNAME");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property Phone_number = new Property(10, String.class, "phone_number", false, "PHONE_NUMBER");
        public final static Property Personal_url = new Property(11, String.class, "personal_url", false, "PERSONAL_URL");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "USER", so running
        // it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CLIENT_TYPE\" INTEGER," + // 1: client_type
                "\"STORE_ID_DEFAULT\" INTEGER," + // 2: store_id_default
                "\"BALANCE\" TEXT," + // 3: balance
                "\"USABLE_POINT\" TEXT," + // 4: usable_point
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"NICKNAME\" TEXT," + // 6: nickname
                "\"REALNAME\" TEXT," + // 7: realname
                "\"USERNAME\" TEXT," + // 8: username
                "\"EMAIL\" TEXT," + // 9: email
                "\"PHONE_NUMBER\" TEXT," + // 10: phone_number
                "\"PERSONAL_URL\" TEXT);"); // 11: personal_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // dropTable(db, true) runs DROP TABLE IF EXISTS "USER"; with false it fails if the table
        // is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused, so bindings are cleared first; a null field is then left
        // unbound and written as NULL rather than as the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one more than the matching Property ordinal and cursor
            // offset.
            stmt.bindLong(1, id);
        }
 
        Integer client_type = entity.getClient_type();
        if (client_type != null) {
            // Integer fields are bound as long values.
            stmt.bindLong(2, client_type);
        }
 
        Integer store_id_default = entity.getStore_id_default();
        if (store_id_default != null) {
            stmt.bindLong(3, store_id_default);
        }
 
        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(4, balance);
        }
 
        String usable_point = entity.getUsable_point();
        if (usable_point != null) {
            stmt.bindString(5, usable_point);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(7, nickname);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(8, realname);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(9, username);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(11, phone_number);
        }
 
        String personal_url = entity.getPersonal_url();
        if (personal_url != null) {
            stmt.bindString(12, personal_url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong on a NULL column returns 0, so the isNull check is what gives a null key for a
        // row without an id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Column i of the row is read at offset + i, so a row can begin partway through a wider
        // cursor; each isNull check turns SQL NULL into Java null instead of 0.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // client_type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // store_id_default
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // balance
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // usable_point
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickname
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // realname
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // username
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // phone_number
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // personal_url
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing User in place, in the same column order, and sets
        // null where a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClient_type(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setStore_id_default(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setBalance(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsable_point(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNickname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRealname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUsername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhone_number(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPersonal_url(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // The generated id is stored in the entity so that later updates and deletes can find the
        // row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // true marks User as updatable, which the framework checks before it writes a new key back
        // into an entity.
        return true;
    }

}
