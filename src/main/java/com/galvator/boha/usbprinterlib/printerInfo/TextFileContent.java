/*
 * Holds text read from a file, such as a serial number, or the error code and error text of a
 * failed read, and passes it between processes in a Message. makeMessage stores the object in a
 * Bundle under PARCEL_KEY, and fromMessage takes it back out after setting the class loader. The
 * Parcel methods fix the field order for that trip.
 */
package com.galvator.boha.usbprinterlib.printerInfo;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.common.PRN;

public class TextFileContent implements Parcelable
{
	static final String PARCEL_KEY = "KEY_PRINT_PARAMETERS";

	public final String text;
	public final int errorCode;
	public final String errorText;

	public TextFileContent(String text, int errorCode, String errorText)
	{
		this.text = text;
		this.errorCode = errorCode;
		this.errorText = errorText;
	}

	/**
	 * Success form: the error code is 0 and there is no error text.
	 */
	public TextFileContent(String text)
	{
		this.text = text;
		this.errorCode = 0;
		this.errorText = null;
	}

	/**
	 * Failure form: there is no text, and the error text comes from PRN.StatusToString for the
	 * code.
	 */
	public TextFileContent(int errorCode)
	{
		this.text = null;
		this.errorCode = errorCode;
		this.errorText = PRN.StatusToString(errorCode);
	}

	public static TextFileContent fromMessage(Message m)
	{
		Bundle bundle = m.getData();
		bundle.setClassLoader(TextFileContent.class.getClassLoader());
		return bundle.getParcelable(TextFileContent.PARCEL_KEY);
	}

	public Message makeMessage(int RC)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable(TextFileContent.PARCEL_KEY, this);
		// RC becomes the message's what field. The message has no target handler, and both args
		// are set to 0.
		Message m = Message.obtain(null, RC);
		m.setData(bundle);
		m.arg1 = 0;
		m.arg2 = 0;
		return m;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order of text, error code and error text must match the Parcel constructor.
		dest.writeString(this.text);
		dest.writeInt(this.errorCode);
		dest.writeString(this.errorText);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	protected TextFileContent(Parcel in)
	{
		this.text = in.readString();
		this.errorCode = in.readInt();
		this.errorText = in.readString();
	}

	public static final Parcelable.Creator<TextFileContent> CREATOR =
			new Parcelable.Creator<TextFileContent>()
			{
				public TextFileContent createFromParcel(Parcel in)
				{return new TextFileContent(in);}

				public TextFileContent[] newArray(int size)
				{return new TextFileContent[size];}
			};

	@Override
	public String toString()
	{
		return "DeviceSerialNumber{" +
				"sn:" + text +
				" errorCode:" + errorCode +
				" errorText:" + errorText +
				'}';
	}
}
