package com.solroria.res;

import com.solroria.utils.R;

/**
 * Layout ids of the library's widgets.
 */
public final class LayoutIds {
    public static final int onoffwidget = R.layout.onoffwidget;
}
