/*
 * Holds a country-code result: a return code and message, plus a list of CountryInfo entries
 * giving name, country code, locale and language.
 */
package com.gartalia.user.member.task;

import java.io.Serializable;
import java.util.List;

public class OpenCountryCode implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<CountryInfo> data;
	int rtn;
	String rtnmsg;
	
	@Override
	public String toString() {
		return "OpenCountryCode [rtn=" + rtn + ", rtnmsg=" + rtnmsg + ", data=" + data + "]";
	}

	/**
	 * CountryInfo is a non-static inner class, so each instance keeps a reference to an enclosing
	 * OpenCountryCode.
	 */
	public class CountryInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String name; 
		public String countrycode;
		public String locale;
		public String language;
		@Override
		public String toString() {
			return "CountryInfo [name=" + name + ", countrycode=" + countrycode + ", locale=" + locale + ", language="
					+ language + "]";
		}
	}
}
