/*
 * Exposes a client built by TTRetrofitFactory for the given base URL through the IRetrofit
 * interface and passes service creation on to it.
 */
package gsdk.main;

import com.bytedance.ttgame.main.internal.net.IRetrofit;
import com.bytedance.ttgame.main.internal.net.retrofit.TTRetrofitFactory;

import gsdk.wrapper_net.NetClient;

public class RetrofitWrapper implements IRetrofit {

    final NetClient retrofit;

    public RetrofitWrapper(String baseUrl) {
        retrofit = TTRetrofitFactory.createCompatibleRetrofit(baseUrl);
    }

    @Override
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
