/*
 * Pairs a PRID with the mech's position on its device, and orders mechs by PRID so DeviceInfo can
 * pick its lowest non-negative one. In a Parcel it is the PRID followed by the position's name.
 */
package com.galvator.boha.usbprinterlib.printerInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceMechInfo implements Parcelable, Comparable<DeviceMechInfo>
{
	public final int PRID;
	public final DeviceInfo.MechPosition mechPosition;

	public DeviceMechInfo(int PRID, DeviceInfo.MechPosition mechPosition)
	{
		this.PRID = PRID;
		this.mechPosition = mechPosition;
	}

	public String getTitle()
	{
		// PRID 26 on the right mech gives "001a.Right"; a null position shows as "?".
		return String.format("%04x.", PRID) + (mechPosition == null ? "?" : mechPosition.toString());
	}

	public DeviceMechInfo(Parcel in)
	{
		PRID = in.readInt();
		String mechPositionStr = in.readString();
		DeviceInfo.MechPosition mechPosition = null;
		// A null position is written as an empty name, which matches no constant. valueOf then
		// throws and the catch leaves the position null, as it does for any unknown name.
		try {if (mechPositionStr != null) mechPosition = DeviceInfo.MechPosition.valueOf(mechPositionStr);} catch (Exception ignored) {}
		this.mechPosition = mechPosition;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(PRID);
		dest.writeString(this.mechPosition == null ? "" : this.mechPosition.name());
	}

	@Override
	public int describeContents()
	{return 0;}

	public static final Creator<DeviceMechInfo> CREATOR = new Creator<DeviceMechInfo>()
	{
		@Override
		public DeviceMechInfo createFromParcel(Parcel in)
		{return new DeviceMechInfo(in);}

		@Override
		public DeviceMechInfo[] newArray(int size)
		{return new DeviceMechInfo[size];}
	};

	public String debugDescription()
	{return String.format("#%02x ", PRID) + mechPosition;}

	@Override
	public int compareTo(DeviceMechInfo another)
	{
		//null is less
		if (null == another)
			return -1;

		final int PRID1 = this.PRID;
		final int PRID2 = another.PRID;

		// Negative PRIDs sort after all others and compare equal to each other, which is how
		// Collections.min in DeviceInfo passes over them.
		if (PRID1 < 0 && PRID2 < 0)
			return 0;
		else if (PRID1 < 0)
			return 1;
		else if (PRID2 < 0)
			return -1;
		else
			return (PRID1 == PRID2) ? 0 : (PRID1 >= PRID2 ? 1 : -1);
	}

	@Override
	public String toString()
	{
		return String.format("DMech#%04x ", PRID)
		+ mechPosition;
	}
}
