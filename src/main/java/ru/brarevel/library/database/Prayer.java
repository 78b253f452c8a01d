/*
 * Holds one row of the PRAYER table as an active entity: plain fields that PrayerDao reads and
 * writes in column order, plus lazily resolved links to its Library and Section. Once the DAO
 * attaches a session through __setDaoSession, getLibrary, getSection, delete, refresh and update
 * work through that session; when a session is needed and missing, they throw DaoException. Each
 * relation getter caches the key it last resolved, so changing libraryId or groupId makes the next
 * call reload its target.
 */
package ru.brarevel.library.database;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * One prayer: its text page, its audio (size in MB, duration in seconds) and its purchase state.
 * Entity mapped to table "PRAYER".
 */
@Entity(active = true)
public class Prayer {

    /**
     * Null on a new instance; after an insert, PrayerDao.updateKeyAfterInsert writes the new row
     * id here.
     */
    @Id
    private Long elementId;
    /**
     * Join key read by getLibrary; a change is noticed on the next getLibrary call, which then
     * reloads.
     */
    private Long libraryId;
    private Long groupId;
    private String title;
    private String productId;
    private String price;
    private String priceCurrencyCode;
    private Integer orderNumber;
    private Integer priceAmountMicros;
    private Integer downloadType;
    private Integer localAudioVersion;
    private Integer latestAudioVersion;
    private Double audioSize;
    private Double audioDuration;
    private Boolean highlighted;
    private Boolean isDownloaded;
    private Boolean isFree;
    private Boolean isOwner;

    @ToOne(joinProperty = "libraryId")
    private Library library;
    /**
     * Key that the cached library was loaded for; null means not yet resolved. It is not one of
     * the 18 columns PrayerDao maps, so it is never stored.
     */
    private transient Long library__resolvedKey;

    @ToOne(joinProperty = "groupId")
    private Section section;
    private transient Long section__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PrayerDao myDao;

    /**
     * Leaves every field null, including elementId, so an insert lets the database assign the key.
     */
    public Prayer() {
    }

    /**
     * Parameter order matches the cursor offsets 0 to 17 in PrayerDao.readEntity; swapping two
     * parameters of the same type would put values in the wrong fields without any error.
     */
    public Prayer(Long elementId, Long libraryId, Long groupId, String title, String productId,
            String price, String priceCurrencyCode, Integer orderNumber, Integer priceAmountMicros,
            Integer downloadType, Integer localAudioVersion, Integer latestAudioVersion,
            Double audioSize, Double audioDuration, Boolean highlighted, Boolean isDownloaded,
            Boolean isFree, Boolean isOwner) {
        this.elementId = elementId;
        this.libraryId = libraryId;
        this.groupId = groupId;
        this.title = title;
        this.productId = productId;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.orderNumber = orderNumber;
        this.priceAmountMicros = priceAmountMicros;
        this.downloadType = downloadType;
        this.localAudioVersion = localAudioVersion;
        this.latestAudioVersion = latestAudioVersion;
        this.audioSize = audioSize;
        this.audioDuration = audioDuration;
        this.highlighted = highlighted;
        this.isDownloaded = isDownloaded;
        this.isFree = isFree;
        this.isOwner = isOwner;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session clears myDao too, so delete, refresh and update then throw, while the
        // relation getters throw only when they must load.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPrayerDao() : null;
    }

    public Long getElementId() {
        return elementId;
    }

    public void setElementId(Long elementId) {
        this.elementId = elementId;
    }

    public Long getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(Long libraryId) {
        this.libraryId = libraryId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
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

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Integer getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(Integer priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public Integer getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(Integer downloadType) {
        this.downloadType = downloadType;
    }

    public Integer getLocalAudioVersion() {
        return localAudioVersion;
    }

    public void setLocalAudioVersion(Integer localAudioVersion) {
        this.localAudioVersion = localAudioVersion;
    }

    public Integer getLatestAudioVersion() {
        return latestAudioVersion;
    }

    public void setLatestAudioVersion(Integer latestAudioVersion) {
        this.latestAudioVersion = latestAudioVersion;
    }

    public Double getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(Double audioSize) {
        this.audioSize = audioSize;
    }

    public Double getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(Double audioDuration) {
        this.audioDuration = audioDuration;
    }

    public Boolean getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(Boolean highlighted) {
        this.highlighted = highlighted;
    }

    public Boolean getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(Boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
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

    /** To-one relationship, resolved on first access. */
    public Library getLibrary() {
        // The key is read once so the check, the load and the cache all use the same value. A
        // cache hit needs a resolved key equal to the current libraryId: after loading library 5
        // and then calling setLibraryId(7), the keys differ and library 7 is loaded. A null
        // libraryId is never cached, because a null resolved key always forces another load.
        Long __key = this.libraryId;
        if (library__resolvedKey == null || !library__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LibraryDao targetDao = daoSession.getLibraryDao();
            // If no library has this id, the null result is cached against the key just like a
            // found row.
            Library libraryNew = targetDao.load(__key);
            // The result and its key are stored together under the entity's lock, while the load
            // itself runs outside it.
            synchronized (this) {
                library = libraryNew;
                library__resolvedKey = __key;
            }
        }
        return library;
    }

    /** To-one relationship, resolved on first access. */
    public Section getSection() {
        // Same caching as getLibrary, keyed on groupId and loaded through the Section DAO.
        Long __key = this.groupId;
        if (section__resolvedKey == null || !section__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SectionDao targetDao = daoSession.getSectionDao();
            Section sectionNew = targetDao.load(__key);
            synchronized (this) {
                section = sectionNew;
                section__resolvedKey = __key;
            }
        }
        return section;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes the row that matches this entity's key.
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
        // Overwrites every field with the stored row, discarding any setter changes not yet saved.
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
        // Writes all 18 fields by key; a null field is stored as SQL NULL because bindValues skips
        // it after clearing the bindings.
        myDao.update(this);
    }
}
