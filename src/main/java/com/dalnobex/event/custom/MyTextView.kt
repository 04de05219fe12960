/*
 * Declares an AppCompat text view that adds nothing, whose overloads allow both XML inflation and
 * creation in code.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class MyTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr)
