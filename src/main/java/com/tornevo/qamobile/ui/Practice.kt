/*
 * Builds the More screen and the practice pages that test automation drives. MoreScreen and the
 * fallback list in PracticeScreen turn each page key into a row that calls
 * state.open(Screen.Practice(key)). PracticeScreen then maps the key to a bar title and to one
 * page composable. Each page keeps its own state with remember, so the state is lost when the page
 * leaves composition. Most interactive elements get a string through tag(...). The form and
 * gesture helpers near the middle wrap reads and writes of individual MutableState objects, and
 * the FormState extensions apply them to one bundle of form fields.
 */
package com.tornevo.qamobile.ui

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Screen
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlin.system.exitProcess
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The practice page list and the More screen, which lists the practice pages,
// the shop links, the reset action and the about text.
private val morePages = listOf(
    Triple("gestures", "Gestures", "Tap, double tap, long press, swipe, drag and drop"),
    Triple("list", "Long list", "200 rows — scroll to find an item"),
    Triple("forms", "Forms", "Text, validation, dropdown, date, switch, checkbox, radio, slider"),
    Triple("dialogs", "Dialogs & messages", "Alert, bottom sheet, snackbar, toast, slow loader"),
    Triple("permissions", "Permissions", "A runtime permission prompt"),
    Triple("webview", "WebView (hybrid)", "The practice web site inside the app"),
    Triple("crash", "Crash", "Close the app on purpose, to test recovery"),
)

/**
 * The reset message is kept both as a raw MutableState, so resetPracticeData can write into it,
 * and as a delegate, so this screen can read it for display.
 */
@Composable
fun MoreScreen(state: AppState) {
    // When true, EnvironmentSheet is composed after and outside the scrolling Column, and the
    // callback passed to it sets this flag back to false.
    var envOpen by remember { mutableStateOf(false) }
    // Null means no reset message row is shown; only resetPracticeData writes a non-null value
    // here.
    val resetMsgState = remember { mutableStateOf<String?>(null) }
    var resetMsg by resetMsgState
    // Used only by the reset row's click handler.
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Bar("More")
        SectionTitle("PRACTICE SCREENS", Modifier.padding(horizontal = 16.dp))
        // Each entry becomes one row whose key builds both the tag and the destination. For
        // example, "forms" gives the tag "more-forms" and opens Screen.Practice("forms"), which
        // PracticeScreen routes to Forms().
        morePages.forEach { (key, title, sub) ->
            LinkRow(title, sub, "more-$key") { state.open(Screen.Practice(key)) }
        }

        SectionTitle("SHOP", Modifier.padding(horizontal = 16.dp))
        // The row shows the current environment's name and URL from state.env and only opens the
        // sheet; any change of environment happens inside EnvironmentSheet.
        LinkRow("Environment: ${state.env.name}", state.env.url, "env-current") { envOpen = true }
        // The reset runs in a coroutine tied to this screen's composition, so leaving the screen
        // cancels it. Its result arrives in resetMsg.
        LinkRow("Reset practice data",
            "Restores the whole practice shop (web and app) to its starting data",
            "reset-data") { scope.launch { resetPracticeData(state, resetMsgState) } }
        // Appears only after a reset has stored its message, and stays until this screen leaves
        // composition.
        resetMsg?.let {
            Text(it, color = Muted, modifier = Modifier.padding(16.dp).tag("reset-done"))
        }

        SectionTitle("ABOUT", Modifier.padding(horizontal = 16.dp))
        // The version text is a literal in this composable, so it must be edited here to change
        // what the "app-version" element shows.
        Text("TestverQA Mobile 1.0.3 — a practice app for mobile test automation",
            color = Muted, fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 16.dp).tag("app-version"))
        Spacer(Modifier.height(24.dp))
    }
    // Composed only while envOpen is true, and its dismiss callback is the only path shown that
    // closes it.
    if (envOpen) EnvironmentSheet(state) { envOpen = false }
}

/**
 * Supplies bar titles and the fallback index for PracticeScreen. Its keys match the when branches
 * below, and its titles differ from the ones in morePages: "list" shows "Long list · sticky" in
 * the bar but "Long list" on the More screen.
 */
private val PAGES = listOf(
    Triple("list", "Long list \u00B7 sticky", "persistent header, 500 rows"),
    Triple("forms", "Forms \u00B7 assert-text", "text input + validation copy"),
    Triple("permissions", "Permission prompts", "request / deny / change"),
    Triple("webview", "WebView page", "in-app form, second surface"),
    Triple("crash", "Crash and ANR", "methodology stress tests"),
    Triple("dialogs", "Dialogs and toasts", "transient surfaces"),
    Triple("gestures", "Gesture maze", "tap / long / double / pad"),
)

@Composable
fun PracticeScreen(state: AppState, page: String) {
    // Takes the title of the first entry whose key equals page. An unknown key such as "foo" falls
    // back to "Practice screens", and the when below shows the PAGES index for it.
    val title = PAGES.firstOrNull { it.first == page }?.second ?: "Practice screens"
    Column(Modifier.fillMaxSize()) {
        Bar(title, onBack = { state.back() })
        // Only the webview branch takes an argument: state.env.url, so the embedded page follows
        // the selected environment.
        when (page) {
            "list" -> LongList()
            "forms" -> Forms()
            "permissions" -> Permissions()
            "webview" -> WebPage(state.env.url)
            "crash" -> Crash()
            "dialogs" -> Dialogs()
            "gestures" -> Gestures()
            else -> Column(Modifier.verticalScroll(rememberScrollState())) {
                // These rows use the same "more-<key>" tags as MoreScreen, and each one reopens
                // this function with a known key.
                PAGES.forEach { (key, title, subtitle) ->
                    LinkRow(title, subtitle, "more-$key") { state.open(Screen.Practice(key)) }
                }
            }
        }
    }
}

