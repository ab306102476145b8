/*
 * Adds exactly one unit of a product to the cart and returns the updated cart.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Api
import com.tornevo.qamobile.Cart
import com.tornevo.qamobile.Product

internal suspend fun addOneToCart(api: Api, product: Product): Cart =
    api.addToCart(product.id, 1)
