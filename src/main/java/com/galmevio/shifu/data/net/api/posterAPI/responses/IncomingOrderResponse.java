package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

/** Poster answer of incomingOrders.createIncomingOrder and createReservation. */
public class IncomingOrderResponse {
    @SerializedName("response")
    public ResponcePosterOrder response;
}
