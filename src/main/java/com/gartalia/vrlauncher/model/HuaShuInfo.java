/*
 * Plain holder of playUrl, name, vid and cid, with a toString that lists all four in bracketed
 * form.
 */
package com.gartalia.vrlauncher.model;

public class HuaShuInfo {

    public String playUrl;

    public String name;

    public String vid;

    public String cid;

    @Override
    public String toString() {
        return "HuaShuInfo [playUrl=" + playUrl + ", name=" + name + ", vid=" + vid + ", cid=" + cid + "]";
    }
}
