package g.main;

import com.bytedance.gameprotect.NativeBridge;

/**
 * Java's calls into native code that go through NativeBridge.invokeNative, each under a method id
 * of its own.
 */
public class NativeHelper {
    /**
     * Each id picks the native method a call reaches; they must stay distinct, and renumbering one
     * reroutes every call that uses it.
     */
    public static final int METHOD_TEST_ECHO_REQUEST = 1;
    public static final int METHOD_SET_OPTION = 2;
    public static final int METHOD_REQUEST_FAILURE = 3;
    public static final int METHOD_REQUEST_COMPLETE = 4;
    public static final int METHOD_READ_PACKET = 5;
    public static final int METHOD_WRITE_PACKET = 6;

    /** Native queues an echo packet for the channel to read. */
    public static void testEchoRequest(int timeout) {
        NativeBridge.invokeNative(METHOD_TEST_ECHO_REQUEST, timeout);
    }

    public static void setOption(int id, String value) {
        NativeBridge.invokeNative(METHOD_SET_OPTION, id, value);
    }

    /** Ends the async request of callbackId with a failure; the message may be null. */
    public static void onRequestFailure(long callbackId, String message) {
        NativeBridge.invokeNative(METHOD_REQUEST_FAILURE, callbackId, message);
    }

    /** Ends the async request of callbackId with its status code and body (null if unread). */
    public static void onRequestComplete(long callbackId, String code, byte[] content) {
        NativeBridge.invokeNative(METHOD_REQUEST_COMPLETE, callbackId, code, content);
    }

    /** The oldest packet native holds, at most maxSize bytes; empty when there is none. */
    public static byte[] readPacket(int maxSize) {
        // The cast expects a byte array back; the tests read an empty one, not null, once no
        // packet is left.
        return (byte[]) NativeBridge.invokeNative(METHOD_READ_PACKET, maxSize);
    }

    /** @return native's status code, 0 on success */
    public static int writePacket(byte[] payload) {
        // Unboxing the answer throws NullPointerException if native returns null.
        return (Integer) NativeBridge.invokeNative(METHOD_WRITE_PACKET, 0, payload);
    }
}
