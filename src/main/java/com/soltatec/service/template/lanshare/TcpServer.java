package com.soltatec.service.template.lanshare;

import android.util.Log;

import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ServiceCore;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class TcpServer extends ServiceCore {
    public final TcpPort target;
    public final int port;
    public volatile List<T2bTemplate> templates = new ArrayList<T2bTemplate>();
    
    private ServerSocket server;

    public TcpServer(TcpPort target, int port ) {
        this.target = target;
        this.port = port;
    }

    /**
     * Closing the socket makes a blocked accept throw, which lets the run loop see that isRun has
     * gone false.
     */
    @Override
    protected void interrupt() {
        ServerSocket server = this.server;
        if (server == null) {
            return;
        }
        try {
            server.close();
        } catch (IOException e) {
        }
    }


    @Override
    public void run() {

        // Create a server socket
        try {
            // Fails when the port is in use or not allowed. That is reported as a message only and
            // this server thread ends; the next list handed on tries the port again.
            server = new ServerSocket(port);
        } catch (IOException e) {
            isRun = false;
            target.message("Error", "Could not open socket on port " + port);
            return;
        }

        Log.d(TAG, "Listening " + port);
        while (isRun) {
            try {
                Socket socket = server.accept();
                TcpClient client = new TcpClient( target, this, socket);
                clientProcessingInPool(client);
            } catch (IOException e) {
                Log.e("ListenPort.ServerTask", "Unable to process client request", e);
            }
        }
        // A stop that came before the socket was open could not close it.
        interrupt();
    }

}
