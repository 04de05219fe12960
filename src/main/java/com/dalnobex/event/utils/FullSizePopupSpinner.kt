package com.dalnobex.event.utils

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

object FullSizePopupSpinner {

    /**
     * Drop-down that fills the screen below its anchor; dismiss fades the overlay and folds the
     * items up before closing, dismissRightAway closes at once.
     */
    class SpinnerPopupWindow(contentView: View, private val overlay: View, private val itemsContainer: View) :
            PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

        private var dismissing = false

        override fun dismiss() {
            if (dismissing) return
            dismissing = true
            overlay.animate().alpha(0f).setDuration(150).start()
            itemsContainer.animate().scaleY(0f).setDuration(150).withEndAction { dismissRightAway() }.start()
        }

        fun dismissRightAway() {
            dismissing = false
            super.dismiss()
        }
    }
}
