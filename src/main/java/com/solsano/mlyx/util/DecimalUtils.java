/*
 * Rounds half-up through the decimal string, so 2.675 gives 2.68, not 2.67.
 */
package com.solsano.mlyx.util;

import java.math.BigDecimal;

/**
 * 金额保留两位小数（四舍五入）
 */
public class DecimalUtils {

    public static double roundToTwoDecimals(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
