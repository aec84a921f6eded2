/*
 * Hands out a new RetrofitWrapper for each base URL asked for; nothing is cached.
 */
package gsdk.main;

import com.bytedance.ttgame.main.internal.net.IRetrofit;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;

public class RetrofitService implements IRetrofitService {
    @Override
    public IRetrofit createNewRetrofit(String baseUrl) {
        return new RetrofitWrapper(baseUrl);
    }
}
