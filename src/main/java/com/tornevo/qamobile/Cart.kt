/*
 * Cart snapshot with server-computed totals, parsed from a JSON object; EMPTY is a zeroed cart
 * with standard shipping.
 */
package com.tornevo.qamobile

import org.json.JSONObject

data class Cart(
    val items: List<CartLine>,
    val coupon: String?,
    val shippingMethod: String,
    val count: Int,
    val subtotal: Double,
    val discount: Double,
    val shipping: Double,
    val tax: Double,
    val total: Double,
) {
    companion object {
        val EMPTY = Cart(emptyList(), null, "standard", 0, 0.0, 0.0, 0.0, 0.0, 0.0)

        fun from(j: JSONObject): Cart {
            val arr = j.getJSONArray("items")
            // Item fields use get*, so a missing id, name, price or quantity throws; categoryName
            // falls back to empty.
            val items = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                CartLine(o.getInt("productId"), o.getString("name"), o.getDouble("price"),
                    o.optString("categoryName"), o.getInt("quantity"))
            }
            // optString gives empty for a missing key and "null" for a JSON null, so both mean no
            // coupon.
            val coupon = j.optString("coupon").takeIf { it.isNotBlank() && it != "null" }
            // A missing count becomes 0, but a missing amount becomes NaN, not 0.
            return Cart(items, coupon, j.optString("shippingMethod", "standard"),
                j.optInt("count"), j.optDouble("subtotal"), j.optDouble("discount"),
                j.optDouble("shipping"), j.optDouble("tax"), j.optDouble("total"))
        }
    }
}
