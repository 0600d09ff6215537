/*
 * One line of a transaction as Gson reads it; the quantity num and the sum stay strings.
 * TransactionProducts wraps a list of these as its response.
 */
package com.galmevio.shifu.domain.model.poster.pojo;

import com.google.gson.annotations.SerializedName;

/** A product line of a Poster transaction (dash.getTransactionProducts). */
public class TransactionProduct {
    @SerializedName("product_id")
    public String productId;
    @SerializedName("product_name")
    public String productName;
    @SerializedName("modification_id")
    public String modificationId;
    @SerializedName("modificator_name")
    public String modificatorName;
    @SerializedName("num")
    public String num;
    @SerializedName("product_sum")
    public String productSum;
}
