package com.galvator.boha.usbprinterlib.wireless.managers;

/**
 * What NetServiceManager tells its owner about the printers it discovers.
 */
public interface IConnectionCallback {
    /**
     * Each call carries the descriptor of the one service concerned.
     */
    void didFindService(NetServiceDescriptor service);
    void didLoseService(NetServiceDescriptor service);
    void didUpdateService(NetServiceDescriptor service);
}
