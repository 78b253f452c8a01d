/*
 * Maps Library objects to the LIBRARY table. The static createTable and dropTable methods run the
 * schema SQL. bindValues copies an entity's fields into an insert or update statement. readKey and
 * both readEntity methods turn a cursor row back into a key or an entity. The column order set in
 * Properties must match the CREATE TABLE text, the bind indexes and the cursor offsets. An entity
 * read through a DAO that has a session is attached to that session, which enables Library's own
 * delete, refresh and update.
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
 * DAO for table "LIBRARY". Table of the publisher's libraries (apps).
 */
public class LibraryDao extends AbstractDao<Library, Long> {

    /**
     * Table name used by the base DAO when it builds its SQL statements.
     */
    public static final String TABLENAME = "LIBRARY";

    /**
     * Properties of entity Library.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index. It equals the cursor offset used in
         * readEntity, and it is one less than the bind index in bindValues.
         */
        public final static Property LibraryId = new Property(0, Long.class, "libraryId", true, "LIBRARY_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property FreePackageName = new Property(3, String.class, "freePackageName", false, "FREE_PACKAGE_NAME");
        public final static Property PaidPackageName = new Property(4, String.class, "paidPackageName", false, "PAID_PACKAGE_NAME");
        public final static Property ProductId = new Property(5, String.class, "productId", false, "PRODUCT_ID");
        public final static Property Price = new Property(6, String.class, "price", false, "PRICE");
        public final static Property PriceCurrencyCode = new Property(7, String.class, "priceCurrencyCode", false, "PRICE_CURRENCY_CODE");
        public final static Property ImageName = new Property(8, String.class, "imageName", false, "IMAGE_NAME");
        public final static Property PriceAmountMicros = new Property(9, Integer.class, "priceAmountMicros", false, "PRICE_AMOUNT_MICROS");
        public final static Property OrderNumber = new Property(10, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property Version = new Property(11, Integer.class, "version", false, "VERSION");
        public final static Property IsFree = new Property(12, Boolean.class, "isFree", false, "IS_FREE");
        public final static Property IsOwner = new Property(13, Boolean.class, "isOwner", false, "IS_OWNER");
        public final static Property Highlighted = new Property(14, Boolean.class, "highlighted", false, "HIGHLIGHTED");
        public final static Property IsHaveGroups = new Property(15, Boolean.class, "isHaveGroups", false, "IS_HAVE_GROUPS");
        public final static Property GroupsWhenPurchased = new Property(16, Boolean.class, "groupsWhenPurchased", false, "GROUPS_WHEN_PURCHASED");
    }

    /**
     * Handed to every entity attachEntity sees. It stays null when the single-argument constructor
     * is used.
     */
    private DaoSession daoSession;

    /**
     * With no session, attachEntity passes null to each entity, so those entities stay detached
     * and their active methods throw.
     */
    public LibraryDao(DaoConfig config) {
        super(config);
    }

    public LibraryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing if the table is already there.
        // DaoMaster.OpenHelper passes false on first creation.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes LIBRARY_ID SQLite's row id. An insert with a NULL id therefore
        // gets a new id, which updateKeyAfterInsert copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"LIBRARY\" (" + //
                "\"LIBRARY_ID\" INTEGER PRIMARY KEY ," + // 0: libraryId
                "\"TITLE\" TEXT," + // 1: title
                "\"PACKAGE_NAME\" TEXT," + // 2: packageName
                "\"FREE_PACKAGE_NAME\" TEXT," + // 3: freePackageName
                "\"PAID_PACKAGE_NAME\" TEXT," + // 4: paidPackageName
                "\"PRODUCT_ID\" TEXT," + // 5: productId
                "\"PRICE\" TEXT," + // 6: price
                "\"PRICE_CURRENCY_CODE\" TEXT," + // 7: priceCurrencyCode
                "\"IMAGE_NAME\" TEXT," + // 8: imageName
                "\"PRICE_AMOUNT_MICROS\" INTEGER," + // 9: priceAmountMicros
                "\"ORDER_NUMBER\" INTEGER," + // 10: orderNumber
                "\"VERSION\" INTEGER," + // 11: version
                "\"IS_FREE\" INTEGER," + // 12: isFree
                "\"IS_OWNER\" INTEGER," + // 13: isOwner
                "\"HIGHLIGHTED\" INTEGER," + // 14: highlighted
                "\"IS_HAVE_GROUPS\" INTEGER," + // 15: isHaveGroups
                "\"GROUPS_WHEN_PURCHASED\" INTEGER);"); // 16: groupsWhenPurchased
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // DaoMaster.OpenHelper passes ifExists as true when it drops all tables during a schema
        // upgrade, so a missing table does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIBRARY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Library entity) {
        // A statement may be reused across entities. Clearing first makes any column skipped below
        // for a null field go in as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long libraryId = entity.getLibraryId();
        if (libraryId != null) {
            // Bind indexes start at 1, so column 0 is bound at index 1.
            stmt.bindLong(1, libraryId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }

        String freePackageName = entity.getFreePackageName();
        if (freePackageName != null) {
            stmt.bindString(4, freePackageName);
        }

        String paidPackageName = entity.getPaidPackageName();
        if (paidPackageName != null) {
            stmt.bindString(5, paidPackageName);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(6, productId);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(7, price);
        }

        String priceCurrencyCode = entity.getPriceCurrencyCode();
        if (priceCurrencyCode != null) {
            stmt.bindString(8, priceCurrencyCode);
        }

        String imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindString(9, imageName);
        }

