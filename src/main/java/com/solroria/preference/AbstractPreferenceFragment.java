/*
 * Runs a settings screen's summary refresh at fixed points. onCreatePreferences calls the
 * subclass's initPreferences and then updateSummaries. onResume registers a shared-preferences
 * listener and refreshes, and onPause unregisters it, so summaries follow changes only while the
 * screen is resumed. A dialog request goes to a preference that implements DialogFragmentCreator,
 * and its fragment is shown with this fragment as target; any other preference gets the default
 * dialog.
 */
package com.solroria.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * A settings screen. A subclass loads its preferences in initPreferences and fills their summaries
 * in updateSummaries, which runs after initPreferences, on resume and after each change of a
 * setting while the screen is shown.
 */
public abstract class AbstractPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * A preference that brings its own dialog.
     */
    public interface DialogFragmentCreator {
        DialogFragment createDialogFragment();
    }

    public abstract void initPreferences();

    public abstract void updateSummaries(Context context);

    private final SharedPreferences.OnSharedPreferenceChangeListener summaryUpdater = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Skips the refresh when the fragment has no context, so updateSummaries is never
            // handed null from this listener.
            if (getContext() != null) {
                updateSummaries(getContext());
            }
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        initPreferences();
        updateSummaries(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same listener object is registered here and unregistered in onPause, which
        // unregister needs in order to find it; each resume is paired with one pause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(summaryUpdater);
        updateSummaries(getContext());
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(summaryUpdater);
        super.onPause();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof DialogFragmentCreator) {
            DialogFragment dialogFragment = ((DialogFragmentCreator) preference).createDialogFragment();
            // Setting the target lets the created dialog fragment reach this fragment; every such
            // dialog is shown under the same fixed tag.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
