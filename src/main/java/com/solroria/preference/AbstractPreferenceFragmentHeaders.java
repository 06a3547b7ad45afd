/*
 * Headers list for the preference screen. It wraps the stock preference adapter in a
 * SelectableAdapter subclass, so clicks on entries that open a fragment can be checked against the
 * adapter's selection. On first creation in a dual-pane host it clicks the first fragment entry
 * itself, so the details pane starts filled.
 */
package com.solroria.preference;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.util.ui.selectable.SelectableAdapter;

public abstract class AbstractPreferenceFragmentHeaders extends AbstractPreferenceFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The finally block runs setSelection(0) once the list view is built, and also if building
		// it throws.
		try {
			return super.onCreateView(inflater, container, savedInstanceState);
		} finally {
			setSelection(0);
		}
	}

	@Override
	protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
		// The headers list is wrapped, so the selection checks below apply to it.
		HeadersAdapter adapter = new HeadersAdapter();
		adapter.wrappedAdapter = super.onCreateAdapter(preferenceScreen);
		return adapter;
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		// Only entries that open a fragment go through the selection check; others go straight to
		// super.
		if(preference.getFragment() != null) {
			RecyclerView.Adapter adapter = getListView().getAdapter();
			if(adapter instanceof HeadersAdapter) {
				AbstractPreferenceFragmentHeaders.HeadersAdapter ha = (AbstractPreferenceFragmentHeaders.HeadersAdapter) adapter;
				PreferenceGroupAdapter pga = (PreferenceGroupAdapter) ha.wrappedAdapter;
				pga.getPreferenceAdapterPosition(preference);
				// When the wrapping adapter reports a selection, the click is consumed here and
				// super never opens the fragment; otherwise the rows are redrawn before super
				// handles it.
				if(ha.isSelected()) return true;
				ha.notifyDataSetChanged();
			}
		}
		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		RecyclerView listView = getListView();
		if(listView != null) {
			listView.getAdapter();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Auto-open runs only on first creation in a dual-pane activity; on recreation the details
		// pane is restored by the framework.
		if(savedInstanceState == null) {
			FragmentActivity activity = getActivity();
			if(activity instanceof AbstractPreferenceActivity) {
				AbstractPreferenceActivity pa = (AbstractPreferenceActivity) activity;
				if(pa.isDualPane()) {
					RecyclerView.Adapter adapter = getListView().getAdapter();
					if(adapter instanceof HeadersAdapter) {
						HeadersAdapter ha = (HeadersAdapter) adapter;
						// Stops at the first entry with a fragment; e.g. if position 0 is a title
						// without one, the entry at position 1 is opened.
						for(int i = 0; i < ha.getItemCount(); i++) {
							PreferenceGroupAdapter pga = (PreferenceGroupAdapter) ha.wrappedAdapter;
							Preference item = pga.getItem(i);
							if(item.getFragment() != null) {
								onPreferenceTreeClick(item);
								break;
							}
						}
					}
				}
			}
		}

		final RecyclerView listView = getListView();
		if(listView != null) {
			listView.getAdapter();
		}
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Holds the stock preference adapter in wrappedAdapter, which onPreferenceTreeClick and
	 * onViewStateRestored cast back to read preferences.
	 */
	private static final class HeadersAdapter extends SelectableAdapter {
	}
}