        Integer priceAmountMicros = entity.getPriceAmountMicros();
        if (priceAmountMicros != null) {
            // Integer values are widened to long for binding; each Boolean below is bound as 1 or
            // 0.
            stmt.bindLong(10, priceAmountMicros);
        }

        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(11, orderNumber);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(12, version);
        }

        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            // For example, isFree true is bound at index 13 as 1L; a null isFree leaves index 13
            // unbound, so it is stored as NULL.
            stmt.bindLong(13, isFree ? 1L: 0L);
        }

        Boolean isOwner = entity.getIsOwner();
        if (isOwner != null) {
            stmt.bindLong(14, isOwner ? 1L: 0L);
        }

        Boolean highlighted = entity.getHighlighted();
        if (highlighted != null) {
            stmt.bindLong(15, highlighted ? 1L: 0L);
        }

        Boolean isHaveGroups = entity.getIsHaveGroups();
        if (isHaveGroups != null) {
            stmt.bindLong(16, isHaveGroups ? 1L: 0L);
        }

        Boolean groupsWhenPurchased = entity.getGroupsWhenPurchased();
        if (groupsWhenPurchased != null) {
            stmt.bindLong(17, groupsWhenPurchased ? 1L: 0L);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement type. Any column change has to be made in
     * both bindValues methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Library entity) {
        // Cleared for the same reason as in the DatabaseStatement version, so values skipped for
        // null do not carry over.
        stmt.clearBindings();

        Long libraryId = entity.getLibraryId();
        if (libraryId != null) {
            stmt.bindLong(1, libraryId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }

        String freePackageName = entity.getFreePackageName();
        if (freePackageName != null) {
            stmt.bindString(4, freePackageName);
        }

        String paidPackageName = entity.getPaidPackageName();
        if (paidPackageName != null) {
            stmt.bindString(5, paidPackageName);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(6, productId);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(7, price);
        }

        String priceCurrencyCode = entity.getPriceCurrencyCode();
        if (priceCurrencyCode != null) {
            stmt.bindString(8, priceCurrencyCode);
        }

        String imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindString(9, imageName);
        }

        Integer priceAmountMicros = entity.getPriceAmountMicros();
        if (priceAmountMicros != null) {
            stmt.bindLong(10, priceAmountMicros);
        }

        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(11, orderNumber);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(12, version);
        }

        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(13, isFree ? 1L: 0L);
        }

        Boolean isOwner = entity.getIsOwner();
        if (isOwner != null) {
            stmt.bindLong(14, isOwner ? 1L: 0L);
        }

        Boolean highlighted = entity.getHighlighted();
        if (highlighted != null) {
            stmt.bindLong(15, highlighted ? 1L: 0L);
        }

        Boolean isHaveGroups = entity.getIsHaveGroups();
        if (isHaveGroups != null) {
            stmt.bindLong(16, isHaveGroups ? 1L: 0L);
        }

        Boolean groupsWhenPurchased = entity.getGroupsWhenPurchased();
        if (groupsWhenPurchased != null) {
            stmt.bindLong(17, groupsWhenPurchased ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(Library entity) {
        // After the base class's handling, the entity is given this DAO's session so that its
        // active methods work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. A NULL key comes back as
        // null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Library readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its column index. With offset 3, for example, title
        // comes from cursor column 4 and isFree from column 15.
        Library entity = new Library( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // libraryId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // freePackageName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // paidPackageName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // productId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // price
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // priceCurrencyCode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // imageName
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // priceAmountMicros
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // orderNumber
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // version
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isFree
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isOwner
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // highlighted
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isHaveGroups
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0 // groupsWhenPurchased
        );
        // The fresh object is not attached here.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Library entity, int offset) {
        // Fills an existing object instead of making a new one. A NULL column sets the field back
        // to null rather than keeping its old value.
        entity.setLibraryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFreePackageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPaidPackageName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProductId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPrice(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPriceCurrencyCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImageName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Read with getInt, the same as in the other readEntity.
        entity.setPriceAmountMicros(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setOrderNumber(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setVersion(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // Any nonzero stored value reads as true. For example, 1 gives true, 0 gives false and
        // NULL gives null.
        entity.setIsFree(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsOwner(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setHighlighted(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setIsHaveGroups(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setGroupsWhenPurchased(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Library entity, long rowId) {
        // rowId is the SQLite row id, which equals LIBRARY_ID here. For example, inserting an
        // entity with a null id that gets row 5 sets libraryId to 5 and returns 5 as the key.
        entity.setLibraryId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Library entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getLibraryId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Library entity) {
        // The entity must not be null; only its key is tested. It reports false until an id is set
        // or assigned on insert.
        return entity.getLibraryId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets entities of this DAO be changed in place through update and refresh.
        return true;
    }
}
