/*
 * Serializable holder pairing a title, commentDate and language string with an integer albumId; it
 * has no methods.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

public class CmsVedioComment implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title;
    public String commentDate;
    public String language;
    public int albumId;
}
