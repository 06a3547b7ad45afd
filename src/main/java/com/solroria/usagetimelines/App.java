/*
 * Runs the base application setup, then logs the page size that TaskItem reports.
 */
package com.solroria.usagetimelines;

import com.solroria.usagetimelines.task.TaskItem;
import com.solroria.util.LogFiles;
import com.solroria.util.app.BaseApplication;

public class App extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        LogFiles.logMessage("Page size " + TaskItem.pageSize);
    }

}
