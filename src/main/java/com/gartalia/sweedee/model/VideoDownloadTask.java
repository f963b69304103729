/*
 * Stores a video download's fields as a JSON string and reads them back. getBeanKey makes the
 * album id the lookup key, which PlayerLauncher matches with getTask(albumId + "").
 */
package com.gartalia.sweedee.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video download (downloadType 3); its key is the album id.
 */
public class VideoDownloadTask extends DownloadInfo {
	// no initializers: the super constructor runs fromJson before they would apply
	public int albumId;
	public int videoId;
	public int mode;
	public String subtitles;
	public String poster;
	public String imageUrl;

	public VideoDownloadTask() {
	}

	public VideoDownloadTask(TaskInfo task) {
		super(task);
	}

	@Override
	public String toJson() {
		// A non-empty stored userData string is returned as is, ahead of the current field values.
		if (!TextUtils.isEmpty(userData)) {
			return userData;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("albumId", albumId);
			jsonObject.put("videoId", videoId);
			jsonObject.put("mode", mode);
			jsonObject.put("subtitles", subtitles);
			jsonObject.put("poster", poster);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void fromJson(String userData) {
		try {
			JSONObject jsonObject = new JSONObject(userData);
			// getInt throws on a missing or non-numeric key; the exception is only logged, so the
			// fields after it keep their defaults.
			albumId = jsonObject.getInt("albumId");
			videoId = jsonObject.getInt("videoId");
			mode = jsonObject.getInt("mode");
			subtitles = jsonObject.optString("subtitles");
			poster = jsonObject.optString("poster");
			// imageUrl is not written by toJson; each load rebuilds it from poster.
			imageUrl = poster;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getBeanKey() {
		return String.valueOf(albumId);
	}
}
