/*
 * LiveData that enqueues its network call the first time it gains an active observer and receives
 * the result through CallbackAdapter; later activations do not send it again.
 */
package gsdk.main;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.main.internal.net.ApiResponse;

import java.util.concurrent.atomic.AtomicBoolean;

class CallLiveData extends MutableLiveData<ApiResponse<?>> {

    AtomicBoolean started = new AtomicBoolean(false);
    final Call call;

    CallLiveData(Call call) {
        this.call = call;
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (started.compareAndSet(false, true)) {
            call.enqueue(new CallbackAdapter(this));
        }
    }
}
