/*
 * Describes one printer device, USB or wireless, as print properties from the superclass plus a
 * name, location, host and a list of mechs, each with its own PRID. createUsb builds the USB form
 * from a descriptor and decides how many mechs to list from the product id and mech count.
 * createWireless and the public constructor leave the mech list null. getPRID derives the device's
 * PRID from that list, and compareTo uses it, so devices sort by their lowest non-negative PRID.
 * In a Parcel the layout is the superclass data, then a version number, then this class's fields.
 */
package com.galvator.boha.usbprinterlib.printerInfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.printer.PrinterInfo;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceInfo extends PrinterProperties implements Parcelable, Comparable<DeviceInfo>
{
	public static final String PARCEL_KEY = "KEY_PRINT_PARAMETERS";

	public enum MechPosition
	{
		Left,
		Right,
		Single
	}

	public enum Kind
	{
		USB,
		Wireless
	}

	public final Kind kind;
	public String name;
	public String location;
	public String host;
	public boolean isResolved;

	public ArrayList<DeviceMechInfo> allMechInfo;

	/**
	 * A null properties gives dpiH and dpiV of -1 and tphW of 0. Only the USB kind gets a fixed
	 * location and starts resolved. A wireless device starts unresolved with location null, and
	 * neither path creates allMechInfo.
	 */
	public DeviceInfo(Kind kind, PrinterProperties properties, String name)
	{
		super ((properties==null ? -1 : properties.dpiH),
				(properties==null ? -1 : properties.dpiV),
				(properties==null ? 0 : properties.tphW));
		this.kind = kind;
		this.name = name;

		if (Kind.USB == kind)
		{
			location = ".usb";
			isResolved = true;
		}
		else
			isResolved = false;
	}

	public static DeviceInfo createWireless(PrinterProperties properties, String name)
	{
		return new DeviceInfo(Kind.Wireless, properties, name);
	}

	// mechs get consecutive PRIDs starting at firstPRID; the first mech is the right one
	public static DeviceInfo createUsb(
			int firstPRID,
			UsbDevDescriptor usbDevDescriptor
			)
	{
		if (usbDevDescriptor == null)
			return null;

		PrinterProperties printerProperties =
				PrinterInfo.getPrinterProperties(usbDevDescriptor.vid, usbDevDescriptor.pid);
		DeviceInfo d = new DeviceInfo(Kind.USB, printerProperties, usbDevDescriptor.deviceNameEx);
		d.host = usbDevDescriptor.deviceName;
		d.allMechInfo = new ArrayList<>();

		switch (usbDevDescriptor.pid)
		{
			case PRN.Device.DEVICE_PID_XL9800:
			case PRN.Device.DEVICE_PID_WS9900:
				// These two products list at most two mechs. With firstPRID 16 and mechCount 3 the
				// list is 16 Right and 17 Left; a mechCount of 0 or less leaves it empty.
				for (int i=0; i<Math.min(2, usbDevDescriptor.mechCount); i++)
				{
					final MechPosition mechPos = (i == 0) ? MechPosition.Right : MechPosition.Left;
					DeviceMechInfo info = new DeviceMechInfo(firstPRID+i, mechPos);
					d.allMechInfo.add(info);
				}
				break;
			case PRN.Device.DEVICE_PID_ITHACA9000:
			    // Only one mech is listed, at firstPRID, however many the descriptor reports.
			    if (usbDevDescriptor.mechCount > 0)
			    {
					final MechPosition mechPos = MechPosition.Single;
					DeviceMechInfo info = new DeviceMechInfo(firstPRID, mechPos);
					d.allMechInfo.add(info);
				}
				break;
			default:
				// Any other product lists up to four mechs, the first Right and the rest Left.
				for (int i=0; i<Math.min(4, usbDevDescriptor.mechCount); i++)
				{
					final MechPosition mechPos = (i == 0) ? MechPosition.Right : MechPosition.Left;
					DeviceMechInfo info = new DeviceMechInfo(firstPRID+i, mechPos);
					d.allMechInfo.add(info);
				}
				break;
		}

		return d;
	}

	/**
	 * Collections.min uses DeviceMechInfo.compareTo, where negative PRIDs sort last, so this
	 * returns the smallest non-negative PRID; for PRIDs 5, -1 and 3 it returns 3. It returns -1
	 * when the list is null or empty, and a negative value when every PRID is negative.
	 */
	public int getPRID()
	{
		if (allMechInfo == null || allMechInfo.size() == 0)
			return -1;
		else
		{
			DeviceMechInfo deviceMechInfo = Collections.min(allMechInfo);
			return deviceMechInfo.PRID;
		}
	}

	public boolean containsPRID(int PRID)
	{
		if (this.allMechInfo == null)
			return false;
		for (DeviceMechInfo deviceMechInfo : this.allMechInfo)
		{
			if (deviceMechInfo.PRID == PRID)
				return true;
		}
		return false;
	}

	@Override
	public int compareTo(DeviceInfo another)
	{
		//null is less
		if (null == another)
			return -1;

		//DeviceInfo are compared by it's PRID's

		//negative PRID sorts last
		final int PRID1 = this.getPRID();
		final int PRID2 = another.getPRID();

		// Non-negative PRIDs sort before negative ones, so 3 against -1 gives -1, and two
		// negatives compare equal.
		if (PRID1 < 0 && PRID2 < 0)
			return 0;
		else if (PRID1 < 0)
			return 1;
		else if (PRID2 < 0)
			return -1;
		else
			return (PRID1 == PRID2) ? 0 : (PRID1 >= PRID2 ? 1 : -1);
	}

	/**
	 * Properties are all -1 and no mech list is created, so getPRID of the result is -1.
	 */
	static public DeviceInfo wrongTestDeviceInfo(Kind kind)
	{
		final PrinterProperties printerProperties = new PrinterProperties(-1, -1, -1);
		return new DeviceInfo(kind, printerProperties, "BOHA! Test Printer");
	}

//-------------------------------------------------------------------------
//----- Parcelable -------
	private DeviceInfo(Parcel parcel)
	{
		// The superclass reads its fields first, so writeToParcel must write them first as well.
		super(parcel);
		allMechInfo = new ArrayList<>();

		// Fields are decoded only when the stored version equals impVersion0. Otherwise the log
		// entry is written, name, location and host stay null, isResolved stays false and the mech
		// list stays empty.
		int ImpVersion = parcel.readInt();
		String kindStr = null;
		if (ImpVersion == impVersion0)
		{
			kindStr = parcel.readString();
			isResolved = (parcel.readInt() != 0);
			location = parcel.readString();
			name = parcel.readString();
			host = parcel.readString();
			parcel.readTypedList (allMechInfo, DeviceMechInfo.CREATOR);
		}
		else
			Log.d("DeviceInfo", "wrong parcel version " + ImpVersion);

		Kind kind = null;
		// valueOf throws for a null name or one that matches no constant, and the catch turns that
		// into a null kind instead of a failed read.
		try {kind = Kind.valueOf(kindStr);} catch (Exception ignored) {}
		this.kind = kind;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);

		// The version goes right after the superclass data, and the field order below must match
		// the Parcel constructor.
		dest.writeInt (impVersion0);
		dest.writeString   (kind == null ? "" : kind.name());
		dest.writeInt   (isResolved ? 1 : 0);
		dest.writeString(location);
		dest.writeString(name);
		dest.writeString(host);
		dest.writeTypedList(allMechInfo);
	}

	public static final Parcelable.Creator<DeviceInfo> CREATOR =
			new Parcelable.Creator<DeviceInfo>()
			{
				@Override
				public DeviceInfo createFromParcel(Parcel in)
				{return new DeviceInfo(in);}

				@Override
				public DeviceInfo[] newArray(int size)
				{return new DeviceInfo[size];}
			};

	@Override
	public int describeContents() {return 0;}
//----- Parcelable -------
//-------------------------------------------------------------------------


	static final int impVersion0 = 100;




	public String detailedDescription()
	{
		String nameStr = (name == null) ? "" : " '" + name + "'";
		return "DeviceInfo{" + kind + " #" + getPRID() + ": " +
				"dpi(" + dpiH + "x" + dpiV + ") " + tphW +
				nameStr + '}';
	}

	@Override
	public String shortDescription()
	{
		final String s;
		if (name != null)
			s = " '" + name + "'";
		else if (host != null)
			s ="/" + host;
		else
			s = "";
		// The PRID is shown as at least four hex digits, so PRID 26 gives "#001a". A name is
		// preferred over the host for the suffix.
		return String.format("#%04x", getPRID()) + " " + kind + s;
	}

	@Override
	public String toString()
	{
		return "DeviceInfo{" +
				"kind=" + kind +
				", location='" + location + '\'' +
				", name='" + name + '\'' +
				", host='" + host + '\'' +
				", isResolved=" + isResolved +
				", allMechInfo=" + allMechInfo +
				'}';
	}
}
