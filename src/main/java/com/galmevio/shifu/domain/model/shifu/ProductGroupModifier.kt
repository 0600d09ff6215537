/*
 * An app-side group of modifiers with minimum and maximum choice counts, built from a Poster
 * GroupModification by the secondary constructor.
 */
package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.domain.model.poster.pojo.ProductData

/**
 * Each dish modification becomes a ProductModifier with amount 0, so it adds nothing to
 * Product.price until it is chosen.
 */
data class ProductGroupModifier(
    val modifierId: String,
    val name: String = "",
    val minAmount: Int = 0,
    val maxAmount: Int = 0,
    val isSingle: Boolean = false,
    val modifiers: MutableList<ProductModifier> = mutableListOf()
) {
    /** A Poster group modification; Poster's type 1 is a choice of one. */
    constructor(group: ProductData.GroupModification) : this(
        group.dishModificationGroupId,
        group.name,
        group.numMin,
        group.numMax,
        group.type == 1,
        group.modifications.map { ProductModifier(it.dishModificationId, it.name, it.price) }.toMutableList()
    )
}
