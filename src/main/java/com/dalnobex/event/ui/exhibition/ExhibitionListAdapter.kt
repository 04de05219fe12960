/*
 * Shows AppEdition entries as rows built from exhibition_item_view and reports row taps back to
 * the screen. Each ExhibitionVH gets the adapter itself as its OnViewClickListener. A tap on a row
 * goes through the holder's onClickPerform to onViewClick. There the adapter looks up the item by
 * position and passes it, with the parent and view, to the OnRecyclerViewClickListener given at
 * construction.
 */
package com.dalnobex.event.ui.exhibition

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class ExhibitionListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
        BaseRecyclerViewAdapter<AppEdition, BaseRecyclerViewHolder<AppEdition>>(context, onRecyclerViewClickListener),
        OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // If no recycler click listener is set, the safe call drops the tap.
        this.recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<AppEdition> {
        val itemView = inflater.inflate(R.layout.exhibition_item_view, parent, false)
        return ExhibitionVH(itemView, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<AppEdition>, position: Int) {
        // The non-null assertion throws if getItem returns null for a bound position.
        val item = getItem(position)!!
        viewHolder.onBindView(item, position)
    }

    class ExhibitionVH(view: View, onViewClickListener: OnViewClickListener?)
        : BaseRecyclerViewHolder<AppEdition>(view, onViewClickListener) {

        private var textTitle: TextView = view.findViewById(R.id.text_title)
        private var textSubTitle: TextView = view.findViewById(R.id.text_sub_title)
        private var imgIcon: ImageView = view.findViewById(R.id.img_icon)
        private var imgArrow: ImageView = view.findViewById(R.id.img_arrow)

        init {
            // The listener sits on the exhibition_view container, so a tap anywhere on it counts
            // as a tap on the row.
            view.findViewById<ConstraintLayout>(R.id.exhibition_view).setOnClickListener { v ->
                onClickPerform(v)
            }
        }

        override fun onBindView(item: AppEdition, position: Int) {
            textTitle.text = item.name
            // For example, a start of "1 March" and an end of "3 March" give "1 March - 3 March".
            // If edition is null, %s writes "null" on both sides.
            textSubTitle.text = String.format("%s - %s", item.edition?.startDateFullMonth, item.edition?.endDateFullMonth)
            // Glide loads the logo as a bitmap and shows exhibitor_place_holder until the image is
            // ready.
            Glide
                    .with(itemView.context)
                    .asBitmap()
                    .load(item.logo)
                    .apply(RequestOptions().placeholder(R.drawable.exhibitor_place_holder))
                    .into(imgIcon)
        }
    }
}
