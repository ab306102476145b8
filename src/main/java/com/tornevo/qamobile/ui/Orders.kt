/*
 * Renders the signed-in user's order list, a single order's detail and the profile page as Compose
 * screens that share one pattern. Each keeps remembered state for the loaded value and an error
 * message, runs a LaunchedEffect that loads through state.guarded and catches ApiError, and uses a
 * when to show Failure, Loading or the content. Navigation goes through AppState: rows call
 * state.open with Screen.OrderDetail, and the detail bar calls state.back. Most elements carry a
 * string passed to tag, and per-row tags have order numbers or line indexes built in. StatusChip
 * and the private statusColor turn a status string into a tinted pill used on the detail and
 * profile screens.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Me
import com.tornevo.qamobile.Order
import com.tornevo.qamobile.Screen
import com.tornevo.qamobile.money
import kotlinx.coroutines.launch

/**
 * Only this variant is tinted with Danger. signOutButtonText sets no colour, so it takes the
 * content colour from its enclosing button.
 */
internal val signOutOutlinedButtonText: @Composable RowScope.() -> Unit = { Text("Sign out", color = Danger) }

internal val signOutQuestionText: @Composable () -> Unit = { Text("Sign out?") }

internal val signInAgainMessageText: @Composable () -> Unit = { Text("You'll need to sign in again to see your cart and orders.") }

internal val signOutButtonText: @Composable RowScope.() -> Unit = { Text("Sign out") }

internal val cancelTextButtonText: @Composable RowScope.() -> Unit = { Text("Cancel") }

// Logout failures are ignored; the local session is always cleared.
suspend fun signOut(state: AppState) { runCatching { state.api.logout() }; state.signedOut("You have been signed out.") }

/**
 * Maps the four known order statuses to theme colors. The match is exact and case-sensitive, so
 * any other string, including a capitalised status or a user role, gets the fixed fallback color.
 */
private fun statusColor(s: String): Color = when (s) {
    "processing" -> Violet
    "shipped" -> Sky
    "delivered" -> Emerald
    "cancelled" -> Danger
    else -> Color(0xFFCA8A04)
}

