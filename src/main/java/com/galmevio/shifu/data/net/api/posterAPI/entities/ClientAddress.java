/*
 * A Gson object for an order's address. The explicit serialized names fix the JSON keys, and the
 * constructor sets all three fields, any of which may be null.
 */
package com.galmevio.shifu.data.net.api.posterAPI.entities;

import com.google.gson.annotations.SerializedName;

/** Delivery address of a Poster incoming order (client_address). */
public class ClientAddress {
    @SerializedName("address1")
    public String address1;
    @SerializedName("address2")
    public String address2;
    @SerializedName("comment")
    public String comment;

    public ClientAddress(String address1, String address2, String comment) {
        this.address1 = address1;
        this.address2 = address2;
        this.comment = comment;
    }
}
