// Stand-in for the unavailable library com.bignerdranch.android:expandablerecyclerview (own code, written from the project's callers).
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.List;

/**
 * Shows one row per parent; it does not expand them. Positions passed to the bind methods are
 * adapter positions.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<PVH> {

    private final List<? extends ParentListItem> mParents;

    public ExpandableRecyclerAdapter(@NonNull List<? extends ParentListItem> parentItemList) {
        mParents = parentItemList;
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    @Override
    public int getItemCount() {
        return mParents.size();
    }

    @Override
    public PVH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateParentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(PVH holder, int position) {
        onBindParentViewHolder(holder, position, mParents.get(position));
    }
}
