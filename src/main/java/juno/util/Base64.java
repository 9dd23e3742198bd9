/*
 * Thin wrappers over java.util.Base64. Each call builds a fresh Encoder or Decoder that delegates
 * to the JDK basic codec, so decode throws IllegalArgumentException on malformed text.
 */
package juno.util;

/** Standard Base64 (padding, no line breaks); same shape as java.util.Base64. */
public final class Base64 {

    private Base64() {
    }

    public static Encoder getEncoder() {
        return new Encoder();
    }

    public static Decoder getDecoder() {
        return new Decoder();
    }

    public static final class Encoder {
        public String encodeToString(byte[] data) {
            return java.util.Base64.getEncoder().encodeToString(data);
        }
    }

    public static final class Decoder {
        public byte[] decode(String text) {
            return java.util.Base64.getDecoder().decode(text);
        }
    }
}
