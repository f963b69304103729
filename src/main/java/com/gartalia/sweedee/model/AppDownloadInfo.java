/*
 * Download record for an app package, whose app fields travel inside the base record's userData
 * JSON string. The TaskInfo constructor hands that string to fromJson, and toJson returns it
 * unchanged when present or else rebuilds it from the fields. The package name serves as the bean
 * key.
 */
package com.gartalia.sweedee.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDownloadInfo extends DownloadInfo {
	public String appKey;
	public String appId;
	public String pkgName;
	public String remoteVersion;
	public String displayMode;
	public int versionCode;
	public int status;
	public int packageType;

	public AppDownloadInfo(){
		
	}
	
	public AppDownloadInfo(TaskInfo task) {
		super(task);
	}
	
	@Override
	public String toJson() {
		// A stored non-empty userData wins, so field changes made after construction are not
		// written out here.
		if (!TextUtils.isEmpty(userData)) {
			return userData;
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mAppkey", appKey);
				jsonObject.put("mAppId", appId);
				jsonObject.put("versioncode", versionCode);
				jsonObject.put("pkgName", pkgName);
				jsonObject.put("packageType", packageType);
				jsonObject.put("aRemoteVersion", remoteVersion);
				jsonObject.put("displayMode", displayMode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
	}
	
	@Override
	public void fromJson(String userData) {
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(userData);
			// getString and getInt throw on a missing key, so the first absent required key skips
			// every assignment after it. Only displayMode falls back to an empty string.
			appKey = jsonObject.getString("mAppkey");
			appId = jsonObject.getString("mAppId");
			versionCode = jsonObject.getInt("versioncode");
			pkgName = jsonObject.getString("pkgName");
			packageType = jsonObject.getInt("packageType");
			remoteVersion = jsonObject.getString("aRemoteVersion");
			displayMode = jsonObject.optString("displayMode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public String getBeanKey() {
        return pkgName;
    }
}
