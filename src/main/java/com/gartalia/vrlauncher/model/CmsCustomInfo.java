/*
 * Adapts a free-form entry with a title, link, posterUrl and description to CmsItemable, so it can
 * be handled through the same interface as other catalog items. Only getTitle returns stored data.
 */
package com.gartalia.vrlauncher.model;

public class CmsCustomInfo implements CmsItemable {

    private static final long serialVersionUID = 8333481683917595556L;

    public String title;

    public String link;

    public String posterUrl;

    public String description;

    /**
     * Every numeric getter returns 0 and every other String getter returns null, so callers must
     * handle those defaults; link, posterUrl and description can be read only as public fields.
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
        return this.title;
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
