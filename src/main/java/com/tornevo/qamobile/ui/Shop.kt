/*
 * Shows a product catalogue with search, category and sort filters, and a detail screen for one
 * product with its reviews. ShopScreen keeps the filters in remembered Compose state. A
 * LaunchedEffect keyed on the applied filters reloads page 1 whenever one changes, while a "Load
 * more" button appends later pages through a separately tracked Job. Catalogue rows and the detail
 * screen both add to the cart inside a coroutine through state.guarded. They copy the returned
 * cart count into state.cartCount and report success or the ApiError message in the snackbar.
 * ProductScreen loads its detail keyed on the product id and a retry counter, and slug turns
 * category names into tag suffixes.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Product
import com.tornevo.qamobile.ProductDetail
import com.tornevo.qamobile.Screen
import com.tornevo.qamobile.money

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each pair holds a sort value passed to the product queries and the label shown in the menu. The
 * button label is found with first, so sort must always hold one of these values or it throws
 * NoSuchElementException; sort starts at "featured" and only these menu items change it.
 */
private val SORTS = listOf(
    "featured" to "Featured", "price-asc" to "Price: low to high",
    "price-desc" to "Price: high to low", "rating" to "Top rated", "name" to "Name"
)

@Composable
fun ShopScreen(state: AppState) {
    // query follows every keystroke, while search only receives the trimmed text when the
    // keyboard's search action fires, so only search drives loading.
    var query by remember { mutableStateOf("") }
    var search by remember { mutableStateOf("") }
    // An empty string means no category filter, which is the state the "All" chip shows as
    // selected.
    var category by remember { mutableStateOf("") }
    var sort by remember { mutableStateOf("featured") }
    var sortMenu by remember { mutableStateOf(false) }
    // Filled once by the first effect below and read by the chip row.
    val categories = remember { mutableStateListOf<String>() }

    val items = remember { mutableStateListOf<Product>() }
    // Number of the last page appended to items. A fresh load resets it to 1, and each load-more
    // sets it from the server's response.
    var page by remember { mutableIntStateOf(1) }
    var totalPages by remember { mutableIntStateOf(1) }
    var total by remember { mutableIntStateOf(0) }
    // Starts true so the first frame shows the loading view rather than the empty-results message.
    var loading by remember { mutableStateOf(true) }
    // Holds only page-1 load failures; load-more failures go to the snackbar and leave this
    // untouched.
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped by the retry button to re-run the load effect.
    var retryKey by remember { mutableIntStateOf(0) }
    // The load-more request in flight, if any.
    var more by remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()
    val snack = LocalSnack.current
    val focus = LocalFocusManager.current

    // Keyed on Unit, so categories are fetched once while the screen stays composed. A failure is
    // swallowed by runCatching and leaves only the "All" chip, and nothing here retries it.
    LaunchedEffect(Unit) {
        runCatching { categories.addAll(state.api.categories()) }
    }

    // Keyed on the applied filters, so any change cancels an in-flight load and starts over at
    // page 1, along with a load-more still in flight. Typing alone never refetches because `query`
    // is not a key. Bumping `retryKey` forces a rerun with the same filters.
    LaunchedEffect(search, category, sort, retryKey) {
        // Cancelling the pending load-more stops a page fetched for the old filters from being
        // appended to the new list.
        more?.cancel()
        loading = true; error = null
        try {
            val result = state.guarded { loadProductPage(it, search, category, sort) }
            // Items are replaced only after the new page arrives, so a refetch keeps the old rows
            // on screen until then.
            items.clear(); items.addAll(result.items)
            // page is reset to 1 to match the replaced list; totalPages decides whether the
            // load-more button appears.
            page = 1; totalPages = result.totalPages; total = result.total
        } catch (e: ApiError) {
            error = e.message
        } finally {
            // Runs after success and after an ApiError alike, so the count text and loading view
            // never stick after a finished load.
            loading = false
        }
    }

    Column(Modifier.fillMaxSize()) {
        Bar(title = "Shop", actions = {
            Box {
                TextButton(onClick = { sortMenu = true }, modifier = Modifier.tagged("sort-menu", "Sort")) {
                    Text(SORTS.first { it.first == sort }.second, fontSize = 13.sp)
                }
                DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }, modifier = Modifier.popupIds()) {
                    SORTS.forEach { (value, label) ->
                        DropdownMenuItem(
                            text = { Text(label) },
                            onClick = { sort = value; sortMenu = false },
                            modifier = Modifier.tag("sort-option-$value")
                        )
                    }
                }
            }
        })

        OutlinedTextField(
            value = query, onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).tag("shop-search"),
            placeholder = { Text("Search products…") },
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { search = query.trim(); focus.clearFocus() }),
            singleLine = true
        )

        Row(
            Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            FilterChip(
                selected = category == "", onClick = { category = "" },
                label = { Text("All") },
                modifier = Modifier.tag("category-chip-all")
            )
            categories.forEach { name ->
                FilterChip(
                    selected = category == name,
                    onClick = { category = if (category == name) "" else name },
                    label = { Text(name) },
                    modifier = Modifier.tag("category-chip-${slug(name)}")
                )
            }
        }

        // Shows "Loading…" during every load, including a refetch while old rows are still listed.
        Text(
            if (loading) "Loading…" else "$total products",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp).tag("result-count"),
            color = Muted, fontSize = 13.sp
        )

        // The branches are tried in order. The loading view appears only when there is nothing to
        // show yet, then an error, then the empty message; during a refetch with rows present the
        // old list stays up.
        when {
            loading && items.isEmpty() -> Loading()
            // Incrementing retryKey reruns the load effect with the same filters.
            error != null -> Failure(error!!) { retryKey++ }
            items.isEmpty() -> Text("No products match your search.",
                modifier = Modifier.padding(24.dp).tag("no-results"), color = Muted)
            else -> LazyColumn(Modifier.fillMaxSize().tag("product-list")) {
                // Keying rows on id keeps each row tied to its product across appends. Ids must be
                // unique across all loaded pages, as LazyColumn rejects duplicate keys.
                items(items, key = { it.id }) { p ->
                    ProductRow(p, onOpen = { state.open(Screen.ProductScreen(p.id)) }) { add(scope, state, snack, p) }
                }
                // Offered only while pages remain. For example, page 2 of 3 shows the button and
                // page 3 of 3 hides it.
                if (page < totalPages) {
                    item {
                        OutlinedButton(
                            // A tap while a page is still on its way is ignored.
                            onClick = {
                                if (more?.isActive != true) more = scope.launch {
                                    try {
                                        // Uses the filters and page at tap time, so after page 1
                                        // it asks for page 2.
                                        val next = state.guarded { it.products(search, category, sort, page + 1) }
                                        // page is taken from the response rather than counted
                                        // locally.
                                        items.addAll(next.items); page = next.page; totalPages = next.totalPages
                                    } catch (e: ApiError) {
                                        // On failure items and page are unchanged, so the next tap
                                        // requests the same page again.
                                        snack.showSnackbar(e.message ?: "Couldn't load more")
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth().padding(16.dp).tag("load-more")
                        ) { Text("Load more") }
                    }
                }
            }
        }
    }
}

/** Adds one of the product to the server cart, then shows the outcome in the snackbar. */
internal fun add(scope: CoroutineScope, state: AppState, snack: SnackbarHostState, p: Product) {
    // Runs in the caller's scope; for a scope from rememberCoroutineScope, leaving the screen
    // cancels a pending add.
    scope.launch {
        try {
            val cart = state.guarded { addOneToCart(it, p) }
            // The count comes from the cart the server returned, not from adding one locally.
            state.cartCount = cart.count
            snack.showSnackbar("Added ${p.name} to the cart")
        } catch (e: ApiError) {
            snack.showSnackbar(e.message ?: "Couldn't add to the cart")
        }
    }
}

@Composable
internal fun ProductRow(product: Product, onOpen: () -> Unit, onAdd: () -> Unit) {
    // The whole card opens the product, while the Add button inside handles its own taps.
    Card(
        onClick = onOpen,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp).tag("product-card-${product.id}"),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ProductArt(product.name, product.categoryName, 56)
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives this column the leftover width, so the Add button keeps its size and
            // a long name is cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(product.name, modifier = Modifier.tag("product-name-${product.id}"),
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(product.categoryName, color = Muted, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(money(product.price), modifier = Modifier.tag("product-price-${product.id}"),
                        fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(8.dp))
                    Icon(Icons.Filled.Star, null, Modifier.size(14.dp), tint = Color(0xFFF59E0B))
                    Text("${product.rating}", color = Muted, fontSize = 12.sp)
                }
            }
            FilledTonalButton(
                onClick = onAdd,
                modifier = Modifier.tagged("add-to-cart-${product.id}",
                    "Add ${product.name} to cart")
            ) { Text("Add", maxLines = 1) }
        }
    }
}

