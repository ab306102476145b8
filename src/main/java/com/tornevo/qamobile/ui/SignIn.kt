/*
 * Compose screens for signing in to a shop backend, choosing which shop environment to use, and
 * finishing a two-step code check. SignInScreen keeps its form state locally and sends the
 * credentials through state.api.login on a coroutine. It then either opens a TwoFactor screen
 * carrying the returned token or hands the token and user to state.signedIn. EnvironmentSheet
 * opens from the sign-in chip and writes a preset or custom URL into AppState with setEnvironment.
 * TwoFactorScreen takes that pending token, posts the digits to verifyTwoFactor and signs in the
 * same way. Only ApiError failures become inline messages.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Screen
import com.tornevo.qamobile.ShopEnv
import com.tornevo.qamobile.User

import kotlinx.coroutines.launch

// ---------- sign in ----------

@Composable
fun SignInScreen(state: AppState) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var reveal by remember { mutableStateOf(false) }
    // Starts on, and its current value is passed as the third argument to state.signedIn. The
    // two-step path does not read it.
    var remember by remember { mutableStateOf(true) }
    // While true, the submit button is disabled and shows a spinner instead of its label. The
    // finally block in submit clears it.
    var busy by remember { mutableStateOf(false) }
    // Null means no message is shown. Any edit to either field resets it to null.
    var error by remember { mutableStateOf<String?>(null) }
    var showEnv by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // isBlank also rejects whitespace-only input, so "   " fails here without a request. The
    // username is trimmed before it is sent, while the password goes out exactly as typed. For
    // example, " bob " is sent as "bob".
    fun submit() {
        if (username.isBlank() || password.isBlank()) {
            error = "Enter your username and password."; return
        }
        busy = true; error = null
        // The job runs in the composition's scope, so it is cancelled if this screen leaves
        // composition before the reply arrives.
        scope.launch {
            try {
                val r = state.api.login(username.trim(), password)
                // optBoolean yields false when the key is absent, so a reply without the flag goes
                // straight to signedIn. When the flag is set, the token here is the pending one
                // that TwoFactorScreen later sends back.
                if (r.optBoolean("twoFactor")) {
                    state.open(Screen.TwoFactor(r.getString("token")))
                } else {
                    state.signedIn(r.getString("token"), User.from(r.getJSONObject("user")), remember)
                }
            } catch (e: ApiError) {
                error = e.message
            } finally {
                // Runs after success, an ApiError or cancellation, so the button is re-enabled in
                // every case.
                busy = false
            }
        }
    }

    // The content scrolls and is padded for the on-screen keyboard, so the fields and the button
    // stay reachable on small screens.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .imePadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(28.dp))
        // Navy "T" monogram.
        Box(
            Modifier.size(72.dp).background(Navy, RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text("T", color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.height(16.dp))
        Text("TestverQA Mobile", Modifier.tag("app-title"), fontSize = 26.sp, fontWeight = FontWeight.Black)
        Text("Welcome back 👋", Modifier.tag("page-title"), color = Muted, fontSize = 16.sp)
        Spacer(Modifier.height(12.dp))

        AssistChip(
            onClick = { showEnv = true },
            label = { Text("Shop: ${state.env.name} · ${state.env.url.removePrefix("http://")}") },
            modifier = Modifier.tagged("env-picker", "Shop environment"),
        )
        // A notice held by AppState is shown only while it is non-null.
        state.notice?.let {
            Text(it, Modifier.padding(top = 8.dp).tag("notice"), color = Sky)
        }

        Spacer(Modifier.height(20.dp))
        OutlinedTextField(
            value = username, onValueChange = { username = it; error = null },
            label = { Text("Username") }, singleLine = true,
            leadingIcon = { Icon(Icons.Default.Person, null) },
            modifier = Modifier.fillMaxWidth().tag("username-input"),
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = password, onValueChange = { password = it; error = null },
            label = { Text("Password") }, singleLine = true,
            leadingIcon = { Icon(Icons.Default.Lock, null) },
            visualTransformation = if (reveal) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                TextButton(
                    onClick = { reveal = !reveal },
                    modifier = Modifier.tagged("password-toggle",
                        if (reveal) "Hide password" else "Show password"),
                ) { Text(if (reveal) "Hide" else "Show") }
            },
            modifier = Modifier.fillMaxWidth().tag("password-input"),
        )
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Switch(
                checked = remember, onCheckedChange = { remember = it },
                modifier = Modifier.tagged("remember-switch", "Keep me signed in"),
            )
            Spacer(Modifier.size(10.dp)); Text("Keep me signed in")
        }
        error?.let {
            Text(it, Modifier.fillMaxWidth().padding(top = 8.dp).tag("login-error"), color = Danger)
        }

        Spacer(Modifier.height(16.dp))
        // The button calls the local submit function. Disabling it while busy prevents a second
        // login request from starting during the first.
        Button(
            onClick = ::submit, enabled = !busy,
            modifier = Modifier.fillMaxWidth().height(52.dp).tag("login-submit"),
        ) {
            if (busy) CircularProgressIndicator(
                Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp,
            ) else Text("Sign in", fontSize = 16.sp)
        }

        Spacer(Modifier.height(20.dp))
        Text(
            "Practice accounts: manager / manager123 · tester / test123 · " +
                "admin / admin123 (code 123456)",
            Modifier.tag("demo-accounts"), color = Muted, fontSize = 12.sp,
        )

        // Opens the practice pages directly, with no sign-in step.
        TextButton(
            onClick = { state.open(Screen.Practice("menu")) },
            modifier = Modifier.tag("open-practice"),
        ) { Text("Practice UI pages (no login)") }
    }

    // The sheet is drawn outside the column. Its onDone lambda clears showEnv, which removes the
    // sheet both on dismiss and after a choice.
    if (showEnv) EnvironmentSheet(state) { showEnv = false }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EnvironmentSheet(state: AppState, onDone: () -> Unit) {
    // The field is seeded with the current URL only when the active environment is named "Custom";
    // otherwise it starts as the bare scheme. Because the sheet leaves composition when closed,
    // each reopening seeds the field again.
    var custom by remember {
        mutableStateOf(state.env.let { if (it.name == "Custom") it.url else "http://" })
    }
    ModalBottomSheet(onDismissRequest = onDone, modifier = Modifier.popupIds().tag("env-sheet")) {
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 32.dp)) {
            Text("Shop environment", fontWeight = FontWeight.Bold, fontSize = 20.sp)
            Text("Signing in again is needed after a change.", color = Muted, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            for (e in ShopEnv.PRESETS) {
                // Selection compares URLs, not names. A custom URL equal to a preset's URL
                // therefore marks that preset as selected.
                val selected = state.env.url == e.url
                Row(
                    Modifier.fillMaxWidth()
                        .optionRow(selected) { state.setEnvironment(e); onDone() }
                        .tag("env-option-${e.name.lowercase()}"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The radio button has no click handler of its own, so a tap anywhere on the
                    // row goes through optionRow.
                    RadioButton(selected = selected, onClick = null)
                    Column { Text(e.name, fontWeight = FontWeight.SemiBold)
                        Text(e.url, color = Muted, fontSize = 13.sp) }
                }
            }
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = custom, onValueChange = { custom = it }, singleLine = true,
                label = { Text("Custom URL") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                modifier = Modifier.fillMaxWidth().tag("env-custom-input"),
            )
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = { state.setEnvironment(ShopEnv.of(custom.trim())); onDone() },
                enabled = custom.trim().matches(Regex("https?://.+")),
                modifier = Modifier.fillMaxWidth().tag("env-custom-use"),
            ) { Text("Use custom URL") }
        }
    }
}

// ---------- two-step verification ----------

@Composable
fun TwoFactorScreen(state: AppState, pendingToken: String) {
    // Holds digits only, at most six, because of the field's onValueChange.
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // No busy flag is set here, and a previous error stays visible until the next reply replaces
    // it. Digits are filtered again before sending.
    fun verify() {
        scope.launch {
            try {
                val r = state.api.verifyTwoFactor(pendingToken, code.filter { it.isDigit() })
                // The third argument is always true on this path.
                state.signedIn(r.getString("token"), User.from(r.getJSONObject("user")), true)
            } catch (e: ApiError) {
                error = e.message
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        // The back arrow calls state.back without sending anything.
        Bar("Two-step verification", onBack = { state.back() })
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Enter the 6-digit code from your authenticator app.",
                 Modifier.tag("otp-help"))
            OutlinedTextField(
                value = code, onValueChange = { if (it.length <= 6) code = it.filter(Char::isDigit) },
                label = { Text("Authentication code") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth().tag("otp-input"),
            )
            error?.let { Text(it, Modifier.tag("otp-error"), color = Danger) }
            Button(
                onClick = ::verify, enabled = code.length == 6,
                modifier = Modifier.fillMaxWidth().height(52.dp).tag("otp-submit"),
            ) { Text("Verify") }
        }
    }
}
