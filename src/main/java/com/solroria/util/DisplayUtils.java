/*
 * Reads the display density and the user's font scale, with 1.0 as the fallback for each.
 */
package com.solroria.util;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {

    @SuppressWarnings("deprecation")
    public static float getDisplayDensity(Context context) {
        float result = 1.0f;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the density stays at 1.0.
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            result = metrics.density;
        }
        return result;
    }

    @SuppressWarnings("boxing")
    public static float getFontScale(Context context) {
        float result;
        try {
            // Both a missing FONT_SCALE setting and a NullPointerException from the lookup give
            // 1.0, the normal scale.
            result = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);
        } catch (NullPointerException e) {
            result = 1.0f;
        } catch (Settings.SettingNotFoundException e) {
            result = 1.0f;
        }
        return result;
    }

}
