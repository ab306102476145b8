/*
 * Fetches one product's detail from the api by its id.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Api
import com.tornevo.qamobile.ProductDetail

internal suspend fun loadProductDetail(api: Api, id: Int): ProductDetail = api.product(id)
