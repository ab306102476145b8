/*
 * Supplies the shared harness for the Robolectric UI tests. ShopServer starts a Node stub server
 * once per JVM and offers raw HTTP helpers, so tests can seed or inspect server state without the
 * app. AppTest launches MainActivity with a baseUrl extra pointing at that server and drives the
 * Compose tree by test tag. Each test begins with a server reset. The lookup helpers wait through
 * until, which turns a time-out into an assertion that prints the whole semantics tree. Tags get
 * the ID prefix here, so test code passes bare tag names.
 */
package com.tornevo.qamobile

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** The shop server replacement in stubs/, started once for the test JVM on a free port. */
object ShopServer {
    /**
     * The first read starts the process. PORT 0 lets the stub pick a free port, and its first
     * output line, minus "listening on ", becomes the base URL. Because stderr is merged, a
     * startup error would become that line instead.
     */
    val url: String by lazy {
        val p = ProcessBuilder("node", "stubs/shop-server.js").redirectErrorStream(true)
            .apply { environment()["PORT"] = "0" }.start()
        // Stops the Node process when the test JVM exits, since no test closes it.
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        p.inputStream.bufferedReader().readLine().removePrefix("listening on ")
    }

    fun call(method: String, path: String, body: JSONObject? = null, token: String? = null): Pair<Int, String> {
        val c = URL("$url/api$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toString().toByteArray()) } }
        // For 400 and above the body is read from errorStream, so error answers can be asserted
        // instead of inputStream throwing.
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return c.responseCode to stream.bufferedReader().readText()
    }

    /**
     * Each call signs in a new session and returns its token; the defaults are the same user that
     * signIn types in the app.
     */
    fun token(user: String = "tester", password: String = "test123") =
        JSONObject(call("POST", "/auth/login", JSONObject().put("username", user).put("password", password)).second)
            .getString("token")

    fun cart(token: String) = JSONObject(call("GET", "/cart", token = token).second)

    /** A proxy to the server that holds each answer to a request holding [slow] for 1.5 s. */
    fun slowProxy(slow: String): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A cached pool lets a held request sleep without blocking other requests through the
        // proxy.
        executor = Executors.newCachedThreadPool()
        createContext("/") { ex ->
            val path = ex.requestURI.toString()
            // Matches the full request URI including its query, so a marker such as "page=2"
            // delays only that page fetch.
            if (slow in path) Thread.sleep(1_500)
            // An empty request body is forwarded as no body, so GET requests reach the stub
            // without one.
            val body = ex.requestBody.readBytes().takeIf { it.isNotEmpty() }?.let { JSONObject(String(it)) }
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            // "/api" is stripped because call adds it again when forwarding to the stub server.
            val (status, text) = call(ex.requestMethod, path.removePrefix("/api"), body, token)
            val answer = text.toByteArray()
            ex.sendResponseHeaders(status, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        start()
    }
}

/** Runs MainActivity as Android starts it, against the server replacement. */
abstract class AppTest {
    /**
     * An empty rule, because each test starts the activity itself through launch with its own
     * intent.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Gives every test the seeded server data, which fixed expectations such as order numbers and
     * product counts rely on.
     */
    @Before fun resetShop() { ShopServer.call("POST", "/reset") }
    @After fun close() { scenario?.close() }

    /**
     * Closes any earlier scenario first, so a second launch acts as an app restart within one
     * test. A null baseUrl omits the extra, so the app keeps the environment it already has. A uri
     * is delivered as an ACTION_VIEW deep link.
     */
    fun launch(uri: String? = null, baseUrl: String? = ShopServer.url): ActivityScenario<MainActivity> {
        scenario?.close()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        baseUrl?.let { intent.putExtra("baseUrl", it) }
        uri?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it }
    }

    /**
     * useUnmergedTree lets a tag set on a child inside a merged node, such as a button's content,
     * still be found.
     */
    fun node(tag: String) = rule.onNodeWithTag(ID + tag, useUnmergedTree = true)
    fun exists(tag: String) = rule.onAllNodesWithTag(ID + tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    fun waitFor(tag: String) = until("$tag shown") { exists(tag) }
    /**
     * The scroll is tried and its failure ignored, because a node outside any scrollable container
     * can't be scrolled to and is clicked where it is.
     */
    fun click(tag: String) { waitFor(tag); runCatching { node(tag).performScrollTo() }; node(tag).performClick() }

    /** Waits for the condition; on a time-out, fails with what the screen shows. */
    fun until(what: String, condition: () -> Boolean) {
        // Polls the condition for up to 10 seconds; the failure message dumps every root so the
        // cause can be read from the test output.
        try { rule.waitUntil(10_000, condition) } catch (e: ComposeTimeoutException) {
            throw AssertionError("Not seen: $what. On screen:\n" + rule.onAllNodes(isRoot(), true).printToString(Int.MAX_VALUE))
        }
    }
    fun type(tag: String, text: String) { waitFor(tag); node(tag).performTextInput(text) }

    /** Every text of the tagged node and its children, joined by spaces. */
    fun text(tag: String): String {
        waitFor(tag)
        // Collects the node's Text and EditableText, then each descendant's depth-first. A text
        // field therefore yields both its label and its current value, for example a password
        // field's label plus the masked dots.
        fun all(n: SemanticsNode): List<String> = listOfNotNull(
            n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            n.config.getOrNull(SemanticsProperties.EditableText)?.text) + n.children.flatMap(::all)
        return all(node(tag).fetchSemanticsNode()).joinToString(" ")
    }

    fun waitForText(tag: String, expected: String) {
        // exists is checked first because text would otherwise wait on the tag itself inside this
        // outer wait.
        until("$tag = $expected") { exists(tag) && text(tag) == expected }
    }

    fun signIn(user: String = "tester", password: String = "test123") {
        type("username-input", user)
        type("password-input", password)
        click("login-submit")
    }

    /** Launches, signs in and waits for the Shop tab's products. */
    fun launchSignedIn(user: String = "tester", password: String = "test123") {
        // The first product card appearing is taken as proof that sign-in finished and the Shop
        // tab loaded its list.
        launch(); signIn(user, password); waitFor("product-card-1")
    }

    /**
     * Prefix that node, exists and the other helpers put before every bare tag.
     */
    companion object { const val ID = "com.tornevo.qamobile:id/" }
}
