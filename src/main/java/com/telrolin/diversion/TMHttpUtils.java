/*
 * Sends asynchronous GET requests through one shared OkHttpClient and reports each outcome to the
 * callback: a transport error as -1 with the exception message, any answer by its status and body.
 */
package com.telrolin.diversion;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests for TMDiversion. The callback runs on OkHttp's thread.
 */
public class TMHttpUtils {
    /**
     * One client for every request, so all share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void startRequest(String url, final HttpResponseCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null" instead of passing
                // null.
                callback.onFailed(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so both branches get its text; an
                // IOException here escapes onResponse and neither callback method is called.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailed(response.code(), body);
                }
            }
        });
    }
}
