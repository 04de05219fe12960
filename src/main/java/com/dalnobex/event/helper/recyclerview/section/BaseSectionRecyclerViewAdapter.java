/*
 * Wraps a BaseRecyclerViewAdapter and puts section header rows among its items, so one
 * RecyclerView shows both. Sections sit in a SparseArray keyed by their sectioned position, the
 * row index in the combined list. getSectionedPosition maps a combined row back to the wrapped
 * adapter's index, and positionToSectionedPosition maps the other way. An observer on the wrapped
 * adapter forwards each change with its start position shifted, and records whether the wrapped
 * adapter has any items. Headers use view type 0, so wrapped view types are shifted up by one.
 */
package com.dalnobex.event.helper.recyclerview.section;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class BaseSectionRecyclerViewAdapter<S extends Section, T, VH
        extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ISectionPosition {
    protected static final int SECTION_TYPE = 0;
    protected final BaseRecyclerViewAdapter<T, VH> mBaseAdapter;
    protected final Context mContext;
    /**
     * False while the wrapped adapter is empty; getItemCount then returns 0, so headers never show
     * on their own.
     */
    private boolean mValid = true;
    protected SparseArray<S> mBackupSections = new SparseArray<>();
    protected SparseArray<S> mSections = new SparseArray<>();


    public BaseSectionRecyclerViewAdapter(Context context, final BaseRecyclerViewAdapter<T, VH> baseRecyclerViewAdapter) {
        mContext = context;
        mBaseAdapter = baseRecyclerViewAdapter;
        // Registers this adapter on the wrapped one as its section position listener.
        enableSectionListener(true);
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = baseRecyclerViewAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = baseRecyclerViewAdapter.getItemCount() > 0;
                // Only the start position is translated; itemCount is forwarded as is.
                notifyItemRangeChanged(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = baseRecyclerViewAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = baseRecyclerViewAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });
    }

    public void enableSectionListener(boolean enable) {
        mBaseAdapter.setSectionListener(enable ? this : null);
    }

    @Override
    public int getItemCount() {
        // For example 10 items and 2 sections give 12 rows.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    public void addItems(SparseArray<S> sections, List<T> items) {
        mSections.clear();
        // The given array is used directly, so its keys must already be sectioned positions;
        // setSections is what computes them. The wrapped addItems then notifies, which reaches
        // this adapter through onChanged.
        mSections = sections;
        mBackupSections = sections.clone();
        mBaseAdapter.addItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(getSectionedPosition(position)) + 1;
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(getSectionedPosition(position));
    }

    public void setSections(S[] sections) {
        mSections.clear();

        // Orders sections by first item index, ascending, so the offsets below add up in display
        // order.
        Arrays.sort(sections, new Comparator<S>() {
            @Override
            public int compare(S o, S o1) {
                return (o.getFirstPosition() == o1.getFirstPosition())
                        ? 0
                        : ((o.getFirstPosition() < o1.getFirstPosition()) ? -1 : 1);
            }
        });

        // Each earlier header pushes later ones down one row: first positions 0 and 3 become
        // sectioned positions 0 and 4.
        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            section.setSectionedPosition(section.getFirstPosition() + offset);
            mSections.append(section.getSectionedPosition(), (S) section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    protected boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public int getSectionedPosition(int position) {
        if (isSectionHeaderPosition(position))
            return -1;
        // SparseArray keeps keys in ascending order, so the loop counts headers at or above this
        // row and stops at the first one below it. With headers at rows 0 and 4, row 5 maps to
        // item 3 and row 2 to item 1.
        int offset = 0; // one less for each header at or before this position
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).getSectionedPosition() > position)
                break;
            --offset;
        }
        return position + offset;
    }

    /**
     * Counts sections whose first item index is at or before the given index, one header row each:
     * with first positions 0 and 3, item 3 maps to row 5.
     */
    protected int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).getFirstPosition() > position)
                break;
            ++offset;
        }
        return position + offset;
    }
}
