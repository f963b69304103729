package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's recharge records; data may be null when there are none.
 */
public class RechargeHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<Recharge> data;

    public static class Recharge implements Serializable {
        private static final long serialVersionUID = 1L;
        /** Epoch milliseconds. */
        public long createTime;
        public int currencyId;
        /** In cents, except for the present money (currency 6). */
        public int amount;
        public String symbol;
    }
}
