/*
 * Stand-in for the outside network stack's client: turns a service interface annotated with
 * com.bytedance.retrofit2.http annotations into real HTTP requests, sent with the JDK's
 * HttpURLConnection. Interceptors and call adapter factories are registered once for all clients.
 */
package gsdk.wrapper_net;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.ttnet.org.chromium.base.task.AsyncTask;

import g.wrapper_net.ij;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetClient {
    private static final List<NetInterceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();
    private static final List<NetCallAdapter.Factory> ADAPTER_FACTORIES = new CopyOnWriteArrayList<>();

    private final String baseUrl;

    public NetClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static void addInterceptor(NetInterceptor interceptor) {
        INTERCEPTORS.add(interceptor);
    }

    public static void addCallAdapterFactory(NetCallAdapter.Factory factory) {
        ADAPTER_FACTORIES.add(factory);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    NetRequest request = buildRequest(method, args);
                    Type returnType = method.getGenericReturnType();
                    if (method.getReturnType() == Call.class) {
                        return new HttpCall<>(request,
                                ((ParameterizedType) returnType).getActualTypeArguments()[0]);
                    }
                    for (NetCallAdapter.Factory factory : ADAPTER_FACTORIES) {
                        NetCallAdapter<?> adapter = factory.get(returnType);
                        if (adapter != null) {
                            return adapter.adapt(new HttpCall<>(request, adapter.getResponseType()));
                        }
                    }
                    throw new IllegalArgumentException("no call adapter for " + returnType);
                });
    }

    @SuppressWarnings("unchecked")
    private NetRequest buildRequest(Method method, Object[] args) throws IOException {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        String httpMethod = get != null ? "GET" : "POST";
        String url = get != null ? get.value() : post.value();
        List<NetHeader> headers = new ArrayList<>();
        TypedByteArray body = null;
        StringBuilder query = new StringBuilder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            // @AddCommonParam is accepted: this stack has no common parameters to add.
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Url) {
                    url = (String) args[i];
                } else if (annotation instanceof HeaderList && args[i] != null) {
                    headers.addAll((List<NetHeader>) args[i]);
                } else if (annotation instanceof Body) {
                    body = (TypedByteArray) args[i];
                } else if (annotation instanceof QueryMap && args[i] != null) {
                    boolean encoded = ((QueryMap) annotation).encode();
                    for (Map.Entry<String, String> entry : ((Map<String, String>) args[i]).entrySet()) {
                        query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                                .append(encoded ? entry.getValue() : URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
        }
        String fullUrl = URI.create(baseUrl).resolve(url).toString();
        if (query.length() > 0) {
            fullUrl += (fullUrl.contains("?") ? "&" : "?") + query;
        }
        return new NetRequest(httpMethod, fullUrl, headers, body);
    }

    /** Sends the request; the body is text where the response type is String, else the raw body. */
    private static NetResponse<Object> send(NetRequest request, Type responseType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setRequestMethod(request.method);
        for (NetHeader header : request.headers) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }
        if (request.body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.body.mimeType());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body.getBytes());
            }
        }
        int code = connection.getResponseCode();
        List<NetHeader> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            for (String value : field.getKey() == null ? new ArrayList<String>() : field.getValue()) {
                headers.add(new NetHeader(field.getKey(), value));
            }
        }
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        ij raw = new TypedByteArray(connection.getContentType(), bytes.toByteArray());
        boolean ok = code >= 200 && code < 300;
        Object body = !ok ? null : responseType == String.class
                ? new String(bytes.toByteArray(), StandardCharsets.UTF_8) : raw;
        return new NetResponse<>(code, connection.getResponseMessage(), headers, body, ok ? null : raw);
    }

    private static final class HttpCall<T> implements Call<T> {
        private final NetRequest request;
        private final Type responseType;

        HttpCall(NetRequest request, Type responseType) {
            this.request = request;
            this.responseType = responseType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public NetResponse<T> execute() throws Exception {
            return (NetResponse<T>) new RealChain(0, request, responseType).proceed(request);
        }

        @Override
        public void enqueue(NetCallback<T> callback) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                NetResponse<T> response;
                try {
                    response = execute();
                } catch (Throwable throwable) {
                    callback.onFailure(this, throwable);
                    return;
                }
                callback.onResponse(this, response);
            });
        }
    }

    private static final class RealChain implements NetInterceptor.Chain {
        private final int index;
        private final NetRequest request;
        private final Type responseType;

        RealChain(int index, NetRequest request, Type responseType) {
            this.index = index;
            this.request = request;
            this.responseType = responseType;
        }

        @Override
        public NetRequest request() {
            return request;
        }

        @Override
        public NetResponse proceed(NetRequest next) throws Exception {
            if (index < INTERCEPTORS.size()) {
                return INTERCEPTORS.get(index).intercept(new RealChain(index + 1, next, responseType));
            }
            return send(next, responseType);
        }
    }
}
