package com.tornevo.qamobile.ui

// Default content type: every item maps to null.
object ShopItemNullContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
