package de.blinkt.openvpn.core;

/**
 * Stand-in for the OpenVPN service: it opens no tunnel, it keeps whether it runs and on which
 * server.
 */
public class OpenVPNService {
    private static boolean running;
    private static String server;

    public static void start(String server) {
        OpenVPNService.server = server;
        running = true;
    }

    public static void stop() {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public static String getServer() {
        return server;
    }
}
