/*
 * Forwards a shipping value to the Api, returning the Cart it yields.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Api
import com.tornevo.qamobile.Cart

internal suspend fun applyShipping(api: Api, value: String): Cart = api.setShipping(value)
