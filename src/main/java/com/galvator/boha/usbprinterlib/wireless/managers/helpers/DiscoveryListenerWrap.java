package com.galvator.boha.usbprinterlib.wireless.managers.helpers;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.lang.ref.WeakReference;

/**
 * Forwards every NSD discovery event to a listener held only weakly, so NsdManager keeping this
 * wrapper registered does not keep the real listener alive. Once the listener is collected, events
 * are silently dropped.
 */
public class DiscoveryListenerWrap implements NsdManager.DiscoveryListener {

    private final WeakReference<NsdManager.DiscoveryListener> callback;

    public DiscoveryListenerWrap(NsdManager.DiscoveryListener callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void onDiscoveryStarted(String regType) {
        // get() is called twice; if the listener is collected between the check and the call, the
        // second get() returns null.
        if (this.callback.get() != null) callback.get().onDiscoveryStarted(regType);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        if (this.callback.get() != null) {
            callback.get().onDiscoveryStopped(serviceType);
            // After the stop event is delivered the reference is cleared, so any later event for
            // this discovery reaches nobody.
            this.callback.clear();
        }
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        if (this.callback.get() != null) callback.get().onServiceFound(serviceInfo);
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        if (this.callback.get() != null) callback.get().onServiceLost(serviceInfo);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        if (this.callback.get() != null)
            callback.get().onStartDiscoveryFailed(serviceType, errorCode);
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        if (this.callback.get() != null)
            callback.get().onStopDiscoveryFailed(serviceType, errorCode);
    }
}
