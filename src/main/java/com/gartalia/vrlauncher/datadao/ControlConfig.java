/*
 * Holds one control-configuration row: a URL, the package name and version code it applies to, and
 * etag and lastModified strings, all identified by a string primary key. ControlConfigDao reads
 * and writes these objects field by field through the getters and setters. The six-argument
 * constructor takes the key as stored and is the one the DAO uses when reading rows. The
 * four-argument constructor derives the key from the package name and version code instead.
 */
package com.gartalia.vrlauncher.datadao;

public class ControlConfig 
{
	
    private String controlUrl;
	private String primaryKey;
	private String packageName;
    private int versionCode;
    private String etag;
    private String lastModified;

    public ControlConfig() {
    }

    /**
     * Sets only the key, leaving packageName null and versionCode 0, so an object built this way
     * can't be inserted as is because the DAO binds packageName unconditionally.
     */
    public ControlConfig(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public ControlConfig(String controlUrl, String primaryKey, String packageName, int versionCode, String etag, String lastModified) {
        this.controlUrl = controlUrl;
    	this.primaryKey = primaryKey;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.etag = etag;
        this.lastModified = lastModified;
    }
    
    public ControlConfig(String packageName, int versionCode, String etag, String lastModified) {
        // Derives the key with genPrimaryKey, so objects for the same package and version share
        // one row; controlUrl is left null.
        this.primaryKey = genPrimaryKey(packageName,versionCode);
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.etag = etag;
        this.lastModified = lastModified;
    }

    public String getControlUrl() {
		return controlUrl;
	}

	public void setControlUrl(String controlUrl) {
		this.controlUrl = controlUrl;
	}

	/** Not-null value. */
    public String getPrimaryKey() {
        return primaryKey;
    }
    
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** Not-null value. */
    public String getPackageName() {
        return packageName;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Plain concatenation, e.g. package "com.a" and version 3 give "com.a_3"; a null package name
     * gives "null_3".
     */
    public static String genPrimaryKey(String packageName, int versionCode) {
        return packageName + "_" + versionCode;
    }
    
}
