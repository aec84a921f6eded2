/*
 * Runs HTTP GET and POST requests for native code and returns either the response body or an error
 * marker. Each request splits the URL into a prefix and a path with fz.b and gets a RequestApi
 * service for the prefix from kb.a. It then turns params and headers into string query entries and
 * header objects. A callback of -1 makes the call synchronous; any other value queues the call,
 * and RequestCallback routes the outcome to NativeHelper under that callback id.
 */
package com.bytedance.gameprotect;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;

import g.main.NativeHelper;
import g.wrapper_net.fz;
import g.wrapper_net.ij;
import g.wrapper_net.kb;
import gsdk.wrapper_net.NetCallback;
import gsdk.wrapper_net.NetHeader;
import gsdk.wrapper_net.NetResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestHelper {
    /**
     * Returns Integer 0 when the call is queued, the body bytes on a successful synchronous call,
     * or the string "Exception occurred" on an unsuccessful status or any Exception. Null params
     * and headers become empty maps. For example, callback -1 with a 200 reply returns the bytes,
     * while a 404 returns the string.
     */
    public static Object sendRequest(long callback, @NonNull String url, @Nullable Map<String, Object> params, @Nullable Map<String, Object> headers) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        try {
            Pair<String, String> urlPair = fz.b(url, null);
            String urlPrefix = urlPair.first;
            String urlPath = urlPair.second;

            RequestApi request = kb.a(urlPrefix, RequestApi.class);
            // The false argument fills the @AddCommonParam slot of the request.
            Call<ij> call = request.get(urlPath, toStringMap(params), toHeaderList(headers), false);
            if (callback != -1) {
                call.enqueue(new RequestCallback(callback));
                return 0;
            } else {
                NetResponse<ij> response = call.execute();
                if (!response.isSuccessful()) {
                    return "Exception occurred";
                }
                return readStream(response.body());
            }
        } catch (Exception e) {
            return "Exception occurred";
        }
    }

    /**
     * Same flow and return values as sendRequest, but POSTs data as an application/octet-stream
     * body.
     */
    public static Object sendRequestWithBody(long callback, @NonNull String url, @NonNull byte[] data,
                                      @Nullable Map<String, Object> params, @Nullable Map<String, Object> headers) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        try {
            Pair<String, String> urlPair = fz.b(url, null);
            String urlPrefix = urlPair.first;
            String urlPath = urlPair.second;

            TypedByteArray typedByteArray = new TypedByteArray("application/octet-stream", data);

            RequestApi request = kb.a(urlPrefix, RequestApi.class);
            Call<ij> call = request.post(urlPath, typedByteArray, toStringMap(params), toHeaderList(headers), false);
            if (callback != -1) {
                call.enqueue(new RequestCallback(callback));
                return 0;
            } else {
                NetResponse<ij> response = call.execute();
                if (!response.isSuccessful()) {
                    return "Exception occurred";
                }
                return readStream(response.body());
            }
        } catch (Exception e) {
            return "Exception occurred";
        }
    }

    /**
     * Converts each value with toString. A null value throws NullPointerException, which the
     * callers' catch turns into the error string. This also happens on the queued path, because
     * conversion runs before enqueue.
     */
    private static Map<String, String> toStringMap(Map<String, Object> map) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            strings.put(entry.getKey(), entry.getValue().toString());
        }
        return strings;
    }

    @NonNull
    private static List<NetHeader> toHeaderList(@Nullable Map<String, Object> data) {
        if (data == null) {
            return new ArrayList<>();
        }
        List<NetHeader> headers = new ArrayList<>(data.size());
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            headers.add(new NetHeader(entry.getKey(), entry.getValue().toString()));
        }
        return headers;
    }

    /**
     * Copies the whole body into memory in reads of up to 4096 bytes until read returns -1; for
     * example, 10000 bytes might arrive as 4096, 4096 and 1808. The input stream is closed in
     * finally even when a read throws.
     */
    private static byte[] readStream(@NonNull ij body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream stream = body.in();
        try {
            int readLen;
            byte[] buffer = new byte[4096];
            while ((readLen = stream.read(buffer)) > 0) {
                out.write(buffer, 0, readLen);
            }
            out.flush();
            out.close();
        } finally {
            stream.close();
        }
        return out.toByteArray();
    }

    /**
     * Bridges a queued call back to native code; callbackId is the value native code passed to the
     * send method.
     */
    static class RequestCallback implements NetCallback<ij> {
        private long callbackId;

        RequestCallback(long callback) {
            this.callbackId = callback;
        }
        @Override
        public void onFailure(Call<ij> call, Throwable throwable) {
            // getMessage may return null, and that null is passed on as is.
            NativeHelper.onRequestFailure(callbackId, throwable.getMessage());
        }

        @Override
        public void onResponse(Call<ij> call, NetResponse<ij> response) {
            byte[] content = null;
            try {
                // Unsuccessful replies deliver the error body instead. If reading throws
                // IOException, content stays null but the status code is still reported, for
                // example "404" with null content.
                content = readStream(response.isSuccessful() ? response.body() : response.errorBody());
            } catch (IOException ignore) {

            }
            NativeHelper.onRequestComplete(callbackId, String.valueOf(response.code()), content);
        }
    }

    interface RequestApi {
        @GET
        Call<ij> get(@Url String url,
                                              @QueryMap(encode = true) Map<String, String> params,
                                              @HeaderList List<NetHeader> headers,
                                              @AddCommonParam boolean common);
        @POST
        Call<ij> post(@Url String url, @Body TypedByteArray body,
                                          @QueryMap(encode = true) Map<String, String> params,
                                          @HeaderList List<NetHeader> headers,
                                          @AddCommonParam boolean common);
    }
}
