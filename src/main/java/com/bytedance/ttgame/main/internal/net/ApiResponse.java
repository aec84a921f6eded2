package com.bytedance.ttgame.main.internal.net;

import java.util.Collections;
import java.util.Map;

/**
 * The outcome of an API call: the status code and body, or the error text, with the Link header's
 * links by relation and the server's log id.
 */
public class ApiResponse<T> {
    /** Used when the request failed before any answer came back. */
    public static final int CODE_REQUEST_FAILED = 500;

    /**
     * CODE_REQUEST_FAILED is 500, which a server can also answer, so code alone does not mark a
     * failure.
     */
    public final int code;
    public final T body;
    public final String errorMessage;
    public final Map<String, String> links;
    public final String logId;

    public ApiResponse(int code, T body, String errorMessage, Map<String, String> links, String logId) {
        this.code = code;
        this.body = body;
        this.errorMessage = errorMessage;
        this.links = links;
        this.logId = logId;
    }

    public ApiResponse(Throwable error) {
        // error.getMessage() may be null, so errorMessage can be null even for a failure. links is
        // empty, never null.
        this(CODE_REQUEST_FAILED, null, error.getMessage(), Collections.<String, String>emptyMap(), null);
    }
}