/**
 * The caller's modifier goes first in the chain, so a pointerInput passed in wraps the sized,
 * tinted and tagged box. The background is the label colour at 12% alpha.
 */
@Composable
private fun Target(label: String, tag: String, color: Color, modifier: Modifier = Modifier) {
    // Fixed at 72dp high and full width; the label is centred in the same colour, in bold.
    Box(
        modifier.fillMaxWidth().height(72.dp).background(color.copy(alpha = 0.12f), RoundedCornerShape(16.dp)).tag(tag),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = color, fontWeight = FontWeight.Bold) }
}

/**
 * Shows a WebView that loads "<base>/login-lab/", for example base B gives B/login-lab/. A text
 * overlay covers it until the first page finishes.
 */
@Composable
private fun WebPage(base: String) {
    // Set to false by onPageFinished and never set back to true, so later navigations inside the
    // web view show no overlay.
    var loading by remember { mutableStateOf(true) }
    Box(Modifier.fillMaxSize()) {
        // The factory runs once, when the view is first created, so the URL is loaded only then; a
        // later change of base does not reload the page.
        AndroidView(factory = {
            WebView(it).apply {
                // JavaScript is enabled before loadUrl, so scripts run on the very first page
                // load.
                settings.javaScriptEnabled = true
                // The WebView callback writes Compose state, which recomposes the Box and removes
                // the overlay.
                webViewClient = object : WebViewClient() { override fun onPageFinished(v: WebView?, url: String?) { loading = false } }
                loadUrl("$base/login-lab/")
            }
        }, modifier = Modifier.fillMaxSize())
        // The Box draws later children on top, so this text covers the web view while loading is
        // true.
        if (loading) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Loading the test site...", color = Color(0xFF6F720F)) }
    }
}

// Practice area for tap, double-tap, long-press, swipe and drag-and-drop gestures.
@Composable
private fun Gestures() {
    // Only onTap is registered on this target, so every tap counts at once, without waiting to
    // rule out a double tap.
    var taps by remember { mutableIntStateOf(0) }
    // The double-tap target registers only onDoubleTap, so single taps on it change nothing.
    var doubleTaps by remember { mutableIntStateOf(0) }
    // Holds one of "Not pressed yet", "Holding..." or "Long press detected", and is driven by the
    // onPress and onLongPress handlers below.
    var longPress by remember { mutableStateOf("Not pressed yet") }
    // Holds the outcome of the last horizontal drag on the swipe card.
    var swipe by remember { mutableStateOf("Not swiped yet") }

    // --- Drag and drop state ---
    var dragOffset by remember { mutableStateOf(Offset.Zero) }       // accumulated pixel offset while dragging
    // Written only by onDragEnd of the source box.
    var dropStatus by remember { mutableStateOf("Drag the blue box onto the target") }
    // Set by onGloballyPositioned on the target box. It stays null until that box has been laid
    // out, and onDragEnd reports that case.
    var dropZone: LayoutCoordinates? by remember { mutableStateOf(null) }   // drop-zone bounds on screen
    // Written by onGloballyPositioned on the source box, from its positionInWindow.
    var sourcePos by remember { mutableStateOf(Offset.Zero) }      // source box top-left on screen at rest

    // verticalScroll comes before padding, so the 16dp padding scrolls together with the content.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // With the key Unit, the gesture coroutine is kept across recompositions. The handlers
        // write through the delegated state, so they never hold a stale value.
        Target("Tap me", "tap-target", Sky, Modifier.pointerInput(Unit) {
            detectTapGestures(onTap = { taps += 1 })
        })
        // Reads taps, so each tap recomposes this text.
        Text("Taps: $taps", Modifier.tag("tap-count"))

        Target("Double tap me", "double-tap-target", Violet, Modifier.pointerInput(Unit) {
            detectTapGestures(onDoubleTap = { doubleTaps += 1 })
        })
        Text("Double taps: $doubleTaps", Modifier.tag("double-tap-count"))

        // onPress runs at each press down and sets "Holding...". tryAwaitRelease suspends until
        // the pointer lifts, returning true, or the gesture is cancelled, returning false. Only a
        // cancel that happens while the text still says "Holding..." resets it, so "Long press
        // detected" survives its own release.
        Target("Press and hold", "long-press-target", Emerald, Modifier.pointerInput(Unit) {
            detectTapGestures(
                onLongPress = { longPress = "Long press detected" },
                onPress = {
                    longPress = "Holding..."
                    val released = tryAwaitRelease()
                    if (!released && longPress == "Holding...") longPress = "Not pressed yet"
                },
            )
        })
        // Reads longPress, the value the long-press target's handlers update.
        Text(longPress, Modifier.tag("long-press-status"))

        // acc sums the horizontal deltas of one drag in pixels; it is cleared at each drag start
        // and judged at drag end.
        Target("Swipe left or right", "swipe-card", Color(0xFFEA580C), Modifier.pointerInput(Unit) {
            // Local to the pointerInput block, so it lives as long as the gesture coroutine, not
            // across recompositions of Gestures.
            var acc = 0f
            detectHorizontalDragGestures(
                onDragStart = { acc = 0f },
                onHorizontalDrag = { change, amount -> change.consume(); acc += amount },
                onDragEnd = {
                    swipe = when {
                        // The threshold is 80 pixels either way. For example, deltas of -50 then
                        // -40 give -90, so "Swiped left"; a total of +60 gives "Not swiped yet",
                        // which also clears an earlier result.
                        acc < -80f -> "Swiped left"
                        acc > 80f -> "Swiped right"
                        else -> "Not swiped yet"
                    }
                },
            )
        })
        // Reads swipe, the value the swipe card's onDragEnd sets.
        Text(swipe, Modifier.tag("swipe-status"))

        // The section below keeps its own state: dragOffset, sourcePos, dropZone and dropStatus.
        SectionTitle("DRAG AND DROP")
        // A 200dp area. The target is aligned bottom-end, and the source has no alignment, so it
        // rests at the top-start until it is offset.
        Box(Modifier.fillMaxWidth().height(200.dp)) {
            // Drop target (positioned at the bottom-end of the area)
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .size(110.dp)
                    .border(2.dp, Emerald, RoundedCornerShape(16.dp))
                    .onGloballyPositioned { dropZone = it }
                    .tag("drop-zone"),
                contentAlignment = Alignment.Center,
            ) { Text("Drop here", color = Emerald) }

            // Draggable source box
            Box(
                Modifier
                    .offset { IntOffset(dragOffset.x.roundToInt(), dragOffset.y.roundToInt()) }
                    .size(72.dp)
                    .background(Sky, RoundedCornerShape(14.dp))
                    .onGloballyPositioned {
                        // Remember where the source sits at rest (screen coords of its top-left).
                        sourcePos = Offset(it.positionInWindow().x, it.positionInWindow().y)
                    }
                    .pointerInput(Unit) {
                        // onDrag adds each movement to dragOffset, which the offset lambda reads
                        // at placement, so the box follows the finger without recomposition.
                        // onDragEnd decides between a snap and a return.
                        detectDragGestures(
                            onDrag = { change, amount ->
                                change.consume()
                                dragOffset += amount
                            },
                            onDragEnd = {
                                // Where is the source's VISUAL top-left now? resting + accumulated drag.
                                val vx = sourcePos.x + dragOffset.x
                                val vy = sourcePos.y + dragOffset.y
                                val w = 72f
                                val h = 72f

                                dropStatus = when (val zone = dropZone) {
                                    // Reached if a drag ends before the target box has ever been
                                    // laid out.
                                    null -> "Drop zone not measured yet"
                                    else -> {
                                        // Takes the target's rectangle in root coordinates for the
                                        // overlap test.
                                        val bounds = zone.boundsInRoot()
                                        // Snap into the drop zone when the box overlaps it at all.
                                        val overlap = !(vx + w < bounds.left || vx > bounds.right || vy + h < bounds.top || vy > bounds.bottom)
                                        // The test uses strict comparisons, so touching edges
                                        // count as overlap. For example, vx=100 and w=72 give a
                                        // right edge of 172, and with bounds.left at 172, 172 <
                                        // 172 is false, so the box is treated as dropped.
                                        if (overlap) {
                                            // Chooses the offset that centres the box in the zone.
                                            // For example, bounds.left=300 and width=110 with w=72
                                            // give a target x of 300+19=319; with sourcePos.x=16,
                                            // dragOffset.x becomes 303. The y value is worked out
                                            // the same way.
                                            dragOffset = Offset(bounds.left + (bounds.width - w) / 2f - sourcePos.x, bounds.top + (bounds.height - h) / 2f - sourcePos.y)
                                            "Dropped in zone"
                                        } else {
                                            // A zero offset sends the box back to its resting
                                            // place in the top-start corner.
                                            dragOffset = Offset.Zero
                                            "Drop it back in the zone with the green box"
                                        }
                                    }
                                }
                            },
                        )
                    }
                    .tag("drag-source"),
            )
        }
        // Shows the last drop outcome, or the initial hint before any drag has ended.
        Text(dropStatus, Modifier.tag("drop-status"))
    }
}

