package com.zenroro.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts a request body to the API and returns the reply's body.
 */
public class HttpUtils {

    private static OkHttpClient client = new OkHttpClient();

    /**
     * Blocks until the reply is read, so it must run off the main thread, where Android forbids
     * network calls.
     */
    public static String send(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        // The shared client reuses connections across calls. The whole body is read into one
        // string.
        return client.newCall(request).execute().body().string();
    }
}
