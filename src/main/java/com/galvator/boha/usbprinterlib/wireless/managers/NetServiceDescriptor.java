/*
 * Tracks one discovered network service: it holds its NsdServiceInfo, drives its resolution
 * through NsdManager and records the outcome. startResolve flags the descriptor as resolving and
 * passes itself to resolveService as the callback. onServiceResolved or onResolveFailed then
 * updates the flags and info and notifies a weakly held Listener through onResolveEnded. Besides
 * resolve state, it keeps lost/found marking and the last status, which getMechCount prefers over
 * the service's mech-count attribute. equals and hashCode depend on the numeric id alone.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.galvator.boha.usbprinterlib.wireless.job.PDataJob_PSStatus;
import com.galvator.boha.usbprinterlib.wireless.managers.helpers.NetServiceError;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.Comparator;
import java.util.Objects;

public class NetServiceDescriptor implements NsdManager.ResolveListener {

    /**
     * Order is reversed (obj2 against obj1), so names sort descending; null names sort first.
     */
    public static Comparator<NetServiceDescriptor> nameComparator = (NetServiceDescriptor obj1, NetServiceDescriptor obj2) -> {
        String t1 = obj1.serviceName, t2 = obj2.serviceName;
        if (t1 == null || t2 == null) return t1 == t2 ? 0 : t1 == null ? -1 : 1;
        return t2.compareTo(t1);
    };
    public final int id;
    /**
     * Held weakly so the descriptor does not keep its listener alive; both resolve callbacks check
     * for null before notifying.
     */
    private final WeakReference<Listener> listener;
    /**
     * Taken once from the initial info and never changed; updateServiceInfo rejects later info
     * whose name differs.
     */
    private final String serviceName;
    private int resolveError;
    private int resolveFailCount = 0;
    private boolean resolved = false;
    private boolean isResolving = false;
    private boolean isLost = false;
    /**
     * Set to null by markLost, stop and onDestroy, after which the getters that read it return
     * null, 0 or -1.
     */
    private NsdServiceInfo nsdSvcInfo;
    private PDataJob_PSStatus lastStatus = null;
    private long statusTimestamp = 0;

    /**
     * A null nsdInfo leaves serviceName null, which turns off the name check in updateServiceInfo
     * for this descriptor's whole life.
     */
    public NetServiceDescriptor(final int svcId, final NsdServiceInfo nsdInfo, final Listener listener) {
        this.id = svcId;
        this.nsdSvcInfo = nsdInfo;
        this.serviceName = nsdInfo != null ? nsdInfo.getServiceName() : null;
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Two descriptors with the same id are equal even when their names or info differ.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null)
            return false;
        if (this == o)
            return true;
        if (!(o instanceof NetServiceDescriptor))
            return false;
        final NetServiceDescriptor od = (NetServiceDescriptor) o;
        return (this.id == od.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public NsdServiceInfo getNsdServiceInfo() {
        return nsdSvcInfo;
    }

    public int getResolveError() {
        return resolveError;
    }

    /**
     * Throws AssertionError when non-null new info carries a name different from the stored one; a
     * null argument is accepted and clears the info.
     */
    public void updateServiceInfo(final NsdServiceInfo nsdSvcInfo) {
        if (this.serviceName != null && nsdSvcInfo != null && !this.serviceName.contentEquals(nsdSvcInfo.getServiceName()))
            throw new AssertionError("Service name is different");
        this.nsdSvcInfo = nsdSvcInfo;
    }

    @Override
    public void onResolveFailed(final NsdServiceInfo serviceInfo, final int errorCode) {
        // The failure count accumulates across attempts and is reset only by clear().
        resolveFailCount += 1;
        isResolving = false;
        resolveError = errorCode;
        resolved = false;
        // If the callback's info has a different name, this throws before the listener is
        // notified.
        updateServiceInfo(serviceInfo);
        log("ResolveFailed: (" + errorCode + ") " + NetServiceError.getErrorCodeString(errorCode));
        if (listener.get() != null)
            listener.get().onResolveEnded(this);
    }

    @Override
    public void onServiceResolved(final NsdServiceInfo serviceInfo) {
        isResolving = false;
        resolveError = 0;
        resolved = true;
        updateServiceInfo(serviceInfo);
        log("Resolved");
        final Listener l = listener.get();
        if (l != null)
            l.onResolveEnded(this);
    }

    public void startResolve(final NsdManager nsdManager) {
        // Prevents a second resolve of the same descriptor while one is pending; either callback
        // clears the flag.
        if (isResolving) {
            log("_startResolve: already resolving, skip");
            return;
        }
        resolveError = 0;
        isResolving = true;
        log("_startResolve:");
        // An exception from resolveService means no resolve runs, so a later startResolve may try
        // again.
        try {
            nsdManager.resolveService(nsdSvcInfo, this);
        } catch (Exception ignored) {
            isResolving = false;
        }
    }

    public boolean getIsResolving() {
        return isResolving;
    }

    public boolean isResolved() {
        return resolved;
    }

    public boolean isLost() { return isLost; }

    public InetAddress getInetAddress() {
        return nsdSvcInfo == null ? null : nsdSvcInfo.getHost();
    }

    public int getPort() {
        return nsdSvcInfo == null ? 0 : nsdSvcInfo.getPort();
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getIP() {
        if (nsdSvcInfo == null) return null;
        return nsdSvcInfo.getHost() != null ? nsdSvcInfo.getHost().getHostAddress() : null;
    }

    public int getResolveFailCount() {
        return resolveFailCount;
    }

    /**
     * Tries the lowercase key and then the capitalised one, and decodes the bytes with the
     * platform default charset.
     */
    public String getLocationInfo() {
        if (nsdSvcInfo == null)
            return null;
        byte[] bloc = nsdSvcInfo.getAttributes().get("location");
        if (bloc == null)
            bloc = nsdSvcInfo.getAttributes().get("Location");
        return bloc != null ? new String(bloc) : null;
    }

    public int getMechCountRecord() {
        if (nsdSvcInfo == null)
            return -1;
        // Returns -1 when there is no info or no mech-count attribute; e.g. the bytes of "2" give
        // 2.
        final byte[] b = nsdSvcInfo.getAttributes().get("mech-count");
        if (b != null) {
            // A record text that is not a plain integer counts as unknown.
            try {
                return Integer.parseInt(new String(b));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * A received status takes priority; without one, the advertised record is used, which may be
     * -1.
     */
    public int getMechCount() {
        if (lastStatus == null)
            return getMechCountRecord();
        return lastStatus.getMechCount();
    }

    public void stop() {
        clear();
    }

    /**
     * Besides clear(), drops the listener reference so later callbacks notify no one.
     */
    public void onDestroy() {
        clear();
        if (listener != null)
            listener.clear();
    }

    /**
     * Unlike clear(), this keeps the resolve flags and counters and drops only the info.
     */
    public void markLost() {
        isLost = true;
        nsdSvcInfo = null;
    }

    public void markFound() {
        isLost = false;
    }

    private void clear() {
        resolveFailCount = 0;
        resolveError = 0;
        isResolving = false;
        resolved = false;
        nsdSvcInfo = null;
    }

    /**
     * The timestamp is wall-clock milliseconds taken when the status arrives.
     */
    public void updateStatus(PDataJob_PSStatus psStatus) {
        this.lastStatus = psStatus;
        statusTimestamp = System.currentTimeMillis();
    }

    public PDataJob_PSStatus getLastStatus() {
        return lastStatus;
    }

    public String toString() {
        // The id prints as at least two hex digits, e.g. id 5 gives #05.
        return "NetServiceDescriptor<#" +
                String.format("%02x", id) +
                "> p:" + getPort() +
                " ip:" + getInetAddress() +
                " '" + serviceName + "'";
    }

    public String getLongName() {
        return String.format("#%02x %s", id, serviceName);
    }

    //
    // debug
    //

    private static int dbgLevel = 0;

    static void setDebugLevel(int dbgLevel) {
        NetServiceDescriptor.dbgLevel = dbgLevel;
    }

    /**
     * Logging stays off while dbgLevel is 0, its initial value; any non-zero level turns it on.
     */
    private void log(String msg) {
        if (dbgLevel != 0)
            Log.d("NetServiceDescriptor", msg + " (" + getLongName() + ")");
    }

    public interface Listener {
        void onResolveEnded(final NetServiceDescriptor nd);
    }
}
