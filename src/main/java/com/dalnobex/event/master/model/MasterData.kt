package com.dalnobex.event.master.model

import java.util.Comparator

class MasterData {
    var valueId: Int = 0
    var value: String? = null
    private var isStatus: Boolean = false
    var isChecked = false
    constructor()
    constructor(valueId: Int, value: String, status: Boolean) {
        this.valueId = valueId
        this.value = value
        this.isStatus = status
    }

    // Empty values sort last; a null second value sorts after a present first value
    class MasterValueCompare :Comparator<MasterData>{
        override fun compare(masterData1: MasterData, masterData2: MasterData): Int {
            val value = masterData1.value
            val value1 = masterData2.value
            if (value.isNullOrEmpty() && value1.isNullOrEmpty()) return 0
            // Comparison ignores case, so "abc" and "ABC" compare equal; an empty but non-null
            // second value orders after the first.
            return if (value.isNullOrEmpty()) 1
            else if (value1.isNullOrEmpty()) -1
            else value!!.compareTo(value1, true)
        }
    }
}
