/*
 * Builds the process list shown in a task manager view, along with overall CPU and memory figures,
 * and launches or kills apps by package name. getProcesses reads the summary CPU load through
 * ProcFS and refreshes available memory. It then walks ProcessInfo.listProcesses(), reusing each
 * pid's TaskItem from the previous call so that CPU usage is measured as a delta between
 * refreshes. Rows for pids that are no longer listed drop out when processRows is replaced. The
 * sort order is read from preferences at construction and saved again on every change.
 */
package com.solroria.usagetimelines.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.format.Formatter;
import android.util.SparseArray;

import com.solroria.crash.CrashReporter;
import com.solroria.usagetimelines.PreferenceFragment;
import com.solroria.usagetimelines.R;
import com.solroria.util.ObjectUtils;
import com.solroria.utils.CPULoad;
import com.solroria.utils.ProcFS;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class TaskManager {

    private final Context context;
    /**
     * A single-element array; getProcesses reads only index 0 as the all-CPU summary and treats a
     * non-positive count from getCPULoad as no data.
     */
    private final CPULoad[] cpuLoads = { new CPULoad() };
    private final ActivityManager activityManager;
    private final ProcFS procFs = new ProcFS();
    /**
     * Rows from the previous refresh, keyed by pid. The map is replaced as a whole on each
     * refresh, so pids missing from the latest listing lose their rows.
     */
    private SparseArray<TaskItem> processRows = new SparseArray<>();
    
    long cpuUsedPercent = 0;
    long cpuSystemPercent = 0;
    /**
     * -1 means unknown and is set when there is no ActivityManager; availMemoryText is null in
     * that case.
     */
    private long availMemory = -1; // byte
    final long totalMemory;
    
    String availMemoryText = null;
    final String totalMemoryText;
    
    public int sortOrder = 0;

    /**
     * Reused on every refresh; getProcesses is synchronized, so two calls never fill it at the
     * same time.
     */
    private final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * Reads the saved sort order and writes it straight back through setSortOrder.
     */
    public TaskManager(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        totalMemory = MemoryInfo.getTotalMemory(context);
        totalMemoryText = formatMemory(totalMemory);
        
        // Load preferences
        setSortOrder( PreferenceFragment.getSortOrder(context) );
    }
    
    /**
     * Every change is persisted. The value indexes TaskItem.comparators, so an out-of-range order
     * makes the next getProcesses throw inside its try and return null.
     */
    public final void setSortOrder(int newOrder) {
        this.sortOrder = newOrder;
        // Store preferences
        PreferenceFragment.setSortOrder(context, newOrder);
    }
    
    /**
     * Returns an empty list when no CPU data is read, and null after reporting any exception, so
     * callers must handle both. The CPU figures depend on the cpuTime each reused row kept from
     * the previous call.
     */
    public synchronized final List<TaskItem> getProcesses() {
        try {
            int cpuCount = procFs.getCPULoad(cpuLoads);
            if (cpuCount <= 0)
                return new ArrayList<>();
            final CPULoad summaryLoad = cpuLoads[0];
            this.cpuUsedPercent = summaryLoad.usedPercent;
            this.cpuSystemPercent = summaryLoad.systemPercent;
            
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                availMemory = memoryInfo.availMem;
                availMemoryText = formatMemory(availMemory);
            } else {
                availMemory = -1;
                availMemoryText = null;
            }

            PackageManager pm = context.getPackageManager();
            SparseArray<TaskItem> newRows = new SparseArray<>();
            List<TaskItem> allRows = new ArrayList<>();

            // Filter preferences are read on each call, so a toggle takes effect on the next
            // refresh.
            boolean filterUsageTimelines = PreferenceFragment.isHideUsageTimelines(context);
            boolean filterNormalApps = PreferenceFragment.isHideNormalApps(context);
            boolean filterSystemApps = PreferenceFragment.isHideSystemApps(context);
            boolean filterSystemProcesses = PreferenceFragment.isHideSystemProcesses(context);

            for (ProcessInfo proc : ProcessInfo.listProcesses()) {
                // These two filters run before the row is stored, so a process hidden here keeps
                // no history and starts afresh if it is shown later.
                if (filterUsageTimelines && proc.isOwnApp())
                    // Hide this app's own process if requested
                    continue;
                if (filterSystemProcesses && !proc.hasPackage())
                    // Exclude processes without packages if requested
                    continue;
               // A reused row keeps the cpuTime and rssPages it last recorded; a pid seen for the
               // first time gets a fresh TaskItem.
               TaskItem row = processRows.get(proc.pid);
                if (row == null) /* This is the first time we see this process */
                    row = new TaskItem(context, pm, proc, summaryLoad.deltaTotal);
                // Stored before the app filters below, so an excluded app keeps its row and CPU
                // baseline for when the filter is switched off.
                newRows.put(proc.pid, row); // Keep the row for the next refresh
                
                // The normal-app filter spares this app's own process, which only the separate
                // own-app filter above can hide.
                if (proc.hasPackage())
                    if ((filterNormalApps && !row.systemApp && !proc.isOwnApp()) || (filterSystemApps && row.systemApp))
                        // Exclude user or system apps
                        continue;

                // A row whose stats can't be read shows "--" for both figures and keeps its old
                // cpuTime as the baseline.
                if (proc.hasStatError()) {
                    row.statError = true;
                    row.cpuText = row.memoryText = "--";
                } else {
                    row.statError = false;
                    long cpuTime = proc.getCpuTime();
                    long rssPages = proc.getStartTime();
                    // The memory text is rebuilt only when the page count changes. Bytes are pages
                    // times TaskItem.pageSize; for example, 2,500 pages at 4,096 bytes gives
                    // 10,240,000 bytes.
                    if (rssPages != row.rssPages) {
                        row.rssPages = rssPages;
                        row.memoryText = Formatter.formatFileSize(context, row.rssPages * TaskItem.pageSize);
                    }
                    // The CPU time used since the last refresh is divided against the summary's
                    // total delta inside setCpuUsage; the new total then becomes the baseline for
                    // the next call.
                    int cpuTimeDelta = (int) (cpuTime - row.cpuTime);
                    row.setCpuUsage(cpuTimeDelta, summaryLoad.deltaTotal);
                    row.cpuTime = cpuTime;
                }
                allRows.add(row);
            }

            // Update map for still alive procs
            processRows = newRows;
            Collections.sort(allRows, TaskItem.comparators[sortOrder]);
            return allRows;

        } catch (Exception e) {
            CrashReporter.reportException(context, e);
            return null;
        }
    }
    
    /**
     * Divides by 1024 while the value exceeds 900, then picks the number of decimals by size. For
     * example, 2,000,000,000 bytes goes to 1,953,125 KB, then 1,907.3 MB, then 1.86 GB, printed as
     * "1.9GB"; 950 bytes prints as "0.93KB". Locale.US keeps the decimal separator a dot.
     */
    private static String formatMemory(long originalMemory) {
        String unit = "B";
        float prettyMemory = originalMemory;
        if (prettyMemory > 900) { prettyMemory /= 1024; unit = "KB"; }
        if (prettyMemory > 900) { prettyMemory /= 1024; unit = "MB"; }
        if (prettyMemory > 900) { prettyMemory /= 1024; unit = "GB"; }
        if (prettyMemory > 900) { prettyMemory /= 1024; unit = "TB"; }
        if (prettyMemory > 900) { prettyMemory /= 1024; unit = "PB"; }
        return (prettyMemory < 1)  ? String.format(Locale.US, "%.2f%s", prettyMemory, unit) :
               (prettyMemory < 10) ? String.format(Locale.US, "%.1f%s", prettyMemory, unit) :
                                     String.format(Locale.US, "%.0f%s", prettyMemory, unit) ;
    }

    /**
     * Returns null once the app has been started. Otherwise it returns a user message: the
     * cannot-switch text when no launcher activity belongs to pkgName, or the error template with
     * the exception message filled in as its first argument.
     */
    public final String launchApp(String pkgName) {
        try {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager pm = context.getPackageManager();
            // The first launcher activity whose package equals pkgName is the one started.
            for (ResolveInfo resolveInfo : pm.queryIntentActivities(mainIntent, 0)) {
                if (ObjectUtils.areEqual(pkgName, resolveInfo.activityInfo.packageName)) {
                    mainIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    // NEW_TASK is required because the context may not be an Activity, and
                    // starting an activity from a non-Activity context needs this flag.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                    return null;
                }
            }
            return context.getText(R.string.TaskManager_CannotSwitch).toString();
        } catch (Exception e) {
            return MessageFormat.format(context.getText(R.string.TaskAdapter_ErrorMessage).toString(), e.getLocalizedMessage());
        }
    }
    
    /**
     * Returns null on success, including when there is no ActivityManager and nothing is done;
     * otherwise returns the exception's message.
     */
    public final String killBackgroundProcess(String pkgName) {
        try {
            if (activityManager != null)
                activityManager.killBackgroundProcesses(pkgName);
            return null;
        } catch(Exception e) {
            return e.getLocalizedMessage();
        }
    }
}
