/*
 * Collects name/value pairs in insertion order and serialises them as URL-encoded form data.
 * contentLength and writeTo each re-encode the pairs with the given charset, so the reported
 * length matches the bytes written.
 */
package tormeren;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * application/x-www-form-urlencoded body.
 */
public class FormBody extends RequestBody {
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public FormBody add(String name, Object value) {
        names.add(name);
        // String.valueOf stores a null value as the text "null".
        values.add(String.valueOf(value));
        return this;
    }

    private byte[] encode(Charset charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) sb.append('&');
            // URLEncoder turns spaces into '+' and escapes reserved characters, so add("q", "a
            // b").add("x", "1&2") encodes as "q=a+b&x=1%262". Duplicate names are kept.
            sb.append(URLEncoder.encode(names.get(i), charset.name()))
              .append('=')
              .append(URLEncoder.encode(values.get(i), charset.name()));
        }
        return sb.toString().getBytes(charset);
    }

    @Override public String contentType(Charset charset) {
        // The charset argument is not used, and no charset parameter is added to the type.
        return "application/x-www-form-urlencoded";
    }

    @Override public long contentLength(Charset charset) throws IOException {
        return encode(charset).length;
    }

    @Override public void writeTo(OutputStream dstOut, Charset charset) throws IOException {
        dstOut.write(encode(charset));
    }
}
