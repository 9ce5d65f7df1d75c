// Replacement for the okhttputils library: a GET request.
package com.zhy.http.okhttp.builder;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    protected Request.Builder request(Request.Builder builder) {
        return builder.get();
    }
}
