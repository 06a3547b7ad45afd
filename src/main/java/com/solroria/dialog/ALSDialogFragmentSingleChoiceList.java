/*
 * Base for single-choice list dialogs: it reads the preselected item string from the arguments
 * under selectedItemKey and leaves item clicks to subclasses through OnItemClickListener.
 */
package com.solroria.dialog;

import android.os.Bundle;
import android.widget.AdapterView;

public abstract class ALSDialogFragmentSingleChoiceList extends ALSDialogFragment implements AdapterView.OnItemClickListener
{
	public static String selectedItemKey = "SelectedItemString";
	protected String selectedItem = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments().containsKey(selectedItemKey)) selectedItem = getArguments().getString(selectedItemKey);
	}
}
