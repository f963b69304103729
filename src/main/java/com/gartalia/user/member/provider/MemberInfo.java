/*
 * Serializable holder for a signed-in member's profile, with public fields that mirror the
 * provider table's columns except the user key. Equality and hashing use only token and userid.
 * Two records with the same pair are therefore equal even when their profile fields differ.
 */
package com.gartalia.user.member.provider;

import java.io.Serializable;

/**
 * 登录信息
 */
public class MemberInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long userid;
	public String token;
	public int viplevel;
	public String account;
	public String name;
	public String nickname;
	public String mail;
	public String occupation;
	public String address;
	public String location;  
	public String headposter;
	public String age;
	public String gender;
	public String mobile;
	
	@Override
	public String toString() {
		return "MemberInfo [userid=" + userid + ", token=" + token + ", viplevel=" + viplevel + ", account=" + account
				+ ", name=" + name + ", nickname=" + nickname + ", mail=" + mail + ", occupation=" + occupation
				+ ", address=" + address + ", location=" + location + ", headposter=" + headposter + ", age=" + age
				+ ", gender=" + gender + ", mobile=" + mobile + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		// The long userid is folded to an int by XORing its high and low halves. With token null
		// and userid 5, result goes from 1 to 31, then to 31*31+5 = 966.
		result = prime * result + (int) (userid ^ (userid >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MemberInfo other = (MemberInfo) obj;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		if (userid != other.userid)
			return false;
		return true;
	}
}
