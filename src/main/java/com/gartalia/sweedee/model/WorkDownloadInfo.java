/*
 * Download record for a work item, whose fields are carried in the base record's userData JSON.
 * fromJson fills them during the TaskInfo constructor, and the numeric id, as a decimal string, is
 * the bean key.
 */
package com.gartalia.sweedee.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDownloadInfo extends DownloadInfo {
	public int id;
	public String type;
	public int mode;
	public int authorId;
	public String description;
	public String authorName;
	public String tags;

	public WorkDownloadInfo(){
		
	}
	
	public WorkDownloadInfo(TaskInfo task) {
		super(task);
	}
	
	@Override
	public String toJson() {
		// An existing non-empty userData is returned as-is; the fields are serialized only when it
		// is null or empty.
		if (!TextUtils.isEmpty(userData)) {
			return userData;
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mId", id);
				jsonObject.put("mAuthorId", authorId);
				jsonObject.put("mAuthorName", authorName);
				jsonObject.put("mDescription", description);
				jsonObject.put("mType", type);
				jsonObject.put("mode", mode);
				jsonObject.put("tags", tags);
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
			// mId, mode and mType are required and read first, so a missing one leaves every field
			// after it unset. The remaining fields default to 0 or an empty string.
			id = jsonObject.getInt("mId");
			mode =jsonObject.getInt("mode");
			type = jsonObject.getString("mType");
			authorId = jsonObject.optInt("mAuthorId");
			description = jsonObject.optString("mDescription");
			authorName = jsonObject.optString("mAuthorName");
			tags = jsonObject.optString("tags");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getBeanKey() {
		return id + "";
	}
}
