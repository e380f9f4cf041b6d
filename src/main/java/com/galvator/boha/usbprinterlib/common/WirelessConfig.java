/*
 * Holds the settings for reaching a network printer: host, port, lookup mode, printer id and an
 * enabled flag. Values move to and from shared preferences under the k* keys through
 * fromSharedPreferences and saveToSharedPreferences. Between components they travel as a
 * Parcelable inside a Bundle keyed by PARCEL_KEY, built by createBundle and read back by
 * fromMessage. Host, port, mode and id are fixed at construction; only enabled can change later.
 */
package com.galvator.boha.usbprinterlib.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;

public final class WirelessConfig implements Parcelable, IWirelessConfig {

    public static final String DefaultHost = "172.18.180.1";
    public static final int DefaultPort = 9100;
    /**
     * Used whenever a stored or parceled mode name is missing or unknown; defaultConfig uses
     * Predefined instead.
     */
    private static final Mode DefaultMode = Mode.Auto;

    // Constants for local printer services data lookup
    public static final String PRINT_SERVICE_PREFIX = "BOHA!";
    public static final String SERVICE_TYPE = "_printer._tcp";

    public static final String PARCEL_KEY = "KEY_PRINT_PARAMETERS";

    public static final String kHost = "Host";
    public static final String kPort = "Port";
    public static final String kMode = "Mode";
    public static final String kPrinterId = "PrinterId";
    public static final String kEnabled = "Enabled";

    private final String host;
    private final int port;
    private final Mode mode;
    /**
     * Set to -1 when loaded from preferences with no stored id.
     */
    private final int id;

    /**
     * Left false by the public constructor; fromSharedPreferences and the Parcel constructor set
     * it.
     */
    private boolean enabled;

    public WirelessConfig(String h, int p, Mode m, int i) {
        host = h;
        // A port of 0 or less is replaced by 9100.
        port = p <= 0 ? DefaultPort : p;
        mode = m;
        id = i;
    }

    public static WirelessConfig defaultConfig() {
        return new WirelessConfig(DefaultHost, DefaultPort, Mode.Predefined, 0);
    }

    /**
     * A null preferences object yields defaultConfig. A mode name that Mode.valueOf rejects throws
     * and falls back to Auto, and a missing enabled flag counts as enabled because it defaults to
     * 1.
     */
    public static WirelessConfig fromSharedPreferences(final SharedPreferences sp) {
        if (null == sp) {
            return defaultConfig();
        }
        final String hostValue = sp.getString(kHost, DefaultHost);
        final int portValue = sp.getInt(kPort, DefaultPort);

        Mode modeValue = null;
        try {
            modeValue = Mode.valueOf(sp.getString(kMode, DefaultMode.name()));
        } catch (Exception ex) { }
        modeValue = (null != modeValue) ? modeValue : DefaultMode;
        final int idValue = sp.getInt(kPrinterId, -1);

        WirelessConfig config = new WirelessConfig(hostValue, portValue, modeValue, idValue);
        config.setEnabled(0 != sp.getInt(kEnabled, 1));
        return config;
    }

    /**
     * Writes the same keys that fromSharedPreferences reads; commit writes synchronously and its
     * result is ignored.
     */
    public void saveToSharedPreferences(SharedPreferences sp) {
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(kHost, getHost());
        editor.putInt(kPort, getPort());
        editor.putString(kMode, getMode().name());
        editor.putInt(kEnabled, isEnabled() ? 1 : 0);
        editor.putInt(kPrinterId, id);
        editor.commit();
    }

    public static WirelessConfig fromMessage(Message message) {
        final Bundle bundle = message.getData();
        if (bundle == null) {
            return null;
        }
        // The bundle needs this class's loader to unmarshal the Parcelable. Returns null when the
        // message has no data bundle or no config under PARCEL_KEY.
        bundle.setClassLoader(WirelessConfig.class.getClassLoader());

        return bundle.getParcelable(PARCEL_KEY);
    }

    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARCEL_KEY, this);
        return bundle;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean val) {
        enabled = val;
    }

    public boolean isValid() {
        return (null != host && host.length() > 0 && port > 0);
    }

    /**
     * Reads fields in the order writeToParcel wrote them: host, port, mode name, enabled, id. The
     * port default is not applied here.
     */
    public WirelessConfig(Parcel in) {
        host = in.readString();
        port = in.readInt();
        Mode readMode = null;
        try {
            readMode = Mode.valueOf(in.readString());
        } catch (Exception ex) {
        }
        mode = (null != readMode) ? readMode : DefaultMode;
        // Enabled travels as an int, with any nonzero value meaning true.
        enabled = 0 != in.readInt();
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(host);
        out.writeInt(port);
        Mode m = this.mode;
        // A null mode is written as Auto so the reader always finds a name.
        m = (null != m) ? m : DefaultMode;
        out.writeString(m.name());
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(id);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WirelessConfig{");
        switch (getMode()) {
            case Auto:
                sb.append("Auto (Avahi), type '" + SERVICE_TYPE + "'");
                sb.append(", (ignore host/port/id)");
                break;
            case Predefined:
                sb.append("Predefined:");
                sb.append("[" + host + ":" + port + "] (id:" + id + ")");
                break;
            case SelectedId:
                sb.append("SelectedId:");
                sb.append(" #" + id + " ");
                sb.append(" (ignore [" + host + ":" + port + "])");
                break;
            default:
                sb.append("Undefined mode");
                break;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Formats a printer id as hex, with markers for -1 and -2. Negatives print as 32-bit two's
     * complement, so -1 gives #ffffffff (AnyPrinter).
     */
    public static String stringPRID(int PRID) {
        String result = String.format("#%04x", PRID);
        switch (PRID) {
            case -1:
                result += " (AnyPrinter)";
                break;
            case -2:
                result += " (SelectedPrinter)";
                break;
        }
        return result;
    }

    public static final Parcelable.Creator<WirelessConfig> CREATOR = new Parcelable.Creator<WirelessConfig>() {
        public WirelessConfig createFromParcel(Parcel in) {
            return new WirelessConfig(in);
        }

        public WirelessConfig[] newArray(int size) {
            return new WirelessConfig[size];
        }
    };

}
