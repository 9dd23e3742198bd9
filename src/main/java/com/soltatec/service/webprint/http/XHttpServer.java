/*
 * Base class for an embedded HTTP server. A subclass registers routes and may override port and
 * publicHtml; start then opens an XHttpSocket that hands each parsed request to httpRequest.
 * httpRequest tries an exact route match first, then maps the path to a file under publicHtml,
 * rendering files by their guessed content type and directories as link lists or as their index
 * file. Any exception while handling a request becomes a 500 response.
 */
package com.soltatec.service.webprint.http;

import android.util.Log;

import com.soltatec.service.internal.ServiceListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;

public abstract class XHttpServer implements ServiceListener {
    public XRoutes routes;

    private XHttpSocket httpSocket;

    public XHttpServer() {
        routes = new XRoutes();
        // routes is called from the constructor, so a subclass override runs before that
        // subclass's own field initializers.
        routes(routes);
    }

    public void start() {
        // Stopping first means that calling start on a running server replaces its socket rather
        // than opening a second one.
        stop();

        httpSocket = newHttpSocket(this);

        if (httpSocket != null) {
            httpSocket.start();
            Log.d("XHttpServer", "start " + httpSocket.port);
        }
    }

    public void stop() {
        if (httpSocket != null) {
            httpSocket.stop();
            Log.d("XHttpServer", "stop " + httpSocket.port);
            httpSocket = null;
        }
    }

    public boolean isRun() {
        return httpSocket != null && httpSocket.isRun();
    }

    protected XHttpSocket newHttpSocket(XHttpServer httpServer) {
        return new XHttpSocket(port(), httpServer);
    }

    public XHttpResponse httpRequest(XHttpRequest request) throws IOException {
        // A request whose request line did not yield both a method and a path gets a plain 404.
        if (request.method != null && request.url != null) {

            try {
                // Routes match the path exactly and without the query string, which setUrl strips
                // off; the HTTP method plays no part in the match.
                XRoutes.Callback callback = routes.get(request.url);

                if (callback != null) {
                    return callback.call(request);
                }

                // Example "/docs/a%20b.txt" becomes "/docs/a b.txt" on a system using '/', and
                // source then joins it under publicHtml as publicHtml/docs/a b.txt.
                String url = URLDecoder.decode(request.url.replace('/', File.separatorChar));

                File file = source(new File(url));
                File publicHtml = publicHtml();

                // With no publicHtml configured, every unrouted path gets a 404. Otherwise the
                // canonical path must equal the root or lie beneath it, so paths that resolve
                // elsewhere, e.g. through "..", also get a 404.
                if (publicHtml == null || !isInside(publicHtml, file)) {
                    return XHttpResponse.notFound(request.url);
                }

                return renderFile(file, request.url);

            } catch (Exception ex) {
                // Reflective route calls wrap errors in InvocationTargetException, so when a cause
                // is present, its message is the one reported.
                Throwable cause = ex.getCause();

                if (cause != null) {
                    cause.printStackTrace();
                    return XHttpResponse.internalError(cause.getMessage());
                } else {
                    ex.printStackTrace();
                    return XHttpResponse.internalError(ex.getMessage());
                }
            }

        } else {
            return XHttpResponse.notFound();
        }
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/www2" from matching the base "/www".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    public File source(File file) {
        File publicHtml = publicHtml();

        if (publicHtml != null) {
            return new File(publicHtml, file.toString());
        }

        return file;
    }

    public XHttpResponse renderFile(File file, String url) throws Exception {
        if (!file.exists()) return XHttpResponse.notFound(file.toString());
        if (file.isDirectory()) return renderDirectory(file, url);

        // The content type is guessed from the file name first, then from the stream, and falls
        // back to text/html.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());

        try (FileInputStream input = new FileInputStream(file)) {

            if (contentType == null) {
                contentType = URLConnection.guessContentTypeFromStream(input);

                if (contentType == null) {
                    contentType = "text/html";
                }
            }

            return new XHttpResponse(200)
                    .stream(input, contentType);
        }
    }

    public XHttpResponse renderDirectory(File directory, String url) throws Exception {
        StringBuilder s = new StringBuilder();
        s.append("<html>");

        // listFiles gives no defined order; the first file found whose name starts with "index."
        // is sent instead of the listing, which is then abandoned.
        for (File f : directory.listFiles()) {

            if (f.isFile() && f.getName().startsWith("index.")) {
                return renderFile(f, url);
            }

            String text = f.getName() + (f.isDirectory() ? "/" : "");
            // At the root the link is "/name", so links never start with "//".
            String href = url.equals("/") ? "/" + f.getName() : url + "/" + f.getName();

            s.append("<p><a href='").append(href).append("'>")
                    .append(text).append("</a></p>");
        }

        s.append("</html>");

        return new XHttpResponse(200)
                .html(s.toString());
    }

    public String name() {
        return "Http Server";
    }

    public int port() {
        return 80;
    }

    /**
     * Null means no static files are served, only routes.
     */
    public File publicHtml() {
        return null;
    }

    public abstract void routes(XRoutes routes);

    /**
     * Receives connections whose first line is not an HTTP request line; by default it does
     * nothing.
     */
    public void rawRequest(int port, InputStream rawRequest) throws Exception {

    }
}
