/*
 * Holds one navigation menu entry: its id, title, icon resource, counter, and check and expand
 * state, plus optional child entries that make it a submenu.
 */
package com.dalnobex.event.ui.home

class NavigationMenuDetail(menuId: Int, title: String, drawableResId: Int) {
    var menuId: Int = menuId
    var menuTitle: String? = title
    var menuIconDrawable: Int = drawableResId
    var count: Int = 0
    var isChecked: Boolean = false
    var isExpanded: Boolean = false
    var parentId: Int = 0
    var isCheckable: Boolean = false
    var subNavigationMenuDetailList: List<NavigationMenuDetail>? = null

    /**
     * False when the child list is null or empty.
     */
    val isSubMenu: Boolean
        get() = subNavigationMenuDetailList?.isNotEmpty() ?: false

    constructor(menuId: Int, title: String, drawableResId: Int, checkable: Boolean) : this(menuId, title, drawableResId) {
        this.isCheckable = checkable
    }
}
