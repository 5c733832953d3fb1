package com.github.shadowsocks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the shadowsocks VPN core: it opens no tunnel, it keeps the service's state (running,
 * server, allowed apps) and tells its listeners when that changes.
 */
public enum Core {
    INSTANCE;

    public interface StateListener {
        void onStateChanged();
    }

    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private boolean running;
    private String server;
    private String[] allowedApps;

    /** Starts the VPN on the given server, or restarts it there when it is already running. */
    public void startService(String server, String[] allowedApps) {
        this.server = server;
        this.allowedApps = allowedApps;
        setRunning(true);
    }

    public void stopService() {
        setRunning(false);
    }

    public boolean isRunning() {
        return running;
    }

    public String getServer() {
        return server;
    }

    public String[] getAllowedApps() {
        return allowedApps;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    private void setRunning(boolean running) {
        this.running = running;
        for (StateListener listener : listeners)
            listener.onStateChanged();
    }
}
