package com.solroria.util;

public final class ObjectUtils {

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null stays null.
     */
    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }
}
