/*
 * Lists voting options as rows showing a name, a percentage text and a horizontal progress bar in
 * the primary color that fills with an animation. The adapter inflates each row and passes itself
 * to the holder as the click listener. A click therefore comes back through onViewClick and is
 * forwarded, together with its item, to the optional recycler listener. Each holder fixes its
 * color when it is created.
 */
package com.dalnobex.event.ui.voting.result

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.voting.VotingOption
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class ResultListAdapter(context: Context, recyclerViewClickListener: OnRecyclerViewClickListener? = null) :
    BaseRecyclerViewAdapter<VotingOption, ResultListAdapter.OptionVH>(
        context, recyclerViewClickListener
    ),
    OnViewClickListener {

    /**
     * Forwarded only when a listener was passed in; with the default null, clicks are ignored.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(
            getItem(position), parent, view, position
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionVH {
        val view: View = inflater.inflate(R.layout.quiz_result_item_view, parent, false)
        // mPrimaryColor is read at creation time, so changing it later does not recolor holders
        // that already exist.
        return OptionVH(view, mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: OptionVH, position: Int) {
        viewHolder.onBindView(getItem(position), position)
    }

    class OptionVH(view: View, primaryColor: Int, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<VotingOption>(view, onViewClickListener) {

        private val progressVote: ProgressBar
        private val textOption: TextView
        private val textPercentage: TextView

        init {
            progressVote = view.findViewById(R.id.progress_vote)
            textOption = view.findViewById(R.id.text_option)
            textPercentage = view.findViewById(R.id.text_vote_percentage)

            // The check is strictly above Lollipop, so API 21 itself also gets the hand-built
            // drawable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                progressVote.progressTintList = ColorStateList.valueOf(primaryColor)
            } else {
                progressVote.progressDrawable = getProgressDrawable(primaryColor)
            }
        }

        /**
         * Builds a layer drawable with a grey rounded track and two clipped layers in the primary
         * color; the ids let ProgressBar find each layer by its standard id.
         */
        private fun getProgressDrawable(primaryColor: Int): Drawable {
            val cornerRadius = 8f

            // Background
            val background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#E0E0E0"))
                this.cornerRadius = cornerRadius
            }

            // Secondary Progress
            val secondaryProgress = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(primaryColor)
                this.cornerRadius = cornerRadius
            }

            // Progress
            val progress = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(primaryColor)
                this.cornerRadius = cornerRadius
            }

            // START gravity with HORIZONTAL clipping makes the fill grow from the start edge. The
            // ProgressBar sets each clip level from the progress, so with a max of 100, a progress
            // of 40 gives level 4000 and shows the leading 40%.
            val secondaryProgressClipped =
                ClipDrawable(secondaryProgress, Gravity.START, ClipDrawable.HORIZONTAL)
            val progressClipped = ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL)

            // Index 0 is drawn first, so the track sits under both progress layers.
            return LayerDrawable(arrayOf<Drawable>(background, secondaryProgressClipped, progressClipped)).apply {
                setId(0, android.R.id.background)
                setId(1, android.R.id.secondaryProgress)
                setId(2, android.R.id.progress)
            }
        }

        override fun onBindView(item: VotingOption, position: Int) {
            textOption.text = item.name
            val animationDuration = 1500

            val totalPercentage = item.totalPercentage
            // For example, 66.666 becomes "66.7%". The default locale is used, so some locales
            // show a comma as the decimal separator.
            val percentageText = String.format("%.1f%s", totalPercentage, "%")
            textPercentage.text = percentageText

            // toInt truncates, so 66.7 fills the bar to 66.
            val progress = totalPercentage.toInt()
            progressVote.progress = progress

            // Animate the ProgressBar using ObjectAnimator
            val animator = ObjectAnimator.ofInt(progressVote, "progress", 0, progress)
            animator.duration = animationDuration.toLong()
            animator.start()
        }
    }
}
