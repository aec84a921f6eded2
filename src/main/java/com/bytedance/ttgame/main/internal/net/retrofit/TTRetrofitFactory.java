package com.bytedance.ttgame.main.internal.net.retrofit;

import gsdk.wrapper_net.NetClient;

public class TTRetrofitFactory {
    /**
     * A client for the base URL. It takes the interceptors and call adapters registered with the
     * network stack (see gsdk.main.NetworkInitializer).
     */
    public static NetClient createCompatibleRetrofit(String baseUrl) {
        // Each call builds a new client. Nothing is cached by base URL.
        return new NetClient(baseUrl);
    }
}
