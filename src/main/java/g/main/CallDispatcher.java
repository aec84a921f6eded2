package g.main;

import com.bytedance.gameprotect.RequestHelper;

import java.util.Map;

/**
 * Native code's calls into Java (NativeBridge.dispatchCall), by method id.
 */
public class CallDispatcher {
    /** rest: url, query params, headers; arg: the callback id, -1 for a sync request. */
    public static final int SEND_REQUEST = 1;
    /** rest: url, body (byte[]), query params, headers; arg as for SEND_REQUEST. */
    public static final int SEND_REQUEST_WITH_BODY = 2;
    /** rest: the key; answers its value or null. */
    public static final int GET_DEVICE_INFO = 3;
    /** Answers the user info values as a String[]. */
    public static final int GET_USER_INFO = 4;

    /**
     * The casts rely on native code passing exactly these types and counts. Anything else throws
     * ClassCastException or ArrayIndexOutOfBoundsException back to the caller.
     */
    @SuppressWarnings("unchecked")
    public static Object dispatch(int method, long arg, Object[] rest) {
        switch (method) {
            case SEND_REQUEST:
                // arg goes through as the callback id. -1 asks for a synchronous request.
                return RequestHelper.sendRequest(arg, (String) rest[0],
                        (Map<String, Object>) rest[1], (Map<String, Object>) rest[2]);
            case SEND_REQUEST_WITH_BODY:
                return RequestHelper.sendRequestWithBody(arg, (String) rest[0], (byte[]) rest[1],
                        (Map<String, Object>) rest[2], (Map<String, Object>) rest[3]);
            case GET_DEVICE_INFO:
                return InfoCache.getInstance().getDeviceInfo((String) rest[0]);
            case GET_USER_INFO:
                return InfoCache.getInstance().getUserInfo();
            // Unknown ids answer null, the same as an absent device-info value, so native code
            // cannot tell the two apart.
            default:
                return null;
        }
    }
}
