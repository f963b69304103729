/*
 * Response holder with an rtn code, a message, a long total count and a list of CommentInfo rows.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.List;

public class CommentListResult implements Serializable {

    private static final long serialVersionUID = 1L;
    public int rtn;
    public String message;
    public long total;
    public List<CommentInfo> rows;
}
