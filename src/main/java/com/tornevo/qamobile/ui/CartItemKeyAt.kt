package com.tornevo.qamobile.ui

internal class CartItemKeyAt(
    private val key: (com.tornevo.qamobile.CartLine) -> Any?,
    private val items: List<com.tornevo.qamobile.CartLine>,
) : (Int) -> Any? {
    /**
     * Turns a list index into that line's key; index must be within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
