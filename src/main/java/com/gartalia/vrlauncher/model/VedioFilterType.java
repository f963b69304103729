/*
 * Serializable video filter model: one category's code and title plus a list of Item options, each
 * carrying its own code and title.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 影视筛选条件
 */
public class VedioFilterType implements Serializable{

	private static final long serialVersionUID = 1L;
	public String code;
	public String title;
	public List<Item> items;
	
	public static class Item implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public String code;
		public String title;
	}
}