/** Reads an int counter of the Gestures screen. */
private fun gestureIntValue(state: MutableIntState): Int = state.intValue

/** Reads a text state of the Gestures screen. */
private fun gestureTextValue(state: MutableState<String>): String = state.value

/**
 * Reading .value inside composition or a layout lambda subscribes that scope to later writes.
 */
private fun gestureOffsetValue(state: MutableState<Offset>): Offset = state.value

/**
 * A write here schedules recomposition or relayout of any scope that read this state.
 */
private fun setGestureOffsetValue(state: MutableState<Offset>, offset: Offset) {
    state.value = offset
}

/**
 * Returns the Rect last stored by recordGestureBounds.
 */
private fun gestureRectValue(state: MutableState<Rect>): Rect = state.value

/** Stores the node's bounds in window coordinates. */
private fun recordGestureBounds(state: MutableState<Rect>, coordinates: LayoutCoordinates) {
    // Stores the rectangle in window coordinates, the same space that positionInWindow uses.
    state.value = coordinates.boundsInWindow()
}

/** Rounds the dragged offset to whole pixels for Modifier.offset. */
private fun Density.gestureDragOffset(state: MutableState<Offset>): IntOffset =
    IntOffset(state.value.x.roundToInt(), state.value.y.roundToInt())

/** Stores the centre of the node's bounds in window coordinates. */
private fun recordGestureCenter(state: MutableState<Offset>, coordinates: LayoutCoordinates) {
    // Stores the centre of the window bounds. For example, bounds from x=100 to x=172 give x=136.
    setGestureOffsetValue(state, coordinates.boundsInWindow().center)
}

/**
 * Shows a lazily built list of 200 numbered rows under a header that names the last tapped row.
 */
@Composable
private fun LongList() {
    // Only row taps change this value, and it resets to "Tap a row" when the page is composed
    // again.
    var picked by remember { mutableStateOf("Tap a row") }
    Column(modifier = Modifier.fillMaxSize()) {
        Text(
            text = picked,
            modifier = Modifier.padding(16.dp).tag("list-picked"),
            fontWeight = FontWeight.Bold,
        )
        // Only rows near the viewport are composed, so a row such as "list-item-150" exists only
        // after the list has been scrolled to it.
        LazyColumn(modifier = Modifier.fillMaxSize().tag("long-list")) {
            // Index 0..199 maps to the numbers 1..200 shown and used in the tags.
            items(200) { index ->
                val number = index + 1
                // The background comes before padding, so the white fills the whole row and the
                // padding sits inside it.
                Text(
                    text = "Item $number",
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .pointerInput(number) {
                            // pointerInput is keyed by number, so a reused slot that now shows
                            // another number restarts the detector with the right label.
                            detectTapGestures(onTap = { picked = "Item $number" })
                        }
                        .padding(horizontal = 16.dp, vertical = 14.dp)
                        .tag("list-item-$number"),
                )
                // A divider follows each row, including the last.
                HorizontalDivider()
            }
        }
    }
}

