/*
 * Stand-in for the outside network stack's call: one HTTP request of a service method, made by
 * gsdk.wrapper_net.NetClient.
 */
package com.bytedance.retrofit2;

import gsdk.wrapper_net.NetCallback;
import gsdk.wrapper_net.NetResponse;

public interface Call<T> {
    /** Sends the request on the calling thread. */
    NetResponse<T> execute() throws Exception;

    /** Sends the request off the calling thread and hands the outcome to the callback. */
    void enqueue(NetCallback<T> callback);
}
