/*
 * Describes one call (method, URL, optional body, headers) and runs it through a new
 * UrlConnectionStack on each execute. The status is checked for 2xx before the body is read. The
 * body is then read once and returned as a temporary file, a JSONObject or a String, depending on
 * the class passed in. An error body is cut down to its JSON "message" when it has one. Headers
 * must be added before execute, because the stack reads them at that point.
 */
package tormeren;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * One request; execute(type) sends it and converts the body to JSONObject, File (new temp file) or
 * String. A non-2xx status throws an IOException with the server's message.
 */
public class HttpRequest {
    final String method;
    final String url;
    final RequestBody body;
    final Headers headers = new Headers();
    private boolean debug;

    public HttpRequest(String method, String url) {
        this(method, url, null);
    }

    public HttpRequest(String method, String url, RequestBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public HttpRequest setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public HttpRequest setHeaders(Headers headers) {
        // Appends the given headers to those already set; nothing is replaced.
        for (int i = 0; i < headers.size(); i++) {
            this.headers.add(headers.name(i), headers.value(i));
        }
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.add(name, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T execute(Class<T> type) throws Exception {
        if (debug) System.out.println("tormeren --> " + method + " " + url);
        // try-with-resources closes the response stream on every path, including each throw below.
        try (ResponseBody res = new UrlConnectionStack().execute(this)) {
            if (debug) System.out.println("tormeren <-- " + res.code() + " " + url);
            if (!res.isSuccessful()) {
                // A 404 with body {"message":"Not found"} fails as "HTTP 404: Not found".
                throw new IOException("HTTP " + res.code() + ": " + message(res.string()));
            }
            if (type == File.class) {
                // The temp file is not deleted here; the caller owns it.
                File file = File.createTempFile("tormeren", ".tmp");
                res.writeTo(file);
                return (T) file;
            }
            String text = res.string();
            if (type == JSONObject.class) return (T) new JSONObject(text);
            if (type == String.class) return (T) text;
            // For any other type, the body has already been consumed when this throws.
            throw new IllegalArgumentException("Unsupported response type " + type.getName());
        }
    }

    /** "message" of a JSON error body, else the body text. */
    private static String message(String text) {
        // If the text is not JSON, the parse throws; the exception is dropped and the raw text is
        // returned.
        try {
            // optString gives "" when the key is missing, so a JSON body without "message" also
            // falls back to the raw text.
            String message = new JSONObject(text).optString("message");
            if (!message.isEmpty()) return message;
        } catch (Exception ignored) {
        }
        return text;
    }
}
