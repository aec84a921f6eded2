/*
 * Turns a network call's outcome into an ApiResponse and posts it to the owning CallLiveData. On
 * success the body is kept. On failure the error body text, or the HTTP reason phrase when that
 * text is empty, becomes the error message. Link headers are parsed into a map from rel name to
 * URL, and the x-tt-logid header supplies the log id.
 */
package gsdk.main;

import androidx.collection.ArrayMap;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.main.internal.net.ApiResponse;

import gsdk.wrapper_net.NetCallback;
import gsdk.wrapper_net.NetHeader;
import gsdk.wrapper_net.NetResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import timber.log.Timber;

class CallbackAdapter implements NetCallback {
    final CallLiveData parent;

    CallbackAdapter(CallLiveData parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(Call call, NetResponse response) {
        int code = response.code();
        Object body = null;
        String errorBody = null;
        String logId = null;
        if (response.isSuccessful()) {
            body = response.body();
        } else {
            String content = null;
            if (response.errorBody() != null) {
                // The error stream is read fully in 4096-byte chunks and closed by
                // try-with-resources. A read failure is logged and leaves content null, so the
                // reason phrase is used.
                try (InputStream in = response.errorBody().in()) {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, read);
                    }
                    content = text.toString("UTF-8");
                } catch (IOException e) {
                    Timber.e(e, "error while parsing response");
                }
            }
            if (content == null || content.trim().length() == 0) {
                errorBody = response.raw().reason();
            } else {
                errorBody = content;
            }
        }
        String linkHeader = null;
        List<NetHeader> headers = response.headers();
        if (null != headers && headers.size() > 0) {
            for (NetHeader header : headers) {
                // Header names are compared case-sensitively, and when a header repeats, its last
                // value wins.
                if ("link".equals(header.getName())) {
                    linkHeader = header.getValue();
                }

                if("x-tt-logid".equals(header.getName())) {
                    logId = header.getValue();
                }
            }
        }

        Map<String, String> finalLinks;
        if (linkHeader == null) {
            finalLinks = Collections.emptyMap();
        } else {
            finalLinks = new ArrayMap<>();
            Matcher matcher = LiveDataCallAdapter.LINK_PATTERN.matcher(linkHeader);

            // Each match maps the rel value to the text in angle brackets: <page2>; rel="next"
            // gives next mapped to page2.
            while (matcher.find()) {
                if (matcher.groupCount() == 2) {
                    finalLinks.put(matcher.group(2), matcher.group(1));
                }
            }
        }
        ApiResponse<?> apiResponse = new ApiResponse<>(code, body, errorBody, finalLinks, logId);
        // postValue delivers the result to observers on the main thread, whichever thread runs
        // this callback.
        parent.postValue(apiResponse);
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        // Transport failures carry only the throwable, with no code, headers or links.
        parent.postValue(new ApiResponse<>(throwable));
    }
}
