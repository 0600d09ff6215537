/*
 * A modifier option; amount is its only mutable field and counts how many are chosen.
 */
package com.galmevio.shifu.domain.model.shifu

data class ProductModifier(
    val modifierId: String,
    val name: String,
    val price: Double,
    var amount: Int = 0
)
