/*
 * Extends SystemInfo with a serial number and the error code from reading it, and appends both
 * after the parent's parcel data. It travels under the same Message key as SystemInfo.
 * toSystemInfo gives back a plain SystemInfo without the serial fields.
 */
package com.galvator.boha.usbprinterlib.printerInfo;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;

public class SystemInfoEx extends SystemInfo
{
	protected String serialNumber;
	protected int serialNumberErrorCode;
	public SystemInfoEx(Version serviceVersion, Version libVersion,
						IConfiguration.BuildInfo buildInfo, String versionName, int versionCode,
						OperMode operationMode, String serialNumber, int serialNumberErrorCode)
	{
		super(serviceVersion, libVersion, buildInfo, versionName, versionCode, operationMode);
		this.serialNumber = serialNumber;
		this.serialNumberErrorCode = serialNumberErrorCode;
	}

	public void setSerialNumberInfo(TextFileContent tfc)
	{
		// The text and error code of tfc are taken only when a serial number is already held. With
		// a null serial number nothing changes and tfc is not read.
		if (this.serialNumber != null)
		{
			this.serialNumber = tfc.text;
			this.serialNumberErrorCode = tfc.errorCode;
		}
	}

	public int getSerialNumberErrorCode()
	{
		return serialNumberErrorCode;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public SystemInfo toSystemInfo()
	{
		return new SystemInfo(serviceVersion, libVersion, buildInfo, versionName, versionCode, operationMode);
	}

	protected SystemInfoEx(Parcel in)
	{
		// Parent fields come first, then the serial number and error code, in the same order
		// writeToParcel uses.
		super(in);
		serialNumber = in.readString();
		serialNumberErrorCode = in.readInt();
	}

	@Override
	public Message writeMessage(Message m)
	{
		// Delegation is enough because the parent stores this object itself in the Bundle, and
		// parcelling then uses the writeToParcel override below.
		return super.writeMessage(m);
	}
	public static SystemInfoEx fromMessage(Message m)
	{
		Bundle bundle = m.getData();
		// The message must carry a SystemInfoEx under the parent's key. The class loader is set so
		// the Bundle can rebuild this subclass.
		bundle.setClassLoader(SystemInfoEx.class.getClassLoader());
		return bundle.getParcelable(SystemInfo.PARCEL_KEY);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(this.serialNumber);
		dest.writeInt(this.serialNumberErrorCode);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<SystemInfoEx> CREATOR = new Creator<SystemInfoEx>()
	{
		@Override
		public SystemInfoEx createFromParcel(Parcel in)
		{
			return new SystemInfoEx(in);
		}

		@Override
		public SystemInfoEx[] newArray(int size)
		{
			return new SystemInfoEx[size];
		}
	};
}
