package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.google.gson.annotations.SerializedName;

/** Poster answer of clients.createClient, updateClient and changeClientBonus: the client id. */
public class ClientIdResponse {
    @SerializedName("response")
    public String response;
}
