/*
 * Carries one bulk transfer request (an id, the bytes to send and the expected reply size) inside
 * a Message bundle as a Parcelable. makeMessage stores the object under PARCEL_KEY and copies the
 * id into arg1. fromMessage reads it back after giving the bundle this class's loader.
 * writeToParcel and the private Parcel constructor must keep the same field order: id, length,
 * bytes, reply size.
 */
package com.galvator.boha.usbprinterlib.privateData;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.Utils;

/**
 *  BulkDataRequest is a structure for arguments that defines which data should be transmitted to printer.
 *  BulkDataRequest have a three basic fields: identifier of request (PRID), byte array to be transmitted (requestData),
 *  and size of expected response message (inSize)
 *
 */
public class BulkDataRequest implements Parcelable {
    static final String PARCEL_KEY = "KEY_REQUEST_PARAMETERS";

    public final int PRID;
    /** size of expected response message */
    public final int inSize;
    /** byte array to be transmitted */
    public final byte[] requestData;

    public BulkDataRequest(int prid, byte[] data, int insize) {
        PRID = prid;
        // A null payload becomes an empty array, so requestData is never null after construction
        // and its length can be read directly.
        requestData = (data == null) ? (new byte[0]) : data;
        inSize = insize;
    }

    public Message makeMessage() {
        Message message = Message.obtain(null, Constants.MESSAGE_BULK_DATA_REQUEST);
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARCEL_KEY, this);
        message.setData(bundle);
        message.arg1 = PRID;
        return  message;
    }

    public static BulkDataRequest fromMessage(Message message) {
        Bundle bundle = message.getData();
        // Bundles arriving from another process need this class loader to rebuild a custom
        // Parcelable. Without it, getParcelable can fail to find the class.
        bundle.setClassLoader(BulkDataRequest.class.getClassLoader());
        return bundle.getParcelable(PARCEL_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PRID);
        // The explicit length lets the reader allocate an array of the right size first, because
        // readByteArray into an existing array requires its length to match the stored one.
        dest.writeInt((requestData == null)? 0 : requestData.length);
        dest.writeByteArray((requestData == null)? (new byte[0]):requestData);
        dest.writeInt(inSize);
    }

    public static final Parcelable.Creator<BulkDataRequest> CREATOR = new Parcelable.Creator<BulkDataRequest>() {
        @Override
        public BulkDataRequest createFromParcel(Parcel in) {
            return new BulkDataRequest(in);
        }
        @Override
        public BulkDataRequest[] newArray(int size) {
            return new BulkDataRequest[size];
        }
    };

    private BulkDataRequest(Parcel in) {
        PRID = in.readInt();
        int sz = in.readInt();
        // A negative size read here would make the array allocation throw, so this constructor
        // depends on the length written by writeToParcel.
        byte[] data = new byte[sz];
        in.readByteArray(data);
        requestData = data;
        inSize = in.readInt();
    }

    public String debugDescription() {
        // The request id is followed by a hex dump of the whole payload.
        return String.format("BulkDataRequest #%d ", PRID) + Utils.hexBufferToString(requestData);
    }
}
