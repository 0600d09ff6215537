package com.galmevio.shifu.data.net.api.posterAPI.entities.order;

import com.google.gson.annotations.SerializedName;

/** A dish modification of an incoming order product: id "m" and amount "a". */
public class Modification {
    @SerializedName("m")
    public Integer id;
    @SerializedName("a")
    public int amount;
}
