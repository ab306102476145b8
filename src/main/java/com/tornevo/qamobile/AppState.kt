/*
 * Holds the app's Compose-observable session and navigation state, and keeps the shop URL and,
 * when asked, the token in private preferences. The screen stack starts at Main if a saved token
 * exists, else SignIn. Sign-in, sign-out, environment change and home each reset it to one root
 * screen. Api reads URL and token through lambdas.
 */
package com.tornevo.qamobile

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

class AppState(context: Context) {

    private val prefs = context.getSharedPreferences("testverqa", Context.MODE_PRIVATE)

    var env by mutableStateOf(
        ShopEnv.of(prefs.getString("baseUrl", null) ?: BuildConfig.DEFAULT_SHOP_URL)
    )
        private set

    var token by mutableStateOf(prefs.getString("token", null))
        private set

    var user by mutableStateOf<User?>(null)
    var tab by mutableStateOf(Tab.SHOP)
    var cartCount by mutableIntStateOf(0)
    var notice by mutableStateOf<String?>(null)

    val stack: SnapshotStateList<Screen> =
        mutableStateListOf<Screen>(if (token != null) Screen.Main else Screen.SignIn)

    /**
     * Lambdas rather than values, so a later environment switch or sign-out applies to the next
     * request without rebuilding Api.
     */
    val api = Api({ env.url }, { token })

    val current: Screen get() = stack.last()

    fun setEnvironment(e: ShopEnv) {
        // Reselecting the current URL is a no-op and keeps the session.
        if (e.url == env.url) return
        env = e
        prefs.edit().putString("baseUrl", e.url).apply()
        // Switching shops always signs out, with no notice.
        signedOut(null)
    }

    fun signedIn(newToken: String, u: User, remember: Boolean) {
        token = newToken
        user = u
        notice = null
        // Without remember, any previously stored token is removed, so the session is not restored
        // next launch.
        if (remember) prefs.edit().putString("token", newToken).apply()
        else prefs.edit().remove("token").apply()
        tab = Tab.SHOP
        stack.clear()
        stack.add(Screen.Main)
    }

    fun signedOut(message: String?) {
        token = null
        user = null
        cartCount = 0
        notice = message
        prefs.edit().remove("token").apply()
        stack.clear()
        stack.add(Screen.SignIn)
    }

    fun open(s: Screen) { stack.add(s) }

    fun back(): Boolean {
        // Never pops the root: returns false when only one screen remains.
        return if (stack.size > 1) { stack.removeAt(stack.lastIndex); true } else false
    }

    fun home(t: Tab) {
        tab = t
        stack.clear()
        stack.add(if (token != null) Screen.Main else Screen.SignIn)
    }

    // Runs an API call; a 401 while signed in ends the session before rethrowing.
    suspend fun <T> guarded(block: suspend (Api) -> T): T {
        return try {
            block(api)
        } catch (e: ApiError) {
            if (e.status == 401 && token != null) signedOut("Your session ended — please sign in again.")
            throw e
        }
    }
}
