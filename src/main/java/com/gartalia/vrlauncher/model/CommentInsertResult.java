/*
 * Response holder with an rtn status code, a message and a long commentId.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

public class CommentInsertResult implements Serializable {
    private static final long serialVersionUID = -4786351755334193767L;
    public int rtn;
    public String message;
    public long commentId;
}
