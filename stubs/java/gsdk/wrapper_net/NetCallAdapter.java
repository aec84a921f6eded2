/*
 * Stand-in for the outside network stack's call adapter: turns a Call into a service method's
 * other return type. Factories are registered with NetClient.addCallAdapterFactory.
 */
package gsdk.wrapper_net;

import com.bytedance.retrofit2.Call;

import java.lang.reflect.Type;

public interface NetCallAdapter<T> {
    /** The type the response body is converted to (String for text, else the raw body). */
    Type getResponseType();

    <R> T adapt(Call<R> call);

    interface Factory {
        /** An adapter for a service method's generic return type, or null if it does not take it. */
        NetCallAdapter<?> get(Type returnType);
    }
}
