/*
 * Joins values with the delimiter placed only between kept entries; for example, join(" / ", null,
 * "Licensed") returns "Licensed" with no stray delimiter.
 */
package com.solroria.util;

public final class JoinUtils {

    /**
     * Joins only non-null, non-empty values.
     */
    public static String join(String delimiter, Object... strings) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < strings.length; i++) {
            Object str = strings[i];
            if (str != null && !HexUtils.isEmpty(str.toString())) {
                if (sb.length() > 0)
                    sb.append(delimiter);
                sb.append(str);
            }
        }
        return sb.toString();
    }

}
