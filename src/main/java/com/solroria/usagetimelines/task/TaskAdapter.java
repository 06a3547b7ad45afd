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
    public final TaskManager taskManager;

    private List items = new ArrayList();
    private final MainActivity activity;
    private final LayoutInflater inflater;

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

        public ViewHolder(View viewHolder) {
            pidView = (TextView) viewHolder.findViewById(R.id.taskPid);
            cmdLineView = (TextView) viewHolder.findViewById(R.id.taskCmdLine);
            packageView = (TextView) viewHolder.findViewById(R.id.taskPackage);
            typeView = (TextView) viewHolder.findViewById(R.id.taskType);
            versionView = (TextView) viewHolder.findViewById(R.id.taskVersion);
            switchButton = (Button) viewHolder.findViewById(R.id.taskSwitch);
            detailsButton = (Button) viewHolder.findViewById(R.id.taskDetails);
            uninstallButton = (Button) viewHolder.findViewById(R.id.taskUninstall);
            endButton = (Button) viewHolder.findViewById(R.id.taskEnd);

            cmdLineRow = (TableRow) viewHolder.findViewById(R.id.cmdLineEntry);
            packageRow = (TableRow) viewHolder.findViewById(R.id.packageEntry);
            versionRow = (TableRow) viewHolder.findViewById(R.id.versionEntry);
        }
    }

    private final CpuSampler flags;
    private final Handler handler;
    private final TextView cpuView;
    private final TextView memView;
    private final TextView labelView;
    private final TextView pathView;

    public Timer timer = null;

    private final View.OnClickListener switchListener = new View.OnClickListener() {
        public final void onClick(View v) {
            String tmp;
            try {
                TaskItem task = (TaskItem) v.getTag();
                tmp = taskManager.launchApp(task.packageName);
            } catch (Exception e) {
                tmp = e.getLocalizedMessage();
            }
            if (tmp != null) {
                Toast.makeText(activity, tmp, Toast.LENGTH_LONG).show();
            }
        }
    };
    private final View.OnClickListener endListener = new View.OnClickListener() {
        public final void onClick(View v) {
            final int groupPos = (Integer) v.getTag();
            final TaskItem task = getTask(groupPos);

            final ALSDialog dialog = new ALSDialogMessage(activity)
                    .addArguments(BundleBuilder.newBundle(
                            "TitleTextResource", Integer.valueOf(R.string.TaskAdapter_KillTitle),
                            "Message", MessageFormat.format(activity.getText(R.string.TaskAdapter_KillMessage).toString(), task.label),
                            "groupPosition", groupPos))
                    .setNegativeButtonTextResource(android.R.string.no)
                    .setPositiveButtonTextResource(R.string.End);
            dialog.onClickListener = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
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
            String tmp;
            try {
                TaskItem task = (TaskItem) v.getTag();

                // launch package installer to remove the package
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + task.packageName));
                activity.startActivity(intent);
                tmp = null;
            } catch (Exception e) {
                tmp = e.getLocalizedMessage();
            }
            if (tmp != null) {
                Toast.makeText(activity, tmp, Toast.LENGTH_LONG).show();
            }
        }
    };

    private final View.OnClickListener detailsListener = new View.OnClickListener() {
        public final void onClick(View v) {
            String tmp;
            try {
                TaskItem task = (TaskItem) v.getTag();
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
                tmp = null;
            } catch (Exception e) {
                tmp = e.getLocalizedMessage();
            }
            if (tmp != null) {
                Toast.makeText(activity, tmp, Toast.LENGTH_LONG).show();
            }
        }
    };

    public TaskAdapter(MainActivity activity, CpuSampler flags, TextView cpuView, TextView memView, TextView labelView, TextView pathView) {
        this.activity = activity;
        this.flags = flags;
        this.cpuView = cpuView;
        this.memView = memView;
        this.labelView = labelView;
        this.pathView = pathView;

        this.handler = new Handler();
        this.taskManager = new TaskManager(activity);
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private synchronized List getItems() {
        return items;
    }

    private synchronized void setItems(List items) {
        this.items = items != null ? items : this.items;
    }

    public final TaskItem getTask(int groupPosition) {
        final List list = getItems();
        if (groupPosition < list.size()) {
            return (TaskItem) list.get(groupPosition);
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

    public final long getGroupId(int groupPosition) {
        return getTask(groupPosition).pid;
    }

    @SuppressLint("InflateParams")
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View holder = convertView;
        if (holder == null) {
            holder = inflater.inflate(R.layout.task_entry, null);
        }

        // get task entry
        final TaskItem task = getTask(groupPosition);
        if (task != null) {
            final ImageView taskIcon = (ImageView) holder.findViewById(R.id.taskIcon);
            taskIcon.setImageDrawable(task.icon);

            final TextView taskName = (TextView) holder.findViewById(R.id.taskName);
            taskName.setText(task.label);

            final TextView taskMem = (TextView) holder.findViewById(R.id.taskMEM);
            taskMem.setText(task.memoryText);

            final TextView taskCPU = (TextView) holder.findViewById(R.id.taskCPU);
            taskCPU.setText(task.cpuText);
        } else {
            // task no longer exists
            notifyDataSetChanged();
        }

        return holder;
    }

    @SuppressLint("InflateParams")
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View detailView = convertView;
        if (detailView == null) {
            detailView = inflater.inflate(R.layout.task_entry_child, null);
            detailView.setTag(new ViewHolder(detailView));
        }

        // get task entry
        final TaskItem task = getTask(groupPosition);
        if (task != null) {
            final ViewHolder holder = (ViewHolder) detailView.getTag();

            holder.pidView.setText(task.name);
            holder.cmdLineView.setText(task.cmdLine);
            holder.packageView.setText(task.packageName);
            holder.typeView.setText(
                    !task.hasPackage ? R.string.SystemProcess :
                            task.systemApp ? (task.updatedSystemApp ? R.string.SystemApp_InImagePlusUpdate : R.string.SystemApp_InImage) :
                                    R.string.NormalApp
            );
            holder.versionView.setText(task.versionName);
            holder.switchButton.setVisibility(task.hasPackage ? View.VISIBLE : View.GONE);
            holder.detailsButton.setVisibility(task.hasPackage ? View.VISIBLE : View.GONE);
            holder.uninstallButton.setVisibility(task.uninstallable ? View.VISIBLE : View.GONE);
            holder.endButton.setVisibility(task.hasPackage ? View.VISIBLE : View.GONE);

            // hide optional entries
            holder.cmdLineRow.setVisibility(HexUtils.isNullOrEmpty(task.cmdLine) ? View.GONE : View.VISIBLE);
            holder.packageRow.setVisibility(HexUtils.isNullOrEmpty(task.packageName) ? View.GONE : View.VISIBLE);
            holder.versionRow.setVisibility(HexUtils.isNullOrEmpty(task.versionName) ? View.GONE : View.VISIBLE);

            {
                final Button switchButton = holder.switchButton;
                switchButton.setTag(task);
                switchButton.setOnClickListener(switchListener);
            }

            {
                final Button endButton = holder.endButton;
                endButton.setTag(groupPosition);
                endButton.setOnClickListener(endListener);
            }
            {
                final Button detailsButton = holder.detailsButton;
                detailsButton.setTag(task);
                detailsButton.setOnClickListener(detailsListener);
            }
            {
                final Button uninstallButton = holder.uninstallButton;
                uninstallButton.setVisibility(task.uninstallable ? View.VISIBLE : View.GONE);
                uninstallButton.setTag(task);
                uninstallButton.setOnClickListener(uninstallListener);
            }
        }

        return detailView;
    }

    public final void endTask(final TaskItem task) {
        String tmp;
        try {
            tmp = taskManager.killBackgroundProcess(task.packageName);
            if (isTimerRunning()) {
                startTimer();
            } else {
                refresh();
            }
        } catch (Exception e) {
            tmp = e.getLocalizedMessage();
        }
        if (tmp != null) {
            Toast.makeText(activity, MessageFormat.format(activity.getText(R.string.TaskAdapter_ErrorMessage).toString(), tmp), Toast.LENGTH_LONG).show();
        }
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public final void refresh() {
        final List processes = taskManager.getProcesses();
        handler.post(new Runnable() {
            public final void run() {
                try {
                    setItems(processes);
                    cpuView.setText(String.format("%d%%", taskManager.cpuUsedPercent));
                    memView.setText(String.format("%d%%", taskManager.cpuSystemPercent));

                    final String availTotal = taskManager.totalMemoryText;
                    if (availTotal == null) {
                        labelView.setText(R.string.TaskAdapter_Unknown);
                    } else {
                        labelView.setText(availTotal);
                    }
                    final String availText = taskManager.availMemoryText;
                    if (availText == null) {
                        pathView.setText(R.string.TaskAdapter_Unknown);
                    } else {
                        pathView.setText(availText);
                    }
                } finally {
                    notifyDataSetChanged();
                }
            }
        });
    }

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
            if (flags.active.get()) {
                refresh();
            }
        }
    }
}
