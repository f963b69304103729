/*
 * Serializable wrapper holding a list of Quota entries in its data field.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.List;

public class QuotaList implements Serializable {
    public List<Quota> data;

}
