package com.solroria.util.app;

import android.app.Application;
import android.preference.PreferenceManager;

import com.solroria.crash.CrashReporter;
import com.solroria.util.AppConfig;
import com.solroria.util.LogFiles;
import com.solroria.utils.R;

import java.io.File;

/**
 * Sets up what every part of the app relies on: the context of AppInfo and AppConfig, the log file
 * and the crash reporter.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.context = this;
        AppConfig.setContext(this);
        LogFiles.setLogFile(new File(getFilesDir(), "log.txt"));
        LogFiles.setLoggingToFile(PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.Pref_LogToFile_Key), getResources().getBoolean(R.bool.Pref_LogToFile_Default)));
        CrashReporter.init(this);
    }
}
