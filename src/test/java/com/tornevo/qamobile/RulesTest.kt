/*
 * Checks rules that sit below the UI. These are Api's mapping of server, auth and connection
 * failures, AppState.guarded ending a session only on a 401 while signed in, environment matching
 * and its effect on the kept token, and the back stack's root. AppState objects built on the same
 * application context read the same persisted settings, which the environment test relies on.
 */
package com.tornevo.qamobile

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * If the block throws nothing, or throws something other than ApiError, the cast fails, and so
     * does the test.
     */
    private fun error(block: suspend () -> Unit): ApiError =
        runCatching { runBlocking { block() } }.exceptionOrNull() as ApiError

    @Test fun apiErrorsCarryServerMessageStatusAndFieldErrors() {
        ShopServer.call("POST", "/reset")
        // The token lambda signs in anew on each request, so every call carries a fresh valid
        // session.
        val api = Api({ ShopServer.url }, { ShopServer.token() })
        // With an empty cart the server rejects checkout before looking at the fields.
        val e = error { api.checkout(mapOf("fullName" to "Tom", "zip" to "1")) }
        assertEquals("Your cart is empty", e.message)
        api.run { runBlocking { addToCart(1, 1) } }
        val fields = error { api.checkout(mapOf("fullName" to "Tom", "zip" to "1")) }
        assertEquals(422, fields.status)
        // Only fields that are missing or invalid appear; fullName was given, so it is absent.
        assertEquals(setOf("address", "city", "zip", "cardNumber"), fields.fieldErrors.keys)

        assertEquals(401, error { Api({ ShopServer.url }, { "forged" }).cart() }.status)
        // Nothing listens at this address, so the failure has status 0 and the connection message.
        val unreachable = error { Api({ "http://127.0.0.1:9" }, { null }).login("tester", "test123") }
        assertEquals(0, unreachable.status)
        assertTrue(unreachable.message!!.startsWith("Can't reach the shop"))
    }

    @Test fun guardedEndsOnlyALiveSessionOn401() {
        val state = AppState(ApplicationProvider.getApplicationContext())
        state.setEnvironment(ShopEnv.of(ShopServer.url))
        // Signed out: the 401 reaches the caller and nothing else changes.
        assertEquals(401, error { state.guarded { it.cart() } }.status)
        assertNull(state.notice)

        // Marks the state as signed in with a token the server does not accept.
        state.signedIn("forged", User(2, "tester", "Tom Tester", "", ""), remember = true)
        // Any other failure keeps the session.
        assertEquals(404, error { state.guarded { it.product(999) } }.status)
        assertEquals("forged", state.token)
        assertEquals(401, error { state.guarded { it.cart() } }.status)
        assertNull(state.token)
        assertEquals(Screen.SignIn, state.current)
        assertEquals("Your session ended — please sign in again.", state.notice)
    }

    @Test fun environmentMatchesPresetsAndChangesOnlyOnANewUrl() {
        assertEquals(ShopEnv.PLAYGROUND, ShopEnv.of(BuildConfig.DEFAULT_SHOP_URL + "/"))
        // A URL matching no preset becomes a Custom environment with its trailing slash removed.
        assertEquals(ShopEnv("Custom", "http://127.0.0.1:4300"), ShopEnv.of("http://127.0.0.1:4300/"))

        val state = AppState(ApplicationProvider.getApplicationContext())
        assertEquals(ShopEnv.PLAYGROUND, state.env)
        state.signedIn("t", User(2, "tester", "", "", ""), remember = true)
        // The same URL as the current preset, so the token is kept.
        state.setEnvironment(ShopEnv.of(BuildConfig.DEFAULT_SHOP_URL))
        assertEquals("t", state.token)
        state.setEnvironment(ShopEnv.DEV)
        assertNull(state.token)
        // A new AppState reads DEV back, showing that the choice is persisted.
        assertEquals(ShopEnv.DEV, AppState(ApplicationProvider.getApplicationContext()).env)
    }

    @Test fun backNeverPopsTheRoot() {
        val state = AppState(ApplicationProvider.getApplicationContext())
        state.open(Screen.Practice("menu"))
        assertTrue(state.back())
        // With only the root left, back returns false and the screen stays on SignIn.
        assertEquals(false, state.back())
        assertEquals(Screen.SignIn, state.current)
    }
}
