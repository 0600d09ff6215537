package com.galmevio.shifu.data.utils

import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.domain.model.shifu.Product

object MenuUtil {
    /**
     * Builds the category tree: categories without a parent are the roots, each category's children
     * are built first and handed to build with the category's depth (0 for a root).
     */
    fun <C> convertMenu(
        products: List<Product>,
        categories: List<C>,
        idOf: (C) -> String?,
        parentOf: (C) -> String?,
        build: (C, List<Category>, Int) -> Category
    ): List<Category> {
        fun children(parentId: String?, level: Int): List<Category> = categories
            .filter { parentOf(it) == parentId }
            .map { build(it, children(idOf(it), level + 1), level) }
        return children(null, 0)
    }
}
