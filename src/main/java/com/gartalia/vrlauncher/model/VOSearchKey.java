/*
 * Serializable holder for one keyword group: a type string plus an ArrayList of keyword strings.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索关键字model
 */
public class VOSearchKey implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 关键字名称
	 */
	public String type;
	/**
	 * 关键字list
	 */
	public ArrayList<String> list;
}
