/*
 * Callback for navigation menu clicks, either on a whole menu row or on an item view inside its
 * parent.
 */
package com.dalnobex.event.ui.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

interface NavMenuClickListener {

    fun onMenuClick(viewHolder: RecyclerView.ViewHolder, position: Int)

    fun onMenuItemClick(viewHolder: RecyclerView.ViewHolder, parent: ViewGroup, view: View, position: Int)
}
