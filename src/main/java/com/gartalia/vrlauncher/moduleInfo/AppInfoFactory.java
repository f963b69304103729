/*
 * Copies an AppItemInfo's fields one by one into a new AppInfoObject that serves as a download
 * task record.
 */
package com.gartalia.vrlauncher.moduleInfo;

import com.gartalia.vrlauncher.model.AppItemInfo;

public class AppInfoFactory {
	/**
	 * 构造下载任务对象
	 */
	public static AppInfoObject makeAppTaskInfo(AppItemInfo appItemInfo){
		AppInfoObject appObject=new AppInfoObject();
		appObject.appId=appItemInfo.appId;
		// The Integer returned by Integer.valueOf is unboxed into the int field appKey.
		appObject.appKey=Integer.valueOf(appItemInfo.appKey);
		appObject.versionCode=appItemInfo.versionCode;
		appObject.title=appItemInfo.title;
		appObject.packagename=appItemInfo.packageName;
		appObject.versionname=appItemInfo.versionName;
		appObject.type=appItemInfo.type;
		appObject.fileSize=appItemInfo.fileSize;
		appObject.packageType=appItemInfo.packageType;
		// remoteVersion starts as an empty string rather than null; downloadUrl and controlUrl are
		// not copied and stay null.
		appObject.remoteVersion = "";
		appObject.displayMode=appItemInfo.displayMode;
		return appObject;
	}
}
