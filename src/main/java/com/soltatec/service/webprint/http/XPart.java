/*
 * Holds one part of a multipart/form-data body: its header lines and raw content bytes, with
 * accessors that return the content as a string, as bytes or as a stream. parseParts uses
 * commons-fileupload's MultipartStream to walk the body from boundary to boundary, filling one
 * XPart per part in body order.
 */
package com.soltatec.service.webprint.http;

import tormeren.Headers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import juno.util.Strings;

import org.apache.commons.fileupload.MultipartStream;

public class XPart {
    public Headers headers = new Headers();
    public ByteArrayOutputStream content = new ByteArrayOutputStream();

    public String contentAsString() {
        // Decodes with the platform default charset.
        return content.toString();
    }

    public String contentAsString(String charset) throws IOException {
        return content.toString(charset);
    }

    public byte[] contentAsBytes() {
        return content.toByteArray();
    }

    public InputStream contentAsInputStream() {
        return new ByteArrayInputStream(contentAsBytes());
    }

    @Override
    public String toString() {
        return "Part(\n" +
                "headers=" + headers.toString().trim() + ", \n" +
                "content=" + contentAsString() +
                "\n)";
    }

    // Static

    public static ArrayList<XPart> parseParts(InputStream input, String boundary, String charset) throws IOException {
        ArrayList<XPart> result = new ArrayList<>();

        // The bare boundary value from the Content-Type header is used, converted with the default
        // charset.
        MultipartStream multipartStream = new MultipartStream(input, boundary.getBytes());

        // skipPreamble returns false when no first boundary is found, which leaves the result
        // empty.
        boolean nextPart = multipartStream.skipPreamble();

        while (nextPart) {
            XPart part = new XPart();

            String headers = multipartStream.readHeaders();

            // readHeaders returns the whole header block as one string; it is split on CRLF, and
            // blank lines, such as the one ending the block, are dropped.
            for (String h : headers.split("\r\n")) {
                h = Strings.trim(h);

                if (Strings.isNotEmpty(h)) {
                    part.headers.add(h);
                }
            }

            multipartStream.readBodyData(part.content);

            result.add(part);
            // readBoundary returns false after the closing boundary, which ends the loop.
            nextPart = multipartStream.readBoundary();
        }

        return result;
    }

    public static ArrayList<XPart> parseParts(byte[] input, String boundary, String charset) throws IOException {
        ByteArrayInputStream content = new ByteArrayInputStream(input);

        return parseParts(content, boundary, charset);
    }
}
