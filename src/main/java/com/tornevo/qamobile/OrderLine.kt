/*
 * Holds one line of an order as parsed by Order.from.
 */
package com.tornevo.qamobile

data class OrderLine(val productName: String, val quantity: Int, val price: Double)
