/*
 * Holds a RecyclerView's rows in two lists: `list` is what the adapter counts and shows, and
 * `backupList` keeps the full set, so a filter can narrow `list` through addFilterItems while
 * getBackupList still returns everything. Most mutators change both lists and then send the
 * matching RecyclerView notification. addItemAt, addFilterItems and the private helpers touch only
 * the shown list. Subclasses create and bind the view holders, and read the stored colors, sort
 * key, filter keyword and section listener.
 */
package com.dalnobex.event.helper.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.dalnobex.event.helper.recyclerview.section.ISectionPosition;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements AdapterDataHandler<T> {
    protected final Context context;
    protected final OnRecyclerViewClickListener recyclerViewClickListener;
    protected final LayoutInflater inflater;
    protected final List<T> list;
    /**
     * Full, unfiltered item set; filtering replaces only `list`, so this is the source to rebuild
     * the shown list from.
     */
    protected final List<T> backupList;
    protected String filter = null;
    /**
     * Set by BaseSectionRecyclerViewAdapter.enableSectionListener, which passes itself or null.
     */
    protected ISectionPosition sectionListener;
    protected int mPrimaryColor, mActionColor;
    /**
     * Only stored and returned here; nothing in this class orders items by it.
     */
    private int sortBy;

    public BaseRecyclerViewAdapter(Context context, @Nullable OnRecyclerViewClickListener recyclerViewClickListener) {
        this.context = context;
        this.recyclerViewClickListener = recyclerViewClickListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<>();
        backupList = new ArrayList<>();
    }

    public BaseRecyclerViewAdapter(Context context) {
        this(context, null);
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public int getSortBy() {
        return sortBy;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void addItem(T item) {
        list.add(item);
        backupList.add(item);
        // Notifies after both lists grow, using the new last index: with 2 items before the call,
        // position 2 is reported.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public void addItemAt(int pos, T item) {
        // Only the shown list gets the item, so a later rebuild from backupList leaves it out.
        list.add(pos, item);
        notifyItemInserted(pos);
    }

    @Override
    public void addItems(@NonNull List<T> list) {
        // Both lists are cleared first, then addAllItem refills them and sends one full data-set
        // notification.
        backupList.clear();
        this.list.clear();
        addAllItem(list);
    }

    @Override
    public void replaceItems(@NonNull List<T> list) {
        backupList.clear();
        this.list.clear();
        backupList.addAll(list);
        this.list.addAll(list);
    }

    @Override
    public void addAllItem(@NonNull List<T> list) {
        backupList.addAll(list);
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int pos) {
        return list.get(pos);
    }

    @NonNull
    @Override
    public List<T> getItems() {
        // Returns the live list, so changes made through it skip the adapter notifications.
        return list;
    }

    @Override
    public void removeAll() {
        list.clear();
        backupList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void removeItemAt(int pos) {
        // Removes the same index from both lists, which hits the same item only while the lists
        // are in the same order, that is with no filter applied.
        list.remove(pos);
        backupList.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public void removeItem(T object) {
        // The index is read before removal so the notification reports the row the item held; an
        // item not shown returns with no change.
        int index = list.indexOf(object);
        if (index == -1) return;
        list.remove(object);
        backupList.remove(object);
        notifyItemRemoved(index);
    }

    public List<T> getBackupList() {
        return backupList;
    }

    public String getFilterKeyword() {
        return filter;
    }

    public void setFilterKeyword(String str) {
        filter = str;
    }

    public void addFilterItems(List<T> list) {
        // Replaces only the shown list; backupList keeps every item for when the filter is
        // cleared.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setSectionListener(ISectionPosition sectionListener) {
        this.sectionListener = sectionListener;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.mPrimaryColor = primaryColor;
    }

    public void setActionColor(int mActionColor) {
        this.mActionColor = mActionColor;
    }

    public void updateUI(Intent intent) {
        //Do nothing
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        //Do nothing
    }

    private void add(T t, int position) {
        // Position -1 means append after the last item.
        int pos = position == -1 ? getItemCount() : position;
        list.add(pos, t);
        notifyItemInserted(pos);
    }

    private void remove(int position) {
        // Positions at or beyond the current count are ignored instead of removed.
        if (position < getItemCount()) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }
}
