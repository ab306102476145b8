/*
 * Adapts a per-product key function into a lookup by list index.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Product

class ShopItemKeyAt(private val key: (Product) -> Any, private val items: List<Product>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
