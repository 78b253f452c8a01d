/*
 * Holds one row of the LIBRARY table as plain fields, with one getter and setter per column.
 * LibraryDao builds instances from cursor rows and writes them back through the getters. Every
 * column field is a boxed type, so any of them can be null; null is written as SQL NULL and read
 * back as null. When LibraryDao attaches an entity, it calls __setDaoSession, which stores that
 * session's LibraryDao. delete, refresh and update then act through that DAO, and throw
 * DaoException on an entity that has none.
 */
package ru.brarevel.library.database;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One library (app) of the publisher. Entity mapped to table "LIBRARY".
 */
@Entity(active = true)
public class Library {

    /**
     * Column 0 and the primary key. While it is null the entity counts as not inserted: hasKey
     * returns false, and after an insert updateKeyAfterInsert fills in the SQLite row id.
     */
    @Id
    private Long libraryId;
    /**
     * The String fields map to TEXT columns 1 to 8, in this order.
     */
    private String title;
    private String packageName;
    private String freePackageName;
    private String paidPackageName;
    private String productId;
    private String price;
    private String priceCurrencyCode;
    private String imageName;
    /**
     * The Integer fields map to INTEGER columns 9 to 11. They are read back with getInt, so stored
     * values are taken as 32-bit numbers.
     */
    private Integer priceAmountMicros;
    private Integer orderNumber;
    private Integer version;
    /**
     * The Boolean fields map to INTEGER columns 12 to 16, stored as 1 or 0. Callers that unbox
     * them must handle null, which a NULL column yields.
     */
    private Boolean isFree;
    private Boolean isOwner;
    private Boolean highlighted;
    private Boolean isHaveGroups;
    private Boolean groupsWhenPurchased;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LibraryDao myDao;

    /**
     * Leaves every field null, including the key, so an insert lets SQLite choose the id.
     */
    public Library() {
    }

    /**
     * The argument order is the column order 0 to 16 that LibraryDao.readEntity passes values in.
     * Reordering either one silently swaps fields of the same type.
     */
    public Library(Long libraryId, String title, String packageName, String freePackageName,
            String paidPackageName, String productId, String price, String priceCurrencyCode,
            String imageName, Integer priceAmountMicros, Integer orderNumber, Integer version,
            Boolean isFree, Boolean isOwner, Boolean highlighted, Boolean isHaveGroups,
            Boolean groupsWhenPurchased) {
        this.libraryId = libraryId;
        this.title = title;
        this.packageName = packageName;
        this.freePackageName = freePackageName;
        this.paidPackageName = paidPackageName;
        this.productId = productId;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.imageName = imageName;
        this.priceAmountMicros = priceAmountMicros;
        this.orderNumber = orderNumber;
        this.version = version;
        this.isFree = isFree;
        this.isOwner = isOwner;
        this.highlighted = highlighted;
        this.isHaveGroups = isHaveGroups;
        this.groupsWhenPurchased = groupsWhenPurchased;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, which makes delete, refresh and update throw.
        this.daoSession = daoSession;
        // Only the DAO is used by the active methods below.
        myDao = daoSession != null ? daoSession.getLibraryDao() : null;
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFreePackageName() {
        return freePackageName;
    }

    public void setFreePackageName(String freePackageName) {
        this.freePackageName = freePackageName;
    }

    public String getPaidPackageName() {
        return paidPackageName;
    }

    public void setPaidPackageName(String paidPackageName) {
        this.paidPackageName = paidPackageName;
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

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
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

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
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

    public Boolean getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(Boolean highlighted) {
        this.highlighted = highlighted;
    }

    public Boolean getIsHaveGroups() {
        return isHaveGroups;
    }

    public void setIsHaveGroups(Boolean isHaveGroups) {
        this.isHaveGroups = isHaveGroups;
    }

    public Boolean getGroupsWhenPurchased() {
        return groupsWhenPurchased;
    }

    public void setGroupsWhenPurchased(Boolean groupsWhenPurchased) {
        this.groupsWhenPurchased = groupsWhenPurchased;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only through __setDaoSession. A Library built with new and never attached
        // has none.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes the row whose LIBRARY_ID matches this entity's key.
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
        // Reads the row with this key back into this same object, overwriting every field,
        // including fields set to null.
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
        // Writes all 17 columns to the row with this key, so a field left null clears its column.
        myDao.update(this);
    }
}
