package com.tornevo.qamobile.ui

import androidx.compose.runtime.MutableState

import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Cart

import kotlinx.coroutines.CoroutineScope

/**
 * The call runs through state.guarded, and cart is reassigned only on success.
 */
internal suspend fun updateShipping(
    scope: CoroutineScope,
    state: AppState,
    value: String,
    cart: MutableState<Cart?>,
) {
    // Failures are ignored; the cart keeps its previous value.
    runCatching { cart.value = state.guarded { api -> applyShipping(api, value) } }
}
