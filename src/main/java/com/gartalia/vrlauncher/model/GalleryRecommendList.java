/*
 * Page of PhotoItemInfo entries with total and start fields, but without rows or length fields.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GalleryRecommendList implements Serializable {

    private static final long serialVersionUID = -9171470417737027444L;
    public int total;
    public int start;
    public ArrayList<PhotoItemInfo> list;

}
