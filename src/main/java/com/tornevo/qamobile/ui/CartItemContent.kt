/*
 * Draws the cart row at a given index of a fixed list of cart lines, giving CartRow two callbacks
 * that each pass an api action to cartScreenRun with the shared scope, app state, cart and coupon
 * message.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Cart
import com.tornevo.qamobile.CartLine
import kotlinx.coroutines.CoroutineScope

internal class CartItemContent(
    private val items: List<CartLine>,
    private val coroutineScope: CoroutineScope,
    private val state: AppState,
    private val cart: MutableState<Cart?>,
    private val couponMsg: MutableState<Pair<Boolean, String>?>,
) {
    // One cart row: quantity changes update the line, removal drops it.
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, and both callbacks act on this line's productId.
        val line = items[i]
        CartRow(
            line,
            { q -> cartScreenRun(coroutineScope, state, cart, couponMsg) { it.updateCartItem(line.productId, q) } },
            { cartScreenRun(coroutineScope, state, cart, couponMsg) { it.removeCartItem(line.productId) } },
        )
    }
}
