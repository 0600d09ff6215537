/*
 * Gson mapping of the client lookup: a list of clients whose fields all arrive as strings, sums,
 * discounts and dates included, so callers parse them before any arithmetic.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Poster clients.getClients response. */
public class ClientsResponse {
    /**
     * Null when the JSON has no response key, because Gson then leaves the field unset.
     */
    @SerializedName("response")
    public List<Client> response;

    public static class Client {
        @SerializedName("client_id")
        public String clientId;
        @SerializedName("firstname")
        public String firstname;
        @SerializedName("lastname")
        public String lastname;
        @SerializedName("phone_number")
        public String phoneNumber;
        @SerializedName("email")
        public String email;
        @SerializedName("birthday")
        public String birthday;
        @SerializedName("card_number")
        public String cardNumber;
        @SerializedName("bonus")
        public String bonus;
        /**
         * Text such as "1500"; parse it before comparing it with loyalty rule values.
         */
        @SerializedName("total_payed_sum")
        public String totalPayedSum;
        @SerializedName("client_groups_discount")
        public String clientGroupsDiscount;
        @SerializedName("loyalty_type")
        public String loyaltyType;
        @SerializedName("comment")
        public String comment;
    }
}
