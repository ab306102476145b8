/*
 * Renders items[index] as a ProductRow inside a lazy list item.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Product
import com.tornevo.qamobile.Screen
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.ShopItemContent(
    items: List<Product>,
    index: Int,
    state: AppState,
    scope: CoroutineScope,
    snack: SnackbarHostState,
) {
    val product = items[index]
    // The first callback opens that product's screen by its id, and the second passes the product
    // to add along with the shared scope and snackbar host.
    ProductRow(
        product,
        { state.open(Screen.ProductScreen(product.id)) },
        { add(scope, state, snack, product) },
    )
}
