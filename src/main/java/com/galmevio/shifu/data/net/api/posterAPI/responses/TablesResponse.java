/*
 * Gson mapping of the free tables answer. The list sits one level down, under
 * response.free_tables, and every table field, the number included, is a string.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Poster incomingOrders.getTablesForReservation response. */
public class TablesResponse {
    @SerializedName("response")
    public FreeTables response;

    public static class FreeTables {
        @SerializedName("free_tables")
        public List<Table> freeTables;
    }

    public static class Table {
        @SerializedName("table_id")
        public String tableId;
        @SerializedName("table_num")
        public String tableNum;
        @SerializedName("spot_id")
        public String spotId;
    }
}
