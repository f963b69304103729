package com.gartalia.vrlauncher.geturls;

import java.util.List;

/**
 * GLSB 地址查询结果：各 CDN 的播放地址(url, cdnid, cdndesc)、客户端 ip、所在地 location 以及最佳地址 besturl
 */

public class GLSBUrlsGson {
    
    public static class GLSBUrlsItem{
        public String url;
        public int cdnid;
        public String cdndesc;
    }
    
    public List<GLSBUrlsItem> urls;
    public String ip;
    public String location;
    public String besturl;
    
}
