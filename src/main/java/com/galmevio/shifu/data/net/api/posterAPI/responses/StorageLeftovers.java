package com.galmevio.shifu.data.net.api.posterAPI.responses;

/** An ingredient's leftovers from storage.getStorageLeftovers. */
public class StorageLeftovers {
    public String ingredient_id;
    public String ingredient_left;
    public String ingredient_unit;
}
