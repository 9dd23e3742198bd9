/*
 * Request payloads built from a string, a byte array or a file, each reporting its Content-Type
 * and byte length and writing itself to a stream under a caller-supplied charset. Only the string
 * form encodes its content with that charset. The byte array and file forms write raw content and
 * use the charset only, when allowed, to extend the content type. Length and type should be asked
 * for under the same charset later passed to writeTo.
 */
package tormeren;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import juno.io.Files;

public abstract class RequestBody {

  public static RequestBody create(final String contentType, final String content) {
    return new RequestBody() {
      @Override
      public String contentType(Charset charset) throws IOException {
        return generateContentType(contentType, charset);
      }

      @Override
      public long contentLength(Charset charset) throws IOException {
        // The string is encoded again in writeTo, so this length matches the written bytes only
        // when both calls get the same charset.
        return content.getBytes(charset).length;
      }

      @Override
      public void writeTo(OutputStream dstOut, Charset charset) throws IOException {
        dstOut.write(content.getBytes(charset));
      }
    };
  }

  public static RequestBody create(final String contentType, final byte[] content, final boolean charsetSupport) {
    return new RequestBody() {
      @Override
      public String contentType(Charset charset) throws IOException {
        return charsetSupport ? generateContentType(contentType, charset) : contentType;
      }

      @Override
      public long contentLength(Charset charset) throws IOException {
        return content.length;
      }

      @Override
      public void writeTo(OutputStream dstOut, Charset charset) throws IOException {
        dstOut.write(content);
      }
    };
  }

  public static RequestBody create(final String contentType, final File content, final boolean charsetSupport) {
    return new RequestBody() {
      @Override
      public String contentType(Charset charset) throws IOException {
        return charsetSupport ? generateContentType(contentType, charset) : contentType;
      }

      @Override
      public long contentLength(Charset charset) throws IOException {
        // The file length is read at call time, so it is 0 for a missing file and can differ from
        // what writeTo copies if the file changes in between.
        return content.length();
      }

      @Override
      public void writeTo(OutputStream dstOut, Charset charset) throws IOException {
        Files.copy(content, dstOut);
      }
    };
  }

  public static String generateContentType(String baseType, Charset charset) {
    // An existing charset parameter is kept: "text/plain" with UTF-8 becomes "text/plain;
    // charset=UTF-8", which is returned unchanged. Only this exact spelling with one space is
    // detected.
    if (!baseType.contains("; charset=")) {
      String name = charset.name();
      baseType = new StringBuilder(baseType.length() + 10 + name.length())
              .append(baseType)
              .append("; charset=")
              .append(name)
              .toString();
    }
    return baseType;
  }

  /**
   * Returns the Content-Type header for this body.
   */
  public abstract String contentType(Charset charset) throws IOException;

  /**
   * Returns the number of bytes that will be written to {@code dstOut} in a call to {@link
   * #writeTo}.
   */
  public abstract long contentLength(Charset charset) throws IOException;

  /**
   * Writes the content of this request to {@code dstOut}.
   */
  public abstract void writeTo(OutputStream dstOut, Charset charset) throws IOException;

}
