/*
 * Checks that a service method returning LiveData<ApiResponse<String>>, built by RetrofitWrapper
 * against a LocalServer, gives the right ApiResponse in three cases: a successful answer, an HTTP
 * error, and a refused connection. get initialises SdkBootstrap with the Robolectric application
 * before each request and builds a new service. observe then waits for the LiveData to emit. The
 * assertions cover the status code, the body, the error message, the Link relations parsed into a
 * map, the log id, and the headers the server received.
 */
package gsdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.ttgame.main.internal.net.ApiResponse;

import gsdk.wrapper_net.NetClient;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    interface GameApi {
        @GET("/api/items")
        LiveData<ApiResponse<String>> items();
    }

    /**
     * Stores the first emitted value in a one-element array, since the lambda can only write to an
     * effectively final variable. It then polls up to 250 times at 20 ms each, about 5 seconds,
     * and returns null if nothing arrives in that time.
     */
    static ApiResponse<?> observe(LiveData<ApiResponse<String>> data) throws InterruptedException {
        ApiResponse<?>[] answer = new ApiResponse<?>[1];
        data.observeForever(value -> answer[0] = value);
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            Thread.sleep(20);
            // Robolectric runs queued main-looper tasks only when the test idles the looper. A
            // value posted to the main thread therefore reaches the observer only through this
            // call.
            ShadowLooper.idleMainLooper();
        }
        return answer[0];
    }

    static ApiResponse<?> get(String baseUrl) throws Exception {
        SdkBootstrap.init(RuntimeEnvironment.getApplication());
        return observe(new RetrofitWrapper(baseUrl).create(GameApi.class).items());
    }

    @Test
    public void liveDataServiceAnswersWithLinksAndLogId() throws Exception {
        // Registered in NetClient's static interceptor list. The x-tt-env assertion below depends
        // on this interceptor being applied to the request.
        NetClient.addInterceptor(new EnvHeaderInterceptor("boe_env"));
        try (LocalServer server = new LocalServer(exchange -> {
            exchange.answer = "[\"sword\"]";
            // Two relations in one header, the second with no space before rel, so the parsing
            // must handle both spacings; the expected map keys them by their rel value.
            exchange.answerHeaders.add("link: <http://127.0.0.1/api/items?p=2>; rel=\"next\", <http://127.0.0.1/api/items?p=9>;rel=\"last\"");
            exchange.answerHeaders.add("x-tt-logid: 20261213LOG");
        })) {
            ApiResponse<?> response = get(server.url("/"));
            assertEquals(200, response.code);
            assertEquals("[\"sword\"]", response.body);
            assertNull(response.errorMessage);
            assertEquals(Map.of("next", "http://127.0.0.1/api/items?p=2", "last", "http://127.0.0.1/api/items?p=9"),
                    response.links);
            assertEquals("20261213LOG", response.logId);
            // take blocks until the server has recorded an exchange. LocalServer lower-cases
            // header names, so the lookups use lower-case names.
            Map<String, String> headers = server.requests.take().headers;
            assertEquals("boe_env", headers.get("x-tt-env"));
            assertTrue(headers.get("user-agent"), headers.get("user-agent").startsWith("org.robolectric.default/"));
        }
    }

    @Test
    public void errorBodyIsReadAsTextOrFallsBackToTheReason() throws Exception {
        // Held in an array so the handler reads the current text on each request; the second
        // request below answers with blank text.
        String[] body = {"item sold out"};
        try (LocalServer server = new LocalServer(exchange -> {
            exchange.status = 409;
            exchange.reason = "Conflict";
            exchange.answer = body[0];
            exchange.answerHeaders.add("Link: <http://127.0.0.1/x>; rel=\"next\"");
        })) {
            ApiResponse<?> response = get(server.url("/"));
            assertEquals(409, response.code);
            assertNull(response.body);
            assertEquals("item sold out", response.errorMessage);
            // The server sends a Link header here too, but the expected map is empty for an error
            // answer.
            assertEquals(Map.of(), response.links);
            body[0] = "  ";
            // A body of only spaces counts as empty, so the error message falls back to the HTTP
            // reason phrase.
            assertEquals("Conflict", get(server.url("/")).errorMessage);
        }
    }

    @Test
    public void failedRequestAnswersTheError() throws Exception {
        ApiResponse<?> response = get("http://127.0.0.1:1/"); // nothing listens there
        assertEquals(ApiResponse.CODE_REQUEST_FAILED, response.code);
        // The connection to port 1 on loopback is refused, and the exception text ends up in
        // errorMessage.
        assertTrue(response.errorMessage, response.errorMessage.contains("refused"));
    }
}
