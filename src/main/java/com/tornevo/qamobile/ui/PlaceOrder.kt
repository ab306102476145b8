/*
 * Copies the observable form fields into a plain map and checks out with it through the Api,
 * returning the Order.
 */
package com.tornevo.qamobile.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.tornevo.qamobile.Api
import com.tornevo.qamobile.Order

internal suspend fun placeOrder(
    api: Api,
    fields: SnapshotStateMap<String, String>,
): Order = api.checkout(fields.toMap())
