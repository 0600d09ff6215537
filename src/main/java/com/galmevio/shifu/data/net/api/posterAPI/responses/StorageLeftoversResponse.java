/*
 * Wraps the leftovers list. StorageLeftovers has no serialized names, so its field names are the
 * JSON keys.
 */
package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Poster storage.getStorageLeftovers response. */
public class StorageLeftoversResponse {
    @SerializedName("response")
    public List<StorageLeftovers> response;
}
