package com.galmevio.shifu.data.net.api.posterAPI.responses

/** A Poster promotion reduced to the products it covers. */
class PromotionProduct(
    val productId: List<String>,
    val promotionId: String,
    val dateEnd: String?,
    val discountValue: String
)
