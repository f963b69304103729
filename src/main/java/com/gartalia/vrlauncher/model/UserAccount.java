package com.gartalia.vrlauncher.model;

import java.io.Serializable;

/**
 * One balance of the user's wallet, per currency.
 */
public class UserAccount implements Serializable {
    private static final long serialVersionUID = 1L;
    public int currencyId;
    public float amount;

    @Override
    public String toString() {
        return "UserAccount{currencyId=" + currencyId + ", amount=" + amount + "}";
    }
}
