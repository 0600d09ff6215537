/*
 * Gson mapping of the client transactions list that getMyOrders returns. Ids, close date, sum and
 * status all arrive as strings, and the caller must parse them.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Poster dash.getTransactions response. */
public class TransactionsResponse {
    @SerializedName("response")
    public List<Transaction> response;

    public static class Transaction {
        @SerializedName("transaction_id")
        public String transactionId;
        @SerializedName("spot_id")
        public String spotId;
        @SerializedName("date_close_date")
        public String dateCloseDate;
        @SerializedName("sum")
        public String sum;
        @SerializedName("status")
        public String status;
    }
}
