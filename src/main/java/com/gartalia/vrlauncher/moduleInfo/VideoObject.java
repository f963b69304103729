/*
 * Describes one local or online video, with vType holding VTYPE_LOCAL or VTYPE_ONLINE; equals and
 * hashCode rest only on videoPath, so two objects with the same path count as one entry in sets
 * and maps whatever their other fields.
 */
package com.gartalia.vrlauncher.moduleInfo;

public class VideoObject {
	/**
	 * 视频类型：本地
	 */
	public static final int VTYPE_LOCAL = 0;
	/**
	 * 视频类型：在线
	 */
	public static final int VTYPE_ONLINE = 1;
	public String vName; // 视频名称，本地保存实际文件名
	public int vType;
	public String postUrl; // 根据视频地址产生的缓存图片地址 或者 图片地址
	public String videoPath; // 对应类型的视频地址
	public String albumnId;
	public String sVid;
	public int mode;
	public String subId; 
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null path hashes to 0, matching equals, which treats two null paths as equal, so equal
		// objects always share a hash.
		result = prime * result + ((videoPath == null) ? 0 : videoPath.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain VideoObject.
		if (getClass() != obj.getClass())
			return false;
		VideoObject other = (VideoObject) obj;
		if (videoPath == null) {
			if (other.videoPath != null)
				return false;
		} else if (!videoPath.equals(other.videoPath))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "VideoObject [vName=" + vName + ", vType=" + vType
				+ ", postUrl=" + postUrl + ", videoPath=" + videoPath
				+ ", albumnId=" + albumnId + ", sVid=" + sVid + ", mode="
				+ mode + ", subId=" + subId + "]";
	}
}
