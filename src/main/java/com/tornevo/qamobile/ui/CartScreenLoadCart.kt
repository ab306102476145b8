package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Api

/** Loads the current cart. */
internal class CartScreenLoadCart {
    /**
     * Any failure from api.cart() propagates to the caller; nothing is caught here.
     */
    suspend operator fun invoke(api: Api): com.tornevo.qamobile.Cart = api.cart()
}
