/*
 * Serializable pair of a display title and its value for one video category.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

/**
 * 电影 电视剧 动漫 综艺 
 */
public class VideoType implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String value;
}
