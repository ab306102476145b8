/*
 * Holds the cart screen's fixed UI pieces as composable lambdas in the vals of one object. Each
 * lambda is created once, when the object initializes, and the same instance is reused wherever it
 * is passed. Each receiver type limits where a piece can be emitted: in lazy list items, in
 * row-scoped slots, or in plain slots.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsCart {
    /**
     * The LazyItemScope receiver means this can only be emitted as a lazy list item's content.
     */
    val swipeHintText: @Composable (LazyItemScope.() -> Unit) = @Composable {
                Text(text = "Swipe an item to remove it", modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = Muted, fontSize = 12.sp)
    }
    /**
     * fillMaxSize stretches the tint over the whole area revealed behind a swiped item, and the
     * padding keeps the label 24dp off the end edge.
     */
    val swipeRemoveBackground: @Composable (RowScope.() -> Unit) = @Composable {
                // The label sits at the end edge over a 12% alpha tint of Danger, so the
                // full-strength Danger text stays readable against it.
                Box(modifier = Modifier.fillMaxSize().background(Danger.copy(alpha = 0.12f)).padding(horizontal = 24.dp), contentAlignment = Alignment.CenterEnd) { Text("Remove", color = Danger, fontWeight = FontWeight.Bold) }
    }
    val deleteIcon: @Composable (() -> Unit) = @Composable {
                    // A null contentDescription makes accessibility services treat the icon as
                    // decorative.
                    Icon(Icons.Filled.Delete, contentDescription = null, tint = Danger)
    }
    val minusButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
                    Text("\u2212")
    }
    val viewOrderButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
                Text("View order")
    }
    val plusButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
                    Text("+")
    }
    val browseShopButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
                Text("Browse the shop")
    }
    /**
     * Unlike the button labels, this takes no RowScope receiver, so it fits slots typed as plain
     * composable lambdas.
     */
    val couponCodeLabel: @Composable (() -> Unit) = @Composable {
            Text("Coupon code")
    }
    val applyButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
                Text("Apply")
    }
    val continueShoppingButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
                Text("Continue shopping")
    }
}
