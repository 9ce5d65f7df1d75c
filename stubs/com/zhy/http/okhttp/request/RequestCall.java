// Replacement for the okhttputils library: runs one built request and hands the result to a Callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private long connTimeOut;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /**
     * okhttputils swaps a null callback for a default one and calls onBefore and onAfter around
     * the request. This stub does neither, so a null callback fails once the answer arrives.
     */
    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        OkHttpClient client = utils.getOkHttpClient();
        if (connTimeOut > 0) {
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(utils, callback, call, e);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(utils, callback, call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(utils, callback, call, new IOException("request failed , response's code is : " + response.code()));
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    utils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(utils, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendError(OkHttpUtils utils, final Callback callback, final Call call, final Exception e) {
        utils.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
