/*
 * Snapshot of one process for the task list, built from a ProcessInfo and the package manager. It
 * turns stat figures into memory and CPU text, and for a process whose package resolves it adds
 * the app label, icon, version, and system and uninstall flags. Static comparators sort items by
 * CPU share, resident pages or label, and two items are equal exactly when their pids match.
 */
package com.solroria.usagetimelines.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.solroria.usagetimelines.R;
import com.solroria.util.LogFiles;
import com.solroria.utils.ProcFS;

import java.text.Collator;
import java.util.Comparator;

public final class TaskItem {
    final String label;
    final String name;
    public final String packageName;
    public final String cmdLine;
    final int pid;
    String versionName;
    long cpuTime;
    String memoryText;
    String cpuText;
    long rssPages;
    /**
     * Kept within 0 to 100 at one decimal by setCpuUsage; the CPU comparator sorts on it.
     */
    private float cpuPercent;
    final boolean systemApp;
    final boolean updatedSystemApp;
    final boolean uninstallable;
    final boolean hasPackage;
    boolean statError;
    final Drawable icon;

    /**
     * Fallback icons are loaded on first use and shared by all items; the synchronized getters
     * load each one only once.
     */
    private static Drawable normalAppIcon = null;
    private static Drawable systemAppIcon = null;
    private static Drawable systemIcon = null;

    private static synchronized Drawable getNormalAppIcon(Context context) {
        if (normalAppIcon == null) {
            normalAppIcon = context.getResources().getDrawable(R.drawable.ic_launcher_normal_app);
        }
        return normalAppIcon;
    }

    private static synchronized Drawable getSystemAppIcon(Context context) {
        if (systemAppIcon == null) {
            systemAppIcon = context.getResources().getDrawable(R.drawable.ic_launcher_system_app);
        }
        return systemAppIcon;
    }

    private static synchronized Drawable getSystemIcon(Context context) {
        if (systemIcon == null) {
            systemIcon = context.getResources().getDrawable(R.drawable.ic_launcher_system);
        }
        return systemIcon;
    }

    /**
     * Bytes per memory page, read once when the class loads and used to turn rssPages into bytes.
     */
    public static final long pageSize;

    static {
        pageSize = ProcFS.getPageSize();
    }

    private static final Comparator cpuComparator = new Comparator() {
        public final int compare(Object o, Object p) {
            TaskItem a = (TaskItem) o;
            TaskItem b = (TaskItem) p;
            // Sorts by descending CPU share; the difference is scaled by 100 before truncation, so
            // with a = 12.5 and b = 3.0 the result -950 puts a first.
            return (int) ((b.cpuPercent - a.cpuPercent) * 100F);
        }
    };

    public static final Comparator[] comparators;
    private static final Comparator memoryComparator;
    private static final Comparator nameComparator;

    static {
        memoryComparator = new Comparator() {
            public final int compare(Object o, Object p) {
                TaskItem a = (TaskItem) o;
                TaskItem b = (TaskItem) p;
                return (int) (b.rssPages - a.rssPages);
            }
        };
        nameComparator = new Comparator() {
            // A locale-aware collator orders labels for the name sort.
            private final Collator collator = Collator.getInstance();

            public final int compare(Object o, Object p) {
                TaskItem a = (TaskItem) o;
                TaskItem b = (TaskItem) p;
                return collator.compare(a.label, b.label);
            }
        };


        // Callers pick a sort by index: 0 CPU, 1 memory, 2 name.
        comparators = new Comparator[]{
                cpuComparator, memoryComparator, nameComparator
        };
    }

    public final void setCpuUsage(long appDelta, long totalDelta) {
        if (appDelta != 0) {
            // Rounds to one decimal and clamps to 0..100: appDelta 37 of totalDelta 1000 gives 3.7
            // * 10 + 0.5 = 37.5, truncated to 37, so 3.7. A zero appDelta skips the division.
            cpuPercent = Math.max(0, Math.min(100, (int) ((appDelta * 100F / totalDelta) * 10F + 0.5F) / 10F));
        } else {
            cpuPercent = 0;
        }
        this.cpuText = String.format("%.1f", cpuPercent) + "%";
    }

    public TaskItem(Context context, PackageManager packageManager, ProcessInfo processInfo, long totalCpuTime) {
        this.cmdLine = processInfo.cmdLine;
        this.pid = processInfo.pid;
        this.name = processInfo.name;
        this.packageName = processInfo.packageName;
        // Resident pages come from the 24th stat field, which ProcessInfo exposes as getStartTime;
        // 5000 pages at 4096 bytes each give 20480000 bytes for formatFileSize.
        this.rssPages = processInfo.getStartTime();
        this.memoryText = Formatter.formatFileSize(context, this.rssPages * pageSize);
        setCpuUsage(processInfo.getCpuTime(), totalCpuTime);
        this.cpuTime = processInfo.getCpuTime();
        this.hasPackage = processInfo.hasPackage();
        this.statError = processInfo.hasStatError();
        // When stat could not be read, both texts show "--" instead of zeros.
        if (this.statError) {
            this.memoryText = "--";
            this.cpuText = "--";
        }

        String label = processInfo.getDisplayName();

        Drawable icon = getSystemIcon(context);

        // Defaults used for a process without a package, and when getApplicationInfo finds no
        // package: system, not updated, not uninstallable, the system icon, and the display name
        // as the label.
        boolean isSystemApp = true;
        boolean isUpdatedSystemApp = false;
        boolean isUninstallable = false;
        if (hasPackage) {
            try {
                final ApplicationInfo appInfo = packageManager.getApplicationInfo(processInfo.packageName, 0);
                final boolean systemFlag = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                final boolean updatedSystemFlag = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                // An updated system app counts as system but can still be removed, so
                // uninstallable is true for any non-system or updated system app.
                isSystemApp = systemFlag || updatedSystemFlag;
                // an updated system app can be removed by the user
                isUninstallable = !systemFlag || updatedSystemFlag;
                isUpdatedSystemApp = updatedSystemFlag;
                // The flag-based icon stays only if a later lookup throws; otherwise
                // getApplicationIcon replaces it with the app's own icon.
                if (isSystemApp) {
                    icon = getSystemAppIcon(context);
                } else {
                    icon = getNormalAppIcon(context);
                }

                this.versionName = packageManager.getPackageInfo(processInfo.packageName, 0).versionName;
                label = appInfo.loadLabel(packageManager).toString();
                icon = packageManager.getApplicationIcon(this.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // The item is still built, keeping whatever values were set before the lookup
                // failed.
                LogFiles.log(label, e);
            }
        }
        this.label = label;
        this.updatedSystemApp = isUpdatedSystemApp;
        this.systemApp = isSystemApp;
        this.uninstallable = isUninstallable;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof TaskItem && pid == ((TaskItem) obj).pid;
    }

    @Override
    public final int hashCode() {
        return pid;
    }
}
