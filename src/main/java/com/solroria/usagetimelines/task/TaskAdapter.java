/*
 * Feeds an expandable list in which each group row shows one TaskItem's icon, label, memory and
 * CPU text, and its single child holds details plus switch, details, uninstall and end buttons. A
 * daemon Timer runs RefreshTask, which calls refresh while the sampler is active: the process list
 * is fetched on the calling thread, then a Runnable posted to the handler swaps the item list,
 * updates the summary views and calls notifyDataSetChanged. Rows look items up by position through
 * the synchronized getItems, and the end action kills the package, then restarts the timer or
 * refreshes once.
 */
package com.solroria.usagetimelines.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solroria.crash.CrashReporter;
import com.solroria.usagetimelines.MainActivity;
import com.solroria.usagetimelines.PreferenceFragment;
import com.solroria.usagetimelines.R;
import com.solroria.util.BundleBuilder;
import com.solroria.util.CpuSampler;
import com.solroria.util.HexUtils;
import com.solroria.util.ui.dialog.ALSDialog;
import com.solroria.util.ui.dialog.ALSDialogMessage;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class TaskAdapter extends BaseExpandableListAdapter {
    /**
     * Source of process snapshots, the summary figures and the launch and kill actions.
     */
    public final TaskManager taskManager;

    /**
     * Replaced as a whole by setItems and never changed in place, so a list returned by getItems
     * stays the same for its caller even when a refresh lands.
     */
    private List<TaskItem> items = new ArrayList<>();
    private final MainActivity activity;
    private final LayoutInflater inflater;

    /**
     * Caches the child layout's view lookups; getChildView stores one as the tag of each child
     * view it inflates and reuses it with that view.
     */
    static final class ViewHolder {
        final TextView pidView;
        final TextView packageView;
        final TextView cmdLineView;
        final TextView typeView;
        final TextView versionView;
        final Button switchButton;
        final Button detailsButton;
        final Button uninstallButton;
        final Button endButton;
        final TableRow cmdLineRow;
        final TableRow packageRow;
        final TableRow versionRow;

        public ViewHolder(View view) {
            pidView = (TextView) view.findViewById(R.id.taskPid);
            cmdLineView = (TextView) view.findViewById(R.id.taskCmdLine);
            packageView = (TextView) view.findViewById(R.id.taskPackage);
            typeView = (TextView) view.findViewById(R.id.taskType);
            versionView = (TextView) view.findViewById(R.id.taskVersion);
            switchButton = (Button) view.findViewById(R.id.taskSwitch);
            detailsButton = (Button) view.findViewById(R.id.taskDetails);
            uninstallButton = (Button) view.findViewById(R.id.taskUninstall);
            endButton = (Button) view.findViewById(R.id.taskEnd);

            cmdLineRow = (TableRow) view.findViewById(R.id.cmdLineEntry);
            packageRow = (TableRow) view.findViewById(R.id.packageEntry);
            versionRow = (TableRow) view.findViewById(R.id.versionEntry);
        }
    }

    private final CpuSampler sampler;
    private final Handler handler;
    private final TextView cpuLoadView;
    private final TextView systemLoadView;
    private final TextView totalMemoryView;
    private final TextView availableMemoryView;

    /**
     * Null means no refresh timer; isTimerRunning and endTask rely on that.
     */
    public Timer timer = null;

    private final View.OnClickListener switchListener = new View.OnClickListener() {
        // The tag is the TaskItem set in getChildView; launchApp returns an error message or null,
        // and any message or exception text is shown as a toast.
        public final void onClick(View v) {
            String error;
            try {
                TaskItem task = (TaskItem) v.getTag();
                error = taskManager.launchApp(task.packageName);
            } catch (Exception e) {
                error = e.getLocalizedMessage();
            }
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    };
    private final View.OnClickListener endListener = new View.OnClickListener() {
        // The end button's tag is a group position rather than an item, so the task is looked up
        // at click time; the user confirms in a dialog before endTask runs for the task captured
        // here.
        public final void onClick(View v) {
            final int groupPos = (Integer) v.getTag();
            final TaskItem task = getTask(groupPos);

            final ALSDialog dialog = new ALSDialogMessage(activity)
                    .addArguments(BundleBuilder.newBundle(
                            "TitleTextResource", R.string.TaskAdapter_KillTitle,
                            "Message", MessageFormat.format(activity.getText(R.string.TaskAdapter_KillMessage).toString(), task.label),
                            "groupPosition", groupPos))
                    .setNegativeButtonTextResource(android.R.string.no)
                    .setPositiveButtonTextResource(R.string.End);
            dialog.onClickListener = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the positive button ends the task; choosing no just closes the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        endTask(task);
                    }
                }
            };
            dialog.show();
        }
    };
    private final View.OnClickListener uninstallListener = new View.OnClickListener() {
        public final void onClick(View v) {
            String error;
            try {
                TaskItem task = (TaskItem) v.getTag();

                // launch package installer to remove the package
                Intent intent = new Intent(Intent.ACTION_DELETE);
                // A package URI such as package:com.example.app tells the system uninstaller which
                // app to remove.
                intent.setData(Uri.parse("package:" + task.packageName));
                activity.startActivity(intent);
                error = null;
            } catch (Exception e) {
                error = e.getLocalizedMessage();
            }
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    };

    private final View.OnClickListener detailsListener = new View.OnClickListener() {
        public final void onClick(View v) {
            String error;
            try {
                TaskItem task = (TaskItem) v.getTag();
                // From Gingerbread on, the public settings action opens the app details screen;
                // older systems are reached by naming the settings activity directly and passing
                // the package under both extra keys.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + task.packageName));
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", task.packageName);
                    intent.putExtra("pkg", task.packageName);
                    activity.startActivity(intent);
                }
                error = null;
            } catch (Exception e) {
                error = e.getLocalizedMessage();
            }
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    };

    public TaskAdapter(MainActivity activity, CpuSampler sampler, TextView cpuLoadView, TextView systemLoadView, TextView totalMemoryView, TextView availableMemoryView) {
        this.activity = activity;
        this.sampler = sampler;
        this.cpuLoadView = cpuLoadView;
        this.systemLoadView = systemLoadView;
        this.totalMemoryView = totalMemoryView;
        this.availableMemoryView = availableMemoryView;

        // Created on the thread that builds the adapter, so the work refresh posts runs on that
        // thread's looper even when refresh is called from the timer thread.
        this.handler = new Handler();
        this.taskManager = new TaskManager(activity);
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private synchronized List<TaskItem> getItems() {
        return items;
    }

    private synchronized void setItems(List<TaskItem> items) {
        // A null list is ignored and the previous items stay shown.
        this.items = items != null ? items : this.items;
    }

    /**
     * Returns null for a position at or past the end, which happens when the list shrinks between
     * reading the count and binding a row.
     */
    public final TaskItem getTask(int groupPosition) {
        final List<TaskItem> list = getItems();
        if (groupPosition < list.size()) {
            return list.get(groupPosition);
        } else {
            return null;
        }
    }

    public final Object getChild(int groupPosition, int childPosition) {
        return getTask(groupPosition);
    }

    public final Object getGroup(int groupPosition) {
        return getTask(groupPosition);
    }

    public final int getGroupCount() {
        return getItems().size();
    }

    public final int getChildrenCount(int groupPosition) {
        return 1;
    }

    public final long getChildId(int groupPosition, int childPosition) {
        return getTask(groupPosition).pid;
    }

    /**
     * Ids are pids and hasStableIds reports true, so a row keeps its identity across refreshes
     * even when sorting moves it.
     */
    public final long getGroupId(int groupPosition) {
        return getTask(groupPosition).pid;
    }

    @SuppressLint("InflateParams")
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = convertView;
        // Recycled rows are reused; only a null convertView inflates a new layout.
        if (groupView == null) {
            groupView = inflater.inflate(R.layout.task_entry, null);
        }

        // get task entry
        final TaskItem task = getTask(groupPosition);
        // When the position no longer has a task, the old view is returned unchanged and
        // notifyDataSetChanged makes the list rebind with the current count.
        if (task != null) {
            final ImageView taskIcon = (ImageView) groupView.findViewById(R.id.taskIcon);
            taskIcon.setImageDrawable(task.icon);

            final TextView taskName = (TextView) groupView.findViewById(R.id.taskName);
            taskName.setText(task.label);

            final TextView taskMem = (TextView) groupView.findViewById(R.id.taskMEM);
            taskMem.setText(task.memoryText);

            final TextView taskCPU = (TextView) groupView.findViewById(R.id.taskCPU);
            taskCPU.setText(task.cpuText);
        } else {
            // task no longer exists
            notifyDataSetChanged();
        }

        return groupView;
    }

    @SuppressLint("InflateParams")
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View detailView = convertView;
        if (detailView == null) {
            detailView = inflater.inflate(R.layout.task_entry_child, null);
            // The holder is made once per inflated view and travels with it through recycling.
            detailView.setTag(new ViewHolder(detailView));
        }

        // get task entry
        final TaskItem task = getTask(groupPosition);
        if (task != null) {
            final ViewHolder holder = (ViewHolder) detailView.getTag();

            holder.pidView.setText(task.name);
            holder.cmdLineView.setText(task.cmdLine);
            holder.packageView.setText(task.packageName);
            // No package means a system process; otherwise a system app is split by whether it was
            // updated, and anything else is a normal app.
            holder.typeView.setText(
                    !task.hasPackage ? R.string.SystemProcess :
                            task.systemApp ? (task.updatedSystemApp ? R.string.SystemApp_InImagePlusUpdate : R.string.SystemApp_InImage) :
                                    R.string.NormalApp
            );
            holder.versionView.setText(task.versionName);
            // Switch, details and end need a package; uninstall follows the uninstallable flag
            // from TaskItem.
            holder.switchButton.setVisibility(task.hasPackage ? View.VISIBLE : View.GONE);
            holder.detailsButton.setVisibility(task.hasPackage ? View.VISIBLE : View.GONE);
            holder.uninstallButton.setVisibility(task.uninstallable ? View.VISIBLE : View.GONE);
            holder.endButton.setVisibility(task.hasPackage ? View.VISIBLE : View.GONE);

            // hide optional entries
            holder.cmdLineRow.setVisibility(HexUtils.isNullOrEmpty(task.cmdLine) ? View.GONE : View.VISIBLE);
            holder.packageRow.setVisibility(HexUtils.isNullOrEmpty(task.packageName) ? View.GONE : View.VISIBLE);
            holder.versionRow.setVisibility(HexUtils.isNullOrEmpty(task.versionName) ? View.GONE : View.VISIBLE);

            holder.switchButton.setTag(task);
            holder.switchButton.setOnClickListener(switchListener);

            // Tagged with the position, not the task, because endListener looks the task up itself
            // and passes the position into the dialog arguments.
            holder.endButton.setTag(groupPosition);
            holder.endButton.setOnClickListener(endListener);

            holder.detailsButton.setTag(task);
            holder.detailsButton.setOnClickListener(detailsListener);

            holder.uninstallButton.setVisibility(task.uninstallable ? View.VISIBLE : View.GONE);
            holder.uninstallButton.setTag(task);
            holder.uninstallButton.setOnClickListener(uninstallListener);
        }

        return detailView;
    }

    /**
     * Kills by package name; a running timer is restarted, which cancels the old one and schedules
     * a refresh 10 ms later, otherwise one refresh runs now. An error string or exception message
     * is shown in the formatted error toast.
     */
    public final void endTask(final TaskItem task) {
        String error;
        try {
            error = taskManager.killBackgroundProcess(task.packageName);
            if (isTimerRunning()) {
                startTimer();
            } else {
                refresh();
            }
        } catch (Exception e) {
            error = e.getLocalizedMessage();
        }
        if (error != null) {
            Toast.makeText(activity, MessageFormat.format(activity.getText(R.string.TaskAdapter_ErrorMessage).toString(), error), Toast.LENGTH_LONG).show();
        }
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Fetches the process list on the calling thread, which can be the timer thread, then posts
     * the view updates to the handler so they run on its looper.
     */
    public final void refresh() {
        final List<TaskItem> processes = taskManager.getProcesses();
        handler.post(new Runnable() {
            public final void run() {
                try {
                    setItems(processes);
                    // Integer percentages are shown with a percent sign, e.g. 37 becomes "37%".
                    cpuLoadView.setText(String.format("%d%%", taskManager.cpuUsedPercent));
                    systemLoadView.setText(String.format("%d%%", taskManager.cpuSystemPercent));

                    final String totalText = taskManager.totalMemoryText;
                    // A null memory text from the task manager shows the unknown string instead.
                    if (totalText == null) {
                        totalMemoryView.setText(R.string.TaskAdapter_Unknown);
                    } else {
                        totalMemoryView.setText(totalText);
                    }
                    final String availText = taskManager.availMemoryText;
                    if (availText == null) {
                        availableMemoryView.setText(R.string.TaskAdapter_Unknown);
                    } else {
                        availableMemoryView.setText(availText);
                    }
                } finally {
                    // In finally, so the list is redrawn with the new items even if a summary
                    // update throws.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Any earlier timer is cancelled first so only one keeps refreshing; the new daemon timer does
     * not keep the process alive, fires after 10 ms and then every interval milliseconds read from
     * the preferences. On any failure the error is reported and timer is set to null, so
     * isTimerRunning returns false.
     */
    public final void startTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer(activity.getText(R.string.app_name) + " App Overview", true);
            final long interval = PreferenceFragment.getTasksRefreshInterval(activity);
            timer.schedule(new RefreshTask(), 10, interval);
        } catch (Throwable e) {
            CrashReporter.reportException(activity, e);
            this.timer = null;
        }
    }

    public final boolean isTimerRunning() {
        return timer != null;
    }

    private final class RefreshTask extends TimerTask {
        @Override
        public final void run() {
            // Runs on the timer thread and skips the refresh while the sampler's active flag is
            // false.
            if (sampler.active.get()) {
                refresh();
            }
        }
    }
}
