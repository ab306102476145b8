/*
 * Adapts a per-product content-type function into a lookup by index over items.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Product

class ShopItemContentTypeAt(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
