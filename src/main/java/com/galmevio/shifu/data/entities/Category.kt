/*
 * A node of the menu tree, with its products, child categories and depth, where a root is 0.
 */
package com.galmevio.shifu.data.entities

import com.galmevio.shifu.domain.model.shifu.Product

class Category(
    val id: String,
    val name: String,
    val products: List<Product>,
    val subCategories: List<Category>,
    val level: Int = 0
) {
    var orderIiko: Int = 0
}