/**
 * Lowercases, turns each run of characters outside a–z and 0–9 into one hyphen, then trims hyphens
 * from the ends. For example "  Toys & Games!" becomes "toys-games".
 */
fun slug(s: String) =
    s.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

@Composable
fun ProductScreen(state: AppState, id: Int) {
    // Null until the first load succeeds; it is not cleared before a reload.
    var detail by remember { mutableStateOf<ProductDetail?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Quantity to add, kept between 1 and 10 by the minus and plus buttons.
    var qty by remember { mutableIntStateOf(1) }
    // Bumped by the retry button to re-run the load effect.
    var retryKey by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val snack = LocalSnack.current

    // Reruns when the id changes or retry is tapped. A previously loaded product stays shown until
    // the new one arrives, because detail is not reset here.
    LaunchedEffect(id, retryKey) {
        error = null
        try {
            detail = state.guarded { loadProductDetail(it, id) }
        } catch (e: ApiError) {
            error = e.message
        }
    }

    Column(Modifier.fillMaxSize()) {
        // The title falls back to "Product" until the detail has loaded.
        Bar(title = detail?.product?.name ?: "Product", onBack = { state.back() })
        when {
            // Error is checked first, so a failed reload shows the failure view even while an
            // older detail is still held.
            error != null -> Failure(error!!) { retryKey++ }
            detail == null -> Loading()
            else -> {
                val product = detail!!.product
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        ProductArt(product.name, product.categoryName, 140)
                    }
                    Spacer(Modifier.height(16.dp))
                    Text(product.name, modifier = Modifier.tag("product-title"),
                        fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("${product.categoryName} · ${product.sku}",
                        modifier = Modifier.tag("product-sku"), color = Muted)
                    Spacer(Modifier.height(8.dp))
                    Text(money(product.price), modifier = Modifier.tag("product-price"),
                        fontSize = 26.sp, fontWeight = FontWeight.Black, color = Sky)
                    // Any stock above zero counts as in stock; zero also disables the add button
                    // below.
                    Text(if (product.stock > 0) "In stock (${product.stock})" else "Out of stock",
                        modifier = Modifier.tag("product-stock"),
                        color = if (product.stock > 0) Emerald else Danger)
                    Spacer(Modifier.height(12.dp))
                    Text(product.description, modifier = Modifier.tag("product-description"))

                    Spacer(Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Stops at 1, so the quantity never drops to zero or below.
                        OutlinedButton(
                            onClick = { if (qty > 1) qty-- },
                            modifier = Modifier.tagged("qty-minus", "Decrease quantity")
                        ) { Icon(Icons.Filled.Remove, null) }
                        Text("$qty", modifier = Modifier.padding(horizontal = 18.dp).tag("qty-value"),
                            fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // Stops at 10.
                        OutlinedButton(
                            onClick = { if (qty < 10) qty++ },
                            modifier = Modifier.tagged("qty-plus", "Increase quantity")
                        ) { Icon(Icons.Filled.Add, null) }
                        Spacer(Modifier.width(12.dp))
                        Button(
                            onClick = {
                                scope.launch {
                                    try {
                                        // Sends the quantity chosen at tap time; the snackbar text
                                        // reuses qty when it is built after the response.
                                        val cart = state.guarded { it.addToCart(product.id, qty) }
                                        state.cartCount = cart.count
                                        snack.showSnackbar("Added $qty × ${product.name} to the cart")
                                    } catch (e: ApiError) {
                                        snack.showSnackbar(e.message ?: "Couldn't add to the cart")
                                    }
                                }
                            },
                            modifier = Modifier.weight(1f).tag("product-add-to-cart"),
                            enabled = product.stock > 0
                        ) { Text("Add to cart") }
                    }

                    SectionTitle("REVIEWS (${detail!!.reviews.size})")
                    if (detail!!.reviews.isEmpty()) {
                        Text("No reviews yet.", modifier = Modifier.tag("no-reviews"), color = Muted)
                    }
                    detail!!.reviews.forEach { review ->
                        Column(Modifier.fillMaxWidth().padding(vertical = 8.dp).tag("review-${review.id}")) {
                            // Prints filled stars for the rating and hollow ones up to five, so
                            // rating 4 gives "★★★★☆". The rating must be 0 to 5, since repeat
                            // throws on a negative count.
                            Text("★".repeat(review.rating) + "☆".repeat(5 - review.rating) + "  " + review.author,
                                fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                            Text(review.comment, color = Muted, fontSize = 14.sp)
                        }
                        HorizontalDivider()
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

@Composable
fun LinkRow(title: String, subtitle: String, tag: String, onClick: () -> Unit) {
    // The whole row is clickable and carries the caller's tag, and a divider follows each row.
    Column(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp).tag(tag)
    ) {
        Text(title, fontWeight = FontWeight.SemiBold)
        Text(subtitle, color = Muted, fontSize = 13.sp)
    }
    HorizontalDivider()
}
