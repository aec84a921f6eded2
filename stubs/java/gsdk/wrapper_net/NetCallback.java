/*
 * Stand-in for the outside network stack's callback of an enqueued call.
 */
package gsdk.wrapper_net;

import com.bytedance.retrofit2.Call;

public interface NetCallback<T> {
    void onResponse(Call<T> call, NetResponse<T> response);

    void onFailure(Call<T> call, Throwable throwable);
}
