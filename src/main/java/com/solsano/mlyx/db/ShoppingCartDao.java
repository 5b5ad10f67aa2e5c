/*
 * Maps ShoppingCart entities to the SHOPPING_CART table, 22 columns from the auto-increment _id
 * through STORE_BUSINESS_TIME. bindValues copies an entity's getters into an insert or update
 * statement, readEntity builds or refills an entity from a cursor row, and updateKeyAfterInsert
 * writes the new row id back. The Properties ordinals, the CREATE column order, the bind indexes
 * (ordinal + 1) and the cursor offsets (offset + ordinal) all share one order, so a new column has
 * to be added in each place at the same position.
 */
package com.solsano.mlyx.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "SHOPPING_CART".
 */
public class ShoppingCartDao extends AbstractDao<ShoppingCart, Long>{

    /**
     * The same name is also written out inside the CREATE and DROP statements below, so a rename
     * must change them as well.
     */
    public static final String TABLENAME = "SHOPPING_CART";

    /**
     * Properties of entity ShoppingCart.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, entity field name, primary-key flag and column
         * name; query builders use the column name, so it has to match the CREATE statement
         * exactly.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Goods_id = new Property(1, String.class, "goods_id", false, "GOODS_ID");
        public final static Property Goods_category = new Property(2, String.class, "goods_category", false, "GOODS_CATEGORY");
        public final static Property Preview_page = new Property(3, String.class, "preview_page", false, "PREVIEW_PAGE");
        public final static Property Goods_title = new Property(4, String.class, "goods_title", false, "GOODS_TITLE");
        public final static Property Goods_details = new Property(5, String.class, "goods_details", false, "GOODS_DETAILS");
        public final static Property Goods_preferential_cost = new Property(6, String.class, "goods_preferential_cost", false, "GOODS_PREFERENTIAL_COST");
        public final static Property Goods_original_cost = new Property(7, String.class, "goods_original_cost", false, "GOODS_ORIGINAL_COST");
        /**
         * The field goods_imgUrl maps to GOODS_IMG_URL, with an underscore before the former
         * capital letter, unlike the other fields, which are simply upper-cased.
         */
        public final static Property Goods_imgUrl = new Property(8, String.class, "goods_imgUrl", false, "GOODS_IMG_URL");
        public final static Property Goods_product_standard = new Property(9, String.class, "goods_product_standard", false, "GOODS_PRODUCT_STANDARD");
        /**
         * Declared boolean but stored in an INTEGER column as 0 or 1.
         */
        public final static Property Goods_select = new Property(10, boolean.class, "goods_select", false, "GOODS_SELECT");
        public final static Property Goods_number = new Property(11, Integer.class, "goods_number", false, "GOODS_NUMBER");
        public final static Property Goods_type = new Property(12, Integer.class, "goods_type", false, "GOODS_TYPE");
        /**
         * Together with GOODS_ID, the int-typed properties (suk_id, goods_store_id, cart_id) and
         * goods_select are the NOT NULL columns; the boxed Integer and String ones may hold NULL.
         */
        public final static Property Suk_id = new Property(13, int.class, "suk_id", false, "SUK_ID");
        public final static Property Price = new Property(14, String.class, "price", false, "PRICE");
        public final static Property Freight = new Property(15, String.class, "freight", false, "FREIGHT");
        public final static Property Goods_store_id = new Property(16, int.class, "goods_store_id", false, "GOODS_STORE_ID");
        public final static Property Goods_store_title = new Property(17, String.class, "goods_store_title", false, "GOODS_STORE_TITLE");
        public final static Property Cart_id = new Property(18, int.class, "cart_id", false, "CART_ID");
        public final static Property Stock = new Property(19, Integer.class, "stock", false, "STOCK");
        public final static Property Min_consumption = new Property(20, String.class, "min_consumption", false, "MIN_CONSUMPTION");
        public final static Property Store_business_time = new Property(21, String.class, "store_business_time", false, "STORE_BUSINESS_TIME");
    };


    /**
     * Used without a session; DaoSession calls the two-argument form below.
     */
    public ShoppingCartDao(DaoConfig config) {
        super(config);
    }
    
    public ShoppingCartDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false, creating over an existing table throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Among the text columns only GOODS_ID is NOT NULL, so every saved entity needs a
        // goods_id, while every other text column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOPPING_CART\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GOODS_ID\" TEXT NOT NULL ," + // 1: goods_id
                "\"GOODS_CATEGORY\" TEXT," + // 2: goods_category
                "\"PREVIEW_PAGE\" TEXT," + // 3: preview_page
                "\"GOODS_TITLE\" TEXT," + // 4: goods_title
                "\"GOODS_DETAILS\" TEXT," + // 5: goods_details
                "\"GOODS_PREFERENTIAL_COST\" TEXT," + // 6: goods_preferential_cost
                "\"GOODS_ORIGINAL_COST\" TEXT," + // 7: goods_original_cost
                "\"GOODS_IMG_URL\" TEXT," + // 8: goods_imgUrl
                "\"GOODS_PRODUCT_STANDARD\" TEXT," + // 9: goods_product_standard
                "\"GOODS_SELECT\" INTEGER NOT NULL ," + // 10: goods_select
                "\"GOODS_NUMBER\" INTEGER," + // 11: goods_number
                "\"GOODS_TYPE\" INTEGER," + // 12: goods_type
                "\"SUK_ID\" INTEGER NOT NULL ," + // 13: suk_id
                "\"PRICE\" TEXT," + // 14: price
                "\"FREIGHT\" TEXT," + // 15: freight
                "\"GOODS_STORE_ID\" INTEGER NOT NULL ," + // 16: goods_store_id
                "\"GOODS_STORE_TITLE\" TEXT," + // 17: goods_store_title
                "\"CART_ID\" INTEGER NOT NULL ," + // 18: cart_id
                "\"STOCK\" INTEGER," + // 19: stock
                "\"MIN_CONSUMPTION\" TEXT," + // 20: min_consumption
                "\"STORE_BUSINESS_TIME\" TEXT);"); // 21: store_business_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping discards all cart rows; DevOpenHelper does this on every schema upgrade.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOPPING_CART\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ShoppingCart entity) {
        // The statement is reused across entities and each nullable field below is skipped when
        // null, so without clearing, a value bound for the previous entity would stay in that slot
        // and be written again.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, which means NULL, so AUTOINCREMENT picks the row
        // id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check: goods_id must be set, because bindString rejects null and
        // the column is NOT NULL.
        stmt.bindString(2, entity.getGoods_id());
 
        String goods_category = entity.getGoods_category();
        if (goods_category != null) {
            stmt.bindString(3, goods_category);
        }
 
        String preview_page = entity.getPreview_page();
        if (preview_page != null) {
            stmt.bindString(4, preview_page);
        }
 
        String goods_title = entity.getGoods_title();
        if (goods_title != null) {
            stmt.bindString(5, goods_title);
        }
 
        String goods_details = entity.getGoods_details();
        if (goods_details != null) {
            stmt.bindString(6, goods_details);
        }
 
        // Reads through the getter, so when price is non-null the price string is what lands in
        // GOODS_PREFERENTIAL_COST. For example, price "9.90" over a stored "12.00" saves "9.90"
        // here, and after a reload both columns hold "9.90".
        String goods_preferential_cost = entity.getGoods_preferential_cost();
        if (goods_preferential_cost != null) {
            stmt.bindString(7, goods_preferential_cost);
        }
 
        String goods_original_cost = entity.getGoods_original_cost();
        if (goods_original_cost != null) {
            stmt.bindString(8, goods_original_cost);
        }
 
        String goods_imgUrl = entity.getGoods_imgUrl();
        if (goods_imgUrl != null) {
            stmt.bindString(9, goods_imgUrl);
        }
 
        String goods_product_standard = entity.getGoods_product_standard();
        if (goods_product_standard != null) {
            stmt.bindString(10, goods_product_standard);
        }
        // true binds 1 and false binds 0, matching the getShort(...) != 0 read below.
        stmt.bindLong(11, entity.getGoods_select() ? 1L: 0L);
 
        Integer goods_number = entity.getGoods_number();
        if (goods_number != null) {
            // The boxed Integer unboxes to a long bind; a null quantity is left unbound and stored
            // as NULL.
            stmt.bindLong(12, goods_number);
        }
 
        Integer goods_type = entity.getGoods_type();
        if (goods_type != null) {
            stmt.bindLong(13, goods_type);
        }
        // suk_id, goods_store_id and cart_id are primitives, so they are always bound, with 0 when
        // never set.
        stmt.bindLong(14, entity.getSuk_id());
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(15, price);
        }
 
        String freight = entity.getFreight();
        if (freight != null) {
            stmt.bindString(16, freight);
        }
        stmt.bindLong(17, entity.getGoods_store_id());
 
        String goods_store_title = entity.getGoods_store_title();
        if (goods_store_title != null) {
            stmt.bindString(18, goods_store_title);
        }
        stmt.bindLong(19, entity.getCart_id());
 
        Integer stock = entity.getStock();
        if (stock != null) {
            stmt.bindLong(20, stock);
        }
 
        String min_consumption = entity.getMin_consumption();
        if (min_consumption != null) {
            stmt.bindString(21, min_consumption);
        }
 
        String store_business_time = entity.getStore_business_time();
        if (store_business_time != null) {
            // Index 22 is the last parameter, matching the 22 columns (ordinals 0 to 21).
            stmt.bindString(22, store_business_time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row; it is 0 for a plain query
        // and larger when the entity's columns follow others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public ShoppingCart readEntity(Cursor cursor, int offset) {
        // Arguments follow the order of the full ShoppingCart constructor, so column offset + n
        // must line up with constructor parameter n; with offset 3, goods_id comes from column 4.
        ShoppingCart entity = new ShoppingCart( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // goods_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // goods_category
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // preview_page
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // goods_title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // goods_details
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // goods_preferential_cost
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // goods_original_cost
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // goods_imgUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // goods_product_standard
            cursor.getShort(offset + 10) != 0, // goods_select
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // goods_number
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // goods_type
            cursor.getInt(offset + 13), // suk_id
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // price
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // freight
            cursor.getInt(offset + 16), // goods_store_id
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // goods_store_title
            cursor.getInt(offset + 18), // cart_id
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // stock
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // min_consumption
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // store_business_time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ShoppingCart entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructor path;
        // every field is overwritten, including with null when the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull check here, because the GOODS_ID column is NOT NULL.
        entity.setGoods_id(cursor.getString(offset + 1));
        entity.setGoods_category(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPreview_page(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGoods_title(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGoods_details(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // This sets the raw field, but getGoods_preferential_cost still returns price whenever
        // column 14 is non-null.
        entity.setGoods_preferential_cost(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGoods_original_cost(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGoods_imgUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGoods_product_standard(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any nonzero stored value reads as true.
        entity.setGoods_select(cursor.getShort(offset + 10) != 0);
        entity.setGoods_number(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setGoods_type(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // NOT NULL int columns are read without an isNull check.
        entity.setSuk_id(cursor.getInt(offset + 13));
        entity.setPrice(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFreight(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setGoods_store_id(cursor.getInt(offset + 16));
        entity.setGoods_store_title(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCart_id(cursor.getInt(offset + 18));
        // stock is nullable, so a NULL column becomes a null Integer rather than 0.
        entity.setStock(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setMin_consumption(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setStore_business_time(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    @Override
    protected Long updateKeyAfterInsert(ShoppingCart entity, long rowId) {
        // Stores the new row id on the entity, so later updates and deletes of the same object
        // address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ShoppingCart entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // True because ShoppingCart has setters, which the in-place readEntity above needs.
        return true;
    }
    
}