/**
 * Most fields are held as raw MutableState objects. The errors map is keyed by "name", "email" and
 * "terms"; editing a field removes only its own key, and Submit rebuilds the whole map.
 */
@Composable
private fun Forms() {
    // Empty until typed; Submit treats a blank value as missing.
    val name = remember { mutableStateOf("") }
    // Submit here requires only that the value contains "@".
    val email = remember { mutableStateOf("") }
    // Holds one of the four codes in the dropdown, or "" before a choice.
    val country = remember { mutableStateOf("") }
    // Opened by the country button and closed either by a choice or by dismissing the menu.
    var countryOpen by remember { mutableStateOf(false) }
    // Empty until the dialog's OK sets it to a YYYY-MM-DD text.
    val date = remember { mutableStateOf("") }
    // While true, DatePickerDialog is composed after the Column.
    var datePickerOpen by remember { mutableStateOf(false) }
    // Optional, with no validation; it is only reported in the submit text.
    val newsletter = remember { mutableStateOf(false) }
    // Submit sets a "terms" error while this is false.
    val terms = remember { mutableStateOf(false) }
    // Starts as "basic", so a plan is always selected.
    val plan = remember { mutableStateOf("basic") }
    // Starts at 3. The slider runs from 1 to 10 with steps=8, which adds eight stops between the
    // ends, so only the whole numbers 1 to 10 can be chosen.
    val seats = remember { mutableFloatStateOf(3f) }
    // A map from field key to message; "name" in errors.value drives each field's isError.
    val errors = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Null hides the result text; Submit sets it only when no errors are found.
    val submitted = remember { mutableStateOf<String?>(null) }
    // Held by this composable rather than by the dialog, so reopening the dialog shows the last
    // selection.
    val datePickerState = rememberDatePickerState()

    // imePadding adds room for the on-screen keyboard, so the lower fields can be scrolled above
    // it.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Text input with validation
        OutlinedTextField(
            name.value, { name.value = it; errors.value = errors.value - "name" },
            label = { Text("Full name") },
            supportingText = errors.value["name"]?.let { msg -> { Text(msg) } },
            isError = "name" in errors.value,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().tag("form-name")
        )
        // Uses the email keyboard type, and each edit removes only the "email" error.
        OutlinedTextField(
            email.value, { email.value = it; errors.value = errors.value - "email" },
            label = { Text("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            supportingText = errors.value["email"]?.let { msg -> { Text(msg) } },
            isError = "email" in errors.value,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().tag("form-email")
        )

        // Dropdown
        Box {
            // The button text shows the chosen code, or "Select country" while country is empty.
            OutlinedButton({ countryOpen = true }, Modifier.fillMaxWidth().tag("form-country")) {
                Text(country.value.ifEmpty { "Select country" })
            }
            // The menu is anchored to the button through the shared Box; tapping outside closes it
            // without changing country.
            DropdownMenu(countryOpen, { countryOpen = false }, modifier = Modifier.popupIds()) {
                // Choosing an item stores its code and closes the menu in the same click.
                listOf("US", "UA", "DE", "UK").forEach { c ->
                    DropdownMenuItem(text = { Text(c) }, onClick = { country.value = c; countryOpen = false })
                }
            }
        }

        // Date picker
        OutlinedButton({ datePickerOpen = true }, Modifier.fillMaxWidth().tag("form-date")) {
            // Shows the text written by the dialog's OK, or "Pick a date" while empty.
            Text(date.value.ifEmpty { "Pick a date" })
        }

        // Switch
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The switch writes newsletter directly and never touches errors.
            Switch(
                newsletter.value, { newsletter.value = it },
                modifier = Modifier.tagged("form-newsletter", "Newsletter")
            )
            // The label text is not clickable; only the Switch itself toggles.
            Spacer(Modifier.size(10.dp)); Text("Send me the newsletter")
        }

        // Checkbox
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Any toggle, including unchecking, clears the terms error; the next Submit checks it
            // again.
            Checkbox(
                terms.value, {
                    terms.value = it
                    // Removes only the "terms" key and leaves the name and email errors as they
                    // are.
                    errors.value = errors.value - "terms"
                },
                modifier = Modifier.tagged("form-terms", "Accept terms")
            )
            // The label takes the Danger colour while a terms error is present, along with the
            // message below.
            Text("I accept the terms", color = if ("terms" in errors.value) Danger else Color.Unspecified)
        }
        // Appears only while a "terms" error exists, below the checkbox row.
        errors.value["terms"]?.let { Text(it, Modifier.tag("form-error-terms"), color = Danger, fontSize = 12.sp) }

        // Radio
        Text("Plan", fontWeight = FontWeight.SemiBold)
        // The three options are drawn from this list, and the selection is recomputed at each
        // recomposition from plan.value.
        listOf("basic", "pro", "team").forEach { p ->
            val sel = plan.value == p
            Row(
                Modifier
                    .fillMaxWidth()
                    .optionRow(sel) { plan.value = p }
                    .tag("form-plan-$p"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a null onClick the radio button itself is not clickable, so selection goes
                // through the row's optionRow handler.
                RadioButton(sel, null)
                // Capitalises only the first letter, for example "pro" becomes "Pro".
                Text(p.replaceFirstChar { it.uppercase() })
            }
        }

        // Slider
        Text("Seats: ${seats.value.roundToInt()}", modifier = Modifier.tag("form-slider-value"))
        // onValueChange stores the raw float, and the label and submit text round it with
        // roundToInt.
        Slider(
            value = seats.value,
            onValueChange = { seats.value = it },
            valueRange = 1f..10f,
            steps = 8,
            modifier = Modifier.tag("form-slider")
        )

        // Validate & submit
        Button(
            onClick = {
                val e = mutableMapOf<String, String>()
                if (name.value.isBlank()) e["name"] = "Name is required"
                if (!email.value.contains("@")) e["email"] = "Enter a valid email"
                if (!terms.value) e["terms"] = "You must accept"
                errors.value = e
                submitted.value = if (e.isEmpty())
                    "Submitted: ${name.value}, ${country.value.ifEmpty { "—" }}, ${date.value.ifEmpty { "—" }}, newsletter=${newsletter.value}, plan=${plan.value}, seats=${seats.value.roundToInt()}"
                else null
            },
            modifier = Modifier.fillMaxWidth().height(50.dp).tag("form-submit")
        ) { Text("Submit") }

        // Set by Submit, which checks for a blank name, an email without "@" and unchecked terms.
        // It replaces errors with that map and writes this text only when the map is empty. For
        // example, "Ann" with no country, no date, plan basic and 3 seats gives "Submitted: Ann,
        // —, —, newsletter=false, plan=basic, seats=3".
        submitted.value?.let { Text(it, Modifier.tag("form-result"), color = Emerald, fontWeight = FontWeight.SemiBold) }
        // Leaves space at the end of the scroll so the result text is not at the very edge.
        Spacer(Modifier.height(24.dp))
    }

    // Composed outside the scrolling Column, so the dialog does not depend on the scroll position.
    if (datePickerOpen) {
        // OK stores a date only when the picker has a selection, and closes the dialog either way;
        // Cancel and dismissal leave date unchanged.
        DatePickerDialog(
            onDismissRequest = { datePickerOpen = false },
            modifier = Modifier.popupIds(),
            confirmButton = {
                TextButton(
                    onClick = {
                        val millis = datePickerState.selectedDateMillis
                        if (millis != null) {
                            // Calendar.getInstance uses the device's default time zone to split
                            // millis into fields.
                            val cal = Calendar.getInstance().apply { timeInMillis = millis }
                            // Calendar.MONTH is zero-based, so index 2 becomes "03", and padStart
                            // makes day 7 "07".
                            date.value = "${cal.get(Calendar.YEAR)}-${(cal.get(Calendar.MONTH) + 1).toString().padStart(2, '0')}-${cal.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0')}"
                        }
                        datePickerOpen = false
                    }
                ) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { datePickerOpen = false }) { Text("Cancel") } }
        ) { DatePicker(datePickerState) }
    }
}

