/*
 * Turns a per-line content-type function into an index-based lookup over cart lines.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.CartLine

internal class CartItemContentTypeAt(
    private val contentType: (CartLine) -> Any?,
    private val items: List<CartLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
