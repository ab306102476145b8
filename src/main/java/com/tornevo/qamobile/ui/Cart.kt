/*
 * Renders the cart, checkout and order-confirmation screens in Compose, and reaches the backend
 * through state.guarded with blocks that run against Api. CartScreen loads the cart in an effect
 * keyed on a retry counter. Every quantity change, removal or coupon then launches a coroutine
 * that replaces the whole Cart with the server's reply and copies its count into state.cartCount.
 * CheckoutScreen keeps the address and card fields in a state map, fetches its own cart once, lets
 * the delivery rows change the shipping method on the server, and hands the map to submitOrder.
 * Both screens share Totals, so the summary lines match in both places.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tornevo.qamobile.Api
import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Cart
import com.tornevo.qamobile.CartLine
import com.tornevo.qamobile.Screen
import com.tornevo.qamobile.Tab
import com.tornevo.qamobile.money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each triple holds a slug, a label and a detail line. The slug is sent to setShipping and
 * compared with cart.shippingMethod. The prices in the detail line are display text only, because
 * the shipping amount shown in Totals comes from the cart.
 */
private val DELIVERY = listOf(
    Triple("standard", "Standard", "5–7 days · \$9.99"),
    Triple("express", "Express", "2–3 days · \$19.99"),
    Triple("overnight", "Overnight", "Next day · \$39.99"),
)

@Composable
fun CartScreen(state: AppState) {
    // Null means the cart has not loaded yet, so the screen shows Loading as long as error is also
    // null.
    val cartState = remember { mutableStateOf<Cart?>(null) }
    var cart by cartState
    var error by remember { mutableStateOf<String?>(null) }
    var coupon by remember { mutableStateOf("") }
    // The Boolean picks Emerald for success and Danger for failure, and null hides the message.
    // run also reports failed quantity and remove calls here, so those errors appear under the
    // coupon field.
    val couponState = remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    var couponMessage by couponState
    // Failure's retry action increments this value. Because it is the LaunchedEffect key, each
    // increment cancels the running load and starts a new one.
    var retry by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Stores the cart and keeps the badge count in sync
    fun apply(c: Cart) = cartScreenApply(state, cartState, c)

    // Runs a cart change; failures are shown under the coupon field
    fun run(block: suspend Api.() -> Cart): Job = cartScreenRun(scope, state, cartState, couponState, block)

    LaunchedEffect(retry) {
        // Clearing error first lets the when below fall through to Loading while cart is still
        // null. Without this, the old failure would stay on screen during the retry.
        error = null
        try { apply(state.guarded { loadCart(it) }) }
        catch (e: ApiError) { error = e.message }
    }

    Column(Modifier.fillMaxSize()) {
        Bar("Cart")
        // Branch order matters. An error hides any cart, and cart!! is reached only after the null
        // branch has ruled null out.
        when {
            error != null -> Failure(error!!) { retry++ }
            cart == null -> Loading()
            cart!!.items.isEmpty() -> Column(
                Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Your cart is empty", Modifier.tag("cart-empty"),
                    fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Spacer(Modifier.height(12.dp))
                Button(onClick = { state.tab = Tab.SHOP }, Modifier.tag("go-shopping")) { Text("Go shopping ›") }
            }
            else -> LazyColumn(Modifier.fillMaxSize().imePadding()) {
                item { SectionTitle("Items") }
                // Keying by productId keeps each row's remembered swipe state attached to the
                // right product when lines are removed. LazyColumn needs keys to be unique, so
                // each product can appear on only one line.
                items(cart!!.items, key = { it.productId }) { line ->
                    CartRow(
                        line,
                        onQty = { qty -> run { updateCartItem(line.productId, qty) } },
                        onRemove = { run { removeCartItem(line.productId) } },
                    )
                }
                item {
                    Column(Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Input is uppercased before it is stored, and any edit clears the
                            // previous result message.
                            OutlinedTextField(coupon, { coupon = it.uppercase(); couponMessage = null },
                                Modifier.weight(1f).tag("coupon-input"), label = { Text("Coupon code") },
                                singleLine = true)
                            Spacer(Modifier.width(8.dp))
                            // This handler launches its own coroutine instead of using run, so
                            // that a success can post the positive "Coupon applied" message. A
                            // failure is reported the same way run reports it.
                            Button(
                                onClick = {
                                    scope.launch {
                                        try {
                                            apply(state.guarded { it.applyCoupon(coupon) })
                                            couponMessage = true to "Coupon applied"
                                        } catch (e: ApiError) {
                                            couponMessage = false to (e.message ?: "Failed")
                                        }
                                    }
                                },
                                Modifier.tag("coupon-apply"),
                                enabled = coupon.isNotBlank(),
                            ) { Text("Apply") }
                        }
                        couponMessage?.let { (ok, message) ->
                            Text(message, Modifier.padding(top = 6.dp).tag("coupon-message"),
                                color = if (ok) Emerald else Danger)
                        }
                        // This shows the coupon the server returned on the cart, which is separate
                        // from the text typed in the field.
                        if (cart!!.coupon != null) {
                            Text("Active coupon: ${cart!!.coupon}",
                                Modifier.padding(top = 4.dp).tag("coupon-active"),
                                color = Muted, fontSize = 13.sp)
                        }
                        Spacer(Modifier.height(12.dp))
                        Totals(cart!!)
                        Spacer(Modifier.height(16.dp))
                        // No cart is passed along, because CheckoutScreen fetches its own with
                        // loadCart.
                        Button(onClick = { state.open(Screen.Checkout) },
                            Modifier.fillMaxWidth().height(52.dp).tag("checkout-button")) {
                            Text("Checkout · ${cart!!.total.money()}")
                        }
                    }
                }
            }
        }
    }
}

