package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.List;

/**
 * Price of a paid product (a video album), one entry per currency it can be paid in.
 */
public class VOPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The wallet's own currency; recharge history shows it as present money, not in cents. */
    public static final int VIRTUAL_CURRENCY_ID = 6;

    public String productName;
    public int productId;
    public int productType;
    public List<PriceInfo> prices;

    public static class PriceInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public int price;
        public int currencyId;
        public String symbol;
    }

    /** The price in the virtual currency, or null when the product has none. */
    public PriceInfo getVirtualPriceInfo() {
        if (prices != null) {
            for (PriceInfo info : prices) {
                if (info.currencyId == VIRTUAL_CURRENCY_ID) {
                    return info;
                }
            }
        }
        return null;
    }
}
