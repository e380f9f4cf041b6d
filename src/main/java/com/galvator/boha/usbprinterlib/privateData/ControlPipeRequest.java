/*
 * Describes one USB control transfer setup (request type, request and value) tagged with a request
 * id, and passes it between components as a Parcelable inside a Message. makeMessage stores it
 * under PARCEL_KEY with the id in arg1, and fromMessage reads it back after setting the class
 * loader. The Parcel constructor reads the four ints in the same order writeToParcel writes them,
 * so both must change together.
 */
package com.galvator.boha.usbprinterlib.privateData;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.common.Constants;

/**
 *  ControlPipeRequest is a structure used for short-time information exchange between printers and clients
 *
 */
public final class ControlPipeRequest implements Parcelable {
    /**
     * This is the same key string that BulkDataRequest uses, so the message's what value decides
     * which class fromMessage should be called on.
     */
    static final String PARCEL_KEY = "KEY_REQUEST_PARAMETERS";

    public final int PRID;
    public final int requestType;
    public final int request;
    public final int value;


    /**
     * USB documentation: "Not all parameters will be sent in a given setup packet"
     * @param prid   Request ID
     * @param t  bmRequestType
     * @param r   bRequest
     * @param v  wValue
     */
    public ControlPipeRequest(int prid, int t, int r, int v) {
        PRID = prid;
        requestType = t;
        request = r;
        value = v;
    }

    public static ControlPipeRequest vendorRequest(int prid, int r, int v) {
        // In the USB setup-packet layout, 0xC1 (binary 1100 0001) means device-to-host direction,
        // vendor type, interface recipient, so this request reads data from the device.
        return new ControlPipeRequest(prid, 0xC1, r, v);
    }

    protected ControlPipeRequest(Parcel in) {
        PRID = in.readInt();
        requestType = in.readInt();
        request = in.readInt();
        value = in.readInt();
    }

    public static ControlPipeRequest fromMessage(Message message) {
        Bundle bundle = message.getData();
        // Set before getParcelable so that bundles from another process can rebuild this class.
        bundle.setClassLoader(ControlPipeRequest.class.getClassLoader());
        return bundle.getParcelable(PARCEL_KEY);
    }

    public Message makeMessage() {
        Message message = Message.obtain(null, Constants.MESSAGE_CONTROL_PIPE_REQUEST);
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARCEL_KEY, this);
        message.setData(bundle);
        message.arg1 = PRID;
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PRID);
        dest.writeInt(requestType);
        dest.writeInt(request);
        dest.writeInt(value);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ControlPipeRequest> CREATOR = new Parcelable.Creator<ControlPipeRequest>() {
        @Override
        public ControlPipeRequest createFromParcel(Parcel in) {
            return new ControlPipeRequest(in);
        }
        @Override
        public ControlPipeRequest[] newArray(int size) {
            return new ControlPipeRequest[size];
        }
    };

    public String debugDescription() {
        // With PRID 5, type 0xC1, request 1 and value 0 this gives "ControlPipeRequest #5
        // {0xC1:0x01:0x0000}". The widths are minimums, so larger values print more digits.
        return  String.format("ControlPipeRequest #%d {0x%02X:0x%02X:0x%04X}", PRID, requestType, request, value);
    }

}
