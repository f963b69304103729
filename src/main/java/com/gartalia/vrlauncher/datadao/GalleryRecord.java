/*
 * Holds one row of the GALLERY_RECORD table as a mutable bean. GalleryRecordDao fills it through
 * the full constructor or the setters when reading a cursor, and reads it through the getters when
 * binding an insert or update. After an insert, the DAO writes the generated row id back with
 * setId. Every persisted field is a nullable wrapper except comeFrom, a primitive int matching its
 * NOT NULL column. filepath is also NOT NULL and UNIQUE in the table, though nothing here checks
 * it.
 */
package com.gartalia.vrlauncher.datadao;

/**
 * Entity mapped to table GALLERY_RECORD.
 */
public class GalleryRecord {

    /**
     * Primary key; stays null until the record is inserted, when the DAO sets it to the new row
     * id.
     */
    private Long id;
    private String filepath;
    private String title;
    private Long createTime;
    private Integer mode;
    private int comeFrom;
    private Integer mId;
    private Integer mAuthorId;
    private String mAuthorName;
    private String mDescription;
    private String poster;
    private String tags;
    private Integer adjustMode;
    private Float adjustParallax;
    private Long lastModify;
    /**
     * Public flag outside the table: GalleryRecordDao neither binds nor reads it, so it starts
     * false on every loaded record and is not saved.
     */
    public boolean isSelected;
    public GalleryRecord() {
    }

    /**
     * Builds a record holding only its key, with every other field null and comeFrom 0.
     */
    public GalleryRecord(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals 0 to 14, which GalleryRecordDao.readEntity
     * relies on when passing cursor values by position; reordering parameters would silently swap
     * same-typed columns such as title and poster.
     */
    public GalleryRecord(Long id, String filepath, String title, Long createTime, Integer mode, int comeFrom, Integer mId, Integer mAuthorId, String mAuthorName, String mDescription, String poster, String tags, Integer adjustMode, Float adjustParallax, Long lastModify) {
        this.id = id;
        this.filepath = filepath;
        this.title = title;
        this.createTime = createTime;
        this.mode = mode;
        this.comeFrom = comeFrom;
        this.mId = mId;
        this.mAuthorId = mAuthorId;
        this.mAuthorName = mAuthorName;
        this.mDescription = mDescription;
        this.poster = poster;
        this.tags = tags;
        this.adjustMode = adjustMode;
        this.adjustParallax = adjustParallax;
        this.lastModify = lastModify;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public Integer getMId() {
        return mId;
    }

    public void setMId(Integer mId) {
        this.mId = mId;
    }

    public Integer getMAuthorId() {
        return mAuthorId;
    }

    public void setMAuthorId(Integer mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    public String getMAuthorName() {
        return mAuthorName;
    }

    public void setMAuthorName(String mAuthorName) {
        this.mAuthorName = mAuthorName;
    }

    public String getMDescription() {
        return mDescription;
    }

    public void setMDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Integer getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(Integer adjustMode) {
        this.adjustMode = adjustMode;
    }

    public Float getAdjustParallax() {
        return adjustParallax;
    }

    public void setAdjustParallax(Float adjustParallax) {
        this.adjustParallax = adjustParallax;
    }

    public Long getLastModify() {
        return lastModify;
    }

    public void setLastModify(Long lastModify) {
        this.lastModify = lastModify;
    }

}
