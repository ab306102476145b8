/*
 * Lists five app tabs, each pairing a display label with a tag string.
 */
package com.tornevo.qamobile

enum class Tab(val label: String, val tag: String) {
    SHOP("Shop", "tab-shop"),
    CART("Cart", "tab-cart"),
    ORDERS("Orders", "tab-orders"),
    PROFILE("Profile", "tab-profile"),
    MORE("More", "tab-more")
}
