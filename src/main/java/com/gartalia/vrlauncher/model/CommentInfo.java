/*
 * Serializable comment record holding the replyCount and enjoyCount counters, a commentTime, text
 * fields, sticky-ordering fields and a nested UserInfo author record.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

public class CommentInfo implements Serializable {

    private static final long serialVersionUID = 5490258139930653739L;
    public int replyCount;
    public int enjoyCount;
    /**
     * Starts at -1 rather than 0, so an instance whose id was never set can be told apart from one
     * set to 0.
     */
    public long id = -1;
    public long commentTime;
    public String topicId; // 评论主文件id
    public String content; // 评论内容
    public String memo;
    public String superProjectId;
    public String c1;
    public String c2;
    public UserInfo userInfo; // 用户对象
    public boolean stick;// 置顶属性
    public long topicSticky;// 置顶排序字段

    /**
     * Nested author record; userid is a long and gender is kept as a string.
     */
    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = -5666108514394993427L;
        public String nickname;
        public long userid;
        public String gender;
        public String avatar;

    }
}
