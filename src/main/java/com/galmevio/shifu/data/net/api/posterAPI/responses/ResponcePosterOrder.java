/*
 * Gson shape of an incoming order as Poster returns it. Ids, status, dates and counts are all held
 * as strings.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.galmevio.shifu.data.net.api.posterAPI.entities.order.Modification;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A Poster incoming order as incomingOrders.getIncomingOrders and createIncomingOrder answer it. */
public class ResponcePosterOrder {
    @SerializedName("incoming_order_id")
    public String incomingOrderId;
    @SerializedName("status")
    public String status;
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("products")
    public List<Product> products;

    /**
     * Distinct from the request-side Product in the same package, and it has no modificator id.
     * Refer to it as ResponcePosterOrder.Product.
     */
    public static class Product {
        @SerializedName("product_id")
        public String productId;
        @SerializedName("count")
        public String count;
        @SerializedName("modification")
        public List<Modification> modification;
    }
}
