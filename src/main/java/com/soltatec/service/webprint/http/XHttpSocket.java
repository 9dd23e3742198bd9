/*
 * Runs the accept loop for an XHttpServer on a ServiceCore thread. run opens a ServerSocket on the
 * port, then hands each accepted connection to a pooled Runnable. That Runnable parses one
 * request, asks the server for a response, writes it, and closes the streams and socket. A first
 * line that does not end with an HTTP version is passed, together with the rest of the stream, to
 * the server's rawRequest.
 */
package com.soltatec.service.webprint.http;

import com.soltatec.service.internal.ServiceCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import juno.io.IOUtils;
import juno.util.Convert;

public class XHttpSocket extends ServiceCore {
    public final int port;
    public final XHttpServer server;

    private ServerSocket serverSocket;

    public XHttpSocket(int port, XHttpServer server) {
        this.port = port;
        this.server = server;
    }

    // Methods

    @Override
    protected void interrupt() {
        // Closing the server socket makes a blocked accept in run throw, so the loop can see isRun
        // turn false and exit.
        if (serverSocket == null) return;

        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void run() {

        // Open the socket

        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            server.message("Error", "ERROR: Could not open socket on port " + port);
            // Returning here ends the service thread without retrying.
            return;
        }

        server.message(server.name(), "port: " + port);

        // continuously loop to check the socket for incoming HTTP requests

        while (isRun) {
            try {
                // Each connection is processed in the pool so that accept can wait for the next
                // client at once; each connection serves a single request.
                ServiceCore.clientProcessingInPool(handler(serverSocket.accept()));

            } catch (IOException e) {
                // Errors are reported only while running, so the exception caused by interrupt
                // closing the socket stays silent.
                if (isRun) server.message("Error", "Unable to process client request " + e.getMessage());
            }
        }
    }

    public Runnable handler(final Socket socket) {
        return new Runnable() {
            @Override
            public void run() {
                DataInputStream input = null;
                DataOutputStream output = null;

                try {
                    input = new DataInputStream(socket.getInputStream());
                    output = new DataOutputStream(socket.getOutputStream());
                    parseRequest(socket, input, output);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These run whether parsing succeeded or failed, since every exception is caught
                // above.
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(socket);
            }
        };
    }

    public void parseRequest(Socket socket, DataInputStream input, DataOutputStream output) throws Exception {
        String s = Convert.toString(input.readLine());

        // Only versions 1.0, 1.1 and 1.2 count as HTTP; e.g. "GET / HTTP/2.0" goes to rawRequest
        // instead.
        if (s.endsWith("HTTP/1.0") || s.endsWith("HTTP/1.1") || s.endsWith("HTTP/1.2")) {
            XHttpRequest request = new XHttpRequest();

            request.setRequestLine(s);
            XHttpRequest.getHeaders(input, request.headers);

            long length = Convert.toLong(request.headers.value("Content-Length"), 0);
            if (length > 0) {
                request.parseInputData(XHttpRequest.readContent(input, length));
            }

            XHttpResponse response = server.httpRequest(request);
            // No response is written if the server returned null or the socket has already been
            // closed.
            if (response != null && !socket.isClosed()) response.writeTo(output);

        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // The first line was already consumed, so it is put back with a newline ahead of the
            // remaining input, rebuilding the raw bytes for rawRequest.
            out.write(s.getBytes());
            out.write("\n".getBytes());
            out.write(IOUtils.readByteArray(input));

            server.rawRequest(port, new ByteArrayInputStream(out.toByteArray()));
        }
    }
}
