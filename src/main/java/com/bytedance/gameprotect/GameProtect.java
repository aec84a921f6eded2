package com.bytedance.gameprotect;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ss.sys.ces.out.StcSDKFactory;

import g.main.EmulatorDetector;
import g.main.NativeHelper;
import g.main.InfoCache;
import g.main.DriverThread;

import java.util.HashMap;
import java.util.Map;

/**
 * GameProtect 主接口
 */
@Keep
public final class GameProtect {
    static {
        // The native library loads on first use of this class.
        System.loadLibrary("gp");
    }

    /**
     * GameProtect 运行优先级
     */
    public static final int PRIORITY_LOWEST = 1;
    public static final int PRIORITY_BELOW_NORMAL = 2;
    public static final int PRIORITY_NORMAL = 3;
    public static final int PRIORITY_ABOVE_NORMAL = 4;
    public static final int PRIORITY_HIGHEST = 5;

    /**
     * Option id passed to setOption. The priority is sent as a decimal string, so 3 becomes "3".
     * No range check is done.
     */
    private static final int OPTION_SET_PRIORITY = 1;

    private static DriverThread mDriverThread = null;

    /**
     * 使用用户配置初始化 GameProtect
     * @param config 用户配置
     */
    public static synchronized void init(@NonNull UserConfig config) {
        // Only the first successful init takes effect. Later calls are ignored even with a
        // different config.
        if (mDriverThread != null) {
            return;
        }

        Context context = config.appContext.getApplicationContext();
        // appId must be a decimal number. Otherwise NumberFormatException is thrown before
        // mDriverThread is set, so init can be retried.
        long appId = Long.parseLong(config.appId);
        String region = config.region;

        // The SDK is obtained with context, appId and region before the driver thread starts.
        StcSDKFactory.getSDK(context, appId, region);

        mDriverThread = new DriverThread(context, config);
        mDriverThread.start();
    }

    /**
     * 设置设备信息，key 为空时忽略
     * @param key 设备信息的 Key
     * @param value 设备信息的 Value
     */
    public static synchronized void setDeviceInfo(@NonNull String key, @NonNull String value) {
        // An empty key is skipped. Otherwise the same pair goes to three places in order.
        if (!key.isEmpty()) {
            StcSDKFactory.getInstance().setParams(key, value);
            NativeBridge.setParam(key, value);
            InfoCache.getInstance().putDeviceInfo(key, value);
        }
    }

    /**
     * 设置用户信息
     * @param fieldId 用户信息的字段id
     * @param value 用户信息的字符串表示
     */
    public static synchronized void setUserInfo(int fieldId, @NonNull String value) {
        // Defaults are a timestamp of -1 and an empty version.
        setUserInfo(fieldId, value, -1, "");
    }

    /**
     * 设置用户信息
     * @param fieldId 用户信息的字段id
     * @param value 用户信息的字符串表示
     * @param ts 时间戳
     * @param version 版本
     */
    public static synchronized void setUserInfo(int fieldId, @NonNull String value, long ts, @NonNull String version) {
        NativeBridge.reportEvent(fieldId, value, ts, version);
        InfoCache.getInstance().putUserInfo(value);
    }

    /**
     * 设置额外信息
     * @param info 额外信息
     */
    public static synchronized void addExtraInfo(@NonNull Map<String, Object> info) {
        // Passes a copy, so later changes to the caller's map are not seen through this call.
        StcSDKFactory.getInstance().setCustomInfo(new HashMap<>(info));
    }

    /**
     * 设置 GameProtect 运行的优先级
     * @param priority 要设置的优先级
     *            <ul>
     *            <li>{@link GameProtect#PRIORITY_LOWEST}</li>
     *            <li>{@link GameProtect#PRIORITY_BELOW_NORMAL}</li>
     *            <li>{@link GameProtect#PRIORITY_NORMAL}</li>
     *            <li>{@link GameProtect#PRIORITY_ABOVE_NORMAL}</li>
     *            <li>{@link GameProtect#PRIORITY_HIGHEST}</li>
     *            </ul>
     */
    public static void setPriority(int priority) {
        NativeHelper.setOption(OPTION_SET_PRIORITY, String.valueOf(priority));
    }

    /**
     * 异步判断设备是否为模拟器
     * @param callback 接收模拟器检测结果的回调
     */
    public static void isEmulator(@NonNull IEmulatorCallback callback) {
        // Same as the two-argument form with a timeout of 0.
        EmulatorDetector.detect(callback, 0);
    }

    /**
     * 异步判断设备是否为模拟器
     * @param callback 接收模拟器检测结果的回调
     * @param timeout 异步检测的超时时间
     */
    public static void isEmulator(@NonNull IEmulatorCallback callback, long timeout) {
        EmulatorDetector.detect(callback, timeout);
    }
}
