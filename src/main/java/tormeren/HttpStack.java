/*
 * Executes an HTTP request and returns its response body, or throws IOException.
 */
package tormeren;

import java.io.IOException;

public interface HttpStack {
  ResponseBody execute(HttpRequest request) throws IOException;

}
