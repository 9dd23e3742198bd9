/*
 * Parses one HTTP request read from a DataInputStream into public fields. The request line gives
 * method, path, query parameters and version, header lines fill headers, and a body of
 * Content-Length bytes is decoded according to its content type. parseRequest runs these steps in
 * that order because the body length and content type both come from the headers, and the socket
 * handler repeats the same sequence by hand. URL-encoded forms and the text parts of multipart
 * bodies go into params, non-text multipart parts go into files, and any other body is stored as a
 * string in data. Query and form parameters share the params map, so a later key overwrites an
 * earlier one.
 */
package com.soltatec.service.webprint.http;

import com.soltatec.utils.Utils;

import tormeren.Headers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import juno.io.IOUtils;
import juno.util.Convert;
import juno.util.Strings;

public class XHttpRequest {
    public String requestLine;
    public String method;
    public String url;
    public String version;

    public final Headers headers;

    /**
     * Insertion-ordered, so iteration and toString list parameters in arrival order; a repeated
     * name keeps only its last value.
     */
    public Map<String, String> params;
    public Map<String, XPart> files;

    public String data;

    private boolean formUrlEncoded;
    private boolean multipart;

    public XHttpRequest() {
        params = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
        headers = new Headers();
    }

    // Constructors

    public XHttpRequest(DataInputStream in) throws IOException {
        this();

        parseRequest(in);
    }

    // Methods

    public void parseRequest(DataInputStream in) throws IOException {
        // readLine treats CR, LF or CRLF as the line end and drops it, so the parsed line carries
        // no trailing terminator.
        setRequestLine(in.readLine()); // 'GET /version HTTP/1.1'
        getHeaders(in, headers);

        // Convert.toLong is given 0 as its fallback; any length of zero or below means no body is
        // read.
        long length = Convert.toLong(headers.value("Content-Length"), 0);
        if (length > 0) {
            parseInputData(readContent(in, length));
        }
    }

    public XHttpRequest addParams(String query) {
        // Example "a=1&b&c=x=y" gives a→"1", b→"" and c→"x=y", because the split limit of 2 keeps
        // later '=' characters in the value; URLDecoder.decode also turns '+' into a space and %XX
        // escapes into characters.
        String[] pairs = query.split("&");

        for (String s : pairs) {
            String[] pair = s.split("=", 2);

            // a parameter without '=' gets an empty value
            params.put(
                    URLDecoder.decode(pair[0]),
                    pair.length > 1 ? URLDecoder.decode(pair[1]) : ""
            );
        }

        return this;
    }

    public XHttpRequest setParams(String query) {
        // Clearing first makes the query replace all earlier parameters, whereas addParams alone
        // would merge them.
        params.clear();
        addParams(query);
        return this;
    }

    public XHttpRequest setMethod(String method) {
        if (Strings.isEmpty(method)) return this;
        // Upper-casing lets requiresRequestBody match "POST", "PUT" and "PATCH" even when the
        // client sends lowercase.
        this.method = method.toUpperCase();
        return this;
    }

    public XHttpRequest setUrl(String url) {
        if (Strings.isEmpty(url)) return this;

        // Example "/print?id=7" gives url "/print" and params id→"7"; because the test is i > 0, a
        // URL that starts with '?' is kept whole as the path with no params.
        int i = url.indexOf('?');

        if (i > 0) {
            this.url = url.substring(0, i);
            setParams(url.substring(i + 1, url.length()));
        } else {
            this.url = url;
        }

        return this;
    }

    public XHttpRequest setRequestLine(String requestLine) {
        if (Strings.isEmpty(requestLine)) return this;

        this.requestLine = requestLine;

        // Example "GET /version HTTP/1.1": i=3 gives method "GET", j=12 gives url "/version"
        // between the two spaces, and version "1.1" is the text after the six characters of "
        // HTTP/".
        int i, j;

        i = requestLine.indexOf(" ");
        if (i > 0) {
            setMethod(requestLine.substring(0, i));
        }

        j = requestLine.lastIndexOf(" HTTP/");

        if (j > 0) {
            setUrl(requestLine.substring(i + 1, j));
            version = requestLine.substring(j + 6, requestLine.length());
        }

        return this;
    }

    // Static

