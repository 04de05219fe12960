/*
 * Shows ExhibitorDetail rows with the booth number, the catalog name and the logo, and highlights
 * the current search keyword inside the name. filter() rebuilds the visible list from the base
 * class's backupList and stores the keyword with setFilterKeyword. onBindViewHolder reads that
 * keyword back through filter to decide whether to highlight. A click runs from ExhibitorVH
 * through the optional sectionListener, which maps the adapter position to a sectioned position,
 * and then to onViewClick and the outside listener. Item ids come from exhibitorId where it is
 * present.
 */
package com.dalnobex.event.ui.exhibitor.list.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.ISectionPosition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.TextColorUtil

import java.util.Locale

class ExhibitorListAdapter(context: Context,
                           private val onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRecyclerViewAdapter<ExhibitorDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {


    override fun getItemId(position: Int): Long {
        // Uses exhibitorId as a Long when it is set, and the row position otherwise; an item at
        // position 3 with a null id gets id 3.
        return list[position].exhibitorId?.toLong() ?: position.toLong()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val exhibitorDetail = LayoutInflater.from(parent.context).inflate(R.layout.exhibitor_item_view, parent, false)
        // sectionListener comes from the base adapter; when it is null, the holder forwards raw
        // adapter positions.
        return ExhibitorVH(exhibitorDetail, mPrimaryColor, this, sectionListener)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val vh = viewHolder as ExhibitorVH
        val exhibitorDetail = getItem(position)
        vh.textBooth.text = exhibitorDetail.boothNumber
        // Here filter is the stored keyword set by setFilterKeyword, not the filter function.
        if (filter.isNullOrEmpty()) {
            vh.textName.text = exhibitorDetail.catalogName
        } else {
            // The keyword is already lower-cased by filter(), and matches are coloured with the
            // primary colour.
            val spanText = TextColorUtil.getInstance().getSpanText(exhibitorDetail.catalogName, filter, mPrimaryColor)
            vh.textName.setText(spanText, TextView.BufferType.SPANNABLE)
        }

        vh.onBindThumbnail(context, exhibitorDetail.logo)

    }

    /**
     * Pass the clicked item to the recycler view click listener
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // When a section listener is set, position is the mapped sectioned position, so getItem
        // reads the list with that index.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }


    fun filter(keyword: String) {
        val filterKeyword = keyword.toLowerCase(Locale.getDefault())
        // Always starts from the full backup list, so typing "ab" and then "a" still returns every
        // name that contains "a".
        val backUpList = backupList
        val filteredList = ArrayList<ExhibitorDetail>()
        // The keyword is stored before the list is replaced, so rows bound after the update see
        // the new keyword.
        setFilterKeyword(filterKeyword)
        filteredList.clear()
        // An empty keyword restores every item from the backup.
        if (filterKeyword.isEmpty()) {
            filteredList.addAll(backUpList)
        } else {
            for (item in backUpList) {
                // A null catalog name becomes an empty string, which never contains a non-empty
                // keyword, so such items are left out; "tech" matches "Biotech Ltd".
                val name = item.catalogName?.toLowerCase() ?: ""
                if (name.contains(filterKeyword)) {
                    filteredList.add(item)
                }
            }
        }
        // The base adapter receives the filtered list in backup order.
        addFilterItems(filteredList)
    }

    class ExhibitorVH(view: View, primaryColor: Int, private val onViewClickListener: OnViewClickListener?,
                      private val sectionListener: ISectionPosition?
    ) : RecyclerView.ViewHolder(view) {
        var textName: TextView = view.findViewById(R.id.text_ex_name)
        var textBooth: TextView = view.findViewById(R.id.text_booth)
        var imgExhibitor: ImageView = view.findViewById(R.id.img_exhibitor)
        var imgArrow: ImageView = view.findViewById(R.id.img_arrow)
        private var exhibitorPlaceHolder: Drawable? = null

        init {
            val constraintLayout = view.findViewById<ConstraintLayout>(R.id.item_view)
            constraintLayout.setOnClickListener { this.onItemClick(it) }
            // The placeholder drawable is fetched once per holder and reused on every bind.
            exhibitorPlaceHolder = ContextCompat.getDrawable(itemView.context, R.drawable.exhibitor_place_holder)
            // Every holder's logo gets the same transition name from R.string.exhibitor.
            ViewCompat.setTransitionName(imgExhibitor, view.context.getString(R.string.exhibitor))
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(primaryColor))
        }

        fun onItemClick(view: View) {
            val adapterPosition = adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return

            if (sectionListener != null) {
                val position = sectionListener.getSectionedPosition(adapterPosition)
                // A result of -1 means no mapping was found; the click is not forwarded, and the
                // context must be a BaseActivity for the toast.
                if (position == -1) {
                    (view.context as BaseActivity).showToastMessage("Failed to find position")
                } else {
                    onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
                }
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, adapterPosition)
            }
        }

        fun onBindThumbnail(context: Context, url: String?) {

            // Loads a logo of up to 200 pixels, scaled with centerInside so that it is not
            // cropped; unlike product thumbnails, no error or fallback drawable is set.
            Glide.with(context).asBitmap().load(url).apply(
                    RequestOptions().override(200)
                            .placeholder(exhibitorPlaceHolder)
                            .centerInside()
            ).into(imgExhibitor)

        }
    }


}
