/*
 * Stand-in for a network printer (a device): a TCP peer on 127.0.0.1 that answers the printers'
 * byte protocol (PrinterProtocol), one request a connection, and keeps every byte it was sent
 * that is not a query, so a run can read the printed lines back.
 */
package com.galvator.boha.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class TcpPrinterStandIn implements Closeable {

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final int mechs = 2;

    private TcpPrinterStandIn() throws IOException {
        server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "tcp-printer-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static TcpPrinterStandIn start() throws IOException {
        return new TcpPrinterStandIn();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket);
            } catch (IOException e) {
                // closed, or the peer went away
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[4096];
        boolean first = true;
        for (int count; (count = in.read(buffer)) >= 0; first = false) {
            byte[] data = Arrays.copyOf(buffer, count);
            byte[] reply = first ? PrinterProtocol.answer(data, mechs, 0x18) : null;
            if (reply != null) {
                socket.getOutputStream().write(reply);
                socket.getOutputStream().flush();
            }
            if (!PrinterProtocol.isQuery(data)) {
                synchronized (received) {
                    received.write(data, 0, count);
                }
            }
        }
    }

    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    public List<byte[]> rasterLines() {
        return PrinterProtocol.rasterLines(received());
    }

    /** Takes the printer off the network. */
    @Override
    public void close() throws IOException {
        server.close();
    }
}
