/*
 * Provides a base for dialog fragments whose title, theme and up to three buttons are set through
 * the argument bundle. Callers attach arguments with attachArguments. onCreate reads them into the
 * protected fields and picks the window style, and onCreateView gets the content from the
 * subclass's createContentView before wiring the title and buttons into it. Button clicks go
 * through the notify methods to a listener, looked up first on the target fragment and then on the
 * activity; with no listener the dialog dismisses itself. Arguments must be attached before
 * onCreate, because it reads getArguments() without a null check.
 */
package com.solroria.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.solroria.res.ViewIds;
import com.solroria.util.DeviceUtils;

public abstract class ALSDialogFragment extends SherlockDialogFragment implements DialogListener
{
	/**
	 * Resource ids use 0 to mean unset, and a null titleText means unset. The three title fields
	 * feed hasTitle, and a zero button resource hides that button.
	 */
	protected int titleIconResource = 0;
	protected int titleTextResource = 0;
	protected CharSequence titleText = null;
	protected int positiveButtonTextResource = 0;
	protected int negativeButtonTextResource = 0;
	protected int neutralButtonTextResource = 0;
	protected View contentView;
	/**
	 * These are looked up in contentView by id and stay null when the layout lacks them;
	 * onCreateView skips any that are missing.
	 */
	protected View buttonPanel = null;
	protected Button positiveButton = null;
	protected Button neutralButton = null;
	protected Button negativeButton = null;

	/**
	 * Merges arguments into the fragment's existing bundle, or installs a copy when it has none,
	 * so getArguments() is non-null afterwards. Passing null when no bundle exists installs an
	 * empty one, and the same fragment is returned for chaining.
	 */
	public static Fragment attachArguments(Fragment fragment, Bundle arguments)
	{
		Bundle currentArguments = fragment.getArguments();
		if (currentArguments != null)
		{
			if (arguments != null)
				currentArguments.putAll(arguments);
		}
		else if (arguments != null)
			fragment.setArguments((Bundle)arguments.clone());
		else
			fragment.setArguments(new Bundle());
		
		return fragment;
	}
	
	public ALSDialogFragment() { }
	
	/**
	 * Used from subclass constructors that build their own arguments: it sets request code 1 with
	 * no target fragment and an empty bundle, so onCreate has something to read.
	 */
	public ALSDialogFragment(byte dummy)
	{
		setTargetFragment(null, 1);
		attachArguments(this, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments().containsKey("TitleIconResource"))
			titleIconResource = getArguments().getInt("TitleIconResource");
		
		if (getArguments().containsKey("TitleTextResource"))
			titleTextResource = getArguments().getInt("TitleTextResource");
		
		if (getArguments().containsKey("TitleText"))
			titleText = getArguments().getCharSequence("TitleText");
		
		if (getArguments().containsKey("PositiveButtonTextResource"))
			positiveButtonTextResource = getArguments().getInt("PositiveButtonTextResource");
		
		if (getArguments().containsKey("NeutralButtonTextResource"))
			neutralButtonTextResource = getArguments().getInt("NeutralButtonTextResource");

		if (getArguments().containsKey("NegativeButtonTextResource"))
			negativeButtonTextResource = getArguments().getInt("NegativeButtonTextResource");
		
		// ThemeResource is applied first so that getTheme() below returns it; the next setStyle
		// then only chooses between titled and untitled style and keeps that theme.
		if (getArguments().containsKey("ThemeResource"))
			setStyle(ALSDialogFragment.STYLE_NORMAL, getArguments().getInt("ThemeResource"));
		
		// The titled style is used only on a tablet where shouldUseDialogTheme agrees. A phone, or
		// a tablet in landscape with a normal-size screen layout, ends with STYLE_NO_TITLE.
		if (shouldUseDialogTheme() && DeviceUtils.isTablet())
			setStyle(ALSDialogFragment.STYLE_NORMAL, getTheme());
		else
			setStyle(ALSDialogFragment.STYLE_NO_TITLE, getTheme());
	}
	
	/**
	 * Returns true if this fragment displays a title.
	 */
	protected final boolean hasTitle() { return titleTextResource != 0 || titleIconResource != 0 || titleText != null; }
	
