/*
 * Single shared client for the templates server, set up the same way as the payments client: a
 * token-attaching HTTP client whose JWT session lives in its own cache file, and an auth() that
 * logs in with a plain request and reads the token field of the reply. Its one request fetches a
 * template archive as a File through Async.
 */
package com.soltatec.api;

import com.soltatec.utils.file.Archivo;

import tormeren.FormBody;
import tormeren.TormeRen;
import tormeren.HttpRequest;
import tormeren.auth.AuthTokenInterceptor;
import tormeren.auth.JWT;
import tormeren.auth.JWTManager;

import java.io.File;

import juno.concurrent.Async;

import org.json.JSONObject;

public class TemplatesApi implements JWT.OnAuth {
  private static final TemplatesApi INSTANCE = new TemplatesApi();
  public static TemplatesApi get() { return INSTANCE; }

  final TormeRen cli;

  private TemplatesApi(){
    File fsession = Archivo.file(Archivo.privateCacheDir(), "sessionStorage", "TemplatesApi.jwt");
    JWTManager jwt = new JWTManager(fsession, this);
    cli = new TormeRen().setInterceptor(new AuthTokenInterceptor(jwt)).setDebug(false);
  }

  /** Base URL of the templates server; tests point it at a stand-in on 127.0.0.1. */
  public static String BASE_URL = "https://templatesback.vendor.example/";

  /**
   * Plain concatenation, so BASE_URL needs its trailing slash.
   */
  public static String url(String p){ return BASE_URL + p; }

  @Override public JWT auth() throws Exception {
    FormBody body = new FormBody()
      .add("email", "templates@vendor.example")
      .add("password", "YOUR_PASSWORD");

    HttpRequest http = new HttpRequest("POST", url("users/login"), body);
    http.setDebug(false);
    JSONObject res = http.execute(JSONObject.class);
    String token = res.optString("token");
    return new JWT(token);
  }

  public Async<File> downloadzip(){
    // The space in the path segment is already percent-encoded as %20.
    HttpRequest http = new HttpRequest("GET", url("templates/download/Text2%20Barcode"));
    return cli.async(http, File.class);
  }
}
