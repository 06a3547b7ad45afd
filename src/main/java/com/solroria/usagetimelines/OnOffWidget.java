/*
 * Connects the shared on/off widget base to DataService, covering its running state, its start and
 * stop calls, and the broadcasts that report usage starting or stopping.
 */
package com.solroria.usagetimelines;

import android.content.Context;
import android.content.Intent;

import com.solroria.util.app.ServiceBase;
import com.solroria.util.widget.OnOffWidgetBase;

public class OnOffWidget extends OnOffWidgetBase
{
	/**
	 * A null action fails both equals checks, since String.equals returns false for null.
	 */
	@Override
    protected final boolean isStatusUpdate(Intent i) { return ServiceBase.USAGE_STARTED_ACTION.equals(i.getAction()) || ServiceBase.USAGE_STOPPED_ACTION.equals(i.getAction()); }

	@Override
	protected final boolean isOn() { return DataService.isRunning(); }

	@Override
	protected final void turnOn(Context context) { DataService.start(context); }

	@Override
	protected final void turnOff(Context context) { DataService.stop(context); }
	
	@Override
	protected final String getToggleAction() { return "com.solroria.usagetimelines.ON_OFF_WIDGET_CLICKED"; }
}
