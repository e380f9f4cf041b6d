/*
 * Stand-in for a network printer (a device): a TCP peer on 127.0.0.1 that answers the printers'
 * byte protocol (PrinterProtocol), one request a connection. A print job starts with the header a
 * print station reads (PCLHeader); it keeps the job's data once a copy, so a run can read the
 * printed lines back. It stays beside the print station because it answers the wireless firmware
 * query (05 22), which the station does not.
 */
package com.galvator.boha.standin;

import com.galvator.boha.usbprinterlib.usbprint.CMD;
import com.galvator.boha.usbprinterlib.usbprint.PCLHeader;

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
        int count = in.read(buffer);
        if (count < 0) {
            return;
        }
        byte[] data = Arrays.copyOf(buffer, count);
        byte[] reply = PrinterProtocol.answer(data, mechs, 0x18);
        if (reply == null) {
            // A print job: read to its end, then its header as the print station reads it.
            ByteArrayOutputStream job = new ByteArrayOutputStream();
            job.write(data);
            in.transferTo(job);
            data = job.toByteArray();
            PCLHeader header = PCLHeader.fromData(data, data.length);
            reply = header == null ? CMD.AckNoPrinter : header.createResponseBuffer(0);
            for (int copy = 0; header != null && copy < header.copyNumber; copy++) {
                synchronized (received) {
                    received.write(data, header.headerSize, data.length - header.headerSize);
                }
            }
        }
        socket.getOutputStream().write(reply);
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
