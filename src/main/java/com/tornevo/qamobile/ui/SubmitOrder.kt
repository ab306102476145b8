/*
 * Places an order through the guarded Api call. On success it zeroes the cart count, goes back a
 * screen and opens OrderPlaced with the order number. On an ApiError it publishes per-field errors
 * and the message instead.
 */
package com.tornevo.qamobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Screen

import kotlinx.coroutines.CoroutineScope

internal suspend fun submitOrder(
    scope: CoroutineScope,
    state: AppState,
    fields: SnapshotStateMap<String, String>,
    errors: MutableState<Map<String, String>>,
    message: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        val order = state.guarded { api -> placeOrder(api, fields) }
        state.cartCount = 0
        state.back()
        state.open(Screen.OrderPlaced(order.orderNumber))
    } catch (error: ApiError) {
        errors.value = error.fieldErrors
        message.value = error.message
    } finally {
        // Clears busy after success, after an ApiError, or before any other exception propagates.
        busy.value = false
    }
}
