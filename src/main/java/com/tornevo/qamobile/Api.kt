/*
 * Wraps each shop endpoint as a suspend function over one private request path. A public method
 * builds a JSON body where needed and hands it to call, which runs the HTTP exchange on the IO
 * dispatcher. obj, cartCall or the JSONArray list helper then parses the returned text into the
 * app's model types. call reads baseUrl and token again for every request. A failure to connect or
 * read becomes ApiError with status 0. Any status of 400 or above becomes ApiError with the
 * server's error text, status and fieldErrors map.
 */
package com.tornevo.qamobile

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The shop server's HTTP/JSON client. Both lambdas are read on every call, so a new environment or
 * token takes effect at once. A failed answer throws ApiError with the server's message, status
 * and field errors.
 */
class Api(private val baseUrl: () -> String, private val token: () -> String?) {

    /**
     * The URL is baseUrl + "/api" + path, so path must begin with a slash and already carry any
     * encoded query string; a given body is written before the status is read.
     */
    private suspend fun call(method: String, path: String, body: JSONObject? = null): String =
        withContext(Dispatchers.IO) {
            // Opening the connection and writing the body share this catch, so a malformed URL or
            // a refused connect reports status 0 rather than an HTTP status.
            val conn = try {
                (URL(baseUrl() + "/api" + path).openConnection() as HttpURLConnection).apply {
                    requestMethod = method
                    connectTimeout = 10_000; readTimeout = 15_000
                    setRequestProperty("Accept", "application/json")
                    // A null token adds no Authorization header at all, rather than an empty
                    // bearer value.
                    token()?.let { setRequestProperty("Authorization", "Bearer $it") }
                    if (body != null) {
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json")
                        // Writing to outputStream sends the body, encoded as UTF-8 by Kotlin's
                        // toByteArray default.
                        outputStream.use { it.write(body.toString().toByteArray()) }
                    }
                }
            } catch (e: Exception) {
                throw ApiError("Can't reach the shop: ${e.message}", 0)
            }
            try {
                // A read time-out or dropped connection usually surfaces when responseCode is
                // read, so it gets the same status-0 message as a failed connect.
                val status = try { conn.responseCode } catch (e: Exception) {
                    throw ApiError("Can't reach the shop: ${e.message}", 0)
                }
                // errorStream can be null for an error with no body; the elvis then gives an empty
                // string, so text is never null.
                val text = (if (status < 400) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: ""
                if (status >= 400) {
                    // A non-JSON or empty error body parses to null, and a blank or missing
                    // "error" falls back; for example, a 502 with an HTML page gives "Request
                    // failed (502)" and no field errors.
                    val j = runCatching { JSONObject(text) }.getOrNull()
                    // fieldErrors becomes a map from field name to message, for example {"zip":
                    // "..."} gives one entry under zip; a missing object gives an empty map.
                    val fields = j?.optJSONObject("fieldErrors")
                    throw ApiError(j?.optString("error")?.ifBlank { null } ?: "Request failed ($status)", status,
                        fields?.keys()?.asSequence()?.associateWith { fields.getString(it) } ?: emptyMap())
                }
                text
            } finally {
                // Runs after a successful read and after every ApiError thrown inside the try, so
                // the connection is released either way.
                conn.disconnect()
            }
        }

    /**
     * Expects the whole answer to be one JSON object; an array or an empty success body makes
     * JSONObject throw a JSONException, not an ApiError.
     */
    private suspend fun obj(method: String, path: String, body: JSONObject? = null) =
        JSONObject(call(method, path, body))

    private suspend fun cartCall(method: String, path: String, body: JSONObject? = null) =
        Cart.from(obj(method, path, body))

    /**
     * A null parameter is sent as an empty value, so products always sends all four query keys,
     * for example "category=" for no category.
     */
    private fun q(s: String?) = URLEncoder.encode(s ?: "", "UTF-8")

    /**
     * Maps each index from 0 to length()-1, and callers index back into the same array; an empty
     * array gives an empty list.
     */
    private fun <T> JSONArray.list(f: (Int) -> T) = (0 until length()).map(f)

    suspend fun login(user: String, password: String) =
        obj("POST", "/auth/login", JSONObject().put("username", user).put("password", password))

    suspend fun verifyTwoFactor(pending: String, code: String) =
        obj("POST", "/auth/2fa", JSONObject().put("token", pending).put("code", code))

    /**
     * The answer body is read and discarded; only a failure status has an effect here.
     */
    suspend fun logout() { call("POST", "/auth/logout") }

    suspend fun me() = Me.from(obj("GET", "/me"))

    suspend fun categories() = JSONArray(call("GET", "/categories")).let { a -> a.list { a.getString(it) } }

    /**
     * If the server omits a field, total falls back to 0, page to the requested page and
     * totalPages to 1.
     */
    suspend fun products(query: String?, category: String?, sort: String?, page: Int): ProductPage {
        val j = obj("GET", "/products?q=${q(query)}&category=${q(category)}&sort=${q(sort)}&page=$page")
        val items = j.getJSONArray("items")
        return ProductPage(items.list { Product.from(items.getJSONObject(it)) },
            j.optInt("total"), j.optInt("page", page), j.optInt("totalPages", 1))
    }

    suspend fun product(id: Int): ProductDetail {
        val j = obj("GET", "/products/$id")
        // A product answer without reviews yields an empty review list instead of failing.
        val reviews = j.optJSONArray("reviews") ?: JSONArray()
        return ProductDetail(Product.from(j.getJSONObject("product")),
            reviews.list { Review.from(reviews.getJSONObject(it)) })
    }

    suspend fun cart() = cartCall("GET", "/cart")

    suspend fun addToCart(productId: Int, qty: Int) =
        cartCall("POST", "/cart/items", JSONObject().put("productId", productId).put("quantity", qty))

    suspend fun updateCartItem(productId: Int, qty: Int) =
        cartCall("PUT", "/cart/items/$productId", JSONObject().put("quantity", qty))

    suspend fun removeCartItem(productId: Int) = cartCall("DELETE", "/cart/items/$productId")

    suspend fun applyCoupon(code: String) = cartCall("POST", "/cart/coupon", JSONObject().put("code", code))

    suspend fun setShipping(method: String) = cartCall("PUT", "/cart/shipping", JSONObject().put("method", method))

    /**
     * The map is sent as a flat JSON object of strings; rejected input comes back as an ApiError
     * carrying the server's field errors.
     */
    suspend fun checkout(fields: Map<String, String>) = Order.from(obj("POST", "/checkout", JSONObject(fields)))

    suspend fun orders() = JSONArray(call("GET", "/orders")).let { a -> a.list { Order.from(a.getJSONObject(it)) } }

    suspend fun order(number: String) = Order.from(obj("GET", "/orders/${q(number)}"))

    /**
     * As with logout, only a failure status has an effect; the body is ignored.
     */
    suspend fun resetShop() { call("POST", "/reset") }
}
