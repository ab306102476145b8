/*
 * Fetches the Cart from the Api in one suspending call.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Api
import com.tornevo.qamobile.Cart

internal suspend fun loadCart(api: Api): Cart = api.cart()
