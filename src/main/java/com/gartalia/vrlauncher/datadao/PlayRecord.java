/*
 * Holds one playback-history entry and its subtitle data as a mutable bean. The key kId is vId and
 * uId joined by an underscore. The vId/uId constructors build it, while setKId and the kId
 * constructor split it back, so vId and uId have no setters and after construction change only
 * through setKId. Subtitles are kept as a JSON string and parsed on demand by getSubtilteList, and
 * compareTo orders records newest createTime first.
 */
package com.gartalia.vrlauncher.datadao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartalia.vrlauncher.moduleInfo.SubTitleInfo;

import java.util.ArrayList;

public class PlayRecord implements Comparable<PlayRecord> {
	/**
	 * Composite key vId + "_" + uId: for example, vId "a_b" and uId "7" give "a_b_7". The
	 * constructors and setKId keep it consistent with vId and uId.
	 */
	private String kId;
	private String vId;
	private String uId;
	private String subId;
	private Long createTime;
	private Integer duration;
	private Integer vType;
	private String name;
	private String postUrl;
	private Integer playPos;
	private Integer playResolution=0;// 默认为0
	private Integer mode;
	private String subtilteStrInfo;// 字幕信息的json字符串

	private Long orinCreateTime;

	public boolean isSelected = false;

	public PlayRecord() {
	}

	/**
	 * Sets only vId, leaving kId and uId null.
	 */
	public PlayRecord(String vId) {
		this.vId = vId;
	}

	/**
	 * Leaves subtilteStrInfo and orinCreateTime null and playResolution at 0; the primitive
	 * parameters are boxed into the wrapper fields.
	 */
	public PlayRecord(String vId, String uId, int mode, String subId,
					  long createTime, int duration, int vType, String name, String postUrl,
					  int playPos) {

		this.vId = vId;
		this.uId = uId;

		this.kId = vId + "_" + uId;

		this.createTime = createTime;
		this.duration = duration;
		this.vType = vType;
		this.name = name;
		this.postUrl = postUrl;
		this.playPos = playPos;
		this.subId = subId;
		this.mode = mode;
	}

	public PlayRecord(String vId, String uId, int mode, String subId,
					  long createTime, int duration, int vType, String name, String postUrl,
					  int playPos, String subtilteStrInfo) {

		this.vId = vId;
		this.uId = uId;

		this.kId = vId + "_" + uId;

		this.createTime = createTime;
		this.duration = duration;
		this.vType = vType;
		this.name = name;
		this.postUrl = postUrl;
		this.playPos = playPos;
		this.subId = subId;
		this.mode = mode;
		this.subtilteStrInfo = subtilteStrInfo;
	}

	/**
	 * Takes the key instead of vId and uId and splits it with setKId, so kId must contain an
	 * underscore.
	 */
	public PlayRecord(String kId, String subId, Long createTime,
					  Integer duration, Integer vType, String name, String postUrl, Integer playPos, Integer mode, String subtilteStrInfo, Long orinCreateTime,int playResolution) {
		setKId(kId);
		this.subId = subId;
		this.createTime = createTime;
		this.duration = duration;
		this.vType = vType;
		this.name = name;
		this.postUrl = postUrl;
		this.playPos = playPos;
		this.mode = mode;
		this.subtilteStrInfo = subtilteStrInfo;
		this.orinCreateTime=orinCreateTime;
		this.playResolution=playResolution;
	}

	public PlayRecord(String vId, String uId, String subId, Long createTime,
					  Integer duration, Integer vType, String name, String postUrl, Integer playPos, Integer mode, String subtilteStrInfo, Long orinCreateTime,int playResolution) {
		this.vId = vId;
		this.uId = uId;

		this.kId = vId + "_" + uId;
		this.subId = subId;
		this.createTime = createTime;
		this.duration = duration;
		this.vType = vType;
		this.name = name;
		this.postUrl = postUrl;
		this.playPos = playPos;
		this.mode = mode;
		this.subtilteStrInfo = subtilteStrInfo;
		this.orinCreateTime=orinCreateTime;
		this.playResolution=playResolution;
	}

	public String getKId() {
		return kId;
	}

	/**
	 * Splits at the last underscore, so vId may contain underscores but uId may not: "a_b_7" gives
	 * vId "a_b" and uId "7". A key without an underscore makes lastIndexOf return -1 and
	 * substring(0, -1) throw StringIndexOutOfBoundsException. A null key throws
	 * NullPointerException.
	 */
	public void setKId(String kId) {
		this.kId = kId;
		int index = kId.lastIndexOf("_");
		vId = kId.substring(0, index);
		uId = kId.substring(index + 1);
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Integer getVType() {
		return vType;
	}

	public void setVType(Integer vType) {
		this.vType = vType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public Integer getPlayPos() {
		return playPos;
	}

	public void setPlayPos(Integer playPos) {
		this.playPos = playPos;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public String getSubtilteStrInfo() {
		return subtilteStrInfo;
	}

	public void setSubtilteStrInfo(String subtilteStrInfo) {
		this.subtilteStrInfo = subtilteStrInfo;
	}

	public Long getOrinCreateTime() {
		return orinCreateTime;
	}

	public void setOrinCreateTime(Long orinCreateTime) {
		this.orinCreateTime = orinCreateTime;
	}

	public Integer getPlayResolution() {
		return playResolution;
	}

	public void setPlayResolution(Integer playResolution) {
		this.playResolution = playResolution;
	}

	public String getVId() {
		return vId;
	}

	public String getUId() {
		return uId;
	}
	/**
	 * Parses subtilteStrInfo as a JSON array of SubTitleInfo, building a new list on each call.
	 * Returns null when the string is null or Gson fails to parse it, after printing the stack
	 * trace.
	 */
	public ArrayList<SubTitleInfo> getSubtilteList() {
		if(subtilteStrInfo!=null){
			try {
				Gson gson= new Gson();
				ArrayList<SubTitleInfo>list=gson.fromJson(subtilteStrInfo,new TypeToken<ArrayList<SubTitleInfo>>(){}.getType());
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}
	@Override
	public int compareTo(PlayRecord another) {
		// The arguments are swapped to sort newest first: this 100 against another 200 gives
		// Long.compare(200, 100) = 1, so the newer record sorts first. Both createTime values are
		// unboxed and must not be null.
		return Long.compare(another.createTime, this.createTime);
	}

	@Override
	public String toString() {
		return "PlayRecord{" +
				"kId='" + kId + '\'' +
				", vId='" + vId + '\'' +
				", uId='" + uId + '\'' +
				", subId='" + subId + '\'' +
				", createTime=" + createTime +
				", duration=" + duration +
				", vType=" + vType +
				", name='" + name + '\'' +
				", postUrl='" + postUrl + '\'' +
				", playPos=" + playPos +
				", mode=" + mode +
				", subtilteStrInfo='" + subtilteStrInfo + '\'' +
				", orinCreateTime=" + orinCreateTime +
				", playResolution=" + playResolution +
				", isSelected=" + isSelected +
				'}';
	}
}
