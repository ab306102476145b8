package com.tornevo.qamobile.ui

internal class CartItemContentTypeAt(
    private val contentType: (com.tornevo.qamobile.CartLine) -> Any?,
    private val items: List<com.tornevo.qamobile.CartLine>,
) : (Int) -> Any? {
    /**
     * Turns a list index into that line's content type; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
