/*
 * Points the app's connectivity probe at a reachable or an unreachable port on loopback by setting
 * two system properties. The listener opens once and lives until the JVM ends.
 */
package com.DaldaNex.V.X.MiniSocial;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The connectivity probe (UiHelper.checkInternetConnection) connects to the host and port of the system properties
 * app.connectivity.host / app.connectivity.port, which the pom points at this machine. online() opens a listener on
 * loopback and points the probe at it; offline() points it at a closed port.
 */
public final class LocalNet {
    private static ServerSocket listener;

    private LocalNet() {}

    public static synchronized void online() throws IOException {
        if (listener == null) {
            // Port 0 lets the system pick a free port, which is read back below.
            listener = new ServerSocket(0);
            Thread accept = new Thread(() -> {
                while (true) {
                    // Each connection is accepted and closed at once; the loop ends only when
                    // accept throws.
                    try (Socket ignored = listener.accept()) {
                        // the probe only needs the connection to succeed
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            // Daemon, so this endless accept loop does not keep the JVM alive after the tests end.
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty("app.connectivity.host", "127.0.0.1");
        System.setProperty("app.connectivity.port", String.valueOf(listener.getLocalPort()));
    }

    public static void offline() {
        System.setProperty("app.connectivity.host", "127.0.0.1");
        // Leaves the listener open, so a later online() reuses the same port.
        System.setProperty("app.connectivity.port", "9");
    }
}
