/*
 * Accepts TCP connections on the given server socket in a loop on its own thread and starts a new
 * ClientThread for each accepted socket, giving every client the same context, executor and
 * printer manager. Clients are numbered from zero in the order they connect. exit() ends the loop
 * by closing the socket, which makes the blocked accept() throw. The thread then logs and
 * finishes.
 */
package com.galvator.boha.usbprinterlib.printstation;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import com.galvator.boha.usbprinterlib.usbprint.USBPrinterManager;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * The {@code ServerThread} thread accepts incoming client socket connections and creates thread-client for each
 */

public class ServerThread extends Thread {
    private final ServerSocket serverSocket;
    private final IExecutor executor;
    private final USBPrinterManager printManager;
    private final Context context;

    public ServerThread(Context ctx, ServerSocket server, IExecutor exec, USBPrinterManager pm) {
        super();
        context = ctx;
        serverSocket = server;
        executor = exec;
        printManager = pm;
    }

    /**
     * Create client threads for each accepted socket
     */
    @Override
    public void run() {
        log("[Run Server Thread] " + serverSocket.getLocalPort());
        try {
            // Sets this thread's traffic-stats tag once before the loop, so that tagSocket on each
            // accepted socket files that client's traffic under the same tag.
            TrafficStats.setThreadStatsTag(0x0400);
            int cn = 0;
            // Runs until accept() fails, e.g. when exit() closes the socket
            while (true) {
                Socket sock = serverSocket.accept();
                TrafficStats.tagSocket(sock);

                log("New client connected ("+ cn +")");
                // cn++ hands out client numbers in order: the first client gets 0 and the second
                // gets 1.
                ClientThread cl = new ClientThread(context, cn++, sock, executor, printManager);
                cl.start();
            }
        }
        catch (Exception sex) {
            log("Error: " + sex.getMessage() + " [stop server]");
            sex.printStackTrace();
        }
        log("[End Server Thread]");
    }

    public void exit() {
        // Interrupting does not unblock a pending ServerSocket.accept(), so the close below is
        // what actually stops run(). A failure to close is ignored.
        this.interrupt();
        try {
            serverSocket.close();
        }
        catch (Exception cex) {
        }
        log("exit");
    }

    private static void log(String s) {
        Log.d("ServerThread", s);
    }
}
