/*
 * Holds one page of products with the total count and page numbers.
 */
package com.tornevo.qamobile

data class ProductPage(val items: List<Product>, val total: Int, val page: Int, val totalPages: Int)
