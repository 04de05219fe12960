package com.dalnobex.event.helper.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Item click of a recycler view row, with the row's model object.
 */
public interface OnRecyclerViewClickListener {

    void onItemViewClick(Object obj, ViewGroup parent, View view, int position);
}
