/*
 * Lays out AppEditionModule items as icon-and-title tiles whose icons are tinted with the
 * adapter's primary color. getItemViewType marks even positions 0 and odd positions 1.
 * onCreateViewHolder uses that type to put an outer margin on one side of the tile and an inner
 * margin on the other, so alternating tiles mirror each other. onBindViewHolder sets the icon and
 * the title, showing the Sponsors module under another label. Clicks run from the tile's item_view
 * through GridVH.onItemClick to the adapter's onViewClick, which looks up the item and passes it
 * to the constructor's listener.
 */
package com.dalnobex.event.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.module.AppEditionModule
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class MenuGridAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
        BaseRecyclerViewAdapter<AppEditionModule, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener),
        OnViewClickListener {
    /**
     * Pixel sizes are read once at construction. outMargin goes on the left of even-position tiles
     * and on the right of odd-position ones, and inMargin goes on the opposite side.
     */
    private val outMargin: Int = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
    private val inMargin: Int = context.resources.getDimensionPixelSize(R.dimen.activity_hm_sm)

    class GridVH(itemView: View, mTintColor: Int, private val viewClickListener: OnViewClickListener) : RecyclerView.ViewHolder(itemView) {
        var mImgIcon: ImageView
        var textTitle: TextView

        fun onItemClick(view: View) {
            val position = adapterPosition
            // adapterPosition is NO_POSITION while the holder is being removed or the data has
            // changed before the next layout pass. Such taps are ignored instead of passing -1 on
            // to getItem.
            if (position != RecyclerView.NO_POSITION) {
                // itemView is cast to ViewGroup, so the layout's root must be a ViewGroup or this
                // cast throws.
                viewClickListener.onViewClick(itemView as ViewGroup, view, position)
            }
        }

        init {
            mImgIcon = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_icon)
            textTitle = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title)
            itemView.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.item_view).setOnClickListener { view -> onItemClick(view) }

            ImageViewCompat.setImageTintList(mImgIcon, ColorStateList.valueOf(mTintColor))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.grid_menu_item_view, parent, false) as View
        // This cast relies on inflate having been given parent, so the root already carries
        // RecyclerView.LayoutParams.
        val params = view.layoutParams as RecyclerView.LayoutParams
        // For example, position 4 gives type 0, with outMargin on the left and inMargin on the
        // right. Position 5 gives type 1 and the reverse.
        when (viewType) {
            0 -> {
                params.leftMargin = outMargin
                params.rightMargin = inMargin
            }

            else -> {
                params.leftMargin = inMargin
                params.rightMargin = outMargin
            }
        }
        // Setting the params again makes the view pick up the changed margins.
        view.layoutParams = params
        return GridVH(view, mPrimaryColor, this)
    }

    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates GridVH.
        val vh = viewHolder as GridVH
        val item = getItem(position)

        // A resource id that is not positive clears the icon, so a recycled tile does not show the
        // previous item's drawable.
        if (item.menuIconDrawable > 0) {
            vh.mImgIcon.setImageResource(item.menuIconDrawable)
        } else {
            vh.mImgIcon.setImageDrawable(null)
        }
        Log.d("MenuGrid", item.appModule?.name.toString())
        // For this event build the sponsors module is shown as partners
        if ("sampleevent" == "sampleevent") {
            // Only an exact, case-sensitive match on Sponsors is replaced. Every other name is
            // shown as it is, and a null name gives an empty title.
            if (item.appModule?.name == "Sponsors") {
                vh.textTitle.text = context.getString(R.string.lbl_partners)
            } else {
                vh.textTitle.text = item.appModule?.name
            }
        } else {
            vh.textTitle.text = item.appModule?.name
        }

    }

    /**
     * The type depends only on whether the position is even or odd. onCreateViewHolder reads it to
     * choose which side gets the outer margin.
     */
    override fun getItemViewType(position: Int): Int = when (position % 2) {
        0 -> {
            0
        }
        else -> {
            1
        }
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The item is fetched when the tap happens, and nothing is sent when the base adapter
        // holds no listener.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }
}
