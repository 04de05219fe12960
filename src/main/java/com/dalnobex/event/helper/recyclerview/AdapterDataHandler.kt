package com.dalnobex.event.helper.recyclerview

/**
 * Handle Basic Crud Operation, Extended By Adapter to access data related operation
 *
 */
@JvmSuppressWildcards
interface AdapterDataHandler<T> {
    /**
     * Read-only List of the adapter's data; changes go through the methods below.
     */
    val items: List<T>

    fun removeAll()

    fun addItems(t: List<T>)

    fun removeItemAt(position: Int)

    fun replaceItems(t: List<T>)

    fun addAllItem(tList: List<T>)

    fun getItem(position: Int): T

    fun addItem(t: T)

    fun addItemAt(position: Int, t: T)

    fun removeItem(t: T)
}
