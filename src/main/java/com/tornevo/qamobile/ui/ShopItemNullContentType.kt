package com.tornevo.qamobile.ui

// Default content type: every item maps to null.
object ShopItemKeyNone : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
