/*
 * Renders a navigation menu as a RecyclerView list whose rows are expandable sub menu headers,
 * plain items or items with a switch. getItemViewType picks the row type from each
 * NavigationMenuDetail's flags. Each NavViewHolder builds its own nested NavMenuAdapter for that
 * entry's sub items and shows or hides it from the item's isExpanded flag. Row clicks go from the
 * holder to the adapter through NavMenuClickListener. Header clicks toggle the item's expansion,
 * and item clicks are forwarded to the OnRecyclerViewClickListener, which the nested adapters
 * share.
 */
package com.dalnobex.event.ui.home.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.home.NavMenuClickListener
import com.dalnobex.event.ui.home.NavigationMenuDetail

class NavMenuAdapter(context : Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) : BaseRecyclerViewAdapter<NavigationMenuDetail, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), NavMenuClickListener {

    /**
     * isSubMenu is tested first, so an item that is both a sub menu and checkable becomes
     * MENU_TYPE. For example, isSubMenu=false and isCheckable=true gives MENU_ITEM_SWITCH_TYPE
     * (3).
     */
    override fun getItemViewType(position: Int): Int {
        val itemModel = getItem(position)
        return if(itemModel.isSubMenu) MENU_TYPE else if(itemModel.isCheckable) MENU_ITEM_SWITCH_TYPE else MENU_ITEM_TYPE
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every type inflates the same layout. The viewType handed to the holder decides only
        // visibility and click routing, and the adapter itself is passed as the
        // NavMenuClickListener.
        return NavViewHolder(inflater.inflate(R.layout.nav_menu_item_view, parent, false), mPrimaryColor, viewType, this, recyclerViewClickListener)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as NavViewHolder
        val item = getItem(position)
        // Expansion is stored on the item model, so a recycled holder gets the right state back
        // when it is bound again.
        holder.setExpanded(item.isExpanded)
        holder.setSubMenuAvail(item.isCheckable, item.isSubMenu)
        holder.menuTitle.text = item.menuTitle
        holder.switchNotification.isChecked = item.isChecked
        // A null sub list leaves the nested adapter's contents untouched.
        item.subNavigationMenuDetailList?.let { holder.subMenuAdapter.addItems(it) }

        // An id of zero or less means no icon. A missing drawable resource clears the icon instead
        // of propagating the exception.
        try {
            holder.menuIcon.setImageDrawable(if(item.menuIconDrawable > 0) ContextCompat.getDrawable(context, item.menuIconDrawable) else null)
        } catch (ex: Resources.NotFoundException) {
            holder.menuIcon.setImageDrawable(null)
        }

    }

    /**
     * Flips the model flag and then updates this holder directly. No notify call is made, so only
     * this row's nested list visibility changes.
     */
    override fun onMenuClick(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        item.isExpanded = !item.isExpanded
        (viewHolder as NavViewHolder).setExpanded(item.isExpanded)
    }

    override fun onMenuItemClick(viewHolder: RecyclerView.ViewHolder, parent: ViewGroup, view: View, position: Int) {
        // When no listener is set, the click is ignored.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class NavViewHolder(view: View, mTintColor: Int, private val viewType: Int, private val navMenuClickListener: NavMenuClickListener, onRecyclerViewClickListener: OnRecyclerViewClickListener)
        : RecyclerView.ViewHolder(view), CompoundButton.OnCheckedChangeListener {

        var menuIcon: AppCompatImageView
        var menuTitle: TextView
        var menuArrow: ImageView
        var switchNotification: SwitchCompat
        var subNavRecyclerView: RecyclerView
        /**
         * Each holder owns a nested adapter that receives the same outer click listener, so sub
         * item clicks reach the same receiver as top level ones.
         */
        var subMenuAdapter: NavMenuAdapter

        private var expanded: Boolean = false
        private var checkable: Boolean = false
        private var subMenuAvail: Boolean = false

        init {
            menuIcon = view.findViewById(R.id.menu_icon)
            menuTitle = view.findViewById(R.id.menu_title)
            menuArrow = view.findViewById(R.id.menu_arrow)
            switchNotification = view.findViewById(com.dalnobex.aeedccairo122019.R.id.switch_notification)
            subNavRecyclerView = view.findViewById(R.id.sub_nav_recycler_view)

            // A click anywhere on the row container is dispatched by view type in onNavItemClick.
            view.findViewById<View>(R.id.nav_item_view).setOnClickListener(this::onNavItemClick)

            // Nested list that shows this entry's sub menu items
            val context = view.context
            val layoutManager = LinearLayoutManager(context)
            subNavRecyclerView.layoutManager = layoutManager
            // With nested scrolling off, the inner list moves with the outer list instead of
            // scrolling on its own.
            subNavRecyclerView.isNestedScrollingEnabled = false
            subMenuAdapter = NavMenuAdapter(context, onRecyclerViewClickListener)
            subNavRecyclerView.adapter = subMenuAdapter

            ImageViewCompat.setImageTintList(menuIcon, ColorStateList.valueOf(mTintColor))

            // The checked state maps to the tint color and the unchecked state to grey. The two
            // arrays must stay aligned index by index.
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
            val colors = intArrayOf(mTintColor, ContextCompat.getColor(itemView.context, R.color.md_grey_200))
            val myList = ColorStateList(states, colors)
            switchNotification.thumbTintList = myList
        }


        /**
         * Only the nested list's visibility follows this flag. The arrow icon is not changed here.
         */
        fun setExpanded(expanded: Boolean) {
            this.expanded = expanded
            subNavRecyclerView.visibility = if (expanded) View.VISIBLE else View.GONE
        }


        internal fun setSubMenuAvail(checkable: Boolean, subMenuAvail: Boolean) {
            this.checkable = checkable
            this.subMenuAvail = subMenuAvail
            // Direct taps on the switch are disabled. Its displayed state comes from
            // item.isChecked during bind.
            switchNotification.isClickable = false
            switchNotification.visibility = if (checkable) View.VISIBLE else View.INVISIBLE
            // The arrow shows only for rows that have a sub menu and are not checkable.
            menuArrow.visibility = if (checkable || !subMenuAvail) View.INVISIBLE else View.VISIBLE
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Skips changes made in code, such as setting isChecked during bind, and handles only
            // user presses.
            if (!buttonView.isPressed) {
                return
            }

            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                // If the holder is no longer tied to an adapter position, the toggle is undone.
                buttonView.isChecked = !isChecked
                return
            }
            when {
                viewType == MENU_ITEM_SWITCH_TYPE -> navMenuClickListener.onMenuItemClick(this, itemView as ViewGroup, buttonView, position)
            }
        }

        private fun onNavItemClick(view: View) {
            val position = adapterPosition
            // NO_POSITION is returned when the row was removed or the data changed before the
            // click was handled.
            if (position == RecyclerView.NO_POSITION) {
                return
            }

            when (viewType) {
                NavMenuAdapter.MENU_TYPE -> navMenuClickListener.onMenuClick(this, position)
                NavMenuAdapter.MENU_ITEM_TYPE, NavMenuAdapter.MENU_ITEM_SWITCH_TYPE -> {
                    navMenuClickListener.onMenuItemClick(this, itemView as ViewGroup, view, position)
                }
            }
        }
    }

    companion object {
        const val MENU_TYPE = 1
        const val MENU_ITEM_TYPE = 2
        const val MENU_ITEM_SWITCH_TYPE = 3
    }

}
