/*
 * Applies the entered coupon through a guarded api call and stores the returned cart, then sets a
 * success message, or, on ApiError, a failure message with the error text.
 */
package com.tornevo.qamobile.ui

import androidx.compose.runtime.MutableState
import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Cart
import kotlinx.coroutines.CoroutineScope

internal class CartScreenApplyCoupon(
    private val state: AppState,
    private val coupon: MutableState<String>,
    private val cart: MutableState<Cart?>,
    private val couponMsg: MutableState<Pair<Boolean, String>?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val updated = state.guarded { it.applyCoupon(coupon.value) }
            cartScreenApply(state, cart, updated)
            // The message shows the trimmed code, while the raw value is what was sent.
            couponMsg.value = true to "Coupon ${coupon.value.trim()} applied"
        } catch (e: ApiError) { couponMsg.value = false to (e.message ?: "Invalid coupon") }
    }
}
