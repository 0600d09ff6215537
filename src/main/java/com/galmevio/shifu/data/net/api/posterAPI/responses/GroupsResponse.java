/*
 * Gson mapping of the client groups list. Id, name and discount all arrive as strings, and any key
 * missing from the JSON leaves its field null.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Poster clients.getGroups response. */
public class GroupsResponse {
    @SerializedName("response")
    public List<Group> response;

    public static class Group {
        @SerializedName("client_groups_id")
        public String clientGroupsId;
        @SerializedName("client_groups_name")
        public String clientGroupsName;
        @SerializedName("client_groups_discount")
        public String clientGroupsDiscount;
    }
}
