/*
 * Shows a list loaded from a string-array resource named in the fragment arguments, in the choice
 * mode those arguments give (single by default), and restores the initially checked rows from
 * them. onCreateContentView builds the view from the cached adapter. Each item click is forwarded
 * to the dialog callback only when that callback is a MultiChoiceCallback.
 */
package com.solroria.util.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solroria.utils.R;

public abstract class ListDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Built lazily by getListAdapter and then reused, so the position lookup and the list share
	 * one adapter instance.
	 */
	private ListAdapter listAdapter = null;

	public ListView listView;

	@Override
	final protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container) {
		final View content = inflater.inflate(R.layout.als_dialog_fragment_list, container, false);

		listView = (ListView) content.findViewById(android.R.id.list);

		final ListAdapter adapter = getListAdapter();
		listView.setAdapter(adapter);

		listView.setChoiceMode(getChoiceMode());

		listView.setOnItemClickListener(this);

		switch (getChoiceMode()) {
			case ListView.CHOICE_MODE_SINGLE:
				// A stored item object wins over a stored position: e.g. item "Blue" in entries
				// {"Red","Blue"} checks row 1. An item not in the list, or an adapter that is not
				// an ArrayAdapter, gives -1 and checks nothing.
				int selectedItemPosition = getArguments().getInt(ALSDialogList.selectedItemPositionKey, -1);
				Object selectedItem = getArguments().getSerializable(ALSDialogList.selectedItemKey);
				if (selectedItem == null)
					selectedItem = getArguments().getParcelable(ALSDialogList.selectedItemKey);
				if (selectedItem != null) {
					final ListAdapter listAdapter = getListAdapter();
					if (listAdapter instanceof ArrayAdapter)
						selectedItemPosition = ((ArrayAdapter) listAdapter).getPosition(selectedItem);
					else
						selectedItemPosition = -1;
				}
				if (selectedItemPosition >= 0) {
					listView.setItemChecked(selectedItemPosition, true);
					listView.setSelection(selectedItemPosition);
				}
				break;

			case ListView.CHOICE_MODE_MULTIPLE:
			case ListView.CHOICE_MODE_MULTIPLE_MODAL:
				// Index i of the boolean array sets the check state of row i; a null array leaves
				// the check states untouched.
				final boolean[] itemsChecked = getArguments().getBooleanArray(ALSDialogList.itemCheckedArrayKey);
				if (itemsChecked != null)
					for (int index = 0; index < itemsChecked.length; index++)
						listView.setItemChecked(index, itemsChecked[index]);
				break;
		}

		return content;
	}

	private int getChoiceMode() {
		return getArguments().getInt(ALSDialogList.selectionModeKey, ListView.CHOICE_MODE_SINGLE);
	}

	private ListAdapter getListAdapter() {

		if (listAdapter == null) {

			final int entriesID = getArguments().getInt(ALSDialogList.entryArrayResourceIdKey, -1);
			// A missing resource id (-1) yields an empty list instead of a resource lookup.
			final String[] entries = entriesID == -1 ? new String[] {} : getActivity().getResources().getStringArray(
					entriesID);

			final int listItemIndependentViewID;
			switch (getChoiceMode()) {
				case ListView.CHOICE_MODE_MULTIPLE:
				case ListView.CHOICE_MODE_MULTIPLE_MODAL:
					listItemIndependentViewID = R.layout.material_listitem_multichoice;
					break;
				case ListView.CHOICE_MODE_SINGLE:
					listItemIndependentViewID = R.layout.material_listitem_singlechoice;
					break;
				// Any mode other than single or the two multiple modes, such as none, uses the
				// no-choice row layout.
				default:
					listItemIndependentViewID = R.layout.material_listitem_nochoice;
					break;
			}
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), listItemIndependentViewID,
					entries);
			arrayAdapter.setDropDownViewResource(listItemIndependentViewID);

			listAdapter = arrayAdapter;
		}

		return listAdapter;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final DialogCallback dialogCallback = getCallback();
		if (dialogCallback instanceof MultiChoiceCallback) {
			((MultiChoiceCallback) dialogCallback).onMultiChoice(position, this, getDialogId());
		}
	}
}
