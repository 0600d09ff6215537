/*
 * Result of posting an order, paired with the PostOrderData that was sent; id may be null.
 */
package com.galmevio.shifu.domain.model.shifu

data class PostOrderResponse(
    val isSuccess: Boolean,
    val id: String?,
    val money: Double,
    val postOrderData: PostOrderData
)
