/*
 * Adds a User-Agent header to each request unless one is marked as already set. It is built from
 * the app name and version, the system http.agent property and a suffix; existing headers are
 * kept.
 */
package gsdk.main;

import gsdk.wrapper_net.NetHeader;
import gsdk.wrapper_net.NetInterceptor;
import gsdk.wrapper_net.NetRequest;
import gsdk.wrapper_net.NetResponse;
import gsdk.wrapper_net.UserAgentState;
import gsdk.wrapper_net.UserAgentSuffix;

import java.util.ArrayList;
import java.util.List;

public class UserAgentInterceptor implements NetInterceptor {
    private String appName;
    private String appVersion;

    public UserAgentInterceptor(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    @Override
    public NetResponse intercept(NetInterceptor.Chain chain) throws Exception {
        NetRequest request = chain.request();
        List<NetHeader> newHeaders = new ArrayList<NetHeader>(request.headers());

        if (!UserAgentState.isUserAgentSet()) {
            // Example: app Foo with version 1.2 gives "Foo/1.2 <http.agent>; <suffix>". A missing
            // http.agent property appears as the text null.
            NetHeader userAgentHeader = new NetHeader("User-Agent",appName + "/" + appVersion + " " + System.getProperty("http.agent") + "; " + UserAgentSuffix.get());
            newHeaders.add(userAgentHeader);
        }

        request = request.newBuilder().headers(newHeaders).build();
        return chain.proceed(request);
    }
}
