/*
 * Drives the main activity through Robolectric as a user would and checks what it shows: system
 * load and memory, the ordered task list, expanded row details, the toolbar menu, the ad
 * placeholder and the refresh pause. Each test first sets preferences, installed apps or processes
 * through Host, then starts the activity, then reads views or the TaskAdapter. Host.cleanUp runs
 * after every test so that state set in one test does not leak into the next.
 */
package com.solroria.usagetimelines.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.solroria.usagetimelines.Host;
import com.solroria.usagetimelines.MainActivity;
import com.solroria.usagetimelines.PreferenceFragment;
import com.solroria.usagetimelines.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen and its task list, run as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs after each test and clears what Host set up, including any apps installed or processes
     * started.
     */
    @After
    public void cleanUp() {
        Host.cleanUp();
    }

    private static ActivityController<MainActivity> start() throws InterruptedException {
        return Host.startMain(true);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theScreenShowsThisMachinesLoadAndMemory() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 × 1024³ = 3221225472 bytes, which the screen must show as "3.0GB".
        memory.availMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity activity = start().get();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.CpuLoad).matches("\\d+%"));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.SystemLoad).matches("\\d+%"));
        assertEquals("3.0GB", text(activity.getWindow().getDecorView(), R.id.AvailableMemory));
        // Reads the first number in /proc/meminfo, the MemTotal line in kB, as the reference for
        // the shown total.
        long totalKb = Long.parseLong(new java.util.Scanner(new java.io.File("/proc/meminfo")).useDelimiter("\\D+").next());
        String total = text(activity.getWindow().getDecorView(), R.id.TotalSystemMemory);
        assertTrue(total, total.matches("[\\d.]+[KMGT]B"));
        // Converts the shown size back to kB by the unit's index in "KMGT": for "15.5GB", 'G' is
        // at index 2, giving 15.5 × 1024² kB.
        double shownKb = Double.parseDouble(total.replaceAll("[KMGT]B", "")) * Math.pow(1024, "KMGT".indexOf(total.charAt(total.length() - 2)));
        // The shown total is rounded, so it only has to lie within 5% of the real value.
        assertEquals(1.0, shownKb / totalKb, 0.05);
    }

    @Test
    public void withSystemProcessesShownTheListHoldsThisMachinesProcessesInTheChosenOrder() throws Exception {
        PreferenceFragment.setHideSystemProcesses(Host.app(), false);
        // The loop at the end checks that order 1 lists rows by resident pages, largest first.
        PreferenceFragment.setSortOrder(Host.app(), 1);
        MainActivity activity = start().get();
        // The test's own JVM must appear within 3 seconds; a negative index means it never did.
        int group = Host.waitForGroup(activity, ProcessHandle.current().pid(), 3000);
        assertTrue(group >= 0);
        TaskAdapter adapter = Host.taskAdapter(activity);
        View row = adapter.getGroupView(group, false, null, null);
        // One decimal place, with a point or a comma depending on the locale.
        assertTrue(text(row, R.id.taskCPU).matches("\\d+[.,]\\d%"));
        assertEquals(adapter.getTask(group).memoryText, text(row, R.id.taskMEM));
        for (int i = 1; i < adapter.getGroupCount(); i++) {
            assertTrue("sorted by memory", adapter.getTask(i - 1).rssPages >= adapter.getTask(i).rssPages);
        }
    }

    @Test
    public void showSystemAppsTogglesTheStoredFilter() throws Exception {
        MainActivity activity = start().get();
        ToggleButton button = activity.findViewById(R.id.ShowSysAppsButton);
        // The button starts checked, so checked means system apps are shown and the first click
        // turns hiding on.
        assertTrue(button.isChecked());
        button.performClick();
        assertTrue(PreferenceFragment.isHideSystemApps(activity));
        button.performClick();
        assertFalse(PreferenceFragment.isHideSystemApps(activity));
    }

    @Test
    public void anExpandedRowShowsItsDetailsAndTheButtonsThatFit() throws Exception {
        PreferenceFragment.setHideSystemProcesses(Host.app(), false);
        Host.installApp("com.example.busy", "Busy");
        Process process = Host.startProcess("com.example.busy:worker");
        MainActivity activity = start().get();
        ExpandableListView list = activity.findViewById(R.id.TaskList);

        // Waits for the started worker's row to appear before expanding it.
        int app = Host.waitForGroup(activity, process.pid(), 3000);
        assertTrue(list.expandGroup(app));
        View details = Host.taskAdapter(activity).getChildView(app, 0, true, null, list);
        assertEquals(String.valueOf(process.pid()), text(details, R.id.taskPid));
        assertEquals("com.example.busy:worker60", text(details, R.id.taskCmdLine));
        assertEquals("com.example.busy", text(details, R.id.taskPackage));
        assertEquals("App", text(details, R.id.taskType));
        assertEquals("2.0", text(details, R.id.taskVersion));
        for (int button : new int[]{R.id.taskSwitch, R.id.taskDetails, R.id.taskUninstall, R.id.taskEnd}) {
            assertEquals(View.VISIBLE, details.findViewById(button).getVisibility());
        }

        // The test JVM belongs to no installed package, so it is typed as a system process and its
        // package entry and every action button are hidden.
        int self = Host.waitForGroup(activity, ProcessHandle.current().pid(), 3000);
        details = Host.taskAdapter(activity).getChildView(self, 0, true, null, list);
        assertEquals("System process", text(details, R.id.taskType));
        assertEquals(View.GONE, details.findViewById(R.id.packageEntry).getVisibility());
        for (int button : new int[]{R.id.taskSwitch, R.id.taskDetails, R.id.taskUninstall, R.id.taskEnd}) {
            assertEquals(View.GONE, details.findViewById(button).getVisibility());
        }
    }

    @Test
    public void theMenuHasItsItemsWithGoProInTheFreeEdition() throws Exception {
        MainActivity activity = start().get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getItemId()).append(' ').append(menu.getItem(i).getTitle()).append(", ");
        }
        // Items are compared by id and title in menu order, so any reordering, new item or missing
        // Go Pro entry fails the test.
        assertEquals("20 Show, 30 Sort, 40 Settings, 50 Go Pro, 60 Feedback, 70 More apps, 80 About, ", titles.toString());
    }

    @Test
    public void theAdPlaceholderIsShownAndFollowsTheActivity() throws Exception {
        // Keeps the controller rather than the activity so that the lifecycle can be driven step
        // by step.
        ActivityController<MainActivity> controller = start();
        LinearLayout adLayout = controller.get().findViewById(R.id.AdLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        AdView ad = (AdView) adLayout.getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        // The AdView placeholder rewrites its text on each lifecycle call, which shows whether the
        // activity forwarded pause, resume and destroy.
        controller.pause();
        assertEquals("Ad (paused)", ad.getText().toString());
        controller.resume();
        assertEquals("Ad", ad.getText().toString());
        controller.pause().stop().destroy();
        // Destroying the placeholder clears its text to empty.
        assertEquals("", ad.getText().toString());
    }

    @Test
    public void theListStopsRefreshingWhilePaused() throws Exception {
        Host.installApp("com.example.late", "Late");
        // The interval is stored as a string in milliseconds; 200 ms keeps refreshes frequent
        // enough for the waits below.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("tasksRefreshInterval", "200").commit();
        ActivityController<MainActivity> controller = start();
        controller.pause();
        // Lets more than one refresh interval pass while paused before the process starts.
        Host.run(300);
        Process process = Host.startProcess("com.example.late");
        // 800 ms covers four intervals, so a refresh running while paused would have listed the
        // process and given an index other than -1.
        assertEquals(-1, Host.waitForGroup(controller.get(), process.pid(), 800));
        controller.resume();
        assertTrue(Host.waitForGroup(controller.get(), process.pid(), 3000) >= 0);
    }
}
