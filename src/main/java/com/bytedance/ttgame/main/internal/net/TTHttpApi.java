package com.bytedance.ttgame.main.internal.net;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import gsdk.wrapper_net.NetHeader;
import gsdk.wrapper_net.NetResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP requests through a retrofit, answered as text.
 */
public class TTHttpApi {
    /**
     * Used only by get below. addCommonParams is passed through per call.
     */
    interface TextApi {
        @GET
        Call<String> get(@Url String url,
                         @QueryMap Map<String, String> queries,
                         @HeaderList List<NetHeader> headers,
                         @AddCommonParam boolean addCommonParams);
    }

    /**
     * A GET of url, relative to the retrofit's base URL or absolute.
     *
     * @param queries   query parameters, or null
     * @param headers   request headers, or null
     * @param extraInfo information for the network stack's own use, or null
     * @return the body of a successful answer
     * @throws IOException for any other status
     */
    public String get(IRetrofit retrofit, boolean addCommonParams, String url,
                      Map<String, String> queries, List<NetHeader> headers, Object extraInfo) throws Exception {
        // A new service is created for every request, and the call is executed on the caller's
        // thread.
        NetResponse<String> response = retrofit.create(TextApi.class)
                .get(url, queries, headers, addCommonParams).execute();
        // Every unsuccessful status becomes an IOException naming the url and the code. The error
        // body is not returned.
        if (!response.isSuccessful()) {
            throw new IOException("GET " + url + " answered " + response.code());
        }
        return response.body();
    }
}
