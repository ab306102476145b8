/*
 * Returns whatever the given api's cart call returns, unchanged.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Api
import com.tornevo.qamobile.Cart

/** Loads the current cart. */
internal class CartScreenLoadCart {
    suspend operator fun invoke(api: Api): Cart = api.cart()
}
