/*
 * Each public method forwards its arguments to the native overload named IlIllLIiI whose parameter
 * list matches, so Java reaches native code through one overloaded name. dispatchCall runs the
 * other way: native code calls it, and CallDispatcher.dispatch supplies the returned Object.
 */
package com.bytedance.gameprotect;

import androidx.annotation.Keep;

import g.main.CallDispatcher;

public class NativeBridge {
    public static void initNative() {
        IlIllLIiI();
    }

    public static void setOptions(String libPath1, String libPath2, int magic,
                                  boolean isDebug, boolean isota, boolean enableTs) {
        IlIllLIiI(libPath1, libPath2, magic, isDebug, isota, enableTs);
    }

    public static void reportEvent(int fieldId, String value, long ts, String version) {
        IlIllLIiI(fieldId, value, ts, version);
    }

    public static void setParam(String key, String value) {
        IlIllLIiI(key, value);
    }

    /**
     * AppLifecycleListener passes 1 when the process starts and 0 when it stops.
     */
    public static void setForeground(int state) {
        IlIllLIiI(state);
    }

    public static void recordEvent(int type, String data) {
        IlIllLIiI(type, data);
    }

    /**
     * The varargs arrive as one Object array and are handed on as the native overload's varargs
     * array; the returned Object comes straight from native code.
     */
    public static Object invokeNative(int method, long arg, Object... rest) {
        return IlIllLIiI(method, arg, rest);
    }

    // called from native code
    @Keep
    private static Object dispatchCall(int method, long arg, Object... rest) {
        return CallDispatcher.dispatch(method, arg, rest);
    }

    @Keep
    private static native void IlIllLIiI();

    @Keep
    private static native void IlIllLIiI(String libPath1, String libPath2,
                                         int magic, boolean isDebug, boolean isota, boolean enableTs);
    @Keep
    private static native void IlIllLIiI(int fieldId, String value, long ts, String version);
    @Keep
    private static native void IlIllLIiI(String key, String value);
    @Keep
    private static native void IlIllLIiI(int state);
    @Keep
    private static native void IlIllLIiI(int type, String data);
    @Keep
    private static native void IlIllLIiI(int userFieldId, String[] validArray, String[] riskArray);
    @Keep
    private static native Object IlIllLIiI(int method, long arg, Object... rest);
}
