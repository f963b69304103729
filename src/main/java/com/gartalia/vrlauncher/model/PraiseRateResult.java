package com.gartalia.vrlauncher.model;

import java.io.Serializable;

/**
 * praiseRate is a string as sent by the server, not a parsed number.
 */
public class PraiseRateResult implements Serializable {

    private static final long serialVersionUID = -6185627564679514908L;
    public int rtn;
    public String message;
    public String praiseRate;
}
