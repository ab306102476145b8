/*
 * One row of a cart, as built by Cart.from from items.
 */
package com.tornevo.qamobile

data class CartLine(
    val productId: Int,
    val name: String,
    val price: Double,
    val categoryName: String,
    val quantity: Int,
)
