/*
 * Row holder for a plain section header that looks up its title text view once, when it is built.
 */
package com.dalnobex.event.helper.recyclerview.section

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View

import com.dalnobex.event.R

class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var textTitle: AppCompatTextView = view.findViewById(R.id.text_section_title)

}
