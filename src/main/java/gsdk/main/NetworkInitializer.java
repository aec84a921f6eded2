/*
 * Sets up the network stack in two steps: a call adapter factory that accepts only service methods
 * returning LiveData<ApiResponse<T>>, then a user-agent interceptor built from the application's
 * label and version name.
 */
package gsdk.main;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.main.internal.net.ApiResponse;

import gsdk.wrapper_net.NetClient;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Registers the SDK's call adapter and user-agent interceptor with the network stack.
 */
class NetworkInitializer {
    static void init() {
        // Service methods returning LiveData<ApiResponse<T>> are adapted, with T as the body type.
        NetClient.addCallAdapterFactory(returnType -> {
            // For LiveData<ApiResponse<User>> the first step yields ApiResponse<User> and the
            // second User; a raw LiveData or LiveData<String> yields null, and the factory
            // declines with null.
            Type response = typeArgument(returnType, LiveData.class);
            Type body = response == null ? null : typeArgument(response, ApiResponse.class);
            return body == null ? null : new LiveDataCallAdapter(body);
        });

        Application application = SdkBootstrap.getApplication();
        PackageManager packageManager = application.getPackageManager();
        String appName = application.getApplicationInfo().loadLabel(packageManager).toString();
        String appVersion;
        try {
            // If the package can't be found, the interceptor gets a null version.
            appVersion = packageManager.getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
        NetClient.addInterceptor(new UserAgentInterceptor(appName, appVersion));
    }

    /**
     * Matches only a parameterized type whose raw class is exactly rawType, then takes its first
     * type argument; anything else gives null.
     */
    private static Type typeArgument(Type type, Class<?> rawType) {
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == rawType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return null;
    }
}
