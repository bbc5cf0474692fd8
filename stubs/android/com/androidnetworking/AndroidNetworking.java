/*
 * Stand-in for the Fast Android Networking library (not served by the registries here): the
 * multipart upload chain the app calls, done for real over OkHttp, its answer parsed with Gson.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
