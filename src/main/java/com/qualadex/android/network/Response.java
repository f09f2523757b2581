package com.qualadex.android.network;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class Response {
    /**
     * Optional message to include in the network response for special cases.
     */
    public String message;
    public String content;
    public int status;
    public long time;
    public boolean successful;

    public Response() {
    }

    public Response(String message) {
        this.message = message;
    }

    @Override
    @NonNull
    public String toString() {
        return new Gson().toJson(this);
    }
}
