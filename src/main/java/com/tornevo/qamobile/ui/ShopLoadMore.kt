package com.tornevo.qamobile.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.tornevo.qamobile.Api
import com.tornevo.qamobile.ProductPage

suspend fun loadProductPage(
    api: Api,
    applied: MutableState<String?>,
    category: MutableState<String?>,
    sort: MutableState<String?>,
    page: MutableIntState,
): ProductPage {
    // Fetch the page following the last one loaded. page is only read here, never advanced, so a
    // failed request leaves it unchanged and the same page is requested again.
    return api.products(applied.value, category.value, sort.value, page.intValue + 1)
}
