/*
 * Shows HTML content in a dialog, taken from a resource id or a string in the arguments and loaded
 * into a WebView by WebContentLoader. The constructor stores a zero title resource and zero button
 * resources, so the base class hides every button and the panel and picks the untitled style. On
 * tablets it also adds a light Sherlock theme. The Back key first steps back through the WebView's
 * history before it lets the dialog close.
 */
package com.solroria.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.solroria.res.LayoutIds;
import com.solroria.res.StyleIds;
import com.solroria.res.ViewIds;
import com.solroria.util.BundleBuilder;
import com.solroria.util.DeviceUtils;
import com.solroria.web.WebContentLoader;

public class ALSDialogFragmentHTML extends ALSDialogFragment
{
	public ALSDialogFragmentHTML() { }

	private ALSDialogFragmentHTML(int htmlResource)
	{
		super((byte)0);
		attachArguments(this,
			BundleBuilder.build("TitleTextResource", Integer.valueOf(0),
				"HtmlResource", Integer.valueOf(htmlResource),
				"PositiveButtonTextResource", Integer.valueOf(0),
				"NegativeButtonTextResource", Integer.valueOf(0),
				"NeutralButtonTextResource", Integer.valueOf(0)));
		
		if (DeviceUtils.isTablet())
			attachArguments(this, BundleBuilder.build("ThemeResource", Integer.valueOf(StyleIds.Theme_Sherlock_Light)));
	}
	
	/**
	 * The byte argument is ignored; it only sets this public constructor apart from the private
	 * one.
	 */
	public ALSDialogFragmentHTML(int htmlResource, byte dummy)
	{
		this(htmlResource);
	}
	
	private int htmlResource = 0;
	private CharSequence html = null;
	private WebView webView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments().containsKey("HtmlResource")) htmlResource = getArguments().getInt("HtmlResource");
		if (getArguments().containsKey("Html")) html = getArguments().getCharSequence("Html");
	}
	
	@Override
	public final boolean handleBack()
	{
		boolean dismiss;
		// webView is assigned in createContentView, so this relies on the view already existing.
		// While there is history left, goBack runs and returning false keeps the dialog open.
		if (webView.canGoBack())
		{
			webView.goBack();
			dismiss = false;
		}
		else
			dismiss = super.handleBack();
		
		return dismiss;
	}
	
	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(LayoutIds.dialog_fragment_html, container, false);

		Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = (int)(display.getWidth()*1.0);
		
		// Minimum size is 95% of the display height and the full width; for example, a 480x800
		// display gives 480 by 760.
		view.setMinimumHeight((int)(display.getHeight()*0.95));
		view.setMinimumWidth(width);

		webView = (WebView)view.findViewById(ViewIds.htmldialogwebview);
		
		WebContentLoader.load(getActivity(), webView, htmlResource, html);

		return view;
	}
}
