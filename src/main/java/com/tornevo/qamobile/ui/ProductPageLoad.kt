/*
 * Fetches the first page of products for the given filter, category and sort.
 */
package com.tornevo.qamobile.ui

import com.tornevo.qamobile.Api
import com.tornevo.qamobile.ProductPage

internal suspend fun loadProductPage(api: Api, applied: String, category: String, sort: String): ProductPage =
    api.products(applied, category, sort, 1)
