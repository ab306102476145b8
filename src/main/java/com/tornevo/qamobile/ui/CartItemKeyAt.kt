/*
 * Turns a per-line key function into an index-based lookup over cart lines.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.CartLine

internal class CartItemKeyAt(
    private val key: (CartLine) -> Any?,
    private val items: List<CartLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
