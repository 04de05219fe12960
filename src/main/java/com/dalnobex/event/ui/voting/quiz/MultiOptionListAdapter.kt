/*
 * Shows voting options as checkboxes in a RecyclerView, each tinted with the primary color. The
 * holder forwards only user-made check changes to the adapter through OnViewClickListener. The
 * adapter then looks up the option at that position and passes it on to the
 * OnRecyclerViewClickListener given to the constructor. Binding copies each option's name and
 * checked flag onto its checkbox.
 */
package com.dalnobex.event.ui.voting.quiz

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.voting.VotingOption
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class MultiOptionListAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRecyclerViewAdapter<VotingOption, MultiOptionListAdapter.OptionVH>(
    context, onRecyclerViewClickListener
),
    OnViewClickListener {

    /**
     * Relays a holder's click, together with the option at that position, to the outer listener;
     * if no listener was given, the click is dropped.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        if (recyclerViewClickListener != null) {
            recyclerViewClickListener!!.onItemViewClick(getItem(position), parent, view, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionVH {
        val view = inflater.inflate(R.layout.option_item_view, parent, false)
        // The color is read when the holder is created, so setPrimaryColor must run before the
        // first holders are made; holders that already exist are not re-tinted later.
        return OptionVH(view, mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: OptionVH, position: Int) {
        viewHolder.onBindView(getItem(position), position)
    }

    class OptionVH(
        view: View,
        private val primaryColor: Int,
        onViewClickListener: OnViewClickListener
    ) :
        BaseRecyclerViewHolder<VotingOption>(
            view,
            onViewClickListener
        ) {
        private val checkOption: AppCompatCheckBox

        init {
            val checkOption = view.findViewById<AppCompatCheckBox>(R.id.check_option)
            // The listener is attached once per holder and stays in place as the holder is reused
            // for other options.
            checkOption.setOnCheckedChangeListener { buttonView, isChecked ->
                onCheckedChange(
                    buttonView,
                    isChecked
                )
            }
            CompoundButtonCompat.setButtonTintList(
                checkOption,
                ColorStateList.valueOf(primaryColor)
            )
            this.checkOption = checkOption
        }

        // Only user-initiated changes are reported; a change on a detached holder is reverted
        private fun onCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {
            // Changes made from code, such as setting isChecked in onBindView, leave the button
            // unpressed and are ignored here, so rebinding a recycled holder never reports a false
            // answer.
            if (buttonView.isPressed) {
                val adapterPosition = adapterPosition
                // adapterPosition is NO_POSITION when the holder has been removed or its position
                // is not yet known after a data change.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onViewClickListener?.onViewClick(
                        itemView as ViewGroup,
                        buttonView,
                        adapterPosition
                    )
                } else {
                    buttonView.isChecked = !isChecked
                }
            }
        }

        override fun onBindView(item: VotingOption, position: Int) {
            checkOption.text = item.name
            // Setting this fires the change listener, but onCheckedChange skips it because the
            // button is not pressed.
            checkOption.isChecked = item.checked
        }

    }
}
