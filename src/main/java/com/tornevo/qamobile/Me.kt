/*
 * Builds a Me profile from JSON, taking totals from stats and parsing each recent order with
 * Order.from.
 */
package com.tornevo.qamobile

import org.json.JSONObject

data class Me(
    val user: User,
    val orderCount: Int,
    val spent: Double,
    val recent: List<Order>,
) {
    companion object {
        fun from(j: JSONObject): Me {
            // stats, recentOrders and user are required; missing stat values read as 0 and NaN.
            val stats = j.getJSONObject("stats")
            val orders = j.getJSONArray("recentOrders")
            return Me(
                user = User.from(j.getJSONObject("user")),
                orderCount = stats.optInt("orders"),
                spent = stats.optDouble("spent"),
                recent = (0 until orders.length()).map { Order.from(orders.getJSONObject(it)) }
            )
        }
    }
}