// The form's helper readers and writers, the error, country, date and terms widgets, and the
// submit and date picker handlers.

private fun setName(state: MutableState<String>, s: String) { state.value = s }
/**
 * Like each setter in this group, this makes a plain write to one state object; any scope that
 * read it is recomposed.
 */
private fun setEmail(state: MutableState<String>, s: String) { state.value = s }
/**
 * Writes the country name or code given; there is no check against the option list.
 */
private fun setCountry(state: MutableState<String>, s: String) { state.value = s }
/**
 * Stores the given text as it is; callers do the formatting.
 */
private fun setDate(state: MutableState<String>, s: String) { state.value = s }
/**
 * Accepts any string; the radio rows in Forms only pass "basic", "pro" or "team".
 */
private fun setPlan(state: MutableState<String>, s: String) { state.value = s }
/**
 * Uses floatValue, so the float is written without boxing.
 */
private fun setSeats(state: MutableFloatState, f: Float) { state.floatValue = f }
/**
 * Replaces the whole map. Callers pass a new map, such as errors minus one key, so nothing is
 * mutated in place.
 */
private fun setErrors(state: MutableState<Map<String, String>>, map: Map<String, String>) { state.value = map }
/**
 * Null hides the submit result.
 */
private fun setSubmitted(state: MutableState<String?>, s: String?) { state.value = s }

/**
 * This reader and the others below return the current value and subscribe the caller when they are
 * read in composition.
 */
private fun nameValue(name: MutableState<String>) = name.value

private fun emailValue(email: MutableState<String>) = email.value

private fun countryValue(country: MutableState<String>) = country.value

/**
 * The boolean pair for the country menu's open state.
 */
private fun isCountryExpanded(expanded: MutableState<Boolean>) = expanded.value
/**
 * Writing true or false recomposes whatever reads the menu's expanded flag.
 */
private fun setCountryExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

/**
 * Returns the stored date text, or "" before one is chosen.
 */
private fun dateValue(date: MutableState<String>) = date.value

/**
 * The boolean pair for the date dialog's open state.
 */
private fun isDateOpen(dateOpen: MutableState<Boolean>) = dateOpen.value
/**
 * Set to true by openDatePicker, and to false by the dialog's OK, Cancel and dismiss paths.
 */
private fun setDateOpen(dateOpen: MutableState<Boolean>, value: Boolean) {
    dateOpen.value = value
}

/**
 * Read by onSubmit for the "on"/"off" word.
 */
private fun isNewsletterOn(newsletter: MutableState<Boolean>) = newsletter.value
/**
 * Used only by onNewsletterChanged; this flag has no validation.
 */
private fun setNewsletterOn(newsletter: MutableState<Boolean>, value: Boolean) {
    newsletter.value = value
}

/**
 * onSubmit treats false as a "terms" error.
 */
private fun isTermsAccepted(terms: MutableState<Boolean>) = terms.value
/**
 * Toggling through onTermsChanged also clears the terms error.
 */
private fun setTermsAccepted(terms: MutableState<Boolean>, value: Boolean) {
    terms.value = value
}

/**
 * Returns the selected plan key as stored.
 */
private fun planValue(plan: MutableState<String>) = plan.value

/**
 * Returns the raw slider float; onSubmit rounds it.
 */
private fun seatsValue(seats: MutableFloatState) = seats.floatValue

/**
 * Returns the current error map; an empty map means no field is flagged.
 */
private fun errorsValue(errors: MutableState<Map<String, String>>) = errors.value

