/*
 * Reads the device's total RAM in bytes from the MemTotal line of /proc/meminfo, scaling the
 * number by its unit. Any failure, including a missing file or a missing line, yields -1, and only
 * unexpected errors go to the crash reporter.
 */
package com.solroria.usagetimelines.task;

import android.content.Context;

import com.solroria.crash.CrashReporter;
import com.solroria.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Locale;

final class MemoryInfo {
    public static long getTotalMemory(Context context) {

        final File memInfoFile = new File("/proc/meminfo");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(memInfoFile), "ISO-8859-1")); // "iso-8859-1" should always work

            String line;
            do {
                line = reader.readLine();
            } while (line != null && !line.startsWith("MemTotal"));
			if (line == null) {
				// didn't find line in file
				return -1;
			}

            // For example "MemTotal:  3924112 kB" splits into "MemTotal:", "3924112" and "kB", so
            // unit "KB" gives 3924112 * 1024 bytes; an unrecognised unit leaves the number
            // unscaled.
            final String[] parts = line.split("\\s+");

            long total = Long.parseLong(parts[1]);

            final String unit = parts[2].toUpperCase(Locale.getDefault());
            if ("KB".equals(unit)) {
                total *= 1024;
            } else if ("MB".equals(unit)) {
                total *= 1024 * 1024L;
            } else if ("GB".equals(unit)) {
                total *= 1024 * 1024 * 1024L;
            }

            return total;
        } catch (FileNotFoundException e) {
            // /proc/meminfo is not available
            return -1;
        } catch (Exception e) {
            CrashReporter.reportException(context, e);
            // error while reading /proc/meminfo
            return -1;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
