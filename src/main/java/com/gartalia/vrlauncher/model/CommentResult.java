/*
 * Response holder pairing an rtn code and a message with a single CommentInfo.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

public class CommentResult implements Serializable {

    private static final long serialVersionUID = -6693756217288096610L;
    public int rtn;
    public String message;
    public CommentInfo commentInfo;

}
