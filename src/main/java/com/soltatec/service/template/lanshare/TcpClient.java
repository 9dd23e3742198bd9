/*
 * Handles one accepted socket as a Runnable. run opens data streams and hands the input to the
 * port's onRequest. Any exception is reported to onFailed as a ServiceError, wrapping it if
 * needed. Both streams and the socket are closed whatever the outcome. The server field lets
 * onRequest reach the templates of the port that accepted the connection.
 */
package com.soltatec.service.template.lanshare;

import com.soltatec.service.internal.ServiceError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import juno.io.IOUtils;

public class TcpClient  implements Runnable {

    public final Socket client;
    public final TcpServer server;
    public final TcpPort target;

    public TcpClient( TcpPort target, TcpServer server, Socket socket) throws IOException {
        this.target = target;
        this.server = server;
        client = socket;
    }

    public String getRemoteAddr() {
        InetSocketAddress remote = (InetSocketAddress) client.getRemoteSocketAddress();
        // Gives the peer as "host:port", the form used in the success message.
        return remote.getAddress().getHostAddress() + ":" + remote.getPort();
    }

    @Override
    public void run() {
        Exception outError = null;
        DataOutputStream out = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(client.getInputStream());
            out = new DataOutputStream(client.getOutputStream());
            request(in, out);
        } catch (Exception e) {
            outError = e;
        }

        // The error is reported before the streams are closed; the output stream is opened but
        // request never writes to it.
        if (outError != null) {
            target.onFailed(outError instanceof ServiceError ? (ServiceError) outError : new ServiceError(outError));
        }
        IOUtils.closeQuietly(in);
        IOUtils.closeQuietly(out);
        // Close failures are ignored, since the request has already finished or been reported.
        try {
            client.close();
        } catch (Exception e) {
        }

    }


    public void request(DataInputStream in, DataOutputStream out) throws Exception {
        target.onRequest(this, in);

    }
}