/** A colored pill for a status label. */
@Composable
fun StatusChip(status: String, tag: String) {
    // The same color drives the text and a 12%-alpha background, so the pill is a light tint of
    // its label color. RoundedCornerShape(50) means 50 percent corners, which turns the padded box
    // into a pill.
    val c = statusColor(status)
    // Only the first character is uppercased for display, so "shipped" shows as "Shipped".
    Text(
        status.replaceFirstChar { it.uppercase() },
        color = c,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .background(c.copy(alpha = 0.12f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp)
            .tag(tag),
    )
}

// ---- Orders ----
@Composable
fun OrdersScreen(state: AppState) {
    // Stays null until the first load finishes, which selects Loading below. A later refresh never
    // resets it, so the old list stays on screen while the reload runs.
    var orders by remember { mutableStateOf<List<Order>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var refreshing by remember { mutableStateOf(false) }
    // Bumping retryKey restarts the LaunchedEffect below, which cancels any load still running and
    // fetches again. Both the Failure retry and pull-to-refresh use it.
    var retryKey by remember { mutableIntStateOf(0) }
    LaunchedEffect(retryKey) {
        // Cleared before each attempt so the failure view gives way to the list or to Loading.
        // Without this, a retry would keep showing the old message even after it succeeded.
        error = null
        try {
            orders = state.guarded { it.orders() }
        } catch (e: ApiError) {
            error = e.message
        } finally {
            // Placed in finally so the pull-to-refresh indicator stops whether the load succeeded,
            // threw ApiError or was cancelled by a key change. Exceptions of other types still
            // propagate after this runs.
            refreshing = false
        }
    }
    Column(Modifier.fillMaxSize()) {
        Bar("My orders")
        // Copied into locals because delegated state properties can't be smart-cast. This lets o
        // and failure be treated as non-null in the branches below.
        val o = orders
        val failure = error
        // An error takes priority over data, so a failed refresh replaces the existing list with
        // Failure even though orders still holds the last result.
        when {
            failure != null -> Failure(failure) { retryKey++ }
            o == null -> Loading()
            else -> {
                // The onRefresh handler sets refreshing to true here, and only the effect's
                // finally block sets it back to false.
                PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = {
                        refreshing = true
                        retryKey++
                    },
                    modifier = Modifier.fillMaxSize().tag("orders-refresh"),
                ) {
                    if (o.isEmpty()) {
                        Text(
                            "No orders yet.",
                            color = Muted,
                            modifier = Modifier.padding(24.dp).tag("orders-empty"),
                        )
                    } else {
                        LazyColumn(Modifier.fillMaxSize().tag("orders-list")) {
                            // Order numbers serve as stable LazyColumn keys. Compose rejects
                            // duplicate keys, so each order number must appear only once in the
                            // list.
                            items(o, key = { it.orderNumber }) { order ->
                                ListItem(
                                    headlineContent = {
                                        Text(order.orderNumber, fontWeight = FontWeight.Bold)
                                    },
                                    supportingContent = {
                                        Column {
                                            Text(money(order.total), fontWeight = FontWeight.SemiBold)
                                            // The list shows the raw status string, unlike the
                                            // capitalised StatusChip on the detail screen.
                                            Text(order.status, color = Muted)
                                        }
                                    },
                                    trailingContent = {
                                        Text(
                                            "›",
                                            fontSize = 22.sp,
                                            fontWeight = FontWeight.Bold,
                                            color = Muted,
                                        )
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { state.open(Screen.OrderDetail(order.orderNumber)) }
                                        .tag("order-row-${order.orderNumber}"),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// ---- Order detail ----
@Composable
fun OrderDetailScreen(state: AppState, number: String) {
    var order by remember { mutableStateOf<Order?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on number, so the load runs once per order number and reruns only if this composable
    // is given a different number.
    LaunchedEffect(number) {
        try {
            order = state.guarded { it.order(number) }
        } catch (e: ApiError) {
            error = e.message
        }
    }
    Column(Modifier.fillMaxSize()) {
        Bar("Order", onBack = { state.back() })
        val o = order
        val failure = error
        when {
            // There is no retry key here. Instead, the retry pops this screen and opens the same
            // order again through AppState.
            failure != null -> Failure(failure) {
                state.back()
                state.open(Screen.OrderDetail(number))
            }
            o == null -> Loading()
            else -> {
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            o.orderNumber,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Black,
                            modifier = Modifier.weight(1f).tag("order-detail-number"),
                        )
                        StatusChip(o.status, "order-detail-status")
                    }
                    // The address line is left out when shipTo is blank, including when it holds
                    // only whitespace.
                    if (o.shipTo.isNotBlank()) {
                        Text(
                            "Ship to: ${o.shipTo}",
                            color = Muted,
                            modifier = Modifier.tag("order-detail-address"),
                        )
                    }
                    SectionTitle("ITEMS")
                    // Line tags use the item's index, so order-line-0 is the first line. All rows
                    // are laid out at once inside the scrolling Column rather than lazily.
                    o.items.forEachIndexed { i, line ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 6.dp)
                                .tag("order-line-$i"),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text("${line.quantity} × ${line.productName}", Modifier.weight(1f))
                            // Each line shows price times quantity, so quantity 3 at price 2 gives
                            // 6 before formatting. The total at the bottom comes from o.total and
                            // is not summed from these lines.
                            Text(money(line.price * line.quantity), fontWeight = FontWeight.SemiBold)
                        }
                    }
                    HorizontalDivider(Modifier.padding(vertical = 8.dp))
                    Row(Modifier.fillMaxWidth()) {
                        Text(
                            "Total",
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            money(o.total),
                            fontWeight = FontWeight.Black,
                            modifier = Modifier.tag("order-detail-total"),
                        )
                    }
                }
            }
        }
    }
}

// ---- Profile ----
@Composable
fun ProfileScreen(state: AppState) {
    var me by remember { mutableStateOf<Me?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var retryKey by remember { mutableIntStateOf(0) }
    // Controls the dialog at the end of this function. The dialog sits outside the Column, so it
    // can appear over any of the three states.
    var confirmingSignOut by remember { mutableStateOf(false) }
    // Gives a scope bound to this screen's place in composition, used because sign-out is started
    // from a click handler rather than an effect. Coroutines launched in it are cancelled if the
    // screen leaves composition.
    val signOutScope = rememberCoroutineScope()
    LaunchedEffect(retryKey) {
        error = null
        try {
            val result = state.guarded { it.me() }
            // The loaded user is pushed into AppState before me is set, so the shared user is
            // updated even though this screen renders from me.
            state.user = result.user
            me = result
        } catch (e: ApiError) {
            error = e.message
        }
    }
    Column(Modifier.fillMaxSize()) {
        Bar("Profile")
        val m = me
        val failure = error
        when {
            failure != null -> Failure(failure) { retryKey++ }
            m == null -> Loading()
            else -> {
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    // substringBefore(' ') keeps the text up to the first space as the greeting
                    // name. When fullName has no space, the whole name is used.
                    Text(
                        "Hello, ${m.user.fullName.substringBefore(' ')} 👋",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.tag("profile-greeting"),
                    )
                    Spacer(Modifier.height(8.dp))
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(16.dp))
                            .padding(16.dp)
                            .tag("identity-card"),
                    ) {
                        Text(
                            m.user.fullName,
                            fontWeight = FontWeight.Bold,
                            fontSize = 18.sp,
                            modifier = Modifier.tag("profile-name"),
                        )
                        Text(
                            "@${m.user.username}",
                            color = Muted,
                            modifier = Modifier.tag("profile-handle"),
                        )
                        Text(
                            m.user.email,
                            color = Muted,
                            modifier = Modifier.tag("profile-email"),
                        )
                        Spacer(Modifier.height(6.dp))
                        // The role goes through the same status color map, so it gets the fallback
                        // color unless it happens to equal one of the four status strings.
                        StatusChip(m.user.role, "profile-role")
                    }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Stat("Orders", "${m.orderCount}", "stat-orders", Modifier.weight(1f))
                        Stat("Total spent", money(m.spent), "stat-spent", Modifier.weight(1f))
                    }
                    SectionTitle("RECENT ORDERS")
                    // The empty message and the forEach below are independent of each other. With
                    // an empty list only the message renders, and otherwise only the rows do.
                    if (m.recent.isEmpty()) Text("No orders yet.", color = Muted)
                    m.recent.forEach { o ->
                        LinkRow(
                            o.orderNumber,
                            "${money(o.total)} · ${o.status}",
                            "recent-order-${o.orderNumber}",
                        ) { state.open(Screen.OrderDetail(o.orderNumber)) }
                    }
                    Spacer(Modifier.height(24.dp))
                    // Clicking only opens the confirmation dialog. Sign-out itself is started from
                    // the dialog's confirm button.
                    OutlinedButton(
                        onClick = { confirmingSignOut = true },
                        modifier = Modifier.fillMaxWidth().tag("sign-out"),
                    ) { Text("Sign out") }
                }
            }
        }
    }
    if (confirmingSignOut) {
        // Confirm closes the dialog and then signs out; dismiss only closes it.
        AlertDialog(
            onDismissRequest = { confirmingSignOut = false },
            confirmButton = {
                Button(
                    onClick = {
                        confirmingSignOut = false
                        signOutScope.launch { signOut(state) }
                    },
                    modifier = Modifier.tag("confirm-sign-out"),
                ) { Text("Sign out") }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmingSignOut = false },
                    modifier = Modifier.tag("cancel-sign-out"),
                ) { Text("Cancel") }
            },
            modifier = Modifier.popupIds().tag("sign-out-dialog"),
            text = signInAgainMessageText,
            title = signOutQuestionText,
        )
    }
}

@Composable
private fun Stat(label: String, value: String, testTag: String, modifier: Modifier) {
    // The caller's modifier comes first, so its weight applies before this card's background and
    // padding. Only the value text carries testTag, not the label.
    Column(
        modifier
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(14.dp),
    ) {
        Text(label, color = Muted, fontSize = 12.sp)
        Text(
            value,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
            modifier = Modifier.tag(testTag),
        )
    }
}
