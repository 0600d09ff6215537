package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A promotion applied to a Poster incoming order. */
public class Promotion {
    @SerializedName("id")
    public String id;
    @SerializedName("involved_products")
    public List<InvolvedProduct> involvedProducts;
}
