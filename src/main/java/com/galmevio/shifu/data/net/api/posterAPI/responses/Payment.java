package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

/** Prepayment of a Poster incoming order; sum in minor units. */
public class Payment {
    @SerializedName("type")
    public int type;
    @SerializedName("sum")
    public double sum;
    @SerializedName("currency")
    public String currency;

    public Payment(int type, double sum, String currency) {
        this.type = type;
        this.sum = sum;
        this.currency = currency;
    }
}
