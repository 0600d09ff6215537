package com.galmevio.shifu.domain.model.poster.pojo

import com.google.gson.annotations.SerializedName

/** Poster dash.getTransactionProducts; the nested class is the response body. */
class TransactionProducts {
    class TransactionProducts {
        @SerializedName("response")
        var response: List<TransactionProduct>? = null
    }
}
