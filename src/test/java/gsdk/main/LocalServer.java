/*
 * Serves requests one at a time on a single daemon thread. For each connection it parses the
 * request line, the headers and a body of Content-Length bytes. It then lets the handler fill in
 * the answer side of the Exchange, queues the exchange, and writes a response that closes the
 * connection. url gives the port the OS chose, and close ends the accept loop.
 */
package gsdk.main;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/**
 * An HTTP server on 127.0.0.1 for the tests and the example. Each exchange is handed to the
 * handler to fill in the answer, and kept in requests. Header names are sent as the handler
 * writes them.
 */
public class LocalServer implements Closeable {
    /**
     * The fields up to headers are filled by read from the request. The rest start as a 200 OK
     * answer with an empty body, which the handler may overwrite.
     */
    public static class Exchange {
        public String method;
        public String path;
        public String body;
        /** Request headers by lower-case name; repeated ones are joined with ", ". */
        public final Map<String, String> headers = new HashMap<>();
        public int status = 200;
        public String reason = "OK";
        public String answer = "";
        /**
         * Each entry is a whole "Name: value" line, written as it stands.
         */
        public final List<String> answerHeaders = new ArrayList<>();
    }

    /**
     * An exchange is added after the handler runs but before any response byte is written. Once a
     * client has its response, the exchange is already in the queue.
     */
    public final BlockingQueue<Exchange> requests = new LinkedBlockingQueue<>();
    /**
     * Port 0 lets the OS pick a free port, with a backlog of 50, bound to the loopback interface
     * only.
     */
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    public LocalServer(Consumer<Exchange> handler) throws IOException {
        Thread thread = new Thread(() -> {
            // close makes accept throw. That IOException is caught below, and the next check of
            // isClosed ends the loop.
            while (!socket.isClosed()) {
                // The client socket is closed after each answer, which matches the "Connection:
                // close" header sent with it.
                try (Socket client = socket.accept()) {
                    Exchange exchange = read(client.getInputStream());
                    handler.accept(exchange);
                    requests.add(exchange);
                    byte[] answer = exchange.answer.getBytes(StandardCharsets.UTF_8);
                    StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.status + " " + exchange.reason + "\r\n");
                    for (String header : exchange.answerHeaders) {
                        head.append(header).append("\r\n");
                    }
                    // Content-Length counts UTF-8 bytes rather than characters; for "pong" it is
                    // 4.
                    head.append("Content-Length: ").append(answer.length).append("\r\nConnection: close\r\n\r\n");
                    OutputStream out = client.getOutputStream();
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    out.write(answer);
                    out.flush();
                } catch (IOException ignored) {
                    // closed
                }
            }
        }, "LocalServer");
        // As a daemon, the thread does not keep the JVM alive if a test never closes the server.
        thread.setDaemon(true);
        thread.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    private static Exchange read(InputStream in) throws IOException {
        Exchange exchange = new Exchange();
        // For "GET /ping?x=1 HTTP/1.1" the method is GET and the path keeps its query,
        // "/ping?x=1".
        String[] requestLine = line(in).split(" ");
        exchange.method = requestLine[0];
        exchange.path = requestLine[1];
        // The headers end at the first empty line, or at end of stream, where line returns an
        // empty string.
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            exchange.headers.merge(header.substring(0, colon).trim().toLowerCase(),
                    header.substring(colon + 1).trim(), (a, b) -> a + ", " + b);
        }
        // With no content-length header the body is read as 0 bytes. readNBytes blocks until that
        // many bytes arrive or the stream ends.
        byte[] body = in.readNBytes(Integer.parseInt(exchange.headers.getOrDefault("content-length", "0")));
        exchange.body = new String(body, StandardCharsets.UTF_8);
        return exchange;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads byte by byte up to LF and drops CR, so both CRLF and a bare LF end a line. The
        // bytes are decoded together, which keeps multi-byte UTF-8 characters whole.
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        // An exchange already accepted still gets its answer; only the following accept fails.
        socket.close();
    }
}
