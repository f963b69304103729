/*
 * Gson model of a GLSB album reply, holding a status code rtn, a message errMsg and data items
 * that each carry a source, a title and a list of segment urls. The rendition methods scan data in
 * order and stop at the first item whose title passes their check and whose url list is not empty.
 * isEmpty is built on the two has methods.
 */
package com.gartalia.vrlauncher.geturls;

import java.util.List;

/**
 * GLSB 专辑数据:
 * List<str> url :  单段url
 *{"data":[{
 *    "source":0,
 *    "title":",
 *    "url" :[...],
 */
public class GLSBAlbumGson {

    public static class GLSBAlbumDataItem{
        public int source;
        public String title;
        public List<String> url;
        @Override
        public String toString() {
            return "GLSBAlbumDataItem [source=" + source + ", title=" + title + ", url=" + url + "]";
        }
    }

    public static class HuaShuInfo{
        public String playUrl;
        public String name;// 视频名称
        public String vid;// 视频ID
        public String cid;// 频道（分类）ID

        @Override
        public String toString() {
            return "HuaShuInfo [playUrl=" + playUrl + ", name=" + name + "" + vid + "" + cid
                    + "]";
        }
    }
    //{"rtn": 0,"errMsg": "ok","data":[{
    public  int rtn;
    public  String errMsg;

    public List<GLSBAlbumDataItem> data;

    /**
     * Returns false when data is null; an item with a null title or a null url list throws
     * NullPointerException.
     */
    public boolean has720Rendition(){
        if(data!=null){
            for(GLSBAlbumDataItem item : data){
                if((item.title.equals(""))||(item.title.equals(""))){// 720
                    if(item.url.size()>0)return true;
                }
            }
        }
        return false;
    }

    public boolean has1080Rendition(){
        if(data!=null){
            for(GLSBAlbumDataItem item : data){
                if((item.title.equals(""))||(item.title.equals(""))){
                    if(item.url.size()>0)return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the matching item's own url list rather than a copy, so changes made by the caller
     * show up in data; returns null when no item qualifies.
     */
    public List<String> getP720List(){
        if(data!=null){
            for(GLSBAlbumDataItem item : data){
                if((item.title.equals(""))||(item.title.equals(""))){// 720
                    if(item.url.size()>0)return item.url;
                }
            }
        }
        return null;
    }

    public List<String> getP1080List(){
        if(data!=null){
            for(GLSBAlbumDataItem item : data){
                if((item.title.equals(""))||(item.title.equals(""))){
                    if(item.url.size()>0)return item.url;
                }
            }
        }
        return null;
    }

    /**
     * True when data is null, or when no item passes either check with a non-empty url list.
     */
    public boolean isEmpty(){
        return !(has1080Rendition()||has720Rendition());
    }

}
