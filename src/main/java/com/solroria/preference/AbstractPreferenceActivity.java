/*
 * Hosts a preference screen whose headers list sits beside a details pane on large screens, or
 * alone in the details pane otherwise. onCreate installs the headers fragment from the subclass's
 * createHeadersFragment only on first creation. isDualPane decides the layout at every step, and
 * the up button either finishes the screen or pops back to the headers.
 */
package com.solroria.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.solroria.util.app.BaseActivity;
import com.solroria.utils.R;

public abstract class AbstractPreferenceActivity extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, AbstractPreferenceFragment.Host {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abstract_preference_activity);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		if(toolbar != null) {
			setSupportActionBar(toolbar);
		}

		ActionBar actionBar = getDelegate().getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Only on first creation; after recreation the fragment manager restores the fragments
		// itself, so adding them again would stack a second headers fragment.
		if(savedInstanceState == null) {
			if(isDualPane()) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.a();
				// Display the fragment as the main content.
				transaction.replace(R.id.masterFragment, createHeadersFragment());
				transaction.commit();
			} else {
				// Single pane: the master container is hidden and the headers take the details
				// container, which later detail pages replace.
				findViewById(R.id.masterFragment).setVisibility(View.GONE);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.a();
				// Display the fragment as the main content.
				transaction.replace(R.id.detailsFragment, createHeadersFragment());
				transaction.commit();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate hides the master container only on first creation, so a restored single-pane
		// layout must hide it again here.
		if(!isDualPane()) {
			findViewById(R.id.masterFragment).setVisibility(View.GONE);
		}
	}


	protected abstract AbstractPreferenceFragmentHeaders createHeadersFragment();

	public final boolean isDualPane() {
		// True for the large and xlarge screen size classes, since the masked size values rise
		// with screen size.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// In dual pane the headers are always visible, so up closes the screen; in single
				// pane it first pops a detail page back to the headers and finishes only when
				// nothing is left to pop.
				if(isDualPane() || !getSupportFragmentManager().popBackStackImmediate()) {
					finish();
				}
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
