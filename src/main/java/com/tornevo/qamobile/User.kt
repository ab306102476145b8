/*
 * Holds one user's account fields, built from a JSON object.
 */
package com.tornevo.qamobile

import org.json.JSONObject

data class User(
    val id: Int,
    val username: String,
    val fullName: String,
    val email: String,
    val role: String
) {
    companion object {
        /**
         * A missing id or username throws JSONException, while an absent fullName, email or role
         * takes optString's empty default.
         */
        fun from(j: JSONObject) = User(
            id = j.getInt("id"),
            username = j.getString("username"),
            fullName = j.optString("fullName"),
            email = j.optString("email"),
            role = j.optString("role")
        )
    }
}