/** Stores the cart and keeps the badge count in sync. */
internal fun cartScreenApply(state: AppState, cart: MutableState<Cart?>, c: Cart) {
    cart.value = c
    state.cartCount = c.count
}

/** Runs a cart change; failures are shown under the coupon field. */
internal fun cartScreenRun(
    scope: CoroutineScope,
    state: AppState,
    cart: MutableState<Cart?>,
    couponMsg: MutableState<Pair<Boolean, String>?>,
    block: suspend (Api) -> Cart,
): Job = scope.launch {
    try {
        // Only ApiError is caught here. A swiped row waits for the returned Job before it
        // springs back.
        cartScreenApply(state, cart, state.guarded(block))
    } catch (e: ApiError) {
        couponMsg.value = false to (e.message ?: "Failed")
    }
}

/**
 * Draws one cart line as a swipeable row with quantity buttons and a remove button, and passes
 * every change up as a callback. It never edits the line itself; the row only changes when the
 * parent supplies a new CartLine from the server's reply.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CartRow(line: CartLine, onQty: (Int) -> Unit, onRemove: () -> Job) {
    val dismiss = rememberSwipeToDismissBoxState()
    // The initial Settled value does nothing. A swipe that leaves Settled in either direction
    // calls onRemove once. Once the remove has run the row springs back, so a failed remove can be
    // swiped again; the row goes away when the new cart no longer contains the line.
    LaunchedEffect(dismiss.currentValue) {
        if (dismiss.currentValue != SwipeToDismissBoxValue.Settled) { onRemove().join(); dismiss.reset() }
    }
    SwipeToDismissBox(dismiss, backgroundContent = {}, Modifier.tag("cart-item-${line.productId}")) {
        Row(
            Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProductArt(line.name, line.categoryName, 44)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(line.name, Modifier.tag("cart-name-${line.productId}"), fontWeight = FontWeight.SemiBold,
                    maxLines = 1)
                Text(line.price.money(), color = Muted, fontSize = 13.sp)
            }
            // Decrease is ignored at quantity 1. For example, 2 sends onQty(1), but 1 stays 1, so
            // a line can only be removed by the remove button or a swipe.
            OutlinedButton(onClick = { if (line.quantity > 1) onQty(line.quantity - 1) },
                Modifier.width(44.dp).tagged("cart-minus-${line.productId}", "Decrease ${line.name}")) { Text("−") }
            Text("${line.quantity}", Modifier.padding(horizontal = 10.dp).tag("cart-qty-${line.productId}"),
                fontWeight = FontWeight.Bold)
            // Nothing on the client caps the quantity; the cart the server returns decides what is
            // shown.
            OutlinedButton(onClick = { onQty(line.quantity + 1) },
                Modifier.width(44.dp).tagged("cart-plus-${line.productId}", "Increase ${line.name}")) { Text("+") }
            IconButton(onClick = { onRemove() },
                Modifier.tagged("cart-remove-${line.productId}", "Remove ${line.name}")) {
                Text("✕")
            }
        }
    }
    HorizontalDivider()
}

/**
 * Prints the amounts exactly as the cart supplies them, formatted with money, and does no
 * arithmetic. The "8%" in the tax label is fixed text and is not derived from c.tax.
 */
@Composable
fun Totals(c: Cart) {
    Column(Modifier.fillMaxWidth().background(Color.White).padding(12.dp)) {
        TotalLine("Subtotal (${c.count} items)", c.subtotal.money(), "summary-subtotal")
        // The minus sign is added here, so the cart's discount is expected as a positive amount. A
        // discount of 5 shows as "−" followed by the money form of 5.
        TotalLine("Discount", "−${c.discount.money()}", "summary-discount")
        TotalLine("Shipping (${c.shippingMethod})", c.shipping.money(), "summary-shipping")
        TotalLine("Tax (8%)", c.tax.money(), "summary-tax")
        HorizontalDivider(Modifier.padding(vertical = 6.dp))
        TotalLine("Total", c.total.money(), "summary-total", bold = true)
    }
}

/**
 * Lays out a label on the left, which takes the spare width through weight, and a tagged value on
 * the right. With bold set, the label becomes Bold and the value Black.
 */
