/*
 * Active greenDAO entity for one row of the SECTION table: a group of prayers in a library, with
 * its purchase data, display order and free, owned and hidden flags. SectionDao builds instances
 * with the all-fields constructor and then attaches the session. getLibrary, delete, refresh and
 * update need that session and throw DaoException on a detached instance. getLibrary loads the
 * Library named by libraryId lazily and caches it until libraryId changes.
 */
package ru.brarevel.library.database;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A group of prayers in a library; may be sold as a whole. Entity mapped to table "SECTION".
 */
@Entity(active = true)
public class Section {

    /**
     * Primary key; after an insert SectionDao writes the row id back here, so a section saved with
     * a null key gets the id SQLite assigns.
     */
    @Id
    private Long groupId;
    /**
     * Join column for the library relation below.
     */
    private Long libraryId;
    private String title;
    private String productId;
    private String price;
    private String priceCurrencyCode;
    /**
     * An Integer, read back with getInt, so it holds at most 2147483647 micros, which is about
     * 2147.48 units of currency.
     */
    private Integer priceAmountMicros;
    /**
     * Sort key for SectionRepository's ascending queries; DataInitializer sets 0 when a catalogue
     * entry leaves it out.
     */
    private Integer orderNumber;
    /**
     * Boxed so a column can hold null; DataInitializer fills isFree with true and isOwner and
     * isGroupInvisible with false when they are missing.
     */
    private Boolean isFree;
    private Boolean isOwner;
    private Boolean isGroupInvisible;

    @ToOne(joinProperty = "libraryId")
    private Library library;
    /**
     * The libraryId the cached library was loaded for; getLibrary compares it with libraryId to
     * tell whether the cache is stale. It is transient, so Gson, which DataInitializer uses to
     * read sections, skips it.
     */
    private transient Long library__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SectionDao myDao;

    /**
     * Gson uses this constructor when DataInitializer parses the catalogue; every field starts
     * null and no session is attached.
     */
    public Section() {
    }

    public Section(Long groupId, Long libraryId, String title, String productId, String price,
            String priceCurrencyCode, Integer priceAmountMicros, Integer orderNumber, Boolean isFree,
            Boolean isOwner, Boolean isGroupInvisible) {
        this.groupId = groupId;
        this.libraryId = libraryId;
        this.title = title;
        this.productId = productId;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
        this.orderNumber = orderNumber;
        this.isFree = isFree;
        this.isOwner = isOwner;
        this.isGroupInvisible = isGroupInvisible;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null and the active operations below
        // throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSectionDao() : null;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(Long libraryId) {
        this.libraryId = libraryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public Integer getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(Integer priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public Boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(Boolean isOwner) {
        this.isOwner = isOwner;
    }

    public Boolean getIsGroupInvisible() {
        return isGroupInvisible;
    }

    public void setIsGroupInvisible(Boolean isGroupInvisible) {
        this.isGroupInvisible = isGroupInvisible;
    }

    /** To-one relationship, resolved on first access. */
    public Library getLibrary() {
        // Example: the first call with libraryId 5 loads library 5 and caches key 5, and later
        // calls return the cache. After setLibraryId(7) the keys differ, so library 7 is loaded.
        // While libraryId is null, the cached key stays null, so every call loads again.
        Long __key = this.libraryId;
        if (library__resolvedKey == null || !library__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LibraryDao targetDao = daoSession.getLibraryDao();
            // The load runs outside the lock; the cached library and its key are then written
            // together inside synchronized(this).
            Library libraryNew = targetDao.load(__key);
            synchronized (this) {
                library = libraryNew;
                library__resolvedKey = __key;
            }
        }
        return library;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this instance's fields from the stored row with the same groupId.
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Rewrites the row matched by groupId with every field; null fields are written as NULL.
        myDao.update(this);
    }
}