	protected boolean shouldUseDialogTheme()
	{
		// Portrait qualifies at any size; in landscape only large or xlarge screen layouts
		// qualify.
		boolean portraitOrLarge = (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
			((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
			((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		
		return hasTitle() && portraitOrLarge;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// WrapperDialog is given this fragment along with the activity and the current theme; a
		// touch outside the dialog cancels it.
		Dialog dialog = new WrapperDialog(this, getActivity(), getTheme());
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = createContentView(inflater, container);
		
		// If both a text resource and titleText are set, titleText wins because it is applied
		// second.
		if (titleTextResource != 0) getDialog().setTitle(titleTextResource);
		if (titleText != null) getDialog().setTitle(titleText);
		if (titleIconResource != 0)
		{
			getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
			getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, titleIconResource);
		}
		
		buttonPanel = contentView.findViewById(ViewIds.buttonPanel);
		positiveButton = (Button)contentView.findViewById(ViewIds.PositiveButton);
		neutralButton = (Button)contentView.findViewById(ViewIds.NeutralButton);
		negativeButton = (Button)contentView.findViewById(ViewIds.NegativeButton);
		
		// Each button is hidden when its resource is 0, yet it still gets its click listener and a
		// platform default label (OK, Cancel or No).
		if (positiveButton != null)
		{
			positiveButton.setVisibility(positiveButtonTextResource != 0 ? View.VISIBLE : View.GONE);
			positiveButton.setOnClickListener(new PositiveClickListener(this));
			positiveButton.setText(positiveButtonTextResource == 0 ? android.R.string.ok : positiveButtonTextResource);
		}
		
		if (neutralButton != null)
		{
			neutralButton.setVisibility(neutralButtonTextResource != 0 ? View.VISIBLE : View.GONE);
			neutralButton.setOnClickListener(new NeutralClickListener(this));
			neutralButton.setText(neutralButtonTextResource == 0 ? android.R.string.cancel : neutralButtonTextResource);
		}
		
		if (negativeButton != null)
		{
			negativeButton.setVisibility(negativeButtonTextResource != 0 ? View.VISIBLE : View.GONE);
			negativeButton.setOnClickListener(new NegativeClickListener(this));
			negativeButton.setText(negativeButtonTextResource == 0 ? android.R.string.no : negativeButtonTextResource);
		}
		
		// The panel is shown if at least one button resource is nonzero; for example, setting only
		// the positive resource shows the panel with one button.
		if (buttonPanel != null)
			buttonPanel.setVisibility(positiveButtonTextResource != 0 || neutralButtonTextResource != 0 || negativeButtonTextResource != 0 ? View.VISIBLE : View.GONE);
		
		return contentView;
	}
	
	/**
	 * Handles a Back key press.
	 * @return true if the dialog may be dismissed, otherwise false.
	 */
	public boolean handleBack()
	{
		if (findListener() != null)
			getTargetRequestCode();
		
		return true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		
		if (findListener() != null)
			getTargetRequestCode();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		
		if (findListener() != null)
			getTargetRequestCode();
	}
	
	/**
	 * With a listener present, the listener decides whether to dismiss; with none, the dialog
	 * dismisses itself.
	 */
	protected final void notifyPositive()
	{
		DialogListener listener = findListener();
		if (listener != null)
		{
			getTargetRequestCode();
			listener.onPositiveClick(this);
		}
		else
			dismiss();
	}
	
	protected final void notifyNegative()
	{
		DialogListener listener = findListener();
		if (listener != null)
		{
			getTargetRequestCode();
			listener.onNegativeClick(this);
		}
		else
			dismiss();
	}
	
	protected final void notifyNeutral()
	{
		DialogListener listener = findListener();
		if (listener != null)
		{
			getTargetRequestCode();
			listener.onNeutralClick(this);
		}
		else
			dismiss();
	}
	
	/**
	 * The target fragment takes precedence over the activity; returns null when neither implements
	 * DialogListener.
	 */
	private DialogListener findListener()
	{
		DialogListener listener;
		Fragment target = getTargetFragment();
		if (target instanceof DialogListener)
			listener = (DialogListener)target;
		else
		{
			FragmentActivity activity = getActivity();
			if (activity instanceof DialogListener)
				listener = (DialogListener)activity;
			else
				listener = null;
		}
		
		return listener;
	}
	
	/**
	 * Called from onCreateView. The returned view is then searched by id for the button panel and
	 * the three buttons.
	 */
	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);
	
	/**
	 * The tag is built from the request code, so a fragment made by the byte constructor is shown
	 * under the tag "Dialog 1".
	 */
	public final void showDialog(FragmentManager fragmentManager)
	{
		super.show(fragmentManager, "Dialog " + getTargetRequestCode());
	}
	
	/**
	 * Only dismisses while attached to a fragment manager.
	 */
	@Override
	public void dismiss()
	{
		if (getFragmentManager() != null)
			super.dismiss();
	}
	
	/**
	 * As a DialogListener, any ALSDialogFragment answers each click by dismissing the dialog
	 * passed in.
	 */
	@Override
	public final void onPositiveClick(ALSDialogFragment dialog) { dialog.dismiss(); }
	@Override
	public final void onNeutralClick(ALSDialogFragment dialog) { dialog.dismiss(); }
	@Override
	public final void onNegativeClick(ALSDialogFragment dialog) { dialog.dismiss(); }
}
