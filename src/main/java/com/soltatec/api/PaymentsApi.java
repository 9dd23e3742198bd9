/*
 * Single shared client for the payments server: it builds form-encoded POST requests for licence
 * activation, deactivation and demo validation and sends them through one HTTP client whose
 * interceptor attaches a JWT. The JWTManager keeps its session in a file under the private cache
 * dir and is given this object as its JWT.OnAuth source. auth() sends its login with a bare
 * HttpRequest instead of through cli, so that request carries no token. Each public request method
 * returns an Async for the parsed JSON reply instead of blocking.
 */
package com.soltatec.api;

import com.soltatec.storage.AppPref;
import com.soltatec.utils.Utils;
import com.soltatec.utils.file.Archivo;

import tormeren.FormBody;
import tormeren.Headers;
import tormeren.TormeRen;
import tormeren.HttpRequest;
import tormeren.auth.AuthTokenInterceptor;
import tormeren.auth.JWT;
import tormeren.auth.JWTManager;

import java.io.File;
import java.util.Date;

import juno.concurrent.Async;
import juno.util.Dates;

import org.json.JSONObject;

public class PaymentsApi implements JWT.OnAuth {
  /**
   * Eagerly created singleton, so the constructor and its session file lookup run when the class
   * loads.
   */
  private static final PaymentsApi ROUTE = new PaymentsApi();
  public static PaymentsApi get() { return ROUTE; }

  final TormeRen cli;

  private PaymentsApi(){
    // The session file name differs from the TemplatesApi one, so the two servers keep separate
    // tokens.
    File fsession = Archivo.file(Archivo.privateCacheDir(), "sessionStorage", "PaymentsApi.jwt");
    JWTManager jwt = new JWTManager(fsession, this);
    cli = new TormeRen().setInterceptor(new AuthTokenInterceptor(jwt)).setDebug(false);
  }

  /** Base URL of the payments server; tests point it at a stand-in on 127.0.0.1. */
  public static String BASE_URL = "https://payments.vendor.example/";

  /**
   * Joins by plain concatenation, so BASE_URL must end with a slash and p must not start with one,
   * e.g. "api/activar" is appended directly after the trailing slash.
   */
  public static String baseUrl(String p){ return BASE_URL + p; }

  /**
   * Logs in with fixed form credentials and wraps the access_token field of the JSON reply in a
   * JWT; optString does not throw when that field is missing.
   */
  @Override public JWT auth() throws Exception {
    FormBody body = new FormBody()
      .add("email", "no-reply@vendor.example")
      .add("password", "YOUR_PASSWORD");

    HttpRequest http = new HttpRequest("POST", baseUrl("api/auth/login"), body);
    JSONObject res = http.execute(JSONObject.class);
    String token = res.optString("access_token");
    return new JWT(token);
  }


  /**
   * licence and email are trimmed here, so a null argument throws a NullPointerException before
   * any request is built; promos is sent as 1 or 0, and the device id goes through Utils.fMacAddr
   * for the mac field.
   */
  public Async<JSONObject> activate(String licence,String email, boolean promos) {
    FormBody body = new FormBody()
      .add("mac", Utils.fMacAddr(AppPref.get().deviceId()))
      .add("version", "1.3.3")
      .add("licencia", licence.trim())
      .add("software_id", 5)
      .add("correo", email.trim())
      .add("promociones", promos ? 1 : 0);

    HttpRequest http = new HttpRequest("POST", baseUrl("api/activar"), body);
    // Accept asks for a JSON reply and X-Requested-With marks the call as an XMLHttpRequest; each
    // request method sets the same pair.
    http.setHeaders(Headers.of("Accept","application/json", "X-Requested-With", "XMLHttpRequest"));
    return cli.async(http, JSONObject.class);
  }

  /**
   * Only the trimmed licence is sent; a null licence throws before the request is built.
   */
  public Async<JSONObject> deactivate(String licence) {
    FormBody body = new FormBody()
      .add("licencia", licence.trim());

    HttpRequest http = new HttpRequest("POST", baseUrl("api/desactivar"), body);
    http.setHeaders(Headers.of("Accept","application/json", "X-Requested-With", "XMLHttpRequest"));
    return cli.async(http, JSONObject.class);
  }

  /**
   * The day is formatted as zero-padded year-month-day; unlike activate, the raw device id goes
   * into mac_address without fMacAddr.
   */
  public Async<JSONObject> getDemo(Date day) {
    FormBody body = new FormBody()
      .add("mac_address", AppPref.get().deviceId())
      .add("software_id",5)
      .add("version", "1.3.3")
      .add("fecha", Dates.format("yyyy-MM-dd", day));


    HttpRequest http = new HttpRequest("POST", baseUrl("api/validar-demo"), body);
    http.setHeaders(Headers.of("Accept","application/json", "X-Requested-With", "XMLHttpRequest"));
    return cli.async(http, JSONObject.class);
  }

}
