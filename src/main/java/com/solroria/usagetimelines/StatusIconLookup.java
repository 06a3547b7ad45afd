/*
 * Maps three CPU usage percentages to a status-bar icon resource id. When the class loads, it
 * quantizes 0–100 into twelve levels. It then scans IconResources.StatusIcons by reflection,
 * parses each ic_stat_ field name into three levels and files the field's int value in a 12×12×12
 * table that getIconId reads.
 */
package com.solroria.usagetimelines;

import com.solroria.usagetimelines.icons.IconResources;
import com.solroria.util.LogFiles;

import java.lang.reflect.Field;
import java.util.Arrays;

public final class StatusIconLookup
{
    private static final int[] LEVELS = new int[] { 0, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
    private static final short[] LEVEL_INDEXES = new short[101];
    static
    {
        for (int i = 0; i < LEVEL_INDEXES.length; i++)
        {
            // Rounds to the nearest level: 0–1 gives 0, 2–6 gives 5, and anything else goes to the
            // nearest ten, with a trailing 5 rounding down. For example, 15 gives (19/10)*10 = 10
            // and 16 gives 20. Every result is in LEVELS, so binarySearch never returns a negative
            // index.
            int percent = i <= 1 ? 0 : i <= 6 ? 5 : ((i + 4) / 10 * 10);
            LEVEL_INDEXES[i] = (short) Arrays.binarySearch(LEVELS, percent);
        }
    }

    private static final int[] iconIds = new int[LEVELS.length * LEVELS.length * LEVELS.length];
    static
    {
        final Field[] fields = IconResources.StatusIcons.class.getDeclaredFields();
        if (fields.length == 0)
        {
            throw new RuntimeException("No Fields");
        }
        for (Field field: fields)
        {
            try
            {
                String fieldName = field.getName();
                if (fieldName.startsWith("ic_stat_"))
                {
                    // The name is read at fixed offsets: three digits, one separator, three
                    // digits, one separator, then the rest as the third percent. A field that
                    // fails to parse is logged and skipped, and its slot stays 0.
                    int percent1 = Integer.parseInt(fieldName.substring(8, 11));
                    int percent2 = Integer.parseInt(fieldName.substring(12, 15));
                    int percent3 = Integer.parseInt(fieldName.substring(16));
                    iconIds[levelIndex(percent1, percent2, percent3)] = field.getInt(null);
                }
            }
            catch (Exception e)
            {
                LogFiles.logException(e);
            }
        }
    }

    private static int levelIndex(int percent1, int percent2, int percent3)
    {
        // Base-12 number with percent1 most significant, e.g. (0, 5, 10) → 0·144 + 1·12 + 2 = 14.
        return LEVEL_INDEXES[percent3] + LEVEL_INDEXES[percent2] * LEVELS.length + LEVEL_INDEXES[percent1] * (LEVELS.length * LEVELS.length);
    }

    // lookup icon id for CPU usage percents
    public static int getIconId(int percent1, int percent2, int percent3)
    {
        // Each percent must lie in 0–100, or the LEVEL_INDEXES lookup throws. A combination with
        // no matching field returns 0.
        return iconIds[levelIndex(percent1, percent2, percent3)];
    }
}
