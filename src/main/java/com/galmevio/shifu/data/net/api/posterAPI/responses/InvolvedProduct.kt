package com.galmevio.shifu.data.net.api.posterAPI.responses

import com.galmevio.shifu.domain.model.shifu.Product
import com.google.gson.annotations.SerializedName

/** A product taking part in a promotion of a Poster incoming order. */
class InvolvedProduct(
    @SerializedName("id") val id: String,
    @SerializedName("count") val count: Int
) {
    companion object {
        @JvmStatic
        fun from(product: Product) = InvolvedProduct(product.id, product.amount)
    }
}
