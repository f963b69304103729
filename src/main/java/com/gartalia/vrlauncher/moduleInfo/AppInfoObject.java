/*
 * Serializable app record that AppInfoFactory fills from an AppItemInfo; title, package name and
 * version name default to empty strings and versionCode to 0.
 */
package com.gartalia.vrlauncher.moduleInfo;

import java.io.Serializable;

public class AppInfoObject implements  Serializable {

	private static final long serialVersionUID = -8254979277567912524L;
	public int appKey;
	public String appId;
	public int versionCode = 0;
	public int type;
	public int packageType;
	public String downloadUrl;
	public String controlUrl;
	public long fileSize;
	public String title = "";
	public String packagename = "";
	public String versionname = "";
	public String remoteVersion;
	public String displayMode;

	@Override
	public String toString() {
		// Prints only the identity and version fields, leaving out URLs, sizes and display mode.
		return "AppInfoObject [title=" + title + ", appId= " + appId + ", versionCode=" + versionCode
				+ ", packagename=" + packagename + ", versionname=" + versionname + ", type=" + type + "]";
	}

}
