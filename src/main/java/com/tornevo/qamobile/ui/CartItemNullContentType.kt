package com.tornevo.qamobile.ui

/** All rows share one content type. */
internal object CartItemNullContentType : (Any) -> Any? { override fun invoke(item: Any) = null }
