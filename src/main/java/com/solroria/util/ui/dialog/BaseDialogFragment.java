/*
 * Builds a dialog fragment's settings in its argument Bundle through putArgs and the button
 * setters, and keeps the dialog id as the target request code. onCreateDialog creates the
 * ALSDialog, by reflection or as an anonymous subclass, copies all arguments into it and routes
 * its buttons: positive to onPositiveClick, every other button to onNegativeClick. These pass to
 * the DialogCallback found by getCallback, or dismiss when there is none. Subclasses change
 * behaviour by overriding onCreateContentView, the click methods or canDismiss.
 */
package com.solroria.util.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.util.BundleBuilder;

/**
 * A dialog fragment whose dialog is an instance of the argument "DialogClass" (an ALSDialog with a
 * (Context) constructor) given the fragment's arguments, or, when there is no such argument, an
 * ALSDialog showing onCreateContentView. The dialog id is the target request code.
 */
public class BaseDialogFragment extends DialogFragment {

    public static BaseDialogFragment newInstance(Class<? extends ALSDialog> dialogClass, int dialogId) {
        BaseDialogFragment fragment = new BaseDialogFragment();
        // onCreateDialog reads the class back through getSerializable.
        fragment.putArgs("DialogClass", dialogClass);
        fragment.setDialogId(dialogId);
        return fragment;
    }

    public static String getDialogTag(int dialogId) {
        return "Dialog " + dialogId;
    }

    /**
     * Merges keys and values, as BundleBuilder takes them, into the arguments.
     */
    public final BaseDialogFragment putArgs(Object... keysAndValues) {
        Bundle bundle = BundleBuilder.newBundle(keysAndValues);
        // A fragment has no arguments until they are set, so the first call installs the bundle
        // and later calls merge into it.
        if (getArguments() == null) {
            setArguments(bundle);
        } else {
            getArguments().putAll(bundle);
        }
        return this;
    }

    public final BaseDialogFragment setDefaultPositiveButton() {
        return setPositiveButtonTextResource(android.R.string.ok);
    }

    public final BaseDialogFragment setPositiveButtonTextResource(int resource) {
        return putArgs("PositiveButtonTextResource", resource);
    }

    public final BaseDialogFragment setNegativeButtonTextResource(int resource) {
        return putArgs("NegativeButtonTextResource", resource);
    }

    public final BaseDialogFragment setPositiveButtonText(String text) {
        return putArgs("PositiveButtonText", text);
    }

    public final void setDialogId(int dialogId) {
        // Keeps the current target fragment and changes only the request code, which serves as the
        // dialog id; e.g. setDialogId(3) on a fragment without a target keeps the target null, and
        // getDialogId returns 3.
        setTargetFragment(getTargetFragment(), dialogId);
    }

    public final int getDialogId() {
        return getTargetRequestCode();
    }

    public final void showDialog(FragmentManager fragmentManager) {
        // The tag comes from the id, so dialog id 3 is shown under the tag "Dialog 3".
        show(fragmentManager, getDialogTag(getDialogId()));
    }

    /**
     * The content of a dialog without "DialogClass".
     */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // With no arguments, or no DialogClass among them, the anonymous dialog below is used.
        final Class<?> dialogClass = getArguments() == null ? null : (Class<?>) getArguments().getSerializable("DialogClass");
        ALSDialog dialog;
        if (dialogClass != null) {
            try {
                dialog = (ALSDialog) dialogClass.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                // Any reflective failure, such as a class without a public (Context) constructor,
                // ends here as an IllegalArgumentException carrying the cause.
                throw new IllegalArgumentException("Cannot create the dialog " + dialogClass, e);
            }
        } else {
            dialog = new ALSDialog(context) {
                @Override
                protected View onCreateCustomView(LayoutInflater inflater, ViewGroup parent) {
                    return onCreateContentView(inflater, parent);
                }
            };
        }
        // Copying all arguments gives the dialog its title and button texts before its onCreate
        // reads them.
        dialog.addArguments(getArguments());
        dialog.onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Only the positive button counts as positive; the negative button and any other
                // button reach onNegativeClick.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onPositiveClick();
                } else {
                    onNegativeClick();
                }
            }
        };
        // Back closes the dialog only when canDismiss allows it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only the release of Back is consumed, since the dialog acts on the release; the
                // press and all other keys pass on.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !canDismiss();
            }
        });
        return dialog;
    }

    /**
     * The target fragment, or else the activity, when it is a DialogCallback; else null.
     */
    public DialogCallback getCallback() {
        Fragment target = getTargetFragment();
        // The target fragment wins over the activity, even when both implement DialogCallback.
        if (target instanceof DialogCallback) {
            return (DialogCallback) target;
        }
        Activity activity = getActivity();
        return activity instanceof DialogCallback ? (DialogCallback) activity : null;
    }

    protected void onPositiveClick() {
        DialogCallback callback = getCallback();
        if (callback != null) {
            // The callback is left to close the dialog itself; the fragment dismisses only when
            // there is no callback.
            callback.onPositive(this, getDialogId());
        } else {
            dismiss();
        }
    }

    protected void onNegativeClick() {
        DialogCallback callback = getCallback();
        if (callback != null) {
            callback.onNegative(this);
        } else {
            dismiss();
        }
    }

    /**
     * Asked when Back is pressed.
     *
     * @return <code>true</code> if Back may close the dialog.
     */
    public boolean canDismiss() {
        return true;
    }
}
