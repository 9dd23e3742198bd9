/*
 * Encrypts and decrypts strings with Triple DES and encodes the ciphertext as Base64. A shared
 * instance backs the static cifrar and descifrar, which log any failure and return the caller's
 * default instead of throwing. Each operation builds a new Cipher from the llave field, so an
 * instance holds no cipher state between calls.
 */
package com.soltatec.utils;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import juno.util.Base64;

public class Cifrar {
  private final static Cifrar CIFRAR = new Cifrar();
  private final static Charset CHARSET = Charset.forName("UTF-8");

  public final String llave = "<ENCRYPTION_KEY>";

  public static byte[] bytes(String texto) {
    return texto.getBytes(CHARSET);
  }

  public static String str(byte[] bytes) {
    return new String(bytes, CHARSET);
  }

  public Cipher obtieneCipher(boolean encrypt) throws Exception {
    // MD5 yields a 16-byte digest of llave, and Arrays.copyOf pads it with 8 zero bytes to the 24
    // bytes a DESede key needs. Each call derives the same key, so values encrypted earlier still
    // decrypt.
    final byte[] key = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(bytes(llave)), 24);
    final SecretKey secretKey = new SecretKeySpec(key, "DESede");

    // Only the algorithm is named, so mode and padding are the provider's defaults; encrypting and
    // decrypting must use providers with the same defaults.
    final Cipher cipher = Cipher.getInstance("DESede");
    if (encrypt) {
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
    } else {
      cipher.init(Cipher.DECRYPT_MODE, secretKey);
    }
    return cipher;
  }

  public byte[] cifra(final byte[] bytes) throws Exception {
    return obtieneCipher(true).doFinal(bytes);
  }

  public byte[] descifra(final byte[] bytes) throws Exception {
    return obtieneCipher(false).doFinal(bytes);
  }

  public String cifraString(String texto) throws Exception {
    final byte[] data = cifra(bytes(texto));
    return Base64.getEncoder().encodeToString(data);
  }

  public String descifraString(String texto) throws Exception {
    // The input must be Base64 of ciphertext. Bad Base64, a wrong length or bad padding throws,
    // and descifrar turns that into its default.
    final byte[] data = Base64.getDecoder().decode(texto);
    return str(descifra(data));
  }

  public static String cifrar(String texto, String def) {
    try {
      return CIFRAR.cifraString(texto);
    } catch (Exception e) {
      Log.e("Cifrar", e.getMessage(), e);
      return def;
    }
  }

  public static String descifrar(String cifrao, String def) {
    try {
      return CIFRAR.descifraString(cifrao);
    } catch (Exception e) {
      Log.e("Cifrar", e.getMessage(), e);
      return def;
    }
  }

  /**
   * Round-trips a sample value and prints its encrypted and decrypted forms.
   */
  public static void main(String... args) throws Exception {
    String cifrado = cifrar("<PASSWORD>", "<PASSWORD>");
    System.out.println(cifrado);
    String desc = descifrar(cifrado, cifrado);
    System.out.println(desc);
  }
}