/**
 * Null while no successful submit is recorded.
 */
private fun submittedValue(submitted: MutableState<String?>) = submitted.value

/**
 * Bundles the twelve state objects of a form, so the extension functions below can read and write
 * them through one receiver. As a data class, its equals and hashCode come from these twelve
 * properties.
 */
private data class FormState(
    val name: MutableState<String>,
    val email: MutableState<String>,
    val country: MutableState<String>,
    val countryExpanded: MutableState<Boolean>,
    val date: MutableState<String>,
    val dateOpen: MutableState<Boolean>,
    val newsletter: MutableState<Boolean>,
    val terms: MutableState<Boolean>,
    val plan: MutableState<String>,
    val seats: MutableFloatState,
    val errors: MutableState<Map<String, String>>,
    val submitted: MutableState<String?>,
)

/**
 * Writes the new text, then drops only the "name" error, so the message disappears as soon as the
 * user types.
 */
private fun FormState.onNameChanged(value: String) {
    setName(name, value)
    /**
     * Removing a missing key from a map gives a map with the same contents.
     */
    setErrors(errors, errorsValue(errors) - "name")
}

@Composable
private fun FormState.nameError(error: String) {
    // Shows the message with the "form-error-name" tag and no colour of its own.
    Text(error, modifier = Modifier.tag("form-error-name"))
}

private fun FormState.onEmailChanged(value: String) {
    setEmail(email, value)
    setErrors(errors, errorsValue(errors) - "email")
}

@Composable
private fun FormState.emailError(error: String) {
    // Same as nameError, but with the "form-error-email" tag.
    Text(error, modifier = Modifier.tag("form-error-email"))
}

private fun FormState.openCountryMenu() {
    // Sets countryExpanded to true; closeCountryMenu and each option's pick set it back to false.
    setCountryExpanded(countryExpanded, true)
}

@Composable
private fun FormState.countryLabel() {
    // isBlank treats a value of only spaces as empty, so the placeholder "Choose a country" shows.
    Text(
        if (countryValue(country).isBlank()) "Choose a country"
        else countryValue(country),
    )
}

private fun FormState.closeCountryMenu() {
    // Used when the menu is dismissed without a choice; country keeps its value.
    setCountryExpanded(countryExpanded, false)
}

@Composable
private fun FormState.countryMenu() {
    // These options are full country names, and each item's tag is built from slug(name).
    listOf("India", "United States", "United Kingdom", "Germany", "Japan").forEach { name ->
        // remember(name) keeps one handler per option so nothing is re-created
        // on each recomposition.
        val pick = remember(name) {
            {
                // Stores the name first, then closes the menu in the same click.
                setCountry(country, name)
                setCountryExpanded(countryExpanded, false)
            }
        }
        // One item per name, and each item's onClick is that name's remembered pick lambda.
        DropdownMenuItem(
            text = { Text(name) },
            onClick = pick,
            modifier = Modifier.tag("country-option-${slug(name)}"),
        )
    }
}

private fun FormState.openDatePicker() {
    // Only opens the dialog; the date itself is written by DatePickerOkButton.
    setDateOpen(dateOpen, true)
}

@Composable
private fun FormState.dateLabel() {
    // Shows "Pick a start date" while the date is blank.
    Text(
        if (dateValue(date).isBlank()) "Pick a start date" else dateValue(date),
    )
}

private fun FormState.onNewsletterChanged(value: Boolean) {
    // Has no error key to clear, unlike the name, email and terms handlers.
    setNewsletterOn(newsletter, value)
}

private fun FormState.onTermsChanged(value: Boolean) {
    // Stores the new value, then clears the "terms" error for either value.
    setTermsAccepted(terms, value)
    setErrors(errors, errorsValue(errors) - "terms")
}

private fun FormState.onPlanSelected(value: String) {
    // Stores the plan key as given.
    setPlan(plan, value)
}

private fun FormState.onSeatsChanged(value: Float) {
    // Stores the unrounded slider value.
    setSeats(seats, value)
}

/**
 * Builds a new error map in the order name, email, terms. It replaces errors with that map, so
 * fields that were fixed lose their old messages. It sets the result only when the map is empty.
 */
