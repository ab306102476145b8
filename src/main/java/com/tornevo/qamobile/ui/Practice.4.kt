package com.tornevo.qamobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** Reads an int counter of the Gestures screen. */
private fun gestureIntValue(state: MutableIntState): Int = state.intValue

/** Reads a text state of the Gestures screen. */
private fun gestureTextValue(state: MutableState<String>): String = state.value

private fun gestureOffsetValue(state: MutableState<Offset>): Offset = state.value

private fun setGestureOffsetValue(state: MutableState<Offset>, offset: Offset) {
    state.value = offset
}

private fun gestureRectValue(state: MutableState<Rect>): Rect = state.value

/** Stores the node's bounds in window coordinates. */
private fun recordGestureBounds(state: MutableState<Rect>, coordinates: LayoutCoordinates) {
    state.value = coordinates.boundsInWindow()
}

/** Rounds the dragged offset to whole pixels for Modifier.offset. */
private fun Density.gestureDragOffset(state: MutableState<Offset>): IntOffset =
    IntOffset(state.value.x.roundToInt(), state.value.y.roundToInt())

/** Stores the centre of the node's bounds in window coordinates. */
private fun recordGestureCenter(state: MutableState<Offset>, coordinates: LayoutCoordinates) {
    // For bounds from (0, 0) to (100, 40), this stores (50, 20).
    setGestureOffsetValue(state, coordinates.boundsInWindow().center)
}

@Composable
private fun LongList() {
    // Kept until the first tap, which replaces it with "Item N".
    var picked by remember { mutableStateOf("Tap a row") }
    Column(modifier = Modifier.fillMaxSize()) {
        Text(
            text = picked,
            modifier = Modifier.padding(16.dp).tag("list-picked"),
            fontWeight = FontWeight.Bold,
        )
        LazyColumn(modifier = Modifier.fillMaxSize().tag("long-list")) {
            // Rows are numbered 1 to 200, so tags run from "list-item-1" to "list-item-200".
            // LazyColumn composes only rows near the viewport, so off-screen tags exist only once
            // scrolled into view.
            items(200) { index ->
                val number = index + 1
                // pointerInput comes before padding, so a tap anywhere in the padded row counts.
                Text(
                    text = "Item $number",
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .pointerInput(number) {
                            // Keying pointerInput on number restarts the tap detector if this slot
                            // shows another row, so the tap never reports a stale number.
                            detectTapGestures(onTap = { picked = "Item $number" })
                        }
                        .padding(horizontal = 16.dp, vertical = 14.dp)
                        .tag("list-item-$number"),
                )
                // A divider follows every row, including the last.
                HorizontalDivider()
            }
        }
    }
}
