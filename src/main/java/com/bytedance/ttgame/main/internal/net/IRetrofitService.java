/*
 * Makes a new IRetrofit whose requests resolve against the given base URL.
 */
package com.bytedance.ttgame.main.internal.net;

public interface IRetrofitService {
    IRetrofit createNewRetrofit(String baseUrl);
}
