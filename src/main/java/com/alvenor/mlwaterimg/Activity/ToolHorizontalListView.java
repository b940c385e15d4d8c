/*
 * Lays out every adapter row as a real view in one horizontal LinearLayout, so rows are not
 * recycled while scrolling. setAdapter and setDividerWidth store their value and rebuild the row
 * at once. The observer rebuilds it whenever the adapter reports a change, so callers only need to
 * change the adapter's data and notify it.
 */
package com.alvenor.mlwaterimg.Activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list: the adapter's rows side by side in a scrolling row, spaced by the divider
 * width, bound again whenever the adapter's data changes.
 */
public class ToolHorizontalListView extends HorizontalScrollView {

    /**
     * The scroll view's single direct child, since a HorizontalScrollView may host only one; every
     * row is added here.
     */
    private LinearLayout mContainer;
    private ListAdapter mAdapter;
    private int mDividerWidth;

    /**
     * Registered only with the current adapter. A change and an invalidation both rebuild the
     * whole row from scratch.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }

        @Override
        public void onInvalidated() {
            bindViews();
        }
    };

    public ToolHorizontalListView(Context context) {
        this(context, null);
    }

    public ToolHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter from triggering rebuilds and from keeping a
        // reference to this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        bindViews();
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        bindViews();
    }

    private void bindViews() {
        // Clearing first means a rebuild never duplicates rows; a null adapter leaves the row
        // empty.
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // No convertView is passed, so the adapter builds each row anew on every rebuild.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, mContainer);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The divider is a left margin on every row but the first. For example, three rows
            // with width 8 give gaps of 8 between rows 0 and 1 and between rows 1 and 2, and none
            // before row 0.
            params.leftMargin = i == 0 ? 0 : mDividerWidth;
            mContainer.addView(child, params);
        }
    }
}
