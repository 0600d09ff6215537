package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Loyalty rules: the total payed sum (minor units) that puts a client into a group. */
public class LoyaltyRulesResponse {
    @SerializedName("response")
    public List<Rule> response;

    public static class Rule {
        @SerializedName("group_id")
        public int groupId;
        @SerializedName("value")
        public double value;
    }
}
