package com.solroria.usagetimelines;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * Activity for the app settings.
 */
public class PreferenceActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may have no toolbar. Then setSupportActionBar is not called with one.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
}
