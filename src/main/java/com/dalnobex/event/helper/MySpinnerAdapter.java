/*
 * Holds a private list of MasterData rows for a spinner and answers count, item and id from it.
 * Subclasses create the row views with the shared inflater and singleLine flag.
 */
package com.dalnobex.event.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.dalnobex.event.master.model.MasterData;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over MasterData rows; subclasses draw the rows.
 */
public abstract class MySpinnerAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected boolean singleLine = true;
    private final List<MasterData> list = new ArrayList<>();

    public MySpinnerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list instead of appending to it, then tells the spinner to redraw.
     */
    public void addItems(List<MasterData> items) {
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MasterData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getValueId();
    }
}
