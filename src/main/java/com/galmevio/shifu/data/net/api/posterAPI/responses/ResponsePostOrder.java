/*
 * Gson writes each field of this request body under its snake_case key. With default settings it
 * omits null fields, so a null client_address, payment or promotion is left out of the request
 * entirely. products holds the order lines, and promotion holds the applied promotions with the
 * products each one covers.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.galmevio.shifu.data.net.api.posterAPI.entities.ClientAddress;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Body of incomingOrders.createIncomingOrder. */
public class ResponsePostOrder {
    @SerializedName("spot_id")
    public String spotId;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("phone")
    public String phone;
    @SerializedName("comment")
    public String comment;
    @SerializedName("service_mode")
    public String serviceMode;
    @SerializedName("delivery_time")
    public String deliveryTime;
    @SerializedName("client_address")
    public ClientAddress clientAddress;
    @SerializedName("payment")
    public Payment payment;
    @SerializedName("products")
    public List<Product> products;
    @SerializedName("promotion")
    public List<Promotion> promotion;
}
