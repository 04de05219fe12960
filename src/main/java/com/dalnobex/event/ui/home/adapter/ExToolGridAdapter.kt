/*
 * Shows AppEditionModule items as cards, each with a title, a subtitle, an optional icon and an
 * arrow tinted with the adapter's primary color. onCreateViewHolder inflates the card layout and
 * builds a GridVH, passing the adapter itself as the holder's OnViewClickListener.
 * onBindViewHolder then hands each item to that holder's onBindView. A tap on the item view goes
 * through the base holder's onClickPerform, and onViewClick turns the position back into an item
 * for the listener given to the constructor.
 */
package com.dalnobex.event.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.module.AppEditionModule
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class ExToolGridAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
        BaseRecyclerViewAdapter<AppEditionModule, BaseRecyclerViewHolder<AppEditionModule>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The item is looked up by position at click time, and the tap is dropped when the base
        // adapter holds no listener.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class GridVH(itemView: View, mColorPrimary: Int, viewClickListener: OnViewClickListener) :
            BaseRecyclerViewHolder<AppEditionModule>(itemView, viewClickListener) {
        private var mImgIcon: ImageView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_icon)
        private var mImgArrow: AppCompatImageView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_arrow)
        private var mTextTitle: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title)
        private var mTextSubTitle: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_sub_title)

        private var mCardIcon = itemView.findViewById(R.id.card_icon) as CardView

        /**
         * The tint and card color are set once per holder at creation rather than on every bind,
         * because they are the same for every item and recycled holders keep them.
         */
        init {
            itemView.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.item_view).setOnClickListener {
                onClickPerform(it)
            }
            mCardIcon.setCardBackgroundColor(mColorPrimary)
            ImageViewCompat.setImageTintList(mImgArrow, ColorStateList.valueOf(mColorPrimary))
        }

        override fun onBindView(item: AppEditionModule, position: Int) {
            // A null appModule leaves the title empty.
            mTextTitle.text = item.appModule?.name
            mTextSubTitle.text = item.subTitle
            // A zero or negative resource id means no icon. The drawable is cleared so that a
            // recycled holder does not keep the previous item's icon.
            if (item.menuIconDrawable > 0) {
                mImgIcon.setImageResource(item.menuIconDrawable)
            } else {
                mImgIcon.setImageDrawable(null)
            }
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<AppEditionModule>, position: Int) {
        val item = getItem(position)
        viewHolder.onBindView(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<AppEditionModule> {
        // attachToRoot is false because RecyclerView attaches the view itself. Inflating against
        // parent still gives the root its layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ex_tool_grid_menu_item_view, parent, false) as View

        return GridVH(view, mPrimaryColor, this)
    }
}
