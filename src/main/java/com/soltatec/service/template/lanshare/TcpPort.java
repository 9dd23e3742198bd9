package com.soltatec.service.template.lanshare;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ServiceListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import juno.io.IOUtils;

/**
 * Keeps one listening server per port number; several templates with the same port share it
 * through the templates list.
 */
public abstract class TcpPort implements ServiceListener {
    private final Map<Integer,TcpServer> ports = new HashMap<Integer,TcpServer>();

    public synchronized void startPorts( Collection<T2bTemplate> templates) {
        // The server of a port that stays shared keeps listening and takes the new templates, as a
        // closed socket lets its port go only once its blocked accept wakes; ports that no template
        // shares any more, or that could not be opened, are closed, so the set of open ports
        // matches the given infos.
        Map<Integer,List<T2bTemplate>> byPort = new HashMap<Integer,List<T2bTemplate>>();
        for(T2bTemplate template:templates) {
            if (template.serviceInfo.isLanShare) {
                if (!byPort.containsKey(template.serviceInfo.listenPort))
                    byPort.put(template.serviceInfo.listenPort, new ArrayList<T2bTemplate>());
                byPort.get(template.serviceInfo.listenPort).add(template);
            }
        }
        for (TcpServer server : new ArrayList<TcpServer>(ports.values())) {
            if (!server.isRun() || !byPort.containsKey(server.port))
                stopPort(server.port);
        }
        for (Map.Entry<Integer,List<T2bTemplate>> port : byPort.entrySet()) {
            startPort(port.getKey()).templates = port.getValue();
        }
    }


    public synchronized TcpServer startPort(int port) {
        TcpServer server = ports.get(port);
        // A server is created and started only once per port.
        if (server == null) {
            server = new TcpServer( this, port);
            ports.put(port,server);
            server.start();
        }
        return server;
    }
    public synchronized void stop() {
        for (Map.Entry<Integer, TcpServer> port: ports.entrySet()) {
            port.getValue().stop();
        }
        ports.clear();
    }

    public synchronized TcpServer stopPort(int port) {
        TcpServer server = ports.get(port);
        if (server != null) {
            server.stop();
            ports.remove(port);
        }
        return server;
    }

    /** Reads the whole raw job once and prints it through every template sharing the port. */
    public void onRequest(TcpClient client, InputStream in) throws Exception {
        byte[] data = IOUtils.readByteArray(in);
        for (T2bTemplate template : client.server.templates) {
            template.printInputAsRaw(new ByteArrayInputStream(data));
            message("Success", App.lang(R.string.the_request_was_printed_successfully, client.getRemoteAddr(), template.printername()));
        }
    }

}
