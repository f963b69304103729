/*
 * Serializable subtitle entry holding language, title and download URL strings.
 */
package com.gartalia.vrlauncher.moduleInfo;

import java.io.Serializable;

/**
 * 字幕的url地址
 */
public class SubTitleInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String language; // 中文、英文
	public String title; // 标题
	public String url; // 下载地址
}
