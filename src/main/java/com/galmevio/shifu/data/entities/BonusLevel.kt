/*
 * A bonus level: the sum that reaches it, its discount, and its state flags.
 */
package com.galmevio.shifu.data.entities

data class BonusLevel(
    val id: String,
    val name: String,
    val sumToReach: Int,
    val discount: Int,
    val isNext: Boolean,
    val isCurrent: Boolean
)
