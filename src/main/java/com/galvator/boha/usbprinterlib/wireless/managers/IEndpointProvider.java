/*
 * Declares a source of numbered network endpoints that callers fetch and then report on as
 * succeeding or failing, plus the Endpoint value type passed through those calls. An Endpoint has
 * a fixed id, host, port and optional resolved address. It also carries mutable bookkeeping: an
 * actualId, a capped connection error counter, and offline and valid flags with an error text. Its
 * factories build an Endpoint either from a NetServiceDescriptor or from an IWirelessConfig. When
 * the input is missing or unresolved, they return an invalid Endpoint that records the reason.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;

import java.net.InetAddress;

public interface IEndpointProvider {
    int getEndpointCount();
    Endpoint getEndpoint(int index, int pass);
    void markEndpointSuccess(Endpoint ep);
    void endpointFailed(Endpoint ep);

    class Endpoint {
        public final int id; // id in the provider
        public int actualId; // the actual id in the provider
        public int connectionErrorCount = 0;
        public final String host;
        public final int port;
        public final InetAddress inetAddress;
        private boolean offline = false;
        private boolean valid = false;
        private String errorString;

        /**
         * A host-only endpoint is valid exactly when host is non-null; inetAddress stays null.
         */
        public Endpoint(final int id, final String host, final int port) {
            this.id = id;
            this.actualId = id;
            this.host = host;
            this.port = port;
            this.inetAddress = null;
            this.valid = host != null;
        }

        /**
         * Valid when either a host name or an address is present, so a resolved address with a
         * null name still counts as valid.
         */
        public Endpoint(final int id, final String host, final InetAddress inetAddress, final int port) {
            this.id = id;
            this.actualId = id;
            this.host = host;
            this.port = port;
            this.inetAddress = inetAddress;
            this.valid = host != null || inetAddress != null;
        }

        /**
         * Goes through the host-only constructor with a null host and port 0, so valid is already
         * false; the explicit assignment keeps it false.
         */
        public static Endpoint invalid(final int id, final String errorString) {
            final Endpoint ep = new Endpoint(id, null, 0);
            ep.valid = false;
            ep.errorString = errorString;
            return ep;
        }

        public void resetErrorCounter() {
            connectionErrorCount = 0;
        }

        /**
         * Saturates at 1000000 so repeated failures cannot overflow the int counter.
         */
        public void incErrorCounter() {
            if (connectionErrorCount < 1000000)
                connectionErrorCount += 1;
        }

        public boolean isOffline() {
            return offline;
        }

        public void setOffline(boolean b) {
            offline = b;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean b) {
            valid = b;
        }

        public void setErrorString(String errorString) {
            this.errorString = errorString;
        }

        public String getErrorString() {
            return errorString;
        }

        /**
         * A null descriptor gives an invalid endpoint with id 0. An unresolved one gives an
         * invalid endpoint that keeps the descriptor's id and is also flagged offline. A resolved
         * one uses the service name as host, together with the resolved address and port.
         */
        static public Endpoint fromDescriptor(final NetServiceDescriptor nd, final int idx) {
            if (nd == null)
                return invalid(0, "no net descriptor");
            if (!nd.isResolved()) {
                final Endpoint ep = invalid(nd.id, "not resolved");
                ep.offline = true;
                return ep;
            }
            return new Endpoint(nd.id, nd.getServiceName(), nd.getInetAddress(), nd.getPort());
        }

        /**
         * A null config, or a null or empty host, gives an invalid endpoint that keeps the
         * requested id and names which input was missing.
         */
        public static Endpoint fromConfig(final IWirelessConfig config, final int id) {
            if (config == null)
                return invalid(id, "no wireless config");
            final String host = config.getHost();
            if (host == null || host.length() == 0)
                return invalid(id, "no host in wireless config");
            return new Endpoint(id, host, config.getPort());
        }

        public String debugDescription() {
            return this.toString();
        }

        /**
         * The id prints as four hex digits, e.g. id 26 gives #001a.
         */
        public String toString() {
            return "Endpoint{" +
                    String.format("#%04x", id) +
                    ", host='" + host + "':" + port +
                    ", ip=" + inetAddress +
                    ", errors=" + connectionErrorCount +
                    ", err=" + errorString +
                    '}';
        }
    }
}
