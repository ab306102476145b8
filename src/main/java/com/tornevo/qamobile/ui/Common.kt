/*
 * Holds the app's shared Compose look and small reusable screen pieces. The named colors feed the
 * AppColors scheme that AppTheme installs, and they also tint the category tiles. The test-tag
 * modifiers put one fixed prefix before every id, and popupIds turns on testTagsAsResourceId so
 * those tags are exposed as resource ids. The bar, loading, error, tile and section composables
 * use these tags and colors, giving each screen the same layout and the same ids for UI tests to
 * find.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** ===== Design system & UI atoms ===== */
val Navy = Color(0xFF0F172A)
val Sky = Color(0xFF0284C7)
val Violet = Color(0xFF7C3AED)
val Emerald = Color(0xFF059669)
val Danger = Color(0xFFDC2626)
val Muted = Color(0xFF64748B)
/**
 * Light scheme only: primary, secondary and tertiary map to Sky, Violet and Emerald, with Navy
 * text on a white surface.
 */
val AppColors = lightColorScheme(primary = Sky, onPrimary = Color.White, secondary = Violet, tertiary = Emerald, background = Color(0xFFF8FAFC), onBackground = Navy, surface = Color.White, onSurface = Navy, surfaceVariant = Color(0xFFF1F5F9), error = Danger)
/**
 * Keys must match category strings exactly, since ProductArt looks them up by equality and falls
 * back to Sky on any miss.
 */
private val categoryColors = mapOf("Electronics" to Sky, "Clothing" to Color(0xFFDB2777), "Books" to Violet, "Home & Garden" to Emerald, "Sports" to Color(0xFFEA580C), "Toys" to Color(0xFFCA8A04), "Beauty" to Color(0xFFE11D48), "Automotive" to Color(0xFF475569))

// Test tags carry the app's resource-id prefix.
private const val ID_PREFIX = "com.tornevo.qamobile:id/"
/**
 * Every tag gets ID_PREFIX, so a test tag exposed as a resource id reads as the full
 * "com.tornevo.qamobile:id/<id>" form.
 */
fun Modifier.tag(id: String) = testTag(ID_PREFIX + id)
/**
 * Sets both the prefixed test tag and a content description, so the node can be found by id or by
 * its spoken label.
 */
fun Modifier.tagged(id: String, label: String) = testTag(ID_PREFIX + id).semantics { contentDescription = label }
/**
 * Marks the row as one radio-style choice; the padding follows selectable, so the 4 dp sits inside
 * the clickable area.
 */
fun Modifier.optionRow(selected: Boolean, onClick: () -> Unit) = selectable(selected = selected, role = Role.RadioButton, onClick = onClick).padding(vertical = 4.dp)
// Exposes test tags as resource ids, for use on popup containers.
fun Modifier.popupIds() = semantics { testTagsAsResourceId = true }

/**
 * The back button appears only when onBack is given, and the actions slot is empty by default.
 */
@Composable
fun Bar(title: String, onBack: (() -> Unit)? = null, actions: @Composable () -> Unit = {}) {
    // Zero window insets stop the bar from adding status-bar padding of its own.
    TopAppBar(title = { Text(title, fontWeight = FontWeight.Bold, modifier = Modifier.tag("screen-title")) },
        navigationIcon = { if (onBack != null) IconButton(onClick = onBack, modifier = Modifier.tagged("nav-back", "Back")) { Text("←", fontSize = 22.sp) } },
        actions = { actions() }, windowInsets = WindowInsets(0, 0, 0, 0), colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White))
}

/**
 * Fills all the space it gets and centers a spinner, tagged "loading" so tests can wait for it to
 * go away.
 */
@Composable
fun Loading(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().tag("loading"), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
fun Failure(message: String, modifier: Modifier = Modifier, onRetry: () -> Unit) {
    // The caller's modifier comes first, so fillMaxSize and the 32 dp padding are added after any
    // modifier passed in.
    Column(modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Something went wrong", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Spacer(Modifier.height(8.dp)); Text(message, color = Muted, textAlign = TextAlign.Center, modifier = Modifier.tag("error-message"))
        Spacer(Modifier.height(16.dp)); Button(onClick = onRetry, modifier = Modifier.tag("error-retry")) { Text("Retry") }
    }
}

/** Branded product visual (letter tile tinted by category). */
@Composable
fun ProductArt(name: String, category: String, size: Int, modifier: Modifier = Modifier) {
    // A category with no entry, for example "Garden", uses Sky.
    val c = categoryColors[category] ?: Sky
    // Corner radius uses integer division: size 48 gives 48 / 5 = 9 dp.
    Box(modifier.size(size.dp).background(c.copy(alpha = .15f), RoundedCornerShape((size / 5).dp)), contentAlignment = Alignment.Center) {
        // Shows the first character in upper case, so size 48 gives 48 / 2.4 = 20 sp; an empty
        // name leaves the tile without a letter.
        Text(name.take(1).uppercase(), color = c, fontSize = (size / 2.4).sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Spans the full width, with more space above (16 dp) than below (8 dp), so it sets groups apart.
 */
@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) =
    Text(text, modifier = modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Muted)

@Composable
fun AppTheme(content: @Composable () -> Unit) = MaterialTheme(colorScheme = AppColors, content = content)

/**
 * A composable lambda that draws nothing.
 */
internal val commonEmptyContent: @Composable () -> Unit = {}

/**
 * A null contentDescription makes accessibility services skip the icon.
 */
internal val backArrowIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
}

/**
 * The RowScope receiver lets this lambda be passed directly as a Button's content.
 */
internal val tryAgainButtonText: @Composable RowScope.() -> Unit = { Text("Try again") }
