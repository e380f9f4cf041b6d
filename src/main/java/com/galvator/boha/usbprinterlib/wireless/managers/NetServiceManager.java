/*
 * Discovers "_printer._tcp" services through Android network service discovery, keeps one
 * descriptor per service name, and turns those descriptors into connection endpoints for printers.
 * Each discovery callback creates or reuses a descriptor, which gets a stable numeric id from
 * PRIDNameMapper. Services whose name starts with "BOHA!" are queued in resolveQueue and resolved
 * one after another. When a resolve succeeds or a service is lost, the callback is told on the
 * main thread 100 ms later, unless onDestroy has set isDead by then. getEndpoint picks a resolved
 * descriptor, or the fixed endpoint from the config, based on the offered id and the mode of the
 * config passed to startBrowse.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;
import com.galvator.boha.usbprinterlib.wireless.job.PDataJob_PSStatus;
import com.galvator.boha.usbprinterlib.wireless.managers.helpers.DiscoveryListenerWrap;
import com.galvator.boha.usbprinterlib.wireless.managers.helpers.NetServiceError;
import com.galvator.boha.usbprinterlib.wireless.managers.helpers.NetServiceQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NetServiceManager implements INetServiceManager, NetServiceDescriptor.Listener, NsdManager.DiscoveryListener {
    /**
     * Logging is on while this is above zero; setDebugLevel changes it here and in
     * NetServiceDescriptor.
     */
    private static int dbgLevel = 1;
    static final String serviceType = "_printer._tcp";

    private final Context context;
    private final PRIDNameMapper nameMapper;
    private final IConnectionCallback connectionCallback;
    private Handler resolveHandler;

    private DiscoveryListenerWrap  discoveryListener;
    private NsdManager nsdManager;
    private long lastSuccessfulId = 0;
    /**
     * Set once by onDestroy; discovery callbacks and posted runnables check it, so nothing acts on
     * a torn-down manager.
     */
    private boolean isDead = false;
    /**
     * Stored by startBrowse; while it is null, getEndpoint returns an invalid endpoint and
     * getEndpointCount returns zero.
     */
    private IWirelessConfig wirelessConfig = null;

    /************************************************************************************************
     * the services - all of them found by this Discovery
     ***********************************************************************************************/
    private final Map<String, NetServiceDescriptor> allServices = new HashMap<>();


    public NetServiceManager(Context context, IConnectionCallback connectionCallback) {
        this.context = context;
        this.connectionCallback = connectionCallback;
        resolveHandler = new Handler(Looper.getMainLooper());
        nameMapper = PRIDNameMapper.getInstance(context);
        nameMapper.loadItems();
    }

    /************************************************************************************************
     * Browse for printers operations
     ***********************************************************************************************/
    @Override
    public void stopBrowse() {
        // A null nsdManager means discovery is not running, so stopServiceDiscovery is skipped.
        // The queue is cleared and every known descriptor is stopped either way, and the
        // descriptors stay in allServices.
        if (nsdManager != null) {
            log("Stop nsd browsing");
            nsdManager.stopServiceDiscovery(discoveryListener);
            nsdManager = null;
        }
        else {
            log("Stop browsing (null, skip)");
        }
        resolveQueue.clear();

        for(NetServiceDescriptor svc : allServices.values())
            svc.stop();
    }

    /**
     * Browsing is tracked only by whether nsdManager is set; startBrowse sets it, and stopBrowse
     * and onStartDiscoveryFailed clear it.
     */
    @Override
    public boolean isBrowsing() {
        return nsdManager != null;
    }

    /**
     * A running discovery is stopped first, so the config is replaced and a new listener wrapper
     * is registered. The wrapper is kept so that stopBrowse unregisters the same instance.
     * Exceptions are logged and not rethrown.
     */
    @Override
    public void startBrowse(IWirelessConfig cfg) {
        wirelessConfig = cfg;
        if (isBrowsing())
            stopBrowse();

        try {
            log("start browse");
            resolveQueue.clear();
            discoveryListener = new DiscoveryListenerWrap(this);
            nsdManager  = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        }
        catch (Exception e) {
            log(e.getMessage());
            e.printStackTrace();
        }
    }

    public void onDiscoveryStarted(String serviceType) {
        log("DiscoveryStarted: " + serviceType);
    }

    public void onDiscoveryStopped(String serviceType) {
        log("DiscoveryStopped: " + serviceType);
    }

    public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        if (nsdServiceInfo == null) {
            log("on-ServiceFound: null service, skip");
            return;
        }

        String nonSpaceName = nsdServiceInfo.getServiceName();

        // Late callbacks after onDestroy are dropped before a descriptor can be created in the
        // cleared map.
        if (isDead) {
            log("Zombie:onServiceFound, skip / " + nonSpaceName);
            return;
        }

        if (nonSpaceName == null) {
            log("on-ServiceFound: null service name, skip");
            return;
        }

        // Only names with this prefix are resolved. Other services still get a descriptor and an
        // id through takeDescriptor, and so are counted in allServices, but they are never queued;
        // e.g. "BOHA! Kitchen" is resolved, while "Office Laser" is only recorded.
        boolean fBOHA = nonSpaceName.startsWith("BOHA!");

        NetServiceDescriptor desc = takeDescriptor(nsdServiceInfo);
        if (desc == null) {
            log("on-ServiceFound: null desc, skip");
            return;
        }

        log("on-ServiceFound:" + (fBOHA? "[OK] ": "[ALIEN] ") + desc.getLongName());

        if (fBOHA) {
            // The stored info is refreshed from this callback before queuing. startResolveNext
            // adds the descriptor to the queue and starts it only when no other resolve is in
            // progress.
            desc.updateServiceInfo(nsdServiceInfo);
            desc.markFound();
            startResolveNext(desc);
        }
    }

    public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        String svcName = nsdServiceInfo == null? null: nsdServiceInfo.getServiceName();
        if (isDead) {
            log("Zombie:on-ServiceLost, skip / " + svcName);
            return;
        }

        if (svcName == null) {
            log("on-ServiceLost: (null ??)");
            return;
        }

        final NetServiceDescriptor desc = allServices.get(svcName);
        if (desc == null) {
            log("on-ServiceLost: (null desc ??)");
            return;
        }

        // Dequeuing keeps a lost service from being resolved later. The descriptor stays in
        // allServices, marked lost, so getResolvedServices hides it, and a later onServiceFound
        // with the same name reuses it and its id.
        resolveQueue.remove(desc);
        log("on-ServiceLost: " + desc.getLongName());

        desc.markLost();

        final IConnectionCallback cb = connectionCallback;
        if (cb != null) {
            // Posted on a new main-thread handler rather than resolveHandler, so onDestroy's
            // removeCallbacksAndMessages does not cancel it; the isDead check inside run covers
            // that case.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDead) cb.didLoseService(desc);
                }
            }, 100);

        }

    }

    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        log("StartDiscoveryFailed: " + serviceType + "; " + NetServiceError.getErrorCodeString(errorCode));
        // Not browsing: the failed listener is not registered, so there is nothing to stop.
        nsdManager = null;
    }

    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        log("StopDiscoveryFailed: " + serviceType + "; " + NetServiceError.getErrorCodeString(errorCode));
    }


    /************************************************************************************************
     * cleanup
     ***********************************************************************************************/
    @Override
    public void onDestroy() {
        // isDead is set first, so discovery callbacks and already-posted runnables arriving during
        // teardown do nothing. The name mapper is saved before the descriptors are destroyed and
        // the map is cleared.
        isDead = true;

        nameMapper.save();

        stopBrowse();

        if (resolveHandler != null) {
            resolveHandler.removeCallbacksAndMessages(null);
            resolveHandler = null;
        }

        for(NetServiceDescriptor svc : allServices.values())
            svc.onDestroy();

        allServices.clear();
        log("onDestroy-out");
    }

    /************************************************************************************************
     * resolve operations
     ***********************************************************************************************/
    @Override
    public Collection<NetServiceDescriptor> getResolvedServices() {
        // Builds a new list of the descriptors that are resolved and not lost, sorted by
        // nameComparator, so callers can change it without touching allServices; it is empty when
        // nothing is resolved.
        ArrayList<NetServiceDescriptor> values = new ArrayList<>();

        for (NetServiceDescriptor svc : allServices.values()) {
            if (svc.isResolved() && !svc.isLost())
                values.add(svc);
        }

        Collections.sort(values, NetServiceDescriptor.nameComparator);
        return values;
    }

    public void onStatusDidUpdate(PDataJob_PSStatus status) {
        // The status carries a printer id, which is matched only against resolved descriptors, so
        // updates for unknown or unresolved ids are dropped.
        int id = status.getPRID();
        NetServiceDescriptor svc = findResolvedService(id);
        if (svc == null) {
            log("onStatusDidUpdate: svc not found, skip");
            return;
        }

        svc.updateStatus(status);
    }


    /**
     * Holds descriptors waiting to be resolved; startResolveNext starts a resolve only when the
     * queue does not report one in progress.
     */
    final NetServiceQueue resolveQueue = new NetServiceQueue();

    public void onResolveEnded(NetServiceDescriptor svc) {
        // Runs when a descriptor's resolve finishes, successful or not. The descriptor is taken
        // off the queue first so it no longer counts as resolving, then the next queued descriptor
        // is started; failures are only logged and trigger no callback.
        resolveQueue.remove(svc);
        if (svc.isResolved()) {
            log("on-ResolveEnded[OK]: " + svc.getServiceName());

            final IConnectionCallback cb = connectionCallback;
            if (cb != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDead) cb.didFindService(svc);
                    }
                }, 100);

            }
        }
        else {
            log("on-ResolveEnded[err:" + svc.getResolveError() + "]: " + svc.getServiceName());
        }

        startResolveNext(null);
    }

    private void startResolveNext(NetServiceDescriptor svc) {
        // With null, the next queued descriptor is taken. With a descriptor, it is queued first,
        // so a service found while another is resolving waits its turn and is started later from
        // onResolveEnded.
        if (svc == null) {
            svc = resolveQueue.getNext();
        }
        else {
            resolveQueue.add(svc);
        }

        if (svc == null) {
            log("_startResolve: null desc, skip");
            return;
        }

        if (resolveQueue.isResolving()) {
            log("_startResolve: already resolving, skip");
            return;
        }

        svc.startResolve(nsdManager);
    }

    /************************************************************************************************
     * service utility methods
     ***********************************************************************************************/
    public Collection<NetServiceDescriptor> getAllServices() {
        // A live view of the map, including unresolved, lost and non-"BOHA!" descriptors; it
        // changes as discovery runs and is emptied by onDestroy.
        return allServices.values();
    }

    /**
     * A linear search by id over every descriptor, whatever its resolve state; returns null if no
     * id matches.
     */
    public NetServiceDescriptor getNetServiceDescriptor(int id) {
        for(NetServiceDescriptor svc : allServices.values()) {
            if (svc.id == id)
                return svc;
        }
        return null;
    }

    private NetServiceDescriptor takeDescriptor(NsdServiceInfo info) {
        String svcName = info == null? null: info.getServiceName();
        if (svcName == null) {
            return null;
        }

        // A known name keeps its descriptor and id, and updateId refreshes the mapper's timestamp
        // for that id so that save keeps it. A new name gets its id from generateId, which returns
        // the stored id if the name was seen in an earlier run.
        NetServiceDescriptor desc = allServices.get(svcName);
        if (desc != null) {
            nameMapper.updateId(desc.id);
            return desc;
        }

        int id = nameMapper.generateId(svcName);
        desc = new NetServiceDescriptor(id, info, this);
        allServices.put(svcName, desc);
        return desc;
    }

    private NetServiceDescriptor findResolvedService(int prid) {
        // The search stops at the first id match; if that descriptor is not resolved, the result
        // is null even though the id exists.
        for(NetServiceDescriptor svc : allServices.values()) {
            if (prid == svc.id) {
                if (!svc.isResolved()) {
                    log(String.format("#%02x is not resolved ", prid) + svc.getServiceName());
                    return null;
                }
                return svc;
            }
        }
        return null;
    }


    @Override
    public IEndpointProvider.Endpoint getEndpoint(int offeredId, int socketOffset) {
        if (wirelessConfig == null) {
            log("Error: no wireless config");
            return IEndpointProvider.Endpoint.invalid(offeredId, "no wireless config");
        }

        IWirelessConfig.Mode mode = wirelessConfig.getMode();
        // Masking with PRN.MASK clears the sign bit and the low two bits, so an offered id and
        // its three neighbours map to one printer id; ids are generated in steps of 4 from 8, e.g.
        // 0x0B masks to 0x08.
        final int prid = offeredId & PRN.MASK;

        // Any offered id above 3 names a specific printer and is looked up by its masked id,
        // whatever the mode; ids 0 to 3 and negative values are chosen by mode below.
        if (offeredId > 3) {
            NetServiceDescriptor svc = findResolvedService(prid);
            return svc != null
                ? IEndpointProvider.Endpoint.fromDescriptor(svc, socketOffset)
                : IEndpointProvider.Endpoint.invalid(prid, "no prn service with id " + String.format("%02x", prid));
        }

        // In Auto mode, -1 means any printer: the first resolved one in name order is returned,
        // with actualId set to the id it really has.
        if (IWirelessConfig.Mode.Auto == mode && offeredId == -1) {
            for (NetServiceDescriptor svc : getResolvedServices()) {
                IEndpointProvider.Endpoint endpoint = IEndpointProvider.Endpoint.fromDescriptor(svc, socketOffset);
                endpoint.actualId = svc.id;
                return endpoint;
            }
            return IEndpointProvider.Endpoint.invalid(offeredId, "no one printer there");
        }

        // Predefined mode returns the configured endpoint for every offered id up to 3, negatives
        // included.
        if (IWirelessConfig.Mode.Predefined == mode) {
            return IEndpointProvider.Endpoint.fromConfig(wirelessConfig, offeredId);
        }

        if (IWirelessConfig.Mode.SelectedId == mode) {
            // -2 asks for the id stored in the config, masked like offered ids; e.g. a config id
            // of 0x0B looks up 0x08. If that printer is not resolved, the invalid endpoint is
            // flagged offline. Any other id in this mode gets the first resolved printer by name.
            if (offeredId == -2) {
                int configId = wirelessConfig.getId() & 0x7ffffc;
                NetServiceDescriptor svc = findResolvedService(configId);
                if (svc != null)
                    return IEndpointProvider.Endpoint.fromDescriptor(svc, socketOffset);
                IEndpointProvider.Endpoint endpoint = IEndpointProvider.Endpoint.invalid(configId, "no prn service with id " + String.format("%02x", configId));
                endpoint.setOffline(true);
                return endpoint;
            }
            for(NetServiceDescriptor svc : getResolvedServices()) {
                return IEndpointProvider.Endpoint.fromDescriptor(svc, socketOffset);
            }
            return IEndpointProvider.Endpoint.invalid(offeredId, "no one printer there");
        }

        // In the remaining modes, any negative id takes the first resolved printer by name, and
        // ids 0 to 3 fall through to an invalid endpoint.
        if (offeredId < 0) {
            for(NetServiceDescriptor svc : getResolvedServices())
                return IEndpointProvider.Endpoint.fromDescriptor(svc, socketOffset);
            return IEndpointProvider.Endpoint.invalid(offeredId, "no one printer there");
        }

        return IEndpointProvider.Endpoint.invalid(prid, "no prn service with id " + String.format("%02x", prid));
    }

    public void markEndpointSuccess(IEndpointProvider.Endpoint svc) {
        if (svc != null) {
            svc.resetErrorCounter();
            // Resets the endpoint's error counter and records its id.
            lastSuccessfulId = svc.id;
        }
    }

    public void endpointFailed(IEndpointProvider.Endpoint svc) {

    }

    @Override
    public int getEndpointCount() {
        // Counts every descriptor in the map, resolved or not, plus one for the configured
        // endpoint in Predefined mode; returns zero until startBrowse has supplied a config.
        if (wirelessConfig == null)
            return 0;

        int count = allServices.size();
        if (IWirelessConfig.Mode.Predefined == wirelessConfig.getMode()) {
            ++count;
        }

        return count;
    }


    private static void log(String s) {
        if (dbgLevel > 0)
            Log.d("NetServiceManager", s);
    }

    public static void setDebugLevel(int level) {
        dbgLevel = level;
        // Also sets the level in the descriptor class, so one call controls logging in both.
        NetServiceDescriptor.setDebugLevel(level);
    }
}
