/*
 * Price held as an integer amount in hundredths, with a currencyId and an optional symbol.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

/**
 * 购买费用
 */
public class Quota implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 单位
     */
    public int currencyId;

    /**
     * 金额
     */
    public int amount;

    public String symbol;

    @Override
    public String toString() {
        // Divides amount by 100 as a float, so 1250 gives "12.5", or "$12.5" when symbol is "$".
        if (symbol == null) {
            return Float.toString((float) amount / 100);
        }
        return symbol + ((float) amount / 100);
    }

}
