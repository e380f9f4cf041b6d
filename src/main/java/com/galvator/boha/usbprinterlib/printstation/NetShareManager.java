/*
 * Shares the USB printer on the network. start opens a server socket, preferring port 9100 and
 * falling back to any free port. It advertises that port through Android NSD as a DNS-SD printer
 * service with TXT attributes, then starts a WorkLoopExecutor and a ServerThread that receives the
 * socket, the executor and the printer manager. The NSD callbacks on this object update serverInfo
 * and the registration flags. stop undoes registration and stops both threads.
 */
package com.galvator.boha.usbprinterlib.printstation;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.usbprint.USBPrinterManager;

import java.net.ServerSocket;

public class NetShareManager implements NsdManager.RegistrationListener {

    /**
     * Advertised name and port, available once NSD confirms the registration.
     */
    public static class ServerInfo {
        public ServerInfo(String s, int p) {
            name = s;
            port = p;
        }
        @Override
        public String toString() {
            return name + ":" + port;
        }
        public final String name;
        public final int port;
    }

    public static final String DefaultServiceName = "BOHA! Virtual Print Station";

    static final String serviceType = "_printer._tcp";
    /**
     * Advertised in the TXT record and also returned by ClientThread for a firmware-id request.
     */
    static final String fwid = "1.2.3";

    private final Context context;
    private final String serviceName;
    private final IConfiguration config;
    private final USBPrinterManager printManager;

    /**
     * True from a registerService call that did not throw until stop or onRegistrationFailed; it
     * blocks a second registration and decides whether stop unregisters.
     */
    private boolean registered = false;

    private boolean serviceRegistered = false;

    private ServerThread serverThread = null;
    private WorkLoopExecutor workLoopExecutor = null;

    private ServerInfo serverInfo;
    /**
     * Port passed from start to onServiceRegistered, which builds serverInfo from it; set to -1
     * after a failure or an unregistration.
     */
    private int tmpLocalPort;

    public NetShareManager(Context context, IConfiguration config, USBPrinterManager printManager, String serviceName) {
        this.context = context;
        this.config = config;
        this.printManager = printManager;
        this.serviceName = serviceName == null ? DefaultServiceName : serviceName;
    }

    /**
     * Reflects only whether start launched the server thread, not whether NSD registration
     * succeeded.
     */
    public boolean isRunning() {
        return serverThread != null;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void cancelAllJobs() {
        printManager.cancelAllJobs();
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo info) {
        this.serviceRegistered = true;
        // The name is taken from the callback's info rather than from serviceName, because NSD may
        // change the requested name.
        this.serverInfo = new ServerInfo(info.getServiceName(), tmpLocalPort);
        log("ss.Registered " + this.serverInfo);
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // The failed listener is no longer registered, so stop() must not unregister it.
        this.registered = false;
        this.tmpLocalPort = -1;
        log("ss.Failed " + errorCode);
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        this.serviceRegistered = false;
        this.tmpLocalPort = -1;
        this.serverInfo = null;
        log("ss.Unregistered");
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        log("ss.un.Failed " + errorCode);
    }

    /**
     * If no socket can be opened, nothing is registered and no threads start. The work loop is
     * started before the server thread that is given it.
     */
    public void start() {
        ServerSocket ssc = initializeServerSocket();
        if (ssc == null) {
            log("cannot init s.socket");
            return;
        }

        int sscPort = ssc.getLocalPort();
        // Stored before registering because onServiceRegistered reads it.
        tmpLocalPort = sscPort;
        registerService(sscPort);

        workLoopExecutor = new WorkLoopExecutor();
        workLoopExecutor.start();

        serverThread = new ServerThread(this.context, ssc, workLoopExecutor, printManager);
        serverThread.start();
    }

    /**
     * Clears serverInfo at once and unregisters only while a registration is outstanding. It then
     * stops the server thread and quits the work loop. Each step is skipped when its part is
     * absent, so a second stop does nothing more.
     */
    public void stop() {
        this.serverInfo = null;

        if (registered) {
            registered = false;
            ((NsdManager)this.context.getSystemService(Context.NSD_SERVICE)).unregisterService(this);
        }

        ServerThread thread = this.serverThread;
        if (thread != null) {
            thread.exit();
            this.serverThread = null;
        }

        WorkLoopExecutor executor = this.workLoopExecutor;
        if (executor != null) {
            executor.quit();
            this.workLoopExecutor = null;
        }
    }

    /**
     * Port 0 lets the system pick a free port; null is returned when both attempts fail.
     */
    protected ServerSocket initializeServerSocket() {
        try {
            return new ServerSocket(9100);
        } catch (Exception e) {
            log("Cannot open port: 9100");
        }

        // fall back to any free port
        try {
            ServerSocket ss = new ServerSocket(0);
            log("Run on port: " + ss.getLocalPort());
            return ss;
        } catch (Exception e) {
            log("Cannot open port (0)");
            e.printStackTrace();
        }
        return null;
    }

    protected void registerService(int port) {
        if (registered) {
            log("already registered, skip");
            return;
        }

        // TXT attributes describe the station to clients browsing for printers.
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(this.serviceName);
        serviceInfo.setServiceType(NetShareManager.serviceType);
        serviceInfo.setPort(port);
        serviceInfo.setAttribute("location", "Tablet Virt");
        serviceInfo.setAttribute("txtvers", "1");
        serviceInfo.setAttribute("FirmwareV", NetShareManager.fwid);
        serviceInfo.setAttribute("fwid", NetShareManager.fwid);
        serviceInfo.setAttribute("mech-count", "2"); // TODO: replace
        serviceInfo.setAttribute("MFG", "Transact Technologies, Inc.");
        serviceInfo.setAttribute("MDL", "BOHA! Print Station"); // TODO: replace
        serviceInfo.setAttribute("Note", "//TODO: write a note"); // TODO: replace
        serviceInfo.setAttribute("rev-app", "//TODO: write app version"); // TODO: replace
        serviceInfo.setAttribute("build-tm", "//TODO: write timestamp"); // TODO: replace

        NsdManager nsdManager = (NsdManager) this.context.getSystemService(Context.NSD_SERVICE);
        try {
            // Registration completes later through the RegistrationListener callbacks on this
            // object; registered is set only when this call returns without throwing.
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, this);
            registered = true;
        } catch (IllegalArgumentException e) {
            log("Error:" + e.getMessage());
        } catch (Exception e) {
            log("Error:" + e.getMessage());
        }
    }

    private static void log(String msg) {
        Log.d("NetShareManager", msg);
    }
}
