/*
 * Maps Prayer objects to rows of the PRAYER table and back for greenDAO's AbstractDao. Each entry
 * in the nested Properties is one Prayer field with an index that has to agree with the column
 * order in createTable, the 1-based bind slots in both bindValues methods and the cursor offsets
 * in both readEntity methods. Inserts and updates go through bindValues, loads go through
 * readEntity, and attachEntity gives a Prayer the session its relation getters and its delete,
 * refresh and update need. ELEMENT_ID is the SQLite INTEGER PRIMARY KEY, so an insert without an
 * id receives the new row id as its key.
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
 * DAO for table "PRAYER". Table of the prayers of all libraries.
 */
public class PrayerDao extends AbstractDao<Prayer, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "PRAYER";

    /**
     * Properties of entity Prayer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks this as the primary key. Each ordinal equals the column's
         * position in createTable and its cursor offset in readEntity.
         */
        public final static Property ElementId = new Property(0, Long.class, "elementId", true, "ELEMENT_ID");
        public final static Property LibraryId = new Property(1, Long.class, "libraryId", false, "LIBRARY_ID");
        public final static Property GroupId = new Property(2, Long.class, "groupId", false, "GROUP_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property ProductId = new Property(4, String.class, "productId", false, "PRODUCT_ID");
        public final static Property Price = new Property(5, String.class, "price", false, "PRICE");
        public final static Property PriceCurrencyCode = new Property(6, String.class, "priceCurrencyCode", false, "PRICE_CURRENCY_CODE");
        public final static Property OrderNumber = new Property(7, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property PriceAmountMicros = new Property(8, Integer.class, "priceAmountMicros", false, "PRICE_AMOUNT_MICROS");
        public final static Property DownloadType = new Property(9, Integer.class, "downloadType", false, "DOWNLOAD_TYPE");
        public final static Property LocalAudioVersion = new Property(10, Integer.class, "localAudioVersion", false, "LOCAL_AUDIO_VERSION");
        public final static Property LatestAudioVersion = new Property(11, Integer.class, "latestAudioVersion", false, "LATEST_AUDIO_VERSION");
        public final static Property AudioSize = new Property(12, Double.class, "audioSize", false, "AUDIO_SIZE");
        public final static Property AudioDuration = new Property(13, Double.class, "audioDuration", false, "AUDIO_DURATION");
        /**
         * The four Boolean columns are stored as INTEGER 0 or 1 by bindValues.
         */
        public final static Property Highlighted = new Property(14, Boolean.class, "highlighted", false, "HIGHLIGHTED");
        public final static Property IsDownloaded = new Property(15, Boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        public final static Property IsFree = new Property(16, Boolean.class, "isFree", false, "IS_FREE");
        public final static Property IsOwner = new Property(17, Boolean.class, "isOwner", false, "IS_OWNER");
    }

    private DaoSession daoSession;

    /**
     * With this constructor daoSession stays null, so attached entities get no session and their
     * relation getters and delete, refresh and update throw DaoException.
     */
    public PrayerDao(DaoConfig config) {
        super(config);
    }

    public PrayerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running setup
        // again does not fail; without it, a second call fails in SQLite because the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ELEMENT_ID has a constraint. LIBRARY_ID and GROUP_ID are plain INTEGERs, so a
        // prayer may point at a library or section that is not stored, and its getter then returns
        // null.
        db.execSQL("CREATE TABLE " + constraint + "\"PRAYER\" (" + //
                "\"ELEMENT_ID\" INTEGER PRIMARY KEY ," + // 0: elementId
                "\"LIBRARY_ID\" INTEGER," + // 1: libraryId
                "\"GROUP_ID\" INTEGER," + // 2: groupId
                "\"TITLE\" TEXT," + // 3: title
                "\"PRODUCT_ID\" TEXT," + // 4: productId
                "\"PRICE\" TEXT," + // 5: price
                "\"PRICE_CURRENCY_CODE\" TEXT," + // 6: priceCurrencyCode
                "\"ORDER_NUMBER\" INTEGER," + // 7: orderNumber
                "\"PRICE_AMOUNT_MICROS\" INTEGER," + // 8: priceAmountMicros
                "\"DOWNLOAD_TYPE\" INTEGER," + // 9: downloadType
                "\"LOCAL_AUDIO_VERSION\" INTEGER," + // 10: localAudioVersion
                "\"LATEST_AUDIO_VERSION\" INTEGER," + // 11: latestAudioVersion
                "\"AUDIO_SIZE\" REAL," + // 12: audioSize
                "\"AUDIO_DURATION\" REAL," + // 13: audioDuration
                "\"HIGHLIGHTED\" INTEGER," + // 14: highlighted
                "\"IS_DOWNLOADED\" INTEGER," + // 15: isDownloaded
                "\"IS_FREE\" INTEGER," + // 16: isFree
                "\"IS_OWNER\" INTEGER);"); // 17: isOwner
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRAYER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Prayer entity) {
        // The statement is reused, so bindings must be cleared first: otherwise a field that is
        // null now but was set for the previous entity would keep the old value instead of
        // becoming NULL.
        stmt.clearBindings();

        // Slots are 1-based, so each column binds at its Properties ordinal plus one; for example
        // IsOwner, ordinal 17, binds at slot 18.
        Long elementId = entity.getElementId();
        if (elementId != null) {
            stmt.bindLong(1, elementId);
        }

        Long libraryId = entity.getLibraryId();
        if (libraryId != null) {
            stmt.bindLong(2, libraryId);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(3, groupId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(5, productId);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(6, price);
        }

        String priceCurrencyCode = entity.getPriceCurrencyCode();
        if (priceCurrencyCode != null) {
            stmt.bindString(7, priceCurrencyCode);
        }

        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            // Integer fields widen to long for bindLong, and readEntity narrows them back with
            // getInt.
            stmt.bindLong(8, orderNumber);
        }

        Integer priceAmountMicros = entity.getPriceAmountMicros();
        if (priceAmountMicros != null) {
            stmt.bindLong(9, priceAmountMicros);
        }

        Integer downloadType = entity.getDownloadType();
        if (downloadType != null) {
            stmt.bindLong(10, downloadType);
        }

        Integer localAudioVersion = entity.getLocalAudioVersion();
        if (localAudioVersion != null) {
            stmt.bindLong(11, localAudioVersion);
        }

        Integer latestAudioVersion = entity.getLatestAudioVersion();
        if (latestAudioVersion != null) {
            stmt.bindLong(12, latestAudioVersion);
        }

        Double audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindDouble(13, audioSize);
        }

        Double audioDuration = entity.getAudioDuration();
        if (audioDuration != null) {
            stmt.bindDouble(14, audioDuration);
        }

        Boolean highlighted = entity.getHighlighted();
        if (highlighted != null) {
            // Booleans are written as 1 or 0, and readEntity reads any nonzero value back as true.
            stmt.bindLong(15, highlighted ? 1L: 0L);
        }

        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            stmt.bindLong(16, isDownloaded ? 1L: 0L);
        }

        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(17, isFree ? 1L: 0L);
        }

        Boolean isOwner = entity.getIsOwner();
        if (isOwner != null) {
            stmt.bindLong(18, isOwner ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Prayer entity) {
        // Same mapping as the DatabaseStatement overload, for a raw Android SQLiteStatement;
        // change both together or the two write paths will disagree.
        stmt.clearBindings();

        Long elementId = entity.getElementId();
        if (elementId != null) {
            stmt.bindLong(1, elementId);
        }

        Long libraryId = entity.getLibraryId();
        if (libraryId != null) {
            stmt.bindLong(2, libraryId);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(3, groupId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(5, productId);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(6, price);
        }

        String priceCurrencyCode = entity.getPriceCurrencyCode();
        if (priceCurrencyCode != null) {
            stmt.bindString(7, priceCurrencyCode);
        }

        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(8, orderNumber);
        }

        Integer priceAmountMicros = entity.getPriceAmountMicros();
        if (priceAmountMicros != null) {
            stmt.bindLong(9, priceAmountMicros);
        }

        Integer downloadType = entity.getDownloadType();
        if (downloadType != null) {
            stmt.bindLong(10, downloadType);
        }

        Integer localAudioVersion = entity.getLocalAudioVersion();
        if (localAudioVersion != null) {
            stmt.bindLong(11, localAudioVersion);
        }

        Integer latestAudioVersion = entity.getLatestAudioVersion();
        if (latestAudioVersion != null) {
            stmt.bindLong(12, latestAudioVersion);
        }

        Double audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindDouble(13, audioSize);
        }

        Double audioDuration = entity.getAudioDuration();
        if (audioDuration != null) {
            stmt.bindDouble(14, audioDuration);
        }

        Boolean highlighted = entity.getHighlighted();
        if (highlighted != null) {
            stmt.bindLong(15, highlighted ? 1L: 0L);
        }

        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            stmt.bindLong(16, isDownloaded ? 1L: 0L);
        }

        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(17, isFree ? 1L: 0L);
        }

        Boolean isOwner = entity.getIsOwner();
        if (isOwner != null) {
            stmt.bindLong(18, isOwner ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(Prayer entity) {
        // Passing the session here is what lets a Prayer from this DAO resolve getLibrary and
        // getSection and call delete, refresh or update.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where the Prayer columns start in the cursor row, so this code can also
        // read them partway through a wider row; the key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Prayer readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first because the Cursor getters do not report NULL, so
        // a missing value would come back as a real zero. Booleans are read as a short and
        // compared with 0.
        Prayer entity = new Prayer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // elementId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // libraryId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // price
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // priceCurrencyCode
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // orderNumber
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // priceAmountMicros
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // downloadType
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // localAudioVersion
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // latestAudioVersion
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // audioSize
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // audioDuration
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // highlighted
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isDownloaded
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // isFree
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0 // isOwner
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Prayer entity, int offset) {
        // Overwrites every field of an existing instance, including the key, instead of building a
        // new one. The cached relation keys are left alone, so getLibrary reloads only if
        // libraryId actually changed.
        entity.setElementId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLibraryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPriceCurrencyCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrderNumber(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPriceAmountMicros(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDownloadType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLocalAudioVersion(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setLatestAudioVersion(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setAudioSize(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setAudioDuration(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setHighlighted(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setIsDownloaded(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setIsFree(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setIsOwner(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Prayer entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, the row id SQLite returns is the ELEMENT_ID itself.
        // Storing it makes hasKey true afterwards: a Prayer inserted with a null id that lands as
        // row 42 then returns 42 from getElementId().
        entity.setElementId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Prayer entity) {
        // Accepts a null entity and returns null.
        if (entity != null) {
            return entity.getElementId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Prayer entity) {
        // Unlike getKey, a null entity here throws NullPointerException.
        return entity.getElementId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
