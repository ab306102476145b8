/*
 * Parses an order JSON object into an Order, flattening line items and shipping into plain values.
 */
package com.tornevo.qamobile

import org.json.JSONObject

data class Order(
    val orderNumber: String,
    val status: String,
    val total: Double,
    val createdAt: String,
    val items: List<OrderLine>,
    val shipTo: String,
    val channel: String,
) {
    companion object {
        fun from(j: JSONObject): Order {
            val itemsArr = j.optJSONArray("items")
            val items = if (itemsArr == null) emptyList() else
                (0 until itemsArr.length()).map {
                    val line = itemsArr.getJSONObject(it)
                    // productName falls back to name; a missing quantity reads as 0 and a missing
                    // price as NaN.
                    OrderLine(line.optString("productName", line.optString("name")), line.optInt("quantity"), line.optDouble("price"))
                }
            val shipping = j.optJSONObject("shipping")
            val shipTo = shipping?.let {
                // Blank parts are dropped: address "Main St", an empty city and zip "12345" give
                // "Main St, 12345"; no shipping object gives an empty string.
                listOf(it.optString("address"), it.optString("city"), it.optString("zip"))
                    .filter(String::isNotBlank).joinToString(", ")
            } ?: ""
            // Only orderNumber is required, as getString throws when it is absent; channel
            // defaults to web.
            return Order(
                orderNumber = j.getString("orderNumber"),
                status = j.optString("status"),
                total = j.optDouble("total"),
                createdAt = j.optString("createdAt"),
                items = items,
                shipTo = shipTo,
                channel = j.optString("channel", "web"),
            )
        }
    }
}
