package com.gartalia.vrlauncher.model;

import java.io.Serializable;

/**
 * One way of paying, an entry of PayStyleList; no member is read.
 */
public class PayStyle implements Serializable {
    private static final long serialVersionUID = 1L;
}
