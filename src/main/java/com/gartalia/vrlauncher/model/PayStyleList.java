/*
 * Serializable wrapper around a list of PayStyle entries in its data field.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.List;

public class PayStyleList implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<PayStyle> data;
}
