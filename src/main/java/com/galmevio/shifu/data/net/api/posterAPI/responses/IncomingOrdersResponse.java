/*
 * Wraps the incoming orders list, each order in the same shape as a single created order.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Poster incomingOrders.getIncomingOrders response. */
public class IncomingOrdersResponse {
    @SerializedName("response")
    public List<ResponcePosterOrder> response;
}
