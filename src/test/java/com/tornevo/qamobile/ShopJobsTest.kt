/*
 * Runs the shop flows against the stub server as a user would: sign-in and kept sessions, two-step
 * verification, environment choice, the catalogue, cart, checkout, orders, profile, reset and deep
 * links. Tests seed or inspect server state through ShopServer with a separate token, so what the
 * app shows is checked against the server's own record. Restarts are calls to launch, mostly with
 * baseUrl null so the stored environment and token carry over. Counts, prices and order numbers
 * come from the seeded data restored before each test.
 */
package com.tornevo.qamobile

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.test.espresso.Espresso
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopJobsTest : AppTest() {

    /**
     * Signs in a separate session and adds each (productId, quantity) line. The app, signed in as
     * the same user, sees that cart, as the badge checks show.
     */
    private fun addToServerCart(vararg lines: Pair<Int, Int>): String {
        val token = ShopServer.token()
        lines.forEach { (id, qty) ->
            ShopServer.call("POST", "/cart/items", JSONObject().put("productId", id).put("quantity", qty), token)
        }
        return token
    }

    @Test fun signInOpensShopAndKeptTokenSurvivesRestart() {
        // A non-default account also reaches the Shop tab.
        launch(); signIn("manager", "manager123")
        waitFor("product-card-1")
        assertEquals("Shop", text("screen-title"))
        // Kept token: a restart opens the Shop tab.
        launch(baseUrl = null); waitFor("product-card-1")
    }

    @Test fun signInWithoutRememberAsksAgainAfterRestart() {
        // Not kept: a restart asks to sign in again.
        launch(); click("remember-switch"); signIn()
        waitFor("product-card-1")
        // After the restart the sign-in screen's app-title shows instead of the shop.
        launch(baseUrl = null); waitFor("app-title")
    }

    @Test fun signInErrorsAndPasswordToggle() {
        // A closed port: any request would answer "Can't reach the shop".
        launch(baseUrl = "http://127.0.0.1:9")
        type("username-input", "tester")
        // A missing password is caught by the app before any request, so the closed port is never
        // contacted.
        click("login-submit")
        assertEquals("Enter your username and password.", text("login-error"))
        type("password-input", "secret")
        // The password is masked, so the typed text appears only as dots until the toggle is
        // pressed.
        assertTrue(text("password-input").contains("••••••"))
        click("password-toggle")
        assertTrue(text("password-input").contains("secret"))

        // A fresh launch against the stub server shows the server's own message for a wrong
        // password.
        launch(); signIn("tester", "wrong")
        waitForText("login-error", "Invalid username or password")
    }

    @Test fun twoStepVerification() {
        // This account is asked for a code after the password. A wrong code shows an error and
        // leaves the field filled, hence the clearance before the right code.
        launch(); signIn("admin", "admin123")
        type("otp-input", "111111"); click("otp-submit")
        waitForText("otp-error", "Invalid verification code")
        node("otp-input").performTextClearance()
        type("otp-input", "123456"); click("otp-submit")
        waitFor("product-card-1")
    }

    @Test fun environmentDefaultCustomAndSignOutOnChange() {
        // With no extra, the first launch shows the Playground preset and its URL.
        launch(baseUrl = null)
        assertTrue(text("env-picker").contains("Playground · https://playground.qa-shop.example"))
        click("env-picker")
        listOf("playground", "dev", "staging").forEach { waitFor("env-option-$it") }
        // Cleared first, so the typed URL is not added to any existing text.
        node("env-custom-input").performTextClearance()
        type("env-custom-input", ShopServer.url + "/")
        click("env-custom-use")
        signIn(); waitFor("product-card-1")
        click("tab-more")
        assertTrue(text("env-current").contains(ShopServer.url))
        // Picking another preset while signed in signs out, seen by the sign-in title reappearing.
        click("env-current"); click("env-option-dev")
        waitFor("app-title")
        assertTrue(text("env-picker").contains("Dev"))
    }

    @Test fun catalogueSearchCategorySortPagesAndNoResults() {
        launchSignedIn()
        waitForText("result-count", "22 products")
        node("product-list").performScrollToNode(hasTestTag(ID + "load-more"))
        click("load-more")
        // Page 2 arrives asynchronously, so the scroll to card 11 is retried until the card exists
        // in the list.
        until("page 2") { runCatching { node("product-list").performScrollToNode(hasTestTag(ID + "product-card-11")) }.isSuccess }

        click("category-chip-books"); waitForText("result-count", "3 products")
        click("sort-menu"); click("sort-option-price-asc")
        // The first card's text begins with one letter and then the product name, so this checks
        // that the cheapest book comes first.
        until("cheapest book first") { text("product-list").startsWith("M Mystery Novel") }
        click("category-chip-all")
        type("shop-search", "yoga"); node("shop-search").performImeAction()
        waitForText("result-count", "1 products"); waitFor("product-card-14")
        node("shop-search").performTextClearance()
        type("shop-search", "zzz"); node("shop-search").performImeAction()
        waitFor("no-results")
    }

    @Test fun loadMoreTakesOneAnswerAndYieldsToANewFilter() {
        // Only page-2 requests are held for 1.5 s, which leaves time to act while load more is in
        // flight.
        val proxy = ShopServer.slowProxy("page=2")
        try {
            launch(baseUrl = "http://127.0.0.1:${proxy.address.port}"); signIn()
            waitForText("result-count", "22 products")
            node("product-list").performScrollToNode(hasTestTag(ID + "load-more"))
            // The category is switched while page 2 of the unfiltered list is still held, so that
            // late answer must be discarded.
            click("load-more"); click("category-chip-books")
            waitForText("result-count", "3 products")
            // Sleeps past the proxy's delay so the held answer has arrived before the check.
            Thread.sleep(2_000); rule.waitForIdle()
            // The test takes the presence of product-card-7 as a sign that the old filter's page 2
            // was appended to the Books results.
            assertFalse("the old filter's page 2 was appended", exists("product-card-7"))

            click("category-chip-all"); waitForText("result-count", "22 products")
            node("product-list").performScrollToNode(hasTestTag(ID + "load-more"))
            // Two quick clicks while page 2 is held must result in one append only.
            click("load-more"); click("load-more")
            Thread.sleep(2_000); rule.waitForIdle()
            // With a single page 2 appended, the load-more footer sits near index 20 and is
            // composed; a duplicated page would push it beyond the composed rows.
            node("product-list").performScrollToIndex(20)
            assertTrue("page 2 was appended twice", exists("load-more"))
        } finally { proxy.stop(0) }
    }

    @Test fun addToCartFromListShowsSnackbarAndServerBadge() {
        // The server cart starts with one unit of product 2, so the badge reads 1 before anything
        // is added in the app.
        val token = addToServerCart(2 to 1)
        launchSignedIn()
        waitForText("cart-badge", "1")
        click("add-to-cart-1")
        until("snackbar") { text("snackbar").contains("Added Wireless Headphones to the cart") }
        waitForText("cart-badge", "2")
        assertEquals(2, ShopServer.cart(token).getInt("count"))
        // The Cart tab also states its count in its content description.
        assertEquals("Cart, 2 items", node("tab-cart").fetchSemanticsNode().config[SemanticsProperties.ContentDescription].first())
    }

    @Test fun productPageShowsServerDataAndAddsQuantity() {
        launchSignedIn()
        node("product-list").performScrollToNode(hasTestTag(ID + "product-card-8"))
        click("product-card-8")
        waitForText("product-title", "Testing Handbook")
        assertEquals("Books · TQ-0008", text("product-sku"))
        assertEquals("$29.99", text("product-price"))
        assertEquals("In stock (30)", text("product-stock"))
        assertEquals("A practical guide to mobile test automation.", text("product-description"))
        assertTrue(text("review-4").contains("Every tester should read it."))
        // Minus at 1 stays at 1, and twelve plus presses stop at 10, so the quantity stays within
        // 1..10; one more minus then gives the 9 that is added.
        click("qty-minus"); assertEquals("1", text("qty-value"))
        repeat(12) { click("qty-plus") }
        assertEquals("10", text("qty-value"))
        click("qty-minus")
        click("product-add-to-cart")
        until("snackbar") { text("snackbar").contains("Added 9 × Testing Handbook to the cart") }
        click("nav-back")
        // Back on the list, the badge shows the server count of 9.
        waitForText("cart-badge", "9")
        assertEquals(9, ShopServer.cart(ShopServer.token()).getInt("count"))
    }

    @Test fun outOfStockProductCannotBeAdded() {
        launch("testverqa://product/3"); signIn()
        // Signed out, the deep link was ignored; signed in, it opens the product.
        waitFor("product-card-1")
        // Relaunching with the kept session now opens product 3 from the same link.
        launch("testverqa://product/3", baseUrl = null)
        waitForText("product-stock", "Out of stock")
        node("product-add-to-cart").assertIsNotEnabled()
    }

    @Test fun cartLinesCouponTotalsAndEmpty() {
        // Seeds product 1 ×1 and product 5 ×2; after one plus and one minus the lines are 2 and 1.
        val token = addToServerCart(1 to 1, 5 to 2)
        launchSignedIn(); click("tab-cart")
        waitForText("cart-qty-1", "1")
        click("cart-plus-1"); waitForText("cart-qty-1", "2")
        click("cart-minus-5"); waitForText("cart-qty-5", "1")
        assertEquals("$194.97", text("summary-subtotal"))
        assertEquals("$9.99", text("summary-shipping"))
        assertEquals("$15.60", text("summary-tax"))
        // The shown figures add up: 194.97 + 9.99 + 15.60 = 220.56.
        assertEquals("$220.56", text("summary-total"))

        type("coupon-input", "bogus"); click("coupon-apply")
        // The message shows the code in upper case, and the server later stores the accepted code
        // as SAVE10 as well.
        waitForText("coupon-message", "Coupon \"BOGUS\" is not valid")
        node("coupon-input").performTextClearance()
        type("coupon-input", "save10"); click("coupon-apply")
        waitForText("coupon-message", "Coupon applied")
        assertEquals("Active coupon: SAVE10", text("coupon-active"))
        // The discount matches 10% of the 194.97 subtotal, 19.497, shown rounded as −$19.50.
        waitForText("summary-discount", "−$19.50")
        assertEquals("SAVE10", ShopServer.cart(token).getString("coupon"))

        click("cart-remove-1"); until("line 1 gone") { !exists("cart-item-1") }
        // Swiping the last line away also removes it, leaving the empty-cart view and a server
        // count of 0.
        node("cart-item-5").performTouchInput { swipeLeft() }
        waitFor("cart-empty")
        assertEquals(0, ShopServer.cart(token).getInt("count"))
        click("go-shopping"); waitFor("product-card-1")
    }

    @Test fun checkoutFieldErrorsThenOrderPlaced() {
        // Two of product 14 at $27.50 with express shipping are later totalled as 55.00 + 19.99 +
        // 4.40 = 79.39.
        addToServerCart(14 to 2)
        launchSignedIn(); click("tab-cart"); click("checkout-button")
        // The full name is prefilled from the signed-in profile.
        assertTrue(text("full-name-input").startsWith("Tom Tester"))
        click("ship-express"); waitForText("summary-shipping", "$19.99")
        // A short ZIP and a card other than the test card add field errors to the empty address
        // and city.
        type("zip-input", "12"); type("card-number-input", "1111")
        click("place-order")
        waitForText("checkout-error", "Please correct the highlighted fields")
        assertEquals("Address is required", text("field-error-address"))
        assertEquals("City is required", text("field-error-city"))
        assertEquals("Enter a 5 or 6 digit ZIP / PIN code", text("field-error-zip"))
        assertEquals("Use the test card 4242 4242 4242 4242", text("field-error-cardNumber"))
        // The prefilled name passes, so it has no error.
        assertFalse(exists("field-error-fullName"))

        type("address-input", "5 Main Street"); type("city-input", "Springfield")
        node("zip-input").performTextClearance(); type("zip-input", "54321")
        node("card-number-input").performTextClearance(); type("card-number-input", "4242 4242 4242 4242")
        click("place-order")
        // ORD-10003 follows the seeded orders, since every test starts from a reset.
        waitForText("order-number", "ORD-10003")
        // After the order the cart is empty, so the badge disappears.
        assertFalse(exists("cart-badge"))
        click("view-order")
        waitForText("order-detail-number", "ORD-10003")
        assertEquals("Ship to: 5 Main Street, Springfield, 54321", text("order-detail-address"))
        assertEquals("$79.39", text("order-detail-total"))
        // Back from the order detail returns to the now empty cart.
        Espresso.pressBack(); waitFor("cart-empty")
    }

    @Test fun ordersListRefreshAndDetail() {
        launchSignedIn(); click("tab-orders")
        // The user sees only their own seeded order, ORD-10002, and not ORD-10001.
        waitFor("order-row-ORD-10002")
        assertFalse(exists("order-row-ORD-10001"))
        // An order placed elsewhere shows after pull to refresh.
        val token = addToServerCart(20 to 1)
        ShopServer.call("POST", "/checkout", JSONObject().put("fullName", "Tom Tester").put("address", "1 Road")
            .put("city", "Town").put("zip", "12345").put("cardNumber", "4242424242424242"), token)
        // The swipe down is the pull-to-refresh that fetches the new order.
        node("orders-refresh").performTouchInput { swipeDown() }
        waitFor("order-row-ORD-10003")
        click("order-row-ORD-10002")
        waitForText("order-detail-status", "Shipped")
        assertEquals("1 × Yoga Mat $27.50", text("order-line-0"))
        assertEquals("Ship to: 1 Test Street, Springfield, 12345", text("order-detail-address"))
        // 27.50 + 9.99 shipping + 2.20 tax = 39.69.
        assertEquals("$39.69", text("order-detail-total"))
    }

    @Test fun profileShowsServerDataAndSignOutDialog() {
        launchSignedIn(); click("tab-profile")
        waitForText("profile-greeting", "Hello, Tom 👋")
        assertEquals("Tom Tester", text("profile-name"))
        assertEquals("@tester", text("profile-handle"))
        assertEquals("tester@testverqa.example", text("profile-email"))
        assertEquals("Customer", text("profile-role"))
        assertEquals("1", text("stat-orders"))
        // The spent total equals the one seeded order's $39.69.
        assertEquals("$39.69", text("stat-spent"))
        click("recent-order-ORD-10002"); waitFor("order-detail-number")
        Espresso.pressBack()
        click("sign-out")
        assertTrue(text("sign-out-dialog").contains("Sign out? You'll need to sign in again to see your cart and orders."))
        // Cancel closes the dialog and keeps the profile on screen.
        click("cancel-sign-out"); until("dialog closed") { !exists("sign-out-dialog") }
        assertTrue(exists("profile-name"))
        click("sign-out"); click("confirm-sign-out")
        // Confirming signs out and shows the sign-out notice.
        waitForText("notice", "You have been signed out.")
    }

    @Test fun rejectedTokenEndsTheSession() {
        launchSignedIn()
        ShopServer.call("POST", "/reset") // the server forgets every session
        click("tab-cart")
        // The first request after the server dropped every session gets a 401, and the app ends
        // the session with this notice.
        waitForText("notice", "Your session ended — please sign in again.")
    }

    @Test fun moreResetsServerDataAndSignsOut() {
        val token = addToServerCart(1 to 3)
        launchSignedIn(); click("tab-more")
        // The More tab lists an entry for each practice page.
        listOf("gestures", "list", "forms", "dialogs", "permissions", "webview", "crash").forEach { waitFor("more-$it") }
        assertEquals("TestverQA Mobile 1.0.3 — a practice app for mobile test automation", text("app-version"))
        click("reset-data")
        waitForText("notice", "Practice data reset. Sign in again.")
        // The old token no longer works after the reset, and a new session finds an empty cart.
        assertEquals(401, ShopServer.call("GET", "/cart", token = token).first)
        assertEquals(0, ShopServer.cart(ShopServer.token()).getInt("count"))
    }

    @Test fun deepLinksAndBaseUrlExtra() {
        // While signed out, a link to a gated screen leaves the app on sign-in.
        launch("testverqa://cart"); waitFor("app-title") // signed out: no gated screen
        signIn(); waitFor("product-card-1")
        // With the session kept, each following deep link opens its screen directly.
        launch("testverqa://cart", baseUrl = null); waitFor("cart-empty")
        launch("testverqa://orders", baseUrl = null); waitFor("order-row-ORD-10002")
        launch("testverqa://product/8", baseUrl = null); waitForText("product-title", "Testing Handbook")
        launch("testverqa://practice/list", baseUrl = null); waitFor("list-picked")
        // Only an http(s) extra switches the environment.
        launch(baseUrl = "ftp://example"); waitFor("product-card-1")
    }

    @Test fun tabsAndBackNavigation() {
        addToServerCart(1 to 1)
        launchSignedIn()
        // Each tab's text contains its own label.
        listOf("Shop", "Cart", "Orders", "Profile", "More").forEach { assertTrue(text("tab-${it.lowercase()}").contains(it)) }
        click("product-card-1"); waitFor("product-title")
        // Back from the product page returns to the list.
        Espresso.pressBack(); waitFor("product-card-1")
        click("tab-orders"); click("order-row-ORD-10002"); waitFor("order-detail-number")
        // The on-screen back button returns from the order detail to the orders list.
        click("nav-back"); waitFor("order-row-ORD-10002")
    }
}
