/*
 * One order line sent to Poster, with the count kept as a string. Gson's default settings leave
 * null fields, such as an absent modificator id, out of the JSON.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.galmevio.shifu.data.net.api.posterAPI.entities.order.Modification;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A product of a Poster incoming order request. */
public class Product {
    @SerializedName("product_id")
    public String productId;
    @SerializedName("modificator_id")
    public String modificatorId;
    @SerializedName("modification")
    public List<Modification> modification;
    @SerializedName("count")
    public String count;
}
