/*
 * Holds one catalog product and builds it from a JSON object, where id, name and price are
 * required and the other fields get defaults.
 */
package com.tornevo.qamobile

import org.json.JSONObject

data class Product(
    val id: Int,
    val name: String,
    val sku: String,
    val price: Double,
    val categoryName: String,
    val stock: Int,
    val rating: Double,
    val description: String,
    val featured: Boolean
) {
    companion object {
        /**
         * getInt, getString and getDouble throw JSONException when id, name or price is missing;
         * absent optional fields become "", 0, 0.0 or false.
         */
        fun from(j: JSONObject) = Product(
            id = j.getInt("id"),
            name = j.getString("name"),
            sku = j.optString("sku"),
            price = j.getDouble("price"),
            categoryName = j.optString("categoryName"),
            stock = j.optInt("stock"),
            rating = j.optDouble("rating", 0.0),
            description = j.optString("description"),
            featured = j.optBoolean("featured")
        )
    }
}
