/*
 * RecyclerView adapter that forwards view creation, binding, item count, ids and view types to
 * wrappedAdapter, which must be assigned before the RecyclerView uses this adapter. After the
 * wrapped binding, it picks each item's activated state and background from whether the selection
 * is active.
 */
package com.solroria.util.ui.selectable;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.util.ThemeUtils;

/**
 * Adapter wrapper that marks items as activated and gives them the matching background
 * while the selection is active.
 */
public class SelectableAdapter extends RecyclerView.Adapter {

    private Selection selection;
    public RecyclerView.Adapter wrappedAdapter;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        wrappedAdapter.onBindViewHolder(viewHolder, position);
        // Activation depends only on the whole selection, not the position, so all rows switch
        // together; rows already on screen change only when rebound.
        viewHolder.itemView.setActivated(isSelected());

        View view = viewHolder.itemView;

        // Start and end are read rather than left and right, so the layout direction is kept when
        // the padding is restored.
        int paddingStart = ViewCompat.getPaddingStart(view);
        int paddingTop = view.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(view);
        int paddingBottom = view.getPaddingBottom();

        //noinspection ResourceType
        view.setBackgroundResource(ThemeUtils.getResourceId(
                view.getContext(), isSelected() ?
                        android.R.attr.activatedBackgroundIndicator : android.R.attr.selectableItemBackground));

        // Setting the background resets the padding, so restore it
        ViewCompat.setPaddingRelative(
                view,
                paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public long getItemId(final int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(final int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    public final boolean isSelected() {
        // False while no Selection is set.
        return selection != null && selection.isActive();
    }

}
