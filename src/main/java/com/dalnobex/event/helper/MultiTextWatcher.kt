/*
 * Fans the TextWatcher events of many EditText fields into one shared callback and tags each event
 * with the field that fired it. Register fields with registerEditText, which returns this so calls
 * can be chained. Set callback at any time; events are dropped while it is null.
 */
package com.dalnobex.event.helper

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class MultiTextWatcher {

    interface IMultiTextWatcher {
        fun beforeTextChanged(editText: EditText, s: CharSequence, start: Int, count: Int, after: Int)
        fun onTextChanged(editText: EditText, s: CharSequence, start: Int, before: Int, count: Int)
        fun afterTextChanged(editText: EditText, editable: Editable)
    }

    var callback: IMultiTextWatcher? = null

    /**
     * Each call adds a new watcher, so registering the same field twice delivers its events twice.
     */
    fun registerEditText(editText: EditText): MultiTextWatcher {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                if (callback != null) {
                    callback!!.beforeTextChanged(editText, charSequence, start, count, after)
                }
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (callback != null) {
                    callback!!.onTextChanged(editText, charSequence, start, before, count)
                }
            }

            override fun afterTextChanged(editable: Editable) {
                if (callback != null) {
                    callback!!.afterTextChanged(editText, editable)
                }
            }
        })
        return this
    }
}
