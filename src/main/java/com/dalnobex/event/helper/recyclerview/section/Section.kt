/*
 * Mutable record for one list section, holding a first position, title, sectioned position and
 * count. Fields default to zero or null.
 */
package com.dalnobex.event.helper.recyclerview.section

open class Section {

    var firstPosition: Int = 0
    var title: String? = null
    var sectionedPosition: Int = 0
    var count: Int = 0

    constructor() {}

    constructor(firstPosition: Int, title: String) {
        this.firstPosition = firstPosition
        this.title = title
    }
}
