/*
 * Builds an HTTP response from a status code, headers and a string body, and writes it to a
 * DataOutputStream. The content helpers text, html, json, stream and resource all end in
 * setContent, which stores the body and adds Content-Length and Content-Type headers. writeTo then
 * sends the status line, the headers, a blank line and the UTF-8 body. Static helpers build
 * ready-made 404 and 500 HTML responses.
 */
package com.soltatec.service.webprint.http;

import tormeren.Headers;
import tormeren.adapter.ObjectAdapter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import juno.io.IOUtils;
import juno.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XHttpResponse {

    public final int code;
    public final Headers headers;
    public String result;

    public XHttpResponse(int code, Headers headers) {
        this.code = code;
        this.headers = headers;
    }

    /**
     * Every response made through this constructor gets a server name, the current date, and a
     * CORS header allowing any origin.
     */
    public XHttpResponse(int code) {
        this(code, new Headers(
                "Server: " + "Text2 Barcode"
                , "Date: " + new Date()
                , "Access-Control-Allow-Origin: *"
        ));
    }

    public XHttpResponse setContent(String result, String contentType) {
        this.result = result;
        // The length is counted in UTF-8 bytes rather than chars because writeTo sends the body as
        // UTF-8; e.g. "né" is 2 chars but 3 bytes.
        header("Content-Length", result.getBytes(StandardCharsets.UTF_8).length);
        header("Content-Type", contentType);
        return this;
    }

    public XHttpResponse json(JSONObject jsonObject) throws JSONException {
        // toString(1) pretty-prints the JSON with one space of indentation per nesting level.
        return setContent(jsonObject.toString(1), "application/json; charset=UTF-8");
    }

    public XHttpResponse json(JSONArray jsonArray) throws JSONException {
        return setContent(jsonArray.toString(1), "application/json; charset=UTF-8");
    }

    public XHttpResponse json(Object object) {
        try {
            // ObjectAdapter turns the object's fields into a name-to-value map. Headers values are
            // copied name by name into a nested JSON object, and other values are passed to putOpt
            // unchanged; putOpt skips null values. Any failure becomes a 500 response carrying the
            // exception message.
            Map<String, Object> map = ObjectAdapter.get(object.getClass()).toMap(object);

            JSONObject result = new JSONObject();

            for (Map.Entry<String, Object> e : map.entrySet()) {
                Object o = e.getValue();

                if (o instanceof Headers) {
                    JSONObject h = new JSONObject();
                    Headers headers = (Headers) o;

                    for (int i = 0; i < headers.size(); i++) {
                        h.putOpt(headers.name(i), headers.value(i));
                    }

                    result.putOpt(e.getKey(), h);

                } else {
                    result.putOpt(e.getKey(), o);
                }
            }

            return json(result);

        } catch (Exception ex) {
            ex.printStackTrace();
            return internalError(ex.getMessage());
        }
    }

    public XHttpResponse text(String s) {
        return setContent(s, "text/plain; charset=UTF-8");
    }

    public XHttpResponse html(String s) {
        return setContent(s, "text/html; charset=UTF-8");
    }

    public XHttpResponse stream(InputStream inputStream, String contentType) throws Exception {
        return setContent(IOUtils.readString(inputStream), contentType);
    }

    public XHttpResponse stream(InputStream inputStream) throws Exception {
        return stream(inputStream, "text/html; charset=UTF-8");
    }

    public XHttpResponse resource(String name, String type) throws Exception {
        // getSystemResource looks the name up on the system class path.
        return stream(ClassLoader.getSystemResource(name).openStream(), type);
    }

    public XHttpResponse resource(String name) throws Exception {
        return resource(name, "text/html; charset=UTF-8");
    }

    public XHttpResponse header(String s, Object o) {
        headers.add(s, o.toString());
        return this;
    }

    public static void write(DataOutputStream stream, String s) throws IOException {
        stream.writeBytes(s);
    }

    public static void writeLine(
            DataOutputStream stream,
            String s) throws IOException {
        stream.writeBytes(s);
        stream.writeBytes("\n");
    }

    public static void writeLine(DataOutputStream stream) throws IOException {
        stream.writeBytes("\n");
    }

    public void writeTo(DataOutputStream stream) throws IOException {
        // Only 404 and 500 get their own reason phrase; every other code is sent with the phrase
        // "OK".
        writeLine(stream, "HTTP/1.1 " + code + (code == 404 ? " Not Found" : code == 500 ? " Internal Server Error" : " OK"));

        // headers
        for (int i = 0; i < headers.size(); i++) {
            // Each header is written as "Name: value" followed by a bare "\n"; writeBytes keeps
            // only the low byte of each char.
            write(stream, headers.name(i));
            write(stream, ": ");
            write(stream, headers.value(i));
            writeLine(stream);
        }

        stream.flush();
        // This blank line ends the header block, and the body bytes follow it directly.
        writeLine(stream);

        if (Strings.isNotEmpty(result)) {
            stream.write(result.getBytes(StandardCharsets.UTF_8));
        }

        stream.flush();
    }

    // Static

    public static XHttpResponse internalError(String s) {
        return new XHttpResponse(500)
                .html("<html><p>Server Error: " + s + "</p></html>");
    }

    public static XHttpResponse notFound(String url) {
        return new XHttpResponse(404)
                .html("<html><p>Not Found: " + url + "</p></html>");
    }

    public static XHttpResponse notFound() {
        return notFound("404");
    }
}
