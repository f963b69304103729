/*
 * Serializable record whose valid flag says whether user uid has access to the product identified
 * by productType and productId.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

public class VOPermission implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 产品类型
     */
    public int productType;


    /**
     * 产品id
     */
    public int productId;

    /**
     * 是否有以上产品的权限
     */
    public boolean valid;

    /**
     * 用户id
     */
    public long uid;
}
