/*
 * Builds an implementation of a Retrofit-style service interface, given its class.
 */
package com.bytedance.ttgame.main.internal.net;

public interface IRetrofit {
    <T> T create(Class<T> service);
}
