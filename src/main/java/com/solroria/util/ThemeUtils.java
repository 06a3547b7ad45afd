/*
 * Resolves theme attributes and raw resources. getAttributeResourceId looks the attribute up in
 * the context's theme, following references, and getThemeDrawable loads the drawable it names;
 * loadRawString reads a raw resource as UTF-8 text.
 */
package com.solroria.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

public final class ThemeUtils {

    /**
     * The resource id that the context's theme gives the attribute, 0 if none.
     */
    public static int getAttributeResourceId(Context context, int attribute) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attribute, value, true) ? value.resourceId : 0;
    }

    public static Drawable getThemeDrawable(Context context, int attribute) {
        return ContextCompat.getDrawable(context, getAttributeResourceId(context, attribute));
    }

    public static String loadRawString(Context context, int rawResourceId) {
        return IoUtils.readString(context.getResources().openRawResource(rawResourceId), "UTF-8");
    }
}
