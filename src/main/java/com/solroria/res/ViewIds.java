package com.solroria.res;

import com.solroria.utils.R;

/**
 * View ids of the library's widgets.
 */
public final class ViewIds {
    public static final int OnOffWidgetLayout = R.id.OnOffWidgetLayout;
    public static final int onoffwidget_status = R.id.onoffwidget_status;
}
