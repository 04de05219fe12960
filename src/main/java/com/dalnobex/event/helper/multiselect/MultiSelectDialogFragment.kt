package com.dalnobex.event.helper.multiselect

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.dalnobex.event.R

/**
 * Check list with a search box; OK hands the checked items to the target fragment or the host
 * activity when it is a MultiSelectDialogListener.
 */
class MultiSelectDialogFragment<T, VH : RecyclerView.ViewHolder> : DialogFragment() {

    interface MultiSelectDialogListener<T> {
        fun onMultiSelectResponse(dialog: Dialog, viewId: Int, list: List<T>)
    }

    private var items: List<T> = emptyList()
    private var shown: List<T> = emptyList()
    private lateinit var callBack: MultiSelectCallBack<T, VH>
    private var listener: MultiSelectDialogListener<T>? = null

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = (targetFragment ?: context) as? MultiSelectDialogListener<T>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // After a process restart the system makes a bare instance that nobody hands the items and
        // callBack to, so it closes.
        if (!::callBack.isInitialized) return View(inflater.context).also { dismiss() }
        val view = inflater.inflate(R.layout.interest_select_dialog, container, false)
        val adapter = ItemAdapter()
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = callBack.getLayoutManager(context)
            this.adapter = adapter
        }
        view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        val editSearch = view.findViewById<EditText>(R.id.edit_search)
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                shown = items.filter { callBack.filterData(s?.toString(), it) }
                adapter.notifyDataSetChanged()
            }
        })
        view.findViewById<View>(R.id.img_clear).setOnClickListener { editSearch.text = null }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            @Suppress("UNCHECKED_CAST")
            listener?.onMultiSelectResponse(dialog, it.id, callBack.getCheckedList(items) as List<T>)
            dismiss()
        }
        return view
    }

    override fun onDestroyView() {
        // On a rotation the retained fragment's old dialog closes; its dismiss message would
        // otherwise arrive after the new dialog shows and remove the fragment.
        dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    private inner class ItemAdapter : RecyclerView.Adapter<VH>(), MultiSelectCallBack.OnCheckChangedListener<T, VH> {
        override fun getItemCount() = shown.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                callBack.onCreateView(LayoutInflater.from(parent.context), parent, viewType, this)
        override fun onBindViewHolder(holder: VH, position: Int) = callBack.onBindView(holder, shown[position], position)
        override fun onCheckedChange(vh: VH, isChecked: Boolean, position: Int) =
                callBack.onCheckedChange(vh, shown[position], isChecked)
    }

    companion object {
        fun <T, VH : RecyclerView.ViewHolder> newInstance(items: List<T>, callBack: MultiSelectCallBack<T, VH>) =
                MultiSelectDialogFragment<T, VH>().also {
                    // Kept across a rotation, since the items and callBack can't be put in a Bundle.
                    it.retainInstance = true
                    it.items = items
                    it.shown = items
                    it.callBack = callBack
                }
    }
}
