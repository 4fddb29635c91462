/*
 * Carries one push message between processes as a Parcelable: the sender writes it with
 * writeToParcel, and the receiver rebuilds it through CREATOR, which calls the Parcel constructor.
 * The reads in that constructor must follow the write order exactly (a long, an int, then three
 * strings), because a Parcel holds its values by position only.
 */
package com.lanveria.android.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LanveriaPushMessage implements Parcelable
{
	private long msgid;
	private int type;
	private String title;
	private String text;
	private String ext;

	public LanveriaPushMessage(long msgid, int type, String title, String text, String ext)
	{
		this.msgid = msgid;
		this.type = type;
		this.title = title;
		this.text = text;
		this.ext = ext;
	}

	/**
	 * Java evaluates the arguments left to right, so the reads run in field order. Reordering the
	 * constructor's parameters would misread the parcel.
	 */
	protected LanveriaPushMessage(Parcel in)
	{
		this(in.readLong(), in.readInt(), in.readString(), in.readString(), in.readString());
	}

	public long getMsgid()
	{
		return msgid;
	}

	public int getType()
	{
		return type;
	}

	public String getTitle()
	{
		return title;
	}

	public String getText()
	{
		return text;
	}

	public String getExt()
	{
		return ext;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(msgid);
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(ext);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<LanveriaPushMessage> CREATOR = new Creator<LanveriaPushMessage>()
	{
		@Override
		public LanveriaPushMessage createFromParcel(Parcel in)
		{
			return new LanveriaPushMessage(in);
		}

		@Override
		public LanveriaPushMessage[] newArray(int size)
		{
			return new LanveriaPushMessage[size];
		}
	};

	@Override
	public String toString()
	{
		return "LanveriaPushMessage{msgid=" + msgid + ", type=" + type + ", title='" + title + "', text='" + text + "', ext='" + ext + "'}";
	}
}
