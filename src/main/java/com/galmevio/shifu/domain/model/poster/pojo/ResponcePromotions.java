/*
 * Gson fills this from the promotions reply. Each Response is one promotion with its end date and
 * Params, whose conditions name the categories or products it covers.
 */
package com.galmevio.shifu.domain.model.poster.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Poster clients.getPromotions response. */
public class ResponcePromotions {
    @SerializedName("response")
    public List<Response> response;

    public static class Response {
        @SerializedName("promotion_id")
        public String promotionId;
        /**
         * Kept as the string sent; nothing here parses it as a date.
         */
        @SerializedName("date_end")
        public String dateEnd;
        @SerializedName("params")
        public Params params;
    }

    public static class Params {
        @SerializedName("conditions")
        public List<Condition> conditions;
        /**
         * A string here, while Product.discountValue is a Double.
         */
        @SerializedName("discount_value")
        public String discountValue;
    }

    /** A promotion condition; type 1 is a category, type 2 a product. */
    public static class Condition {
        @SerializedName("type")
        public String type;
        @SerializedName("id")
        public String id;
    }
}
