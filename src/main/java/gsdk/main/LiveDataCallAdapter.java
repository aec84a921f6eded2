/*
 * Adapts network calls into LiveData of ApiResponse; each adapted call becomes a CallLiveData that
 * starts when first observed.
 */
package gsdk.main;

import androidx.lifecycle.LiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.main.internal.net.ApiResponse;

import gsdk.wrapper_net.NetCallAdapter;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

class LiveDataCallAdapter implements NetCallAdapter<LiveData<ApiResponse<?>>> {
    /**
     * Matches one Link header entry, capturing the text between angle brackets and a rel value
     * made of letters and digits.
     */
    static final Pattern LINK_PATTERN = Pattern.compile(
            "<([^>]*)>[\\s]*;[\\s]*rel=\"([a-zA-Z0-9]+)\"");

    private final Type responseType;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type getResponseType() {
        return responseType;
    }

    @Override
    public <R> LiveData<ApiResponse<?>> adapt(Call<R> call) {
        return new CallLiveData(call);
    }
}
