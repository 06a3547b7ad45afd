/*
 * Enumerates running processes from the numeric directories of /proc and describes each one by
 * pid, command line and a package name guessed from that command line. Per-process figures come
 * lazily from /proc/<pid>/stat: the first getter that needs them parses the file once and caches
 * the process name, the summed CPU time and the 24th stat field in private fields. A failed read
 * sets statError but leaves statLoaded false, so each later getter tries the read again.
 */
package com.solroria.usagetimelines.task;

import android.annotation.TargetApi;
import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.solroria.util.HexUtils;
import com.solroria.util.IoUtils;
import com.solroria.util.LockscreenSupport;
import com.solroria.util.LogFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ProcessInfo {
    public final String name;
    public final int pid;
    public final String cmdLine;
    public final String packageName;

    private boolean statLoaded = false;
    private boolean statError = false;
    private String processName = null;
    private long cpuTime = 0;
    private long startTime = 0;

    private ProcessInfo(int pid, String name, String cmdline, String packageName) {
        this.pid = pid;
        this.name = name;
        this.cmdLine = cmdline;
        this.packageName = packageName;
    }

    /**
     * Prefers the guessed package name, then the command line, then the name parsed from stat, and
     * finally the pid string in name; stat is read only when both earlier values are null or
     * empty.
     */
    public final String getDisplayName() {
        if (!HexUtils.isNullOrEmpty(packageName)) {
            // display package name
            return packageName;
        } else if (!HexUtils.isNullOrEmpty(cmdLine)) {
            // display command line
            return cmdLine;
        } else {
            // parse stat first
            loadStat();
            if (!HexUtils.isNullOrEmpty(processName)) {
                return processName;
            } else {
                // fall back to pid
                return name;
            }
        }
    }

    public final boolean hasStatError() {
        loadStat();
        return statError;
    }

    public final long getCpuTime() {
        loadStat();
        return cpuTime;
    }

    public final long getStartTime() {
        loadStat();
        return startTime;
    }

    public final boolean hasPackage() {
        return packageName != null;
    }

    public final boolean isOwnApp() {
        return hasPackage() && cmdLine != null && cmdLine.contains("usagetimelines");
    }

    public static List<ProcessInfo> listProcesses() {
        final List<ProcessInfo> list = new ArrayList<>();

        final File root = new File("/proc");

        final File[] files = root.listFiles(new FilenameFilter() {
            public final boolean accept(File dir, String s) {
                // only numeric entries are processes
                return s != null && s.matches("[0-9]+");
            }
        });
        // Each numeric entry becomes one ProcessInfo; an all-digit name too large for an int is
        // logged and skipped.
        for (File file : files) {
            try {
                final int pid = Integer.parseInt(file.getName());

                final String cmdLine = readCmdLine(file);

                final String packageName;
                // A dotted command line without slashes is taken as a package and its ':' suffix
                // is dropped, e.g. "com.foo:remote" becomes "com.foo"; an empty command line has
                // no dot and gets no package.
                if (cmdLine.contains(".") && !cmdLine.contains("/")) {
                    // process names are usually shown with additional ':...', e.g. "com.foobar:processName"
                    // and a slash occurs e.g. for /system/bin/cat, /mnt/asec/com.myapp-1/pkg.apk, /init, ...
                    packageName = cmdLine.replaceAll(":.*$", "");
                } else {
                    // probably not a package
                    packageName = null;
                }

                list.add(new ProcessInfo(pid, file.getName(), cmdLine, packageName));
            } catch (NumberFormatException nfe) {
                // log this but better ignore it
                LogFiles.logException(nfe);
            }
        }

        return list;
    }

    /**
     * Returns the command line with its NUL separators removed, so the arguments run together, or
     * a readable text built from the pid when reading fails; it never returns null. The EACCES
     * check needs ErrnoException and OsConstants from API 21, hence the Lollipop guard.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String readCmdLine(File process) {
        try {
            // may throw an IOException
            final String cmdline = IoUtils.readFile(new File(process, "cmdline"), "UTF-8");
            if (cmdline == null) {
                // /proc/pid/cmdline may be empty
                return "";
            } else {
                // the arguments are separated by null characters, remove them
                return cmdline.replaceAll("\0", "");
            }
        } catch (IOException e) {
            if (LockscreenSupport.isAtLeastLollipop()
                    && e.getCause() instanceof ErrnoException
                    && ((ErrnoException) e.getCause()).errno == OsConstants.EACCES) {
                return process.getName() + " (permission denied, you may need root)";
            }

            LogFiles.logException(e);
            return process.getName() + " (" + e.getMessage() + ")";
        }
    }

    private void loadStat() {
        if (statLoaded) {
            return;
        }

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(new File("/proc/" + pid + "/stat"));
            // Only one read of up to 512 bytes is made, so every field parsed below must lie
            // within that prefix.
            final byte[] buf = new byte[512];
            final int len = stream.read(buf);
            final String statStr = new String(buf, 0, len, "ISO-8859-1");

            //read out comm
            int last = -1;
            int previous = -1;
            int index = 0;
            String processName = null;

            long cpuTime = 0;
            long startTime = 0;
            // Walks space-separated fields with index counting from 0 (the pid); each field spans
            // previous + 1 up to last, the next space. For "123 (my app) S ..." field 1 is
            // special: the name may hold spaces, so last jumps past the final ')' to 12 and the
            // name is substring(5, 11), "my app".
            while (index <= 23) {
                last++;
                last = statStr.indexOf(' ', last);
                if (index == 1) {
                    // process name without the surrounding parentheses; it may hold spaces, so it
                    // ends at the last ')'
                    last = statStr.lastIndexOf(')') + 1;
                    processName = statStr.substring(previous + 2, last - 1);
                }
                // Fields 13 and 14, user and system time in clock ticks in the stat layout, are
                // summed into cpuTime.
                if (index == 13) {
                    // position 14
                    final String str = statStr.substring(previous + 1, last);
                    cpuTime = Long.parseLong(str);
                }
                if (index == 14) {
                    // position 15
                    final String str = statStr.substring(previous + 1, last);
                    cpuTime += Long.parseLong(str);
                }
                // Field 23, the resident set size in pages in the stat layout, is stored in
                // startTime and ends the walk.
                if (index == 23) {
                    // position 24
                    final String str = statStr.substring(previous + 1, last);
                    startTime = Long.parseLong(str);
                    break;
                }
                index++;
                previous = last;
            }
            // The fields are assigned only after the whole walk has finished.
            this.startTime = startTime;
            this.cpuTime = cpuTime;
            this.processName = processName;

            statLoaded = true;
        } catch (IOException e) {
            // can happen when a given process has terminated already by now
            statError = true;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }
}
