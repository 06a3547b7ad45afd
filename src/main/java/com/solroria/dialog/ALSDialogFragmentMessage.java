/*
 * Displays a text message in the base dialog, taken from a string resource or a CharSequence
 * argument.
 */
package com.solroria.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroria.res.LayoutIds;
import com.solroria.res.ViewIds;

public class ALSDialogFragmentMessage extends ALSDialogFragment
{
	private int messageResource = 0;
	private CharSequence message = null;

	/**
	 * Unlike the base class, this ignores orientation and screen size, so any title is enough.
	 */
	@Override
	protected final boolean shouldUseDialogTheme() { return hasTitle(); }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments().containsKey("MessageResource")) messageResource = getArguments().getInt("MessageResource");
		if (getArguments().containsKey("Message")) message = getArguments().getCharSequence("Message");
	}
	
	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(LayoutIds.dialog_fragment_message, container, false);
		
		TextView text = (TextView)view.findViewById(ViewIds.message);
		// When both are supplied, the message string wins because it is set last.
		if (messageResource != 0)
			text.setText(messageResource);
		if (message != null)
			text.setText(message);

		return view;
	}
}
