/*
 * Base callbacks for member task results; each hook returns true by default, so a subclass
 * overrides only the results it needs.
 */
package com.gartalia.user.member.task;

import com.gartalia.user.member.provider.MemberInfo;

import java.util.Map;

abstract public class MemberTaskListener {
	public boolean onMemberAction(int errorCode, MemberInfo info, Object extra) {
        return true;
    }
    
    public boolean onMemberEvent(int errorCode, MemberInfo info, Object extra) {
        return true;
    }
    
    public boolean onUserInfoResult(int errorCode, Map<String, String> params) {
        return true;
    }
}
