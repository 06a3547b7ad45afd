/*
 * Collects title and button settings in a private Bundle, filled by addArguments and the setters
 * before the dialog is shown, and reads it once in onCreate. onCreate takes the content from the
 * subclass, then sets the title and buttons, and only then calls super.onCreate, because
 * AlertDialog builds its views from what was set. Both buttons share one listener that reads
 * onClickListener at click time, so the listener may be set after onCreate.
 */
package com.solroria.util.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An alert dialog whose title and buttons come from its arguments ("TitleTextResource",
 * "TitleText", "PositiveButtonTextResource", "PositiveButtonText", "NegativeButtonTextResource")
 * and whose content a subclass makes. A button without text is not shown. The buttons call
 * onClickListener when it is set, and else just dismiss.
 */
public abstract class ALSDialog extends AlertDialog {

    /**
     * Read on every click rather than copied in onCreate; when it is null, each button only
     * dismisses.
     */
    public DialogInterface.OnClickListener onClickListener = null;

    private final Bundle arguments = new Bundle();

    public ALSDialog(Context context) {
        super(context);
    }

    public ALSDialog(Context context, int theme) {
        super(context, theme);
    }

    public final ALSDialog addArguments(Bundle bundle) {
        if (bundle != null) {
            // putAll keeps keys not in the new bundle and overwrites those that are, so later
            // calls win.
            arguments.putAll(bundle);
        }
        return this;
    }

    protected final Bundle getArguments() {
        return arguments;
    }

    public final ALSDialog setPositiveButtonTextResource(int resource) {
        arguments.putInt("PositiveButtonTextResource", resource);
        return this;
    }

    public final ALSDialog setNegativeButtonTextResource(int resource) {
        arguments.putInt("NegativeButtonTextResource", resource);
        return this;
    }

    protected abstract View onCreateCustomView(LayoutInflater inflater, ViewGroup parent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setView(onCreateCustomView(LayoutInflater.from(getContext()), null));
        CharSequence title = getText("TitleText", "TitleTextResource");
        if (title != null) {
            setTitle(title);
        }
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        };
        CharSequence positive = getText("PositiveButtonText", "PositiveButtonTextResource");
        if (positive != null) {
            setButton(BUTTON_POSITIVE, positive, buttonListener);
        }
        // The text key is null because the negative button has only a resource argument, so a
        // plain string for it is never read.
        CharSequence negative = getText(null, "NegativeButtonTextResource");
        if (negative != null) {
            setButton(BUTTON_NEGATIVE, negative, buttonListener);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The text argument if given, else the text of the resource argument, else null.
     */
    protected final CharSequence getText(String textKey, String resourceKey) {
        CharSequence text = textKey == null ? null : arguments.getCharSequence(textKey);
        int resource = arguments.getInt(resourceKey);
        // A missing int key reads as 0, so resource 0 means no text; e.g. with TitleText absent
        // and TitleTextResource set to a string id, the title is that string.
        return text != null ? text : resource != 0 ? getContext().getText(resource) : null;
    }
}
