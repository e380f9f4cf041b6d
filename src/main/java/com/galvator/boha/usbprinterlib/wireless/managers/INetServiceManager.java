/*
 * Extends the endpoint source with service discovery: browsing is started from a wireless config
 * and later stopped or destroyed. Found services can be looked up by id or as the resolved set,
 * and status updates are fed in.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;
import com.galvator.boha.usbprinterlib.wireless.job.PDataJob_PSStatus;

import java.util.Collection;

public interface INetServiceManager extends IEndpointProvider {
    void startBrowse(final IWirelessConfig cfg);
    void stopBrowse();
    boolean isBrowsing();
    void onDestroy();

    NetServiceDescriptor getNetServiceDescriptor(final int id);
    Collection<NetServiceDescriptor> getResolvedServices();

    void onStatusDidUpdate(final PDataJob_PSStatus status);
}
