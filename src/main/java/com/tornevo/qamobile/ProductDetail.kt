/*
 * Pairs one product with its list of reviews.
 */
package com.tornevo.qamobile

data class ProductDetail(val product: Product, val reviews: List<Review>)
