/*
 * Builds the app's root UI: a themed container that shares one snackbar host with every screen,
 * exposes test tags as resource ids, and maps system Back to AppState.back. TestverQAApp picks the
 * visible screen from state.current, and on Screen.Main also from state.tab, handing each screen
 * the same AppState plus any value the Screen carries. BottomTabs appears only on Main; while a
 * token is set it loads the cart count and, if missing, the user, then draws one navigation item
 * per Tab that writes state.tab when tapped.
 */
package com.tornevo.qamobile.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Screen
import com.tornevo.qamobile.Tab

/** Snackbar host of the root [Scaffold], provided to every screen below it. */
val LocalSnack = staticCompositionLocalOf<SnackbarHostState> { error("no snackbar host") }

@Composable
fun TestverQAApp(state: AppState) {
    // remember keeps one SnackbarHostState across recompositions, so the Scaffold's SnackbarHost
    // and every LocalSnack reader use the same instance.
    val snack = remember { SnackbarHostState() }
    AppTheme {
        CompositionLocalProvider(LocalSnack provides snack) {
            // testTagsAsResourceId lets UI automation find the tags set by Modifier.tag below as
            // resource ids.
            Box(Modifier.fillMaxSize().semantics { testTagsAsResourceId = true }) {
                // System Back pops the navigation stack while there is a screen to return to.
                BackHandler(enabled = state.stack.size > 1) { state.back() }

                // The bottom bar exists only while the current screen is Main, so BottomTabs and
                // its loading effect leave composition on every other screen.
                Scaffold(
                    containerColor = Color(0xFFF8FAFC),
                    snackbarHost = { SnackbarHost(snack, Modifier.tag("snackbar")) },
                    bottomBar = { if (state.current == Screen.Main) BottomTabs(state) },
                ) { pad ->
                    Box(Modifier.padding(pad).fillMaxSize()) {
                        // Binding state.current to s lets the is-branches read the subtype's
                        // fields through a smart cast.
                        when (val s = state.current) {
                            Screen.SignIn -> SignInScreen(state)
                            is Screen.TwoFactor -> TwoFactorScreen(state, s.pendingToken)
                            Screen.Main -> {
                                // Tabs are chosen by state.tab rather than by a stack entry.
                                when (state.tab) {
                                    Tab.SHOP -> ShopScreen(state)
                                    Tab.CART -> CartScreen(state)
                                    Tab.ORDERS -> OrdersScreen(state)
                                    Tab.PROFILE -> ProfileScreen(state)
                                    Tab.MORE -> MoreScreen(state)
                                }
                            }
                            is Screen.ProductScreen -> ProductScreen(state, s.id)
                            Screen.Checkout -> CheckoutScreen(state)
                            is Screen.OrderPlaced -> OrderPlacedScreen(state, s.orderNumber)
                            is Screen.OrderDetail -> OrderDetailScreen(state, s.orderNumber)
                            is Screen.Practice -> PracticeScreen(state, s.page)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun BottomTabs(state: AppState) {
    // First load after login: seed cart badge + username.
    LaunchedEffect(state.token) {
        // The effect is keyed on the token, so it reruns whenever the token changes and does
        // nothing while signed out.
        if (state.token == null) return@LaunchedEffect
        // Failures are ignored; the tabs work without the badge or user.
        runCatching {
            // If the cart call throws, runCatching ends the whole block, so the user is not
            // fetched on that run either.
            val c = state.guarded { it.cart() }
            state.cartCount = c.count
            // The user is fetched only when none is stored yet, so returning to Main with the same
            // user skips this call.
            if (state.user == null) state.user = state.guarded { it.me() }.user
        }
    }
    NavigationBar(containerColor = Color.White) {
        // Items follow the declaration order of Tab.entries.
        Tab.entries.forEach { tab ->
            NavigationBarItem(
                selected = state.tab == tab,
                onClick = { state.tab = tab },
                icon = {
                    val icon = when (tab) {
                        Tab.SHOP -> Icons.Filled.Home
                        Tab.CART -> Icons.Filled.ShoppingCart
                        Tab.ORDERS -> Icons.AutoMirrored.Filled.List
                        Tab.PROFILE -> Icons.Filled.Person
                        Tab.MORE -> Icons.Filled.MoreVert
                    }
                    if (tab == Tab.CART && state.cartCount > 0) {
                        // The badge appears only for a positive count; with 3 items it shows "3",
                        // and the accessibility text becomes "Cart, 3 items", while 1 gives "Cart,
                        // 1 item".
                        BadgedBox(badge = { Badge(Modifier.tag("cart-badge")) { Text("${state.cartCount}") } }) {
                            // A null content description leaves the item's label as the spoken
                            // text.
                            Icon(icon, null)
                        }
                    } else Icon(icon, null)
                },
                // The accessibility label reads "Cart, N item(s)" when the cart has items.
                label = {
                    Text(tab.label)
                },
                modifier = Modifier.tagged(tab.tag, if (tab == Tab.CART && state.cartCount > 0)
                    "Cart, ${state.cartCount} item${if (state.cartCount == 1) "" else "s"}" else tab.label),
            )
        }
    }
}
