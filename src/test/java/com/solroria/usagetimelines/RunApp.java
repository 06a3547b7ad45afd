/*
 * Runs the app once in Robolectric as a launcher start and reports what the main screen ends up
 * showing. The activity is built from the package's launch intent. For six seconds the loop then
 * creates any service the app asked for and idles the main looper, so the screen refreshes from
 * real samples. Finally it prints the loads, the memory figures and each task row's name, memory
 * and CPU, and draws the decor view into a bitmap saved as target/screen.png.
 */
package com.solroria.usagetimelines;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -B test -Dtest=RunApp): starts the app as the launcher does, lets it run,
 * prints what the main screen shows and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Each round sleeps first so the app's timers can fire. At most one pending start request
        // is turned into a service per round.
        for (int second = 0; second < 6; second++) {
            Thread.sleep(1000);
            // the host's part: create the service that the app asked for
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(DataService.class, service).create();
            }
            // Idling after the service is created delivers both the service's posts and the
            // activity's refresh to the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("CPU " + text(activity, R.id.CpuLoad) + ", system " + text(activity, R.id.SystemLoad)
                + ", memory " + text(activity, R.id.TotalSystemMemory) + ", available " + text(activity, R.id.AvailableMemory));
        ExpandableListAdapter tasks = ((ExpandableListView) activity.findViewById(R.id.TaskList)).getExpandableListAdapter();
        for (int i = 0; i < tasks.getGroupCount(); i++) {
            // Rows are built with no parent and no convert view, which is enough to read their
            // text views.
            View row = tasks.getGroupView(i, false, null, null);
            System.out.println(((TextView) row.findViewById(R.id.taskName)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.taskMEM)).getText() + "  " + ((TextView) row.findViewById(R.id.taskCPU)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
