package com.gartalia.vrlauncher.model;

/**
 * Not Serializable, so it cannot be put into a Bundle as a Serializable extra.
 */
public class PlayParam {

    public String posterUrl;
}
