/*
 * A common getter view over catalog entries (title, score, size, counts, duration, mode) that
 * several model classes implement, with two fixed type-name strings.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

public interface CmsItemable extends Serializable {

    static final String ITEM_TYPE_MODEL = "models";

    static final String ITEM_TYPE_ALBUM = "albums";

    int getId();

    int getVideoId();

    String getTitle();

    String getScore();

    String getMessage();

    long getSize();

    int getInstallCount();

    String getHighlight();

    int getDuration();

    int getMode();

}