private fun FormState.onSubmit() {
    // linkedMapOf keeps insertion order, so iteration follows the order of the checks.
    val fresh = linkedMapOf<String, String>()
    if (nameValue(name).isBlank()) fresh["name"] = "Name is required"
    if (!emailValue(email).matches(Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$"))) {
        fresh["email"] = "Enter a valid email"
    }
    // The terms message here is "Accept the terms".
    if (!isTermsAccepted(terms)) fresh["terms"] = "Accept the terms"
    // Written before submitted, so the errors and the result update from the same click.
    setErrors(errors, fresh)

    // This local shadows the seats property for the rest of the function; roundToInt rounds 2.5 up
    // to 3.
    val seats = seatsValue(seats).roundToInt()
    setSubmitted(
        submitted,
        if (fresh.isEmpty()) {
            "Submitted: ${nameValue(name)} · ${emailValue(email)} · " +
                "${countryValue(country).ifBlank { "no country" }} · " +
                "${dateValue(date).ifBlank { "no date" }} · " +
                "newsletter ${if (isNewsletterOn(newsletter)) "on" else "off"} · " +
                "${planValue(plan)} · $seats seats"
        } else {
            // Any error clears an earlier success text.
            null
        },
    )
}

private fun FormState.dismissDatePicker() {
    // Closes the dialog without touching the date.
    setDateOpen(dateOpen, false)
}

@Composable
private fun FormState.DatePickerOkButton(pickerState: DatePickerState) {
    // Keyed on pickerState, so the handler is rebuilt only when a different picker state is passed
    // in.
    val confirm = remember(pickerState) {
        {
            // With no selection, the date is left unchanged but the dialog still closes.
            pickerState.selectedDateMillis?.let { millis ->
                // UTC here keeps the chosen day stable across time zones.
                val fmt = SimpleDateFormat("dd MMM yyyy", Locale.US)
                // The pattern "dd MMM yyyy" with Locale.US gives a two-digit day, an English
                // three-letter month and a four-digit year.
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                setDate(date, fmt.format(Date(millis)))
            }
            // Runs whether or not a date was chosen.
            setDateOpen(dateOpen, false)
        }
    }
    // Tagged "date-ok".
    TextButton(onClick = confirm, modifier = Modifier.tag("date-ok")) { Text("OK") }
}

@Composable
private fun FormState.DatePickerCancelButton() {
    // remember has no key, so the lambda keeps the FormState receiver from the first composition.
    val dismiss = remember { { dismissDatePicker() } }
    // Tagged "date-cancel".
    TextButton(onClick = dismiss, modifier = Modifier.tag("date-cancel")) {
        Text("Cancel")
    }
}

@Composable
private fun ColumnScope.DatePickerContent(pickerState: DatePickerState) {
    // Shows the picker bound to the given state, tagged "date-picker".
    DatePicker(
        state = pickerState,
        modifier = Modifier.tag("date-picker"),
    )
}

/**
 * Shows a scrollable tab row and the content of the selected tab. index starts at 0 and is not
 * tied to the list, so tabs must hold at least index+1 entries, and an empty list fails at
 * tabs[0].
 */
@Composable
fun CommonTabs(tabs: List<Pair<String, @Composable () -> Unit>>) {
    // Remembered without a key, so it keeps its value when tabs changes.
    var index by remember { mutableIntStateOf(0) }
    Column {
        // edgePadding of 8dp insets the first and last tabs from the row's ends.
        ScrollableTabRow(selectedTabIndex = index, edgePadding = 8.dp) {
            // Each tab sets index to its own position; maxLines = 1 keeps each label on one line.
            tabs.forEachIndexed { i, (label, _) ->
                Tab(selected = index == i, onClick = { index = i }, text = { Text(label, maxLines = 1) })
            }
        }
        // Only the selected tab's content is composed.
        Box(Modifier.fillMaxSize()) { tabs[index].second() }
    }
}

// The Dialogs & Sheets practice page:
//  - a centred confirmation alert (AlertDialog)
//  - a modal BottomSheet with share options
//  - a Snackbar and a native Toast (Toast is Android-only)
private val shareOptions = listOf("Email", "Message", "Copy link")

/**
 * Shows an alert, a share bottom sheet, a snackbar, a toast, a timed loader and a second share
 * sheet. The alert and both sheets report through dialogResult, and each one is composed after the
 * Column while its flag is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Dialogs() {
    // Any of the alert's three exits sets this back to false.
    var alertOpen by remember { mutableStateOf(false) }
    // Cleared by dismissing the sheet or by tapping an option.
    var sheetOpen by remember { mutableStateOf(false) }
    // Remembered so the same host holds snackbars across recompositions.
    val snackbar = remember { SnackbarHostState() }
    // Runs showSnackbar and is cancelled when this page leaves composition.
    val scope = rememberCoroutineScope()
    // The Android context for the toast.
    val context = LocalContext.current
    // Kept as a raw state so it can be passed to detectTapToShare, and read below through the
    // delegate.
    val dialogResultState = remember { mutableStateOf("No dialog result yet") }
    var dialogResult by dialogResultState
    // Starts the three-second wait when set to true.
    var loading by remember { mutableStateOf(false) }
    // Set by the effect when the wait ends, and cleared at each new start.
    var loaded by remember { mutableStateOf(false) }

    // Also kept raw for detectTapToShare, which receives it along with dialogResultState.
    val shareSheetState = remember { mutableStateOf(false) }
    var shareSheetOpen by shareSheetState
    // Set to false by the Share button.
    var shareAlertOpen by remember { mutableStateOf(false) }

    // Simulated async load: finishes three seconds after it starts
    LaunchedEffect(loading) {
        // The effect restarts each time loading changes. When loading is true it waits 3000 ms,
        // then flips both flags, which restarts it once more with nothing to do. Leaving the page
        // during the wait cancels it, so loaded is never set.
        if (loading) { delay(3000); loading = false; loaded = true }
    }

    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Shown in the muted colour above the heading.
        Text("This is the scaffolding of ", color = Muted)
        Text("Dialogs, sheets, snackbars & toasts", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Mobile 'OK' boxes behave differently from desktop ones. The alert here uses your own design system styling so Appium can find its buttons by name.", style = MaterialTheme.typography.bodyMedium, color = Muted)
        Text("Confirmation alert", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
        Button(
            onClick = { alertOpen = true },
            modifier = Modifier.tag("btn-open-alert"),
        ) { Text("Show alert") }
        // Shows the last outcome written by the alert, by the first sheet or by the share chooser.
        Text(dialogResult, modifier = Modifier.tag("dialog-result"), color = Muted)
        Text("Modal bottom sheet", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
        Button(
            onClick = { sheetOpen = true },
            modifier = Modifier.tag("btn-open-sheet"),
        ) { Text("Open sheet") }
        Text("Snackbar & toast", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
        // showSnackbar suspends until the snackbar is dismissed or its action is tapped, so it
        // runs in a coroutine; its result is not used.
        Button(
            onClick = {
                scope.launch { snackbar.showSnackbar("Item archived", actionLabel = "Undo") }
            },
            modifier = Modifier.tag("btn-snackbar"),
        ) { Text("Show snackbar") }
        // A long toast shown through the Android Toast API, using the context from LocalContext.
        Button(
            onClick = { Toast.makeText(context, "This is a toast", Toast.LENGTH_LONG).show() },
            modifier = Modifier.tag("btn-toast"),
        ) { Text("Show toast") }
        // Disabled while loading, so the wait cannot be restarted halfway; it clears loaded before
        // starting.
        Button(modifier = Modifier.fillMaxWidth().tag("show-loader"), enabled = !loading, onClick = {
            loaded = false; loading = true
        }) { Text("Start async load") }
        // Shown only during the three-second wait.
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth().tag("loader"))
        // Shown after the wait completes, until the next start.
        if (loaded) Text("Loaded!", modifier = Modifier.tag("loader-done"), color = Emerald, fontWeight = FontWeight.Bold)
        // The host sits inside the scrolling Column, so the snackbar appears at this position in
        // the content.
        SnackbarHost(snackbar)
        // --- Share chooser -------------------
        Text("Share chooser (system OS picker)", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
        Text("Opens a native OS system dialog you don't build by hand, but still drive from automation. On Android it's the system share chooser itself — exactly what share_sim and mobile.shell open with real intents; here this button opens it as an in-app system-style sheet so the flow runs without a device share target.", color = Muted)
        // Opens only the share chooser sheet.
        Button(
            onClick = {
                shareAlertOpen = false
                shareSheetOpen = true
            },
            modifier = Modifier.tag("btn-share"),
        ) { Text("Share") }
    }

    // The three exits give three results: a tap outside or back gives "Dismissed", OK gives
    // "Confirmed", and Cancel gives "Cancelled".
    if (alertOpen) {
        AlertDialog(
            onDismissRequest = {
                alertOpen = false
                dialogResult = "Dismissed"
            },
            title = { Text("Upgrade to Pro?") },
            text = { Text("You'll get unlimited projects and priority support.") },
            confirmButton = {
                Button(
                    onClick = {
                        alertOpen = false
                        dialogResult = "Confirmed"
                    },
                    modifier = Modifier.tag("alert-ok"),
                ) { Text("OK") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        alertOpen = false
                        dialogResult = "Cancelled"
                    },
                    modifier = Modifier.tag("alert-cancel"),
                ) { Text("Cancel") }
            },
        )
    }

    // Dismissing the sheet only closes it and leaves dialogResult unchanged.
    if (sheetOpen) {
        ModalBottomSheet(onDismissRequest = { sheetOpen = false }) {
            Column(Modifier.padding(bottom = 32.dp)) {
                Text("Share with", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
                // One row per entry of shareOptions.
                for (option in shareOptions) {
                    // Tapping an option dismisses the sheet and records the choice.
                    Text(option, modifier = Modifier.fillMaxWidth().pointerInput(option) {
                        // The trailing lambda of detectTapGestures is its onTap handler.
                        detectTapGestures {
                            sheetOpen = false
                            // For example, the "Message" row gives "Shared to Message".
                            dialogResult = "Shared to $option"
                        }
                    }.padding(horizontal = 16.dp, vertical = 14.dp).tag("sheet-option-${slug(option)}"))
                }
            }
        }
    }

    // A second sheet built from the same options, with its own flag and "share-option-" tags.
    if (shareSheetOpen) {
        // The in-app share chooser: an option records "Shared via <option>" and closes it.
        ModalBottomSheet(onDismissRequest = { shareSheetOpen = false }, modifier = Modifier.popupIds().tag("share-sheet")) {
            Column(Modifier.padding(bottom = 32.dp)) {
                for (option in shareOptions) {
                    // detectTapToShare gets the option and both raw state objects, which is why
                    // they were kept as MutableState above.
                    Text(option, Modifier.fillMaxWidth().pointerInput(option) { detectTapToShare(option, dialogResultState, shareSheetState) }
                        .padding(horizontal = 16.dp, vertical = 14.dp).tag("share-option-${slug(option)}"))
                }
            }
        }
    }
}

// --- Permissions ----------------------------------------------------------
// Asks for the camera permission through the AndroidX Activity result-contract
// API and shows the current grant status.
@Composable
private fun Permissions() {
    // Used for both the permission check and nothing else on this page.
    val context = LocalContext.current

    // Checks the current grant each time it is called; here it is called only for the initial
    // status.
    fun granted(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

    // Computed once when the page enters composition, so a grant changed elsewhere while the page
    // is open is not shown until the launcher reports.
    var status by remember {
        mutableStateOf(if (granted()) "Camera permission: granted" else "Camera permission: not asked yet")
    }
    // The callback gets true for granted and false for denied.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        status = if (ok) "Camera permission: granted" else "Camera permission: denied"
    }
    // No scroll modifier; the content is short enough to fit.
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("The app asks for the camera permission. It never uses the camera \u2014 it's only here so tests can handle the system prompt.", color = Muted)
        // If the permission is already granted, RequestPermission returns true without showing the
        // system prompt.
        Button(
            onClick = { launcher.launch(Manifest.permission.CAMERA) },
            modifier = Modifier.fillMaxWidth().tag("request-camera"),
        ) { Text("Request camera permission") }
        // Shows the status text for tests to read.
        Text(status, modifier = Modifier.tag("permission-status"), fontWeight = FontWeight.Bold)
    }
}

// Crash screen of the Practice section.

@Composable
private fun Crash() {
    // Opens the confirmation dialog; it is not remembered across leaving the page.
    var confirm by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Explains the button for the user.
        Text("This closes the app on purpose, so you can test how a run recovers from a crash.", color = Muted)
        // Only opens the dialog; nothing ends the process until it is confirmed.
        Button(
            onClick = { confirm = true },
            modifier = Modifier.fillMaxWidth().tag("crash-app")
        ) { Text("Close the app") }
    }

    // Composed after the Column while confirm is true.
    if (confirm) {
        // The confirm button calls exitProcess(1), which ends the process at once with status 1;
        // the cancel button and dismissal only clear confirm.
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextButton(onClick = { exitProcess(1) }, modifier = Modifier.tag("confirm-crash")) {
                    // Drawn in the Danger colour.
                    Text("Keep going", color = Danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }, modifier = Modifier.tag("cancel-crash")) { Text("Cancel") }
            },
            title = { Text("Close the app?") },
            modifier = Modifier.popupIds().tag("crash-dialog")
        )
    }
}
