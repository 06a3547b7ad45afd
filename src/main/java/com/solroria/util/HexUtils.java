package com.solroria.util;

public final class HexUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(String value) {
        return value.isEmpty();
    }

    /**
     * Pads a hex number with leading zeros to 8 digits, e.g. "FF" gives "000000FF".
     */
    public static String pad(String hex) {
        StringBuilder result = new StringBuilder(hex);
        while (result.length() < 8) {
            result.insert(0, '0');
        }
        return result.toString();
    }
}
