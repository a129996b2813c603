// Stand-in for the unavailable library com.bignerdranch.android:expandablerecyclerview (own code, written from the project's callers).
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the parents, all collapsed at first. A tap on a parent row inserts its children under it,
 * and a second tap removes them. Positions passed to the bind methods are adapter positions.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * The rows as shown: each parent, followed by its children while it is expanded.
     */
    private final List<Object> mRows = new ArrayList<>();
    private final Set<ParentListItem> mExpandedParents = new HashSet<>();

    public ExpandableRecyclerAdapter(@NonNull List<? extends ParentListItem> parentItemList) {
        mRows.addAll(parentItemList);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position) instanceof ParentListItem ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(viewGroup);
        }
        final PVH parentViewHolder = onCreateParentViewHolder(viewGroup);
        parentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(parentViewHolder.getAdapterPosition());
            }
        });
        return parentViewHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = mRows.get(position);
        if (row instanceof ParentListItem) {
            ((PVH) holder).setExpanded(mExpandedParents.contains(row));
            onBindParentViewHolder((PVH) holder, position, (ParentListItem) row);
        } else {
            onBindChildViewHolder((CVH) holder, position, row);
        }
    }

    private void toggle(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ParentListItem parent = (ParentListItem) mRows.get(position);
        List<?> children = parent.getChildItemList();
        if (mExpandedParents.remove(parent)) {
            mRows.subList(position + 1, position + 1 + children.size()).clear();
            notifyItemRangeRemoved(position + 1, children.size());
        } else {
            mExpandedParents.add(parent);
            mRows.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
        notifyItemChanged(position);
    }
}
