/*
 * Extends CmsVedioBaseInfo with total and episode counts, a list of rendition descriptors and
 * trailer entries. The two has*Rendition checks scan renditions for an exact name string. The
 * nested Vedio and SolutionInfo types describe single trailer and rendition records.
 */
package com.gartalia.vrlauncher.model;

import com.gartalia.vrlauncher.moduleInfo.SubTitleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmsVedioDetailInfo extends CmsVedioBaseInfo {

    private static final long serialVersionUID = 1L;
    public int total;

    public int episode;

    public List<SolutionInfo> renditions;

    public ArrayList<Vedio> trailers;

    public boolean has720Rendition() {
        // Returns true at the first rendition whose name equals "720P" exactly and with the same
        // case, so "720p" does not match; a null or empty list gives false.
        if (renditions != null && renditions.size() > 0) {
            for (SolutionInfo solutionInfo : renditions) {
                if (solutionInfo.name.equals("720P")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same exact-name rule as has720Rendition, for "1080P".
     */
    public boolean has1080Rendition() {
        if (renditions != null && renditions.size() > 0) {
            for (SolutionInfo solutionInfo : renditions) {
                if (solutionInfo.name.equals("1080P")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Per-trailer record with its own videoId, albumId, duration, mode and subtitle list.
     */
    public static class Vedio implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;
        public String audioLanguage;
        public ArrayList<SubTitleInfo> subtitles;
        public int videoId;
        public int duration;
        public boolean isOriginal;
        public int albumId;
        public int mode;
    }

    /**
     * The serial warning is suppressed because no serialVersionUID is declared; name is the label
     * that the has*Rendition checks compare.
     */
    @SuppressWarnings("serial")
    public static class SolutionInfo implements Serializable {
        public int videoId;
        public int id;
        public String type;
        public int width;
        public int height;
        public String name;
        public int bitRate;
    }
}
