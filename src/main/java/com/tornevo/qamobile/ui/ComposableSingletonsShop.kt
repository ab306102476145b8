package com.tornevo.qamobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable lambdas used by the shop screen, each created once and reused
 * instead of being allocated again on every recomposition.
 */
object ComposableSingletonsShop {

    // Search field placeholder
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text("Search products")
    }

    // Search field leading icon
    internal val searchLeadingIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = null)
    }

    // "All" category chip label
    internal val allChipLabel: @Composable () -> Unit = {
        Text("All")
    }

    /**
     * "Load more" button label. The RowScope receiver matches the content slot of Material 3
     * buttons, so this and the lambdas below can be passed there directly.
     */
    internal val loadMoreButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Load more")
    }

    /**
     * Short "Add" button label.
     */
    internal val addButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Add")
    }

    // Quantity decrement button label
    internal val minusButtonLabel: @Composable RowScope.() -> Unit = {
        Text("\u2212")
    }

    // Quantity increment button label
    internal val plusButtonLabel: @Composable RowScope.() -> Unit = {
        Text("+")
    }

    /**
     * Full "Add to cart" button label.
     */
    internal val addToCartButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Add to cart")
    }
}
