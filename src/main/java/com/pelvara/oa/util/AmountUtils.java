package com.pelvara.oa.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Money amounts as shown: grouped thousands and two decimals, e.g. 1234.5 gives "1,234.50".
 */
public class AmountUtils {

    public static String formatAmount(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        return new DecimalFormat("#,##0.00").format(amount.setScale(2, RoundingMode.HALF_UP));
    }
}
