package com.selbetor.stub.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend servers (the REST API, the video-doctor SDK's server, cloud ECG
 * analysis, object storage, the SMS gateway): one small HTTP server on 127.0.0.1, state in
 * memory. The manifest's SERVER_HOST names its address; tests and the start call {@link #start()}
 * before the app starts. Each part of the backend registers its paths through {@link #handle}.
 */
public final class BackendServer {

    public static final int PORT = 18080;
    public static final String URL = "http://127.0.0.1:" + PORT + "/";

    private static BackendServer instance;

    private final HttpServer http;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server once per process and returns it. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            // Another run on this machine may hold the port for a while: wait for it, a bounded time.
            for (int tries = 0; instance == null; tries++) {
                try {
                    instance = new BackendServer();
                } catch (IOException e) {
                    if (tries == 180) throw new IllegalStateException("cannot listen on " + URL, e);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        throw new IllegalStateException(stop);
                    }
                }
            }
            // Each part of the backend installs its paths here.
            AppBackend.install(instance);
            SdkBackend.install(instance);
            CloudBackend.install(instance);
            instance.http.start();
        }
        return instance;
    }

    /** Serves every request whose path starts with {@code path}. */
    public void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }
}
