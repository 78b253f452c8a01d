/*
 * greenDAO mapping between Section objects and the SECTION table. Each Properties index must match
 * the column order in createTable, the bind position in bindValues (index + 1) and the cursor
 * offset in readEntity (offset + index). Changing one without the others moves values into the
 * wrong fields. Writes go from the entity through bindValues into a statement; reads go from the
 * cursor through readEntity to an entity, which attachEntity then links to the session. Booleans
 * are stored as INTEGER 1 or 0, and every column may hold NULL.
 */
package ru.brarevel.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SECTION". Table of the libraries' sections (groups of prayers).
 */
public class SectionDao extends AbstractDao<Section, Long> {

    public static final String TABLENAME = "SECTION";

    /**
     * Properties of entity Section.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; GroupId
         * is the only property marked as the key.
         */
        public final static Property GroupId = new Property(0, Long.class, "groupId", true, "GROUP_ID");
        public final static Property LibraryId = new Property(1, Long.class, "libraryId", false, "LIBRARY_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ProductId = new Property(3, String.class, "productId", false, "PRODUCT_ID");
        public final static Property Price = new Property(4, String.class, "price", false, "PRICE");
        public final static Property PriceCurrencyCode = new Property(5, String.class, "priceCurrencyCode", false, "PRICE_CURRENCY_CODE");
        public final static Property PriceAmountMicros = new Property(6, Integer.class, "priceAmountMicros", false, "PRICE_AMOUNT_MICROS");
        public final static Property OrderNumber = new Property(7, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property IsFree = new Property(8, Boolean.class, "isFree", false, "IS_FREE");
        public final static Property IsOwner = new Property(9, Boolean.class, "isOwner", false, "IS_OWNER");
        public final static Property IsGroupInvisible = new Property(10, Boolean.class, "isGroupInvisible", false, "IS_GROUP_INVISIBLE");
    }

    /**
     * Passed to each loaded Section by attachEntity; it stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;

    public SectionDao(DaoConfig config) {
        super(config);
    }

    public SectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, execSQL fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // GROUP_ID is INTEGER PRIMARY KEY, which SQLite treats as the rowid: an insert that leaves
        // it unbound gets the next id, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"SECTION\" (" + //
                "\"GROUP_ID\" INTEGER PRIMARY KEY ," + // 0: groupId
                "\"LIBRARY_ID\" INTEGER," + // 1: libraryId
                "\"TITLE\" TEXT," + // 2: title
                "\"PRODUCT_ID\" TEXT," + // 3: productId
                "\"PRICE\" TEXT," + // 4: price
                "\"PRICE_CURRENCY_CODE\" TEXT," + // 5: priceCurrencyCode
                "\"PRICE_AMOUNT_MICROS\" INTEGER," + // 6: priceAmountMicros
                "\"ORDER_NUMBER\" INTEGER," + // 7: orderNumber
                "\"IS_FREE\" INTEGER," + // 8: isFree
                "\"IS_OWNER\" INTEGER," + // 9: isOwner
                "\"IS_GROUP_INVISIBLE\" INTEGER);"); // 10: isGroupInvisible
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, the statement fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Section entity) {
        // Null fields are skipped rather than bound, so the clear is what sets them to NULL;
        // without it a reused statement would keep the previous entity's value in those positions.
        stmt.clearBindings();

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            // Bind positions are 1-based, property index + 1: groupId has index 0 and binds at 1,
            // isGroupInvisible has index 10 and binds at 11.
            stmt.bindLong(1, groupId);
        }

        Long libraryId = entity.getLibraryId();
        if (libraryId != null) {
            stmt.bindLong(2, libraryId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(4, productId);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(5, price);
        }

        String priceCurrencyCode = entity.getPriceCurrencyCode();
        if (priceCurrencyCode != null) {
            stmt.bindString(6, priceCurrencyCode);
        }

        Integer priceAmountMicros = entity.getPriceAmountMicros();
        if (priceAmountMicros != null) {
            stmt.bindLong(7, priceAmountMicros);
        }

        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(8, orderNumber);
        }

        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            // true binds 1L and false binds 0L; readEntity turns any nonzero value back into true.
            stmt.bindLong(9, isFree ? 1L: 0L);
        }

        Boolean isOwner = entity.getIsOwner();
        if (isOwner != null) {
            stmt.bindLong(10, isOwner ? 1L: 0L);
        }

        Boolean isGroupInvisible = entity.getIsGroupInvisible();
        if (isGroupInvisible != null) {
            stmt.bindLong(11, isGroupInvisible ? 1L: 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; the two must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Section entity) {
        stmt.clearBindings();

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(1, groupId);
        }

        Long libraryId = entity.getLibraryId();
        if (libraryId != null) {
            stmt.bindLong(2, libraryId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(4, productId);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(5, price);
        }

        String priceCurrencyCode = entity.getPriceCurrencyCode();
        if (priceCurrencyCode != null) {
            stmt.bindString(6, priceCurrencyCode);
        }

        Integer priceAmountMicros = entity.getPriceAmountMicros();
        if (priceAmountMicros != null) {
            stmt.bindLong(7, priceAmountMicros);
        }

        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(8, orderNumber);
        }

        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(9, isFree ? 1L: 0L);
        }

        Boolean isOwner = entity.getIsOwner();
        if (isOwner != null) {
            stmt.bindLong(10, isOwner ? 1L: 0L);
        }

        Boolean isGroupInvisible = entity.getIsGroupInvisible();
        if (isGroupInvisible != null) {
            stmt.bindLong(11, isGroupInvisible ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(Section entity) {
        super.attachEntity(entity);
        // Gives the loaded entity its session, which getLibrary, delete, refresh and update
        // require.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; a NULL cell reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Section readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and each field is read at
        // offset + its property index. A NULL cell stays null. Booleans are read with getShort and
        // compared with 0, so a stored 1 gives true and 0 gives false.
        Section entity = new Section( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // groupId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // libraryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // productId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // price
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // priceCurrencyCode
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // priceAmountMicros
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // orderNumber
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isFree
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isOwner
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // isGroupInvisible
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Section entity, int offset) {
        // Refills an existing instance in the same column order, as refresh needs; the instance
        // keeps its session.
        entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLibraryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProductId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPriceCurrencyCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPriceAmountMicros(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setOrderNumber(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsFree(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsOwner(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsGroupInvisible(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Section entity, long rowId) {
        // The rowId from the insert becomes the key. Example: inserting a section with no key into
        // an empty table gives rowId 1, so groupId becomes 1.
        entity.setGroupId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Section entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getGroupId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Section entity) {
        // Unlike getKey, this reads from the entity directly, so it needs a non-null entity.
        return entity.getGroupId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
