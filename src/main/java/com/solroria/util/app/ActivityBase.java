/*
 * Supplies the menu and dialog handling shared by activities. onNewIntent stores each new intent,
 * and onResume then shows the dialog that the intent asks for, once only. onCreateDialog builds
 * the dialog for ids 1, 2, 10 and 11. The options menu gets a preferences item that calls the
 * subclass's initContent, plus an info item that opens dialog 1.
 */
package com.solroria.util.app;

import android.app.Dialog;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.solroria.dialog.DialogFactory;
import com.solroria.dialog.InfoDialog;
import com.solroria.res.DialogContents;
import com.solroria.res.DrawableIds;
import com.solroria.res.StringIds;
import com.solroria.util.MenuTitles;

/**
 * Abstract base class for activities contains common code for menus
 * and dialogs.  
 */
public abstract class ActivityBase extends SherlockFragmentActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        // Without this, getIntent would keep returning the launch intent, and onResume would miss
        // a dialog request sent to an already running activity.
        setIntent(intent);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Check for dialog request 
        if ("showDialog".equals(intent.getAction())
                && !intent.getBooleanExtra("displayed", false)
                // flag Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY stays on
                // intent used to start the activity, so a relaunch from
                // history must not show the dialog again.
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
        {
            // Marking the intent before showing the dialog stops a later resume with the same
            // intent from showing it again.
            intent.putExtra("displayed", true);
            // A missing dialogId reads as -1, and then no dialog is shown.
            int dialogId = intent.getIntExtra("dialogId", -1);
            if (dialogId != -1) {
                showDialog(dialogId);
            }
        }
    }
    
    /**
     * Override for activity specific actions
     */
    protected abstract void initContent();
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Ids other than these four go to the superclass.
        switch (id) {
        case 1:
            dialog = new InfoDialog(this, DialogContents.info);
            break;
        case 2:
            dialog = new InfoDialog(this, DialogContents.doc);
            break;
        case 10:
            dialog = DialogFactory.create(this);
            break;
        case 11:
            dialog = DialogFactory.create(this, false);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addPreferencesMenu(menu);
        MenuItem item;
        // The app name fills the Info title through MenuTitles.format.
        CharSequence app_name = getText(StringIds.app_name);
        item = menu.add(MenuTitles.format(this, StringIds.Info, app_name));
        item.setIcon(DrawableIds.ic_info);
        item.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                showDialog(1);
                return true;
            }
        });
        return true;
    }
    
    /**
     * Add "Preferences..." menu item.  
     * @param menu
     */
    protected final void addPreferencesMenu(Menu menu) {
        MenuItem item;
        item = menu.add(StringIds.Preferences);
        item.setIcon(DrawableIds.ic_preferences);
        item.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The preferences item does nothing itself; each subclass decides what initContent
                // shows.
                initContent();
                return true;
            }             
        });
    }

}