@Composable
private fun TotalLine(label: String, value: String, tag: String, bold: Boolean = false) = Row(
    Modifier.fillMaxWidth().padding(vertical = 3.dp),
    verticalAlignment = Alignment.Top,
) {
    Text(label, Modifier.weight(1f), fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    Text(value, Modifier.tag(tag),
        fontWeight = if (bold) FontWeight.Black else FontWeight.SemiBold)
}

@Composable
fun CheckoutScreen(state: AppState) {
    // The keys double as field identifiers for field, fieldErrors and submitOrder. Because
    // remember has no keys, fullName is read from state.user only once, and an empty string is
    // used when there is no user.
    val form = remember {
        mutableStateMapOf(
            "fullName" to (state.user?.fullName ?: ""),
            "address" to "", "city" to "", "zip" to "",
            "cardNumber" to "",
        )
    }
    // This map is keyed by form key. A field is marked in error and shows the message beneath it
    // only while its key is present here.
    val fieldErrorState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var fieldErrors by fieldErrorState
    val checkoutErrorState = remember { mutableStateOf<String?>(null) }
    var checkoutError by checkoutErrorState
    var cart by remember { mutableStateOf<Cart?>(null) }
    val placingState = remember { mutableStateOf(false) }
    var placing by placingState
    val scope = rememberCoroutineScope()

    // runCatching hides any failure, leaving cart null. In that case no delivery option is
    // selected and Totals is not shown.
    LaunchedEffect(Unit) { runCatching { cart = state.guarded { loadCart(it) } } }

    @Composable
    fun field(key: String, label: String, type: KeyboardType = KeyboardType.Text, tag: String) {
        OutlinedTextField(
            value = form[key] ?: "",
            onValueChange = { form[key] = it; fieldErrors = fieldErrors - key },
            Modifier.fillMaxWidth().tag(tag),
            label = { Text(label) },
            isError = key in fieldErrors,
            supportingText = fieldErrors[key]?.let { { Text(it, Modifier.tag("field-error-$key")) } },
            keyboardOptions = KeyboardOptions(keyboardType = type),
            singleLine = true,
        )
    }

    Column(Modifier.fillMaxSize()) {
        Bar("Checkout", { state.back() })
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Shipping address
            SectionTitle("1 · SHIPPING ADDRESS")
            field("fullName", "Full name", tag = "full-name-input")
            field("address", "Street address", tag = "address-input")
            field("city", "City", tag = "city-input")
            field("zip", "ZIP / PIN code", KeyboardType.Number, "zip-input")

            // Delivery
            SectionTitle("2 · DELIVERY")
            DELIVERY.forEach { (slug, label, detail) ->
                val selected = cart?.shippingMethod == slug
                Row(
                    Modifier.fillMaxWidth()
                        .optionRow(selected) {
                            // The selection moves only after the server returns the updated cart,
                            // and that same reply refreshes Totals. A failure is ignored, so the
                            // previous method stays selected.
                            scope.launch { runCatching { cart = state.guarded { applyShipping(it, slug) } } }
                        }
                        .tag("ship-$slug"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick is null because the tap is handled by the whole row through
                    // optionRow.
                    RadioButton(cart?.shippingMethod == slug, onClick = null)
                    Column {
                        Text(label, fontWeight = FontWeight.SemiBold)
                        Text(detail, color = Muted, fontSize = 13.sp)
                    }
                }
            }

            // Payment
            SectionTitle("3 · PAYMENT")
            field("cardNumber", "Card number", KeyboardType.Number, "card-number-input")
            Text("Test card: 4242 4242 4242 4242", Modifier.tag("test-card-hint"),
                color = Muted, fontSize = 12.sp)

            cart?.let { Totals(it) }
            checkoutError?.let { Text(it, Modifier.tag("checkout-error"), color = Danger) }

            Button(
                onClick = {
                    placing = true; checkoutError = null
                    // submitOrder shows the server's field errors and message, and clears placing
                    // after both success and failure.
                    scope.launch { submitOrder(scope, state, form, fieldErrorState, checkoutErrorState, placingState) }
                },
                Modifier.fillMaxWidth().height(52.dp).tag("place-order"),
                enabled = !placing,
            ) { Text(if (placing) "Placing order…" else "Place order") }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Confirms a placed order by showing its number, and offers two exits. One calls state.back and
 * then opens OrderDetail for the same number. The other calls state.home with Tab.SHOP.
 */
@Composable
fun OrderPlacedScreen(state: AppState, orderNumber: String) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.CheckCircle, null, Modifier.height(72.dp).width(72.dp), tint = Emerald)
        Spacer(Modifier.height(12.dp))
        Text("Order placed!", Modifier.tag("order-placed-title"),
            fontWeight = FontWeight.Black, fontSize = 26.sp)
        Text(orderNumber, Modifier.tag("order-number"),
            color = Sky, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Spacer(Modifier.height(24.dp))
        Button(onClick = { state.back(); state.open(Screen.OrderDetail(orderNumber)) },
            Modifier.fillMaxWidth().tag("view-order")) { Text("View order details") }
        OutlinedButton(onClick = { state.home(Tab.SHOP) },
            Modifier.fillMaxWidth().padding(top = 8.dp).tag("continue-shopping")) { Text("Continue shopping") }
    }
}
