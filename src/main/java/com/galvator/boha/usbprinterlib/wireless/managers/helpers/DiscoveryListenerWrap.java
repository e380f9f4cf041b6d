/*
 * Forwards network service discovery callbacks to a listener that is held only through a weak
 * reference, so the wrapper registered with NsdManager does not keep that listener reachable. Each
 * callback reads the reference once and drops the event if the listener has already been
 * collected. Once a stop event has been delivered, the reference is cleared, and later events are
 * ignored.
 */
package com.galvator.boha.usbprinterlib.wireless.managers.helpers;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.lang.ref.WeakReference;

public class DiscoveryListenerWrap implements NsdManager.DiscoveryListener {

    /**
     * Weak, so this wrapper never keeps the listener alive. Once the listener is collected or
     * cleared, get() returns null and every callback here does nothing.
     */
    private final WeakReference<NsdManager.DiscoveryListener> callback;

    public DiscoveryListenerWrap(NsdManager.DiscoveryListener callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void onDiscoveryStarted(String regType) {
        // get() is called once, so a listener collected meanwhile is not called as null.
        NsdManager.DiscoveryListener listener = this.callback.get();
        if (listener != null) listener.onDiscoveryStarted(regType);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        NsdManager.DiscoveryListener listener = this.callback.get();
        if (listener != null) {
            listener.onDiscoveryStopped(serviceType);
            // Cleared only after the listener has actually received the stop event. Any callback
            // that arrives afterwards finds null and is dropped.
            this.callback.clear();
        }
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        NsdManager.DiscoveryListener listener = this.callback.get();
        if (listener != null) listener.onServiceFound(serviceInfo);
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        NsdManager.DiscoveryListener listener = this.callback.get();
        if (listener != null) listener.onServiceLost(serviceInfo);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        NsdManager.DiscoveryListener listener = this.callback.get();
        if (listener != null)
            listener.onStartDiscoveryFailed(serviceType, errorCode);
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        NsdManager.DiscoveryListener listener = this.callback.get();
        if (listener != null)
            listener.onStopDiscoveryFailed(serviceType, errorCode);
    }
}
