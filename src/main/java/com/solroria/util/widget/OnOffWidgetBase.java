package com.solroria.util.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solroria.res.LayoutIds;
import com.solroria.res.ViewIds;

/**
 * Widget showing an on/off image and toggling on click. Subclasses supply the toggle action and
 * the state; image level 1 means on, 0 off.
 */
public abstract class OnOffWidgetBase extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before the toggle action, so an intent matching both only refreshes the display.
        if (isStatusUpdate(intent)) {
            AppWidgetManager appWidgetManager =AppWidgetManager.getInstance(context);
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), LayoutIds.onoffwidget);
            // Show the current on/off state in all widgets of this provider
            updateViews.setInt(ViewIds.onoffwidget_status, "setImageLevel", isOn() ? 1 : 0);
            // The update replaces the views, so the click is set again as in onUpdate
            updateViews.setOnClickPendingIntent(ViewIds.OnOffWidgetLayout, PendingIntent.getBroadcast(context, 0, new Intent(getToggleAction()), 0));
            // getClass gives the concrete subclass, so only that provider's widgets get this
            // shared view.
            ComponentName thisWidget = new ComponentName(context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int appWidgetId : appWidgetIds) {
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        } else if (getToggleAction().equals(intent.getAction())) {
            // Button pressed - toggle on/off state
            if (isOn()) {
                turnOff(context);
            } else {
                turnOn(context);
            }
        } else {
            // Other actions, including widget updates, go to the superclass, which dispatches to
            // onUpdate.
            super.onReceive(context, intent);
        }
    }

    /**
     * Handle requests to paint the widgets onscreen.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,  int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each widget gets the same PendingIntent: request code 0 and an intent with only an
        // action. So every widget sends the same toggle broadcast.
        for(int i=0;i<appWidgetIds.length;++i) {
            // Clicking the widget broadcasts the toggle action
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, 
                    new Intent(getToggleAction()), 0);
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), LayoutIds.onoffwidget);
            updateViews.setOnClickPendingIntent(ViewIds.OnOffWidgetLayout, pending);
            // Show the current on/off state
            updateViews.setInt(ViewIds.onoffwidget_status, "setImageLevel", isOn() ? 1 : 0);
              // A full update, so the click handler is set again along with the image.
              appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
        }
    }

    /**
     * Returns action id for this widget
     */
    protected abstract String getToggleAction();
    
    /**
     * Returns true if the status of the currently active application is on
     */
    protected abstract boolean isOn();
    
    /**
     * Returns true if the intent is a request to update the display of the widget status
     */
    protected abstract boolean isStatusUpdate(Intent intent);
    
    /**
     * Called to turn on the active on/off application
     */
    protected abstract void turnOn(Context context);
    
    /**
     * Called to turn off the active on/off application
     */
    protected abstract void turnOff(Context context);

}
