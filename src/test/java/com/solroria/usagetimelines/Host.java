package com.solroria.usagetimelines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solroria.usagetimelines.task.TaskAdapter;
import com.solroria.utils.CPULoad;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in the tests: runs the main looper, creates and destroys the service that the
 * app starts and stops, starts real processes, and finds views.
 */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static final List<ActivityController<MainActivity>> mainScreens = new ArrayList<>();

    /** Starts the main screen and lets it refresh once; with releaseNotesSeen the release notes stay away. */
    public static ActivityController<MainActivity> startMain(boolean releaseNotesSeen) throws InterruptedException {
        if (releaseNotesSeen) {
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("ReleaseNoteVersionSeen", 1).commit();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mainScreens.add(controller);
        run(300);
        return controller;
    }

    private static final List<Process> processes = new ArrayList<>();

    /**
     * Pauses the main screens that a test started, which ends their refresh timers, and ends the
     * processes that it started.
     */
    public static void cleanUp() {
        for (Process process : processes) {
            process.destroy();
        }
        processes.clear();
        for (ActivityController<MainActivity> controller : mainScreens) {
            try {
                controller.pause();
            } catch (RuntimeException alreadyPaused) {
                // the test paused or destroyed it
            }
        }
        mainScreens.clear();
    }

    /** Lets timers run for the given time, then runs what they posted to the main looper. */
    public static void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the service that the app last asked to start, or null when it asked for none. */
    public static ServiceController<DataService> createStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        ServiceController<DataService> service = Robolectric.buildService(DataService.class, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Destroys the service when the app asked to stop it; says whether it did. */
    public static boolean destroyStoppedService(ServiceController<DataService> service) {
        if (shadowOf(app()).getNextStoppedService() == null) {
            return false;
        }
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The samples that the service holds (read under the lock that its sampling takes). */
    @SuppressWarnings("unchecked")
    public static List<CPULoad> samples(DataService service) throws Exception {
        java.lang.reflect.Field samples = DataService.class.getDeclaredField("samples");
        samples.setAccessible(true);
        synchronized (DataService.class) {
            return new ArrayList<>((List<CPULoad>) samples.get(service));
        }
    }

    /** A real process of this machine whose command line is the given name followed by "60". */
    public static Process startProcess(String name) throws Exception {
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 60").start();
        processes.add(process);
        java.nio.file.Path cmdline = java.nio.file.Paths.get("/proc/" + process.pid() + "/cmdline");
        while (!new String(java.nio.file.Files.readAllBytes(cmdline)).startsWith(name)) {
            Thread.sleep(10);
        }
        return process;
    }

    /** The texts of the text views below root. */
    public static List<String> texts(View root) {
        List<String> result = new ArrayList<>();
        for (TextView view : findViews(root, TextView.class)) {
            result.add(view.getText().toString());
        }
        return result;
    }

    /** Makes the package manager know an app of the given package. */
    public static void installApp(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = "2.0";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(app);
    }

    public static TaskAdapter taskAdapter(MainActivity activity) {
        return (TaskAdapter) ((ExpandableListView) activity.findViewById(R.id.TaskList)).getExpandableListAdapter();
    }

    /** Waits for a refresh of the main screen that lists the process; -1 when none does within the time. */
    public static int waitForGroup(MainActivity activity, long pid, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            run(100);
            TaskAdapter adapter = taskAdapter(activity);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (adapter.getGroupId(i) == pid) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <T extends View> List<T> findViews(View root, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                result.addAll(findViews(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return result;
    }
}
