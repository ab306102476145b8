/*
 * Adds qty of a product through state.guarded and reports either success or an ApiError in a
 * snackbar.
 */
package com.tornevo.qamobile.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Product

internal suspend fun addToCartWithFeedback(
    state: AppState,
    snack: SnackbarHostState,
    product: Product,
    qty: MutableIntState,
) {
    try {
        val cart = state.guarded { api -> api.addToCart(product.id, qty.intValue) }
        // This line runs only on success, so a failed add leaves cartCount as it was.
        state.cartCount = cart.count
        snack.showSnackbar("Added ${qty.intValue} × ${product.name} to the cart")
    } catch (e: ApiError) {
        // A null error message falls back to this fixed text.
        snack.showSnackbar(e.message ?: "Couldn't add to the cart")
    }
}
