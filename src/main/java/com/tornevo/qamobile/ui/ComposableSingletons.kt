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
    internal val `lambda$159392307`: @Composable () -> Unit = {
        Text("Search products")
    }

    // Search field leading icon
    internal val `lambda$_502197166`: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = null)
    }

    // "All" category chip label
    internal val `lambda$_705327151`: @Composable () -> Unit = {
        Text("All")
    }

    /**
     * "Load more" button label. The RowScope receiver matches the content slot of Material 3
     * buttons, so this and the lambdas below can be passed there directly.
     */
    internal val `lambda$380289821`: @Composable RowScope.() -> Unit = {
        Text("Load more")
    }

    /**
     * Short "Add" button label.
     */
    internal val `lambda$_914458423`: @Composable RowScope.() -> Unit = {
        Text("Add")
    }

    // Quantity decrement button label
    internal val `lambda$1479309703`: @Composable RowScope.() -> Unit = {
        Text("\u2212")
    }

    // Quantity increment button label
    internal val `lambda$503053296`: @Composable RowScope.() -> Unit = {
        Text("+")
    }

    /**
     * Full "Add to cart" button label.
     */
    internal val `lambda$_2143622071`: @Composable RowScope.() -> Unit = {
        Text("Add to cart")
    }
}
