/*
 * Serializable wrapper around an ArrayList of VOSearchKey entries in its list field.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchRecommendList implements Serializable {
    private static final long serialVersionUID = 1647076435939596986L;
    public ArrayList<VOSearchKey> list;
}
