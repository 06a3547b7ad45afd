/*
 * Checks TaskManager's native CPU figures and per-process rows against this machine's /proc. The
 * first getProcesses call must report load since boot and later calls the load since the previous
 * call, so call order on one manager matters. Rows are found by pid, and resident pages, memory
 * text and page size are compared with what /proc itself reports.
 */
package com.solroria.usagetimelines.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.Formatter;

import com.solroria.usagetimelines.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The native CPU load and the per-process figures, read by TaskManager from this machine's /proc.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Linear search by pid; returns null when no row matches.
     */
    private static TaskItem find(List<TaskItem> rows, long pid) {
        for (TaskItem row : rows) {
            if (row.pid == pid) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void firstCallGivesTheLoadSinceBootAndThisMachinesProcesses() throws Exception {
        PreferenceFragment.setHideSystemProcesses(context, false);
        TaskManager manager = new TaskManager(context);
        // getProcesses returns a raw List, hence the unchecked cast.
        @SuppressWarnings("unchecked") List<TaskItem> rows = manager.getProcesses();

        // With no earlier sample, the figure covers all time since boot and so must be above zero.
        assertTrue("load since boot: " + manager.cpuUsedPercent, manager.cpuUsedPercent > 0 && manager.cpuUsedPercent <= 100);
        assertTrue(manager.cpuSystemPercent >= 0 && manager.cpuSystemPercent <= manager.cpuUsedPercent);
        long pid = ProcessHandle.current().pid();
        TaskItem self = find(rows, pid);
        assertNotNull("this JVM is listed", self);
        assertTrue(self.rssPages > 0);
        // The memory text is the resident page count times the page size, formatted for the
        // locale.
        assertEquals(Formatter.formatFileSize(context, self.rssPages * TaskItem.pageSize), self.memoryText);
        String smaps = new String(Files.readAllBytes(Paths.get("/proc/self/smaps")));
        java.util.regex.Matcher kernelPageSize = java.util.regex.Pattern.compile("KernelPageSize:\\s+(\\d+) kB").matcher(smaps);
        assertTrue(kernelPageSize.find());
        // smaps gives the kernel page size in kB, for example 4 kB, which must equal
        // TaskItem.pageSize of 4096 bytes.
        assertEquals(Long.parseLong(kernelPageSize.group(1)) * 1024, TaskItem.pageSize);
    }

    @Test
    public void laterCallsGiveTheLoadSinceThePreviousCall() throws Exception {
        PreferenceFragment.setHideSystemProcesses(context, false);
        TaskManager manager = new TaskManager(context);
        manager.getProcesses();
        // Spins for 400 ms so this JVM uses CPU between the two samples; the spin count goes into
        // the failure message.
        long end = System.currentTimeMillis() + 400;
        long spin = 0;
        while (System.currentTimeMillis() < end) {
            spin++;
        }
        @SuppressWarnings("unchecked") List<TaskItem> rows = manager.getProcesses();
        TaskItem self = find(rows, ProcessHandle.current().pid());
        // The locale may print a comma as the decimal mark, so it is turned into a point before
        // parsing.
        float cpu = Float.parseFloat(self.cpuText.replace("%", "").replace(',', '.'));
        assertTrue("the busy JVM's share since the previous call: " + self.cpuText + " after " + spin, cpu > 0);
        assertTrue(manager.cpuUsedPercent >= manager.cpuSystemPercent);
    }

    @Test
    public void aProcessWhoseNameHoldsASpaceIsListedWithItsMemory() throws Exception {
        PreferenceFragment.setHideSystemProcesses(context, false);
        // The shell renames itself through /proc/$$/comm to a name holding a space, which breaks
        // splitting /proc/<pid>/stat on spaces from its start.
        Process process = new ProcessBuilder("bash", "-c", "sleep 60 & printf 'busy worker' > /proc/$$/comm; wait").start();
        try {
            // Polls until the rename is visible, so the listing sees the spaced name.
            while (!new String(Files.readAllBytes(Paths.get("/proc/" + process.pid() + "/comm"))).startsWith("busy worker")) {
                Thread.sleep(10);
            }
            @SuppressWarnings("unchecked") List<TaskItem> rows = new TaskManager(context).getProcesses();
            assertNotNull(rows);
            String stat = new String(Files.readAllBytes(Paths.get("/proc/" + process.pid() + "/stat")));
            // field 24, the resident pages, counted from field 3 after the name
            String rss = stat.substring(stat.lastIndexOf(')') + 2).split(" ")[21];
            assertEquals(Long.parseLong(rss), find(rows, process.pid()).rssPages);
        } finally {
            // Ends the backgrounded sleep before the shell so that no child outlives the test.
            process.toHandle().descendants().forEach(ProcessHandle::destroy);
            process.destroy();
        }
    }

    @Test
    public void hiddenSystemProcessesAreLeftOut() {
        PreferenceFragment.setHideSystemProcesses(context, true);
        @SuppressWarnings("unchecked") List<TaskItem> rows = new TaskManager(context).getProcesses();
        // The test JVM counts as a system process, so with hiding on it must be absent.
        assertEquals(null, find(rows, ProcessHandle.current().pid()));
    }
}
