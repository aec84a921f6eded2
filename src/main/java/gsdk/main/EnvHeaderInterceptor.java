/*
 * Adds an X-TT-ENV header carrying the environment name given at construction to every request
 * passing through the chain. Existing headers are kept, including any earlier X-TT-ENV.
 */
package gsdk.main;

import gsdk.wrapper_net.NetHeader;
import gsdk.wrapper_net.NetInterceptor;
import gsdk.wrapper_net.NetRequest;
import gsdk.wrapper_net.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class EnvHeaderInterceptor implements NetInterceptor {
    private String envName;

    public EnvHeaderInterceptor(String tccEnvName) {
        this.envName = tccEnvName;
    }

    @Override
    public NetResponse intercept(NetInterceptor.Chain chain) throws Exception {
        NetRequest request = chain.request();
        List<NetHeader> newHeaders = new ArrayList<NetHeader>(request.headers());
        newHeaders.add(new NetHeader("X-TT-ENV", envName));

        request = request.newBuilder().headers(newHeaders).build();
        return chain.proceed(request);
    }
}
