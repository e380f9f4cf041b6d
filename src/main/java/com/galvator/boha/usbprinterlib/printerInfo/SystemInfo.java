/*
 * Carries the service and library versions, build data, version name and code, and operation mode,
 * and moves them between processes inside a Message. writeMessage puts the object into the
 * message's Bundle under PARCEL_KEY and fromMessage reads it back. writeToParcel and the Parcel
 * constructor fix the field order between the two ends. The nested Version type parses and prints
 * dotted version strings and is parcelled as three ints.
 */
package com.galvator.boha.usbprinterlib.printerInfo;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;

import java.util.Arrays;
import java.util.List;

public class SystemInfo implements Parcelable
{
	public static class Version implements Parcelable
	{
		/**
		 * Splits on dots and reads up to three numeric parts, and missing parts become 0, so "2.5"
		 * gives 2.5.0. Parts after the third are ignored. A part that is not an integer makes
		 * parseInt throw NumberFormatException, and null input returns null.
		 */
		public static Version fromString(String version)
		{
			if (version == null)
				return null;
			List<String> parts = Arrays.asList(version.split("\\."));
			int major = (parts.size() >= 1) ? Integer.parseInt(parts.get(0)) : 0;
			int minor = (parts.size() >= 2) ? Integer.parseInt(parts.get(1)) : 0;
			int patch = (parts.size() >= 3) ? Integer.parseInt(parts.get(2)) : 0;
			return new Version(major, minor, patch);
		}

		public Version(int major, int minor, int patch)
		{
			this.major = major;
			this.minor = minor;
			this.patch = patch;
		}

		final int major;
		final int minor;
		final int patch;

		@Override
		public String toString()
		{
			return String.format("%d.%d.%d", major, minor, patch);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeInt(major);
			dest.writeInt(minor);
			dest.writeInt(patch);
		}
		protected Version(Parcel in)
		{
			major = in.readInt();
			minor = in.readInt();
			patch = in.readInt();
		}
		public static final Creator<Version> CREATOR = new Creator<Version>()
		{
			@Override
			public Version createFromParcel(Parcel in)
			{
				return new Version(in);
			}

			@Override
			public Version[] newArray(int size)
			{
				return new Version[size];
			}
		};
	}
	static protected final String PARCEL_KEY = "KEY_SYSTEM_INFO";

	public enum OperMode
	{
		Undefined,
		USB,
		Wireless
	}

	public final Version serviceVersion;
	public final Version libVersion;
	public final IConfiguration.BuildInfo buildInfo;
	public final String versionName;
	public final int versionCode;
	public final OperMode operationMode;

	public SystemInfo(Version serviceVersion, Version libVersion, IConfiguration.BuildInfo buildInfo, String versionName, int versionCode, OperMode operationMode)
	{
		this.serviceVersion = serviceVersion;
		this.libVersion = libVersion;
		this.buildInfo = buildInfo;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.operationMode = operationMode;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Replaces the message's data with a new Bundle holding this object, sets arg1 to 0 and
	 * returns the same message so the call can be chained.
	 */
	public Message writeMessage(Message m)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable(PARCEL_KEY, this);
		m.setData(bundle);
		m.arg1 = 0;
		return m;
	}
	public static SystemInfo fromMessage(Message m)
	{
		Bundle bundle = m.getData();
		// The Bundle needs this class loader to rebuild the object when it unparcels it.
		bundle.setClassLoader(SystemInfo.class.getClassLoader());
		return bundle.getParcelable(PARCEL_KEY);
	}

	protected SystemInfo(Parcel in)
	{
		// Each version is read back with the class name that writeParcelable stored, so a null
		// version written out comes back as null.
		serviceVersion = in.readParcelable(Version.class.getClassLoader());
		libVersion = in.readParcelable(Version.class.getClassLoader());
		String build_hash = in.readString();
		String build_time = in.readString();
		// The hash is read before the time to match writeToParcel. BuildInfo takes the time first,
		// so the arguments are in the opposite order to the reads.
		buildInfo = new IConfiguration.BuildInfo(build_time, build_hash);
		versionName = in.readString();
		versionCode = in.readInt();
		// writeToParcel writes Undefined in place of a null mode, so parcels it produces always
		// hold a constant's name.
		OperMode mode = OperMode.valueOf(in.readString());
		operationMode = (mode == null) ? OperMode.Undefined : mode;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(serviceVersion, flags);
		dest.writeParcelable(libVersion, flags);
		// buildInfo must be non-null here because its fields are read directly.
		dest.writeString(buildInfo.build_hash);
		dest.writeString(buildInfo.build_time);
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeString((operationMode == null ? OperMode.Undefined : operationMode).name());
	}

	public static final Creator<SystemInfo> CREATOR = new Creator<SystemInfo>()
	{
		@Override
		public SystemInfo createFromParcel(Parcel in)
		{
			return new SystemInfo(in);
		}

		@Override
		public SystemInfo[] newArray(int size)
		{
			return new SystemInfo[size];
		}
	};

	public String getBuildHashShort()
	{
		String hash = buildInfo == null ? null : buildInfo.build_hash;
		// Keeps the first seven characters, so a 40-character hash becomes its 7-character prefix.
		// A hash of seven or fewer characters, or null, is returned as it is.
		return hash != null && hash.length() > 7 ? hash.substring(0, 7) : hash;
	}

	public String debugDescription()
	{
		return "SystemInfo:\n" +
				"\toperationMode:" + operationMode + "\n" +
				"\tversionCode:" + versionCode + "\n" +
				"\tversionName:" + versionName + "\n" +
				"\tbuildInfo:" + buildInfo + "\n" +
				"\tlibVersion:" + (libVersion == null ? "?" : libVersion.toString()) + "\n" +
				"\tserviceVersion:" + (serviceVersion != null ? serviceVersion.toString() : "?") + "\n";
	}

	@Override
	public String toString()
	{
		return "SystemInfo{" +
				"serviceVersion=" + serviceVersion +
				", libVersion=" + libVersion +
				", buildInfo='" + buildInfo + '\'' +
				", versionName='" + versionName + '\'' +
				", versionCode=" + versionCode +
				", operationMode=" + operationMode +
				'}';
	}
}