    public static void getHeaders(
            DataInputStream in,
            Headers headers) throws IOException {
        String s;

        // Reading stops at the blank line that ends the header block, or at end of stream, and
        // leaves any body unread in the stream.
        while ((s = in.readLine()) != null && !s.isEmpty()) {
            // Splitting on ": " and rejoining the pieces from index 2 restores values that
            // themselves contain ": ", e.g. "X-Note: a: b" gives name "X-Note" and value "a: b"; a
            // line with no ": " fails the whole request with an IOException.
            String[] parts = s.split(": ");
            String header = parts[0];

            if (parts.length == 1) {
                throw new IOException("No key value pair in \n\t" + s);
            }

            String val = parts[1];

            for (int i = 2; i < parts.length; i++) {
                val += ": " + parts[i];
            }

            headers.add(header, val);
        }
    }

    public static void getContent(
            InputStream in,
            OutputStream out,
            long length) throws IOException {

        // Reading one byte at a time consumes exactly length bytes and nothing past the body; a
        // stream that ends early raises EOFException reporting how many bytes arrived.
        for (int i = 0; i < length; i++) {
            int b = in.read();
            if (b < 0) throw new EOFException("Content ended after " + i + " of " + length + " bytes");
            out.write(b);
        }
    }

    public static Headers readHeaders(DataInputStream in) throws IOException {
        Headers headers = new Headers();
        getHeaders(in, headers);
        return headers;
    }

    public static byte[] readContent(InputStream in, long length) throws IOException {
        if (length > 0) {
            try (ByteArrayOutputStream content = IOUtils.arrayOutputStream((int) length)) {
                getContent(in, content, length);
                return content.toByteArray();
            }
        } else {
            return new byte[0];
        }
    }

    public boolean requiresRequestBody() {
        if (Strings.isEmpty(method)) return false;

        return method.equals("POST")
                || method.equals("PUT")
                || method.equals("PATCH");
    }

    // Data

    public void parseInputData(byte[] content) throws IOException {
        // Bodies are decoded only for POST, PUT and PATCH; for other methods the bytes have
        // already been read from the stream and are dropped here.
        if (!requiresRequestBody()) return;

        String contentType = headers.value("Content-Type");

        if (Strings.isEmpty(contentType)) return;

        // For "text/plain; charset=UTF-8" this yields "UTF-8"; when it returns null, the platform
        // default charset is used in the decoding below.
        String charset = Utils.subStr(contentType, "charset=", ";");

        formUrlEncoded = contentType.startsWith("application/x-www-form-urlencoded");

        if (formUrlEncoded) {

            if (charset != null) {
                addParams(new String(content, charset));
            } else {
                addParams(new String(content));
            }

        } else {
            multipart = contentType.startsWith("multipart/form-data");

            if (multipart) {
                String boundary = Utils.subStr(contentType, "boundary=", ";");

                if (boundary != null) {
                    ArrayList<XPart> parts = XPart.parseParts(content, boundary, charset);

                    for (XPart part : parts) {
                        String fieldName;

                        String contentDisposition = part.headers.value("Content-Disposition");
                        // A part without its own Content-Type counts as text/plain and therefore
                        // goes into params.
                        String partContentType = part.headers.value("Content-Type", "text/plain");

                        // The field name is the text inside name="..." of Content-Disposition,
                        // e.g. form-data; name="doc"; filename="a.pdf" gives "doc".
                        fieldName = Utils.subStr(contentDisposition, "name=\"", "\"");

                        // Any part type containing "text/" is stored as a string parameter decoded
                        // with the request charset; all others, e.g. application/pdf, are kept
                        // whole in files under their field name.
                        if (partContentType.contains("text/")) {
                            if (charset != null) {
                                params.put(fieldName, part.contentAsString(charset));
                            } else {
                                params.put(fieldName, part.contentAsString());
                            }
                        } else {
                            files.put(fieldName, part);
                        }
                    }

                }
            } else {

                // Bodies that are neither form type, such as JSON, are stored whole in data.
                if (charset != null) {
                    data = new String(content, charset);
                } else {
                    data = new String(content);
                }
            }
        }
    }

    public boolean isMultipart() {
        return multipart;
    }

    public boolean isFormUrlEncoded() {
        return formUrlEncoded;
    }

    public String data() {
        return data;
    }

    @Override
    public String toString() {
        return method + " " + url
                + "\nParams: " + params
                + "\nFiles: " + files
                + "\nData: " + data
                + "\n" + headers;
    }
}
