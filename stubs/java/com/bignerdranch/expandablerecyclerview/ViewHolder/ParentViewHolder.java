// Stand-in for the unavailable library com.bignerdranch.android:expandablerecyclerview (own code, written from the project's callers).
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A tap on the row expands or collapses it (wired by ExpandableRecyclerAdapter, which also sets
 * the expanded flag before each bind).
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    private boolean mExpanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }
}
