/*
 * Opens an HttpURLConnection for the request's URL, copies its headers and streams the body if
 * there is one. It then waits for the status and hands the status, with the matching body stream,
 * to a ResponseBody that the caller closes. The body must be written before getResponseCode,
 * because that call completes the request.
 */
package tormeren;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * HttpStack over HttpURLConnection; bodies are sent in UTF-8.
 */
public class UrlConnectionStack implements HttpStack {
    static final Charset CHARSET = StandardCharsets.UTF_8;

    @Override public ResponseBody execute(HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        // Allows 15 s to connect and 60 s between reads.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setRequestMethod(request.method);
        Headers headers = request.headers;
        for (int i = 0; i < headers.size(); i++) {
            // addRequestProperty keeps repeated names as separate values.
            conn.addRequestProperty(headers.name(i), headers.value(i));
        }
        RequestBody body = request.body;
        if (body != null) {
            conn.setDoOutput(true);
            // setRequestProperty replaces any Content-Type that the request's own headers set.
            conn.setRequestProperty("Content-Type", body.contentType(CHARSET));
            // Fixed-length mode streams the body without buffering it, so writeTo must write
            // exactly contentLength bytes.
            conn.setFixedLengthStreamingMode(body.contentLength(CHARSET));
            try (OutputStream out = conn.getOutputStream()) {
                body.writeTo(out, CHARSET);
            }
        }
        int code = conn.getResponseCode();
        // 4xx and 5xx bodies come from the error stream, which may be null; ResponseBody reads
        // null as empty.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return new ResponseBody(code, in);
    }
}
