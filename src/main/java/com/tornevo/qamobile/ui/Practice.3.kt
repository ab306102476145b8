package com.tornevo.qamobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

// Practice area for tap, double-tap, long-press, swipe and drag-and-drop gestures.
@Composable
private fun Gestures() {
    var taps by remember { mutableIntStateOf(0) }
    var doubleTaps by remember { mutableIntStateOf(0) }
    var longPress by remember { mutableStateOf("Not pressed yet") }
    var swipe by remember { mutableStateOf("Not swiped yet") }

    // --- Drag and drop state ---
    var dragOffset by remember { mutableStateOf(Offset.Zero) }       // accumulated pixel offset while dragging
    var dropStatus by remember { mutableStateOf("Drag the blue box onto the target") }
    var dropZone: LayoutCoordinates? by remember { mutableStateOf(null) }   // drop-zone bounds on screen
    var sourcePos by remember { mutableStateOf(Offset.Zero) }      // source box top-left on screen at rest

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Target("Tap me", "tap-target", sky, Modifier.pointerInput(Unit) {
            // With only onTap set, a tap is reported at once, with no wait for a possible second
            // tap.
            detectTapGestures(onTap = { taps += 1 })
        })
        Text("Taps: $taps", Modifier.tag("tap-count"))

        Target("Double tap me", "double-tap-target", violet, Modifier.pointerInput(Unit) {
            // Only onDoubleTap is set, so single taps on this target change nothing.
            detectTapGestures(onDoubleTap = { doubleTaps += 1 })
        })
        Text("Double taps: $doubleTaps", Modifier.tag("double-tap-count"))

        Target("Press and hold", "long-press-target", emerald, Modifier.pointerInput(Unit) {
            detectTapGestures(
                onLongPress = { longPress = "Long press detected" },
                onPress = {
                    longPress = "Holding..."
                    val released = tryAwaitRelease()
                    if (!released && longPress == "Holding...") longPress = "Not pressed yet"
                },
            )
        })
        Text(longPress, Modifier.tag("long-press-status"))

        Target("Swipe left or right", "swipe-card", Color(0xFFEA580C), Modifier.pointerInput(Unit) {
            // Lives inside pointerInput, so it persists across gestures; onDragStart zeroes it for
            // each new swipe.
            var acc = 0f
            detectHorizontalDragGestures(
                onDragStart = { acc = 0f },
                onHorizontalDrag = { change, amount -> change.consume(); acc += amount },
                onDragEnd = {
                    swipe = when {
                        // More than 80 px either way counts as a swipe; anything shorter resets
                        // the status.
                        acc < -80f -> "Swiped left"
                        acc > 80f -> "Swiped right"
                        else -> "Not swiped yet"
                    }
                },
            )
        })
        Text(swipe, Modifier.tag("swipe-status"))

        SectionTitle("DRAG AND DROP")
        // A fixed 200 dp area holds both the drop zone, anchored bottom-end, and the source box at
        // its top-start.
        Box(Modifier.fillMaxWidth().height(200.dp)) {
            // Drop target (positioned at the bottom-end of the area)
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .size(110.dp)
                    .border(2.dp, emerald, RoundedCornerShape(16.dp))
                    .onGloballyPositioned { dropZone = it }
                    .tag("drop-zone"),
                contentAlignment = Alignment.Center,
            ) { Text("Drop here", color = emerald) }

            // Draggable source box
            Box(
                Modifier
                    .offset { IntOffset(dragOffset.x.roundToInt(), dragOffset.y.roundToInt()) }
                    .size(72.dp)
                    .background(sky, RoundedCornerShape(14.dp))
                    .onGloballyPositioned {
                        // Remember where the source sits at rest (screen coords of its top-left).
                        sourcePos = Offset(it.positionInWindow().x, it.positionInWindow().y)
                    }
                    .pointerInput(Unit) {
                        // Keyed on Unit, so the detector is not restarted on recomposition; the
                        // lambdas read and write state through the delegates.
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
                                    // Before the first layout pass there are no zone bounds, so
                                    // the drag offset is left as it is.
                                    null -> "Drop zone not measured yet"
                                    else -> {
                                        val bounds = zone.boundsInRoot()
                                        // Snap into the drop zone when the box overlaps it at all.
                                        val overlap = !(vx + w < bounds.left || vx > bounds.right || vy + h < bounds.top || vy > bounds.bottom)
                                        if (overlap) {
                                            // Centres the box in the zone, in offset terms.
                                            // Example: bounds.left 300, width 110, w 72,
                                            // sourcePos.x 20 gives 300 + 19 - 20 = 299.
                                            dragOffset = Offset(bounds.left + (bounds.width - w) / 2f - sourcePos.x, bounds.top + (bounds.height - h) / 2f - sourcePos.y)
                                            "Dropped in zone"
                                        } else {
                                            // A drop outside the zone sends the box back to its
                                            // resting place.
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
        Text(dropStatus, Modifier.tag("drop-status"))
    }
}
