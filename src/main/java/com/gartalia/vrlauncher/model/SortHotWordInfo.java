/*
 * Entry implementing CmsItemable that carries a title, a type, two poster strings, createdAt and
 * updatedAt strings, filter groups and links. Of the interface getters, only getTitle returns
 * stored data.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.List;

public class SortHotWordInfo implements CmsItemable {

    private static final long serialVersionUID = 1L;
    public String title;

    public String type;

    public String description;

    public String poster;

    public String poster_2;

    public String createdAt;

    public String updatedAt;

    public List<ConditionInfo> filters;

    public List<LinkInfo> links;

    /**
     * A named, labelled filter group whose conditions reuse LinkInfo, so each choice is a label
     * plus a link string.
     */
    public static class ConditionInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;

        public String label;

        public List<LinkInfo> conditions;
    }

    /**
     * A label and link string pair, used both for the top-level links and for filter conditions.
     */
    public static class LinkInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String label;

        public String link;
    }

    /**
     * As in CmsCustomInfo, the numeric getters return 0 and the String getters other than getTitle
     * return null.
     */
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public int getVideoId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getScore() {
        return null;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public int getInstallCount() {
        return 0;
    }

    @Override
    public String getHighlight() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getMode() {
        return 0;
    }
}
