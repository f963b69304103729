/*
 * It has the same paging fields as AppPageInfo, but it types the list as ArrayList and fixes its
 * own serialVersionUID; it has no methods.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CmsAppCatalog implements Serializable {

    private static final long serialVersionUID = 3475893458121108170L;
    public int total;
    public int start;
    public int rows;
    public int length;
    public ArrayList<AppItemInfo> list;

}
