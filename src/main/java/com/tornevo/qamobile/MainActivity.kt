package com.tornevo.qamobile

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.tornevo.qamobile.ui.TestverQAApp

/**
 * Hosts the Compose tree and routes incoming intents (baseUrl override and
 * testverqa:// deep links) into the shared app state.
 */
class MainActivity : ComponentActivity() {
    private lateinit var state: AppState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        state = AppState(applicationContext)
        handle(intent)
        setContent { TestverQAApp(state) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    // -- QA hooks -----------------------------------------------------------
    //
    // baseUrl extra — switches the target store environment when it holds an
    //   http(s) URL.
    //
    // testverqa:// deep links open a screen directly:
    //   testverqa://practice/<id>, testverqa://orders, testverqa://cart,
    //   testverqa://product/<id>
    private fun handle(intent: Intent?) {
        intent ?: return
        intent.getStringExtra("baseUrl")?.takeIf { it.startsWith("http") }
            ?.let { state.setEnvironment(ShopEnv.of(it)) }
        val uri = intent.data ?: return
        if (uri.scheme != "testverqa") return
        val arg = uri.pathSegments.firstOrNull()
        when (uri.host) {
            "practice" -> arg?.let { state.open(Screen.Practice(it)) }
            "orders"   -> if (state.token != null) state.home(Tab.ORDERS)
            "cart"     -> if (state.token != null) state.home(Tab.CART)
            // signed-in only: a signed-out deep link must not reach a gated
            // screen
            "product"  -> if (state.token != null) arg?.toIntOrNull()
                ?.let { state.open(Screen.ProductScreen(it)) }
            else       -> Unit
        }
    }
}
