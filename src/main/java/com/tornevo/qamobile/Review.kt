package com.tornevo.qamobile

import org.json.JSONObject

data class Review(val id: Int, val author: String, val rating: Int, val comment: String) {
    companion object {
        // The author is taken from `userName`, then `author`; a blank name
        // falls back to "Customer".
        fun from(j: JSONObject) = Review(
            id = j.optInt("id"),
            author = j.optString("userName", j.optString("author", "Customer")).ifBlank { "Customer" },
            rating = j.optInt("rating"),
            comment = j.optString("comment", j.optString("body", j.optString("text")))
        )
    }
}
