/*
 * Names each app screen as a sealed type, so a when over Screen can be exhaustive; some carry an
 * id, token or order number.
 */
package com.tornevo.qamobile

sealed interface Screen {
    data object Main : Screen
    data class Practice(val page: String) : Screen
    data object SignIn : Screen
    data class TwoFactor(val pendingToken: String) : Screen
    data class ProductScreen(val id: Int) : Screen
    data object Checkout : Screen
    data class OrderPlaced(val orderNumber: String) : Screen
    data class OrderDetail(val orderNumber: String) : Screen
}
