package com.jaldato.cyberjack;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a Data Object used in Data transmissions with a REINER
 * SCT cyberjack smart card reader.
 * 
 * Instances of this class are immutable.
 * 
 */
public final class Data implements Parcelable {

	// ------------------------------- SAP Reader -------------------------------
	protected static class SAPReaderActions {
		/**
		 * Fixed reader commands sent to DAD_READER with the default SAD. They are shared static
		 * instances, which works because no Data field can change after construction.
		 */
		public static final Data cardReset = new Data(DAD_READER,
				"20 11 01 01 00");
		public static final Data cardDeactivate = new Data(DAD_READER,
				"20 15 01 F4");
		public static final Data cardStatus = new Data(DAD_READER,
				"20 13 00 80 00");
	}

	/** Version of this class. Used for serialization. */
	private static final int VERSION = 1;
	
	/** Value for SAD: default */
	private static final byte SAD = 2;

	/** Value for DAD: card */
	public static final byte DAD_CARD = 0;

	/** Value for DAD: reader */
	public static final byte DAD_READER = 1;

	/** Value for DAD: echo wrapper */
	public static final byte DAD_ECHO = 14;

	private static final String TAG = "REINER SCT Data";

	// ============================= Member variables ==============================
	/** Used version of this Class. Should equal VERSION. Used for serialization */
	private final int usedVersion;

	/** Destination Address */
	private final byte dad;

	/** Source Address */
	private final byte sad;

	/** The message to be sent/was received */
	private final HexByteArray message;

	// =============================== Getter/Setter ===================================

	protected HexByteArray getHexByteArray() {
		return message;
	}

	// ================================= Constructor(s) ================================
	/**
	 * Data constructor.
	 * 
	 * 
	 * @param dad
	 *            Destination Address
	 * @param sad
	 *            Source Address
	 * @param message
	 *            The message
	 */
	private Data(byte dad, byte sad, HexByteArray message) {
		// Locally built objects always get VERSION. Only the Parcel constructor can store another
		// value, and equals compares it, so equal bytes with a different version are not equal.
		this.usedVersion = VERSION;
		this.dad = dad;
		this.sad = sad;
		this.message = message;
	}

	/**
	 * Data constructor. The message data is copied.
	 * 
	 * @param dad
	 *            Destination Address
	 * @param sad
	 *            Source Address
	 * @param message
	 *            The message data
	 */
	public Data(byte dad, byte sad, byte[] message) {
		// A null message stays null instead of becoming an empty array. getMessage then returns
		// null and getHexMessage returns "".
		this(dad, sad, (message == null) ? new HexByteArray(message)
				: new HexByteArray(message.clone()));
	}

	/**
	 * Data constructor. The message will be converted to a byte[] using
	 * HexByteArray.getByteArray().
	 * 
	 * @param dad
	 *            Destination Address
	 * @param sad
	 *            Source Address
	 * @param message
	 *            The message as HexString
	 */
	public Data(byte dad, byte sad, String message) {
		// A string with no hex digits leaves a null array inside, the same as passing a null
		// byte[].
		this(dad, sad, new HexByteArray(message));
	}

	/**
	 * Data constructor with default Source Address {@link #SAD}.
	 * 
	 * @param dad
	 *            Destination Address
	 * @param message
	 *            The message data
	 */
	public Data(byte dad, byte[] message) {
		this(dad, SAD, message);
	}

	/**
	 * Data constructor with default Source Address {@link #SAD}.
	 * 
	 * @param dad
	 *            Destination Address
	 * @param message
	 *            The message as HexString
	 */
	public Data(byte dad, String message) {
		this(dad, new HexByteArray(message));
	}

	private Data(byte dad, HexByteArray message) {
		this(dad, SAD, message);
	}

	/**
	 * Data constructor with default Destination Address {@link #DAD_CARD}
	 * and default Source Address {@link #SAD}.
	 * 
	 * @param message
	 *            The message as HexString
	 */
	public Data(String message) {
		this(DAD_CARD, message);
	}

	/**
	 * Data constructor with default Destination Address {@link #DAD_CARD}
	 * and default Source Address {@link #SAD}.
	 * 
	 * @param message
	 *            The message as data
	 */
	public Data(byte[] message) {
		this(DAD_CARD, message);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param data
	 *            The data to be copied.
	 */
	public Data(Data data) {
		// getMessage already returns a copy and the byte[] constructor copies again. usedVersion
		// is reset to VERSION, so a copy of a parcelled Data with another version does not equal
		// its source.
		this(data.getDad(), data.getSad(), data.getMessage());
	}

	// ====================================== Public Methods ===========================
	/**
	 * Gets the message data.
     *
	 * @return Data as byte[].
	 */
	public byte[] getMessage() {
		// Returns a fresh array on every call, so callers may modify it without affecting this
		// object.
		if (message == null || message.getByteArray() == null) {
			return null;
		} else
			return message.getByteArray().clone();
	}

	/**
	 * Gets the message as HexString.
     *
	 * @return Data as HexString.
	 */
	public String getHexMessage() {
		return message == null ? "" : message.getHex();
	}

	/**
	 * Gets the Destination Address.
     *
	 * @return Destination Address.
	 */
	public byte getDad() {
		return dad;
	}

	/**
	 * Gets the Source Address.
     *
	 * @return Source Address.
	 */
	public byte getSad() {
		return sad;
	}

	@Override
	public String toString() {
		return "Data [Dad: " + dad + ", Sad: " + sad + ", Message: "
				+ getHexMessage() + "]";
	}

	// ===================================== Parcelable Implementation =================

	public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
		@Override
		public Data createFromParcel(Parcel in) {
			return new Data(in);
		}

		@Override
		public Data[] newArray(int size) {
			return new Data[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable constructor.
	 * 
	 * @param in
	 *            The Parcel from which to read the data.
	 */
	public Data(Parcel in) {
		// The read order must match writeToParcel exactly: version int, dad, sad, then the byte
		// array.
		this.usedVersion = in.readInt();

		this.dad = in.readByte();
		this.sad = in.readByte();

		this.message = new HexByteArray(in.createByteArray());
	}

	/*
	 * Write this Data to the Parcel.
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Version of this class.
		parcel.writeInt(this.usedVersion);

		// Write primitive data types
		parcel.writeByte(this.dad);
		parcel.writeByte(this.sad);

		// Write Message
		parcel.writeByteArray(this.message.getByteArray());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Data)) return false;

		Data data = (Data) o;

		if (dad != data.dad) return false;
		if (sad != data.sad) return false;
		if (usedVersion != data.usedVersion) return false;
		if (message != null ? !message.equals(data.message) : data.message != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = usedVersion;
		// dad and sad are signed, so address bytes above 0x7F add negative amounts. This stays
		// consistent with equals.
		result = 31 * result + dad;
		result = 31 * result + sad;
		result = 31 * result + (message != null ? message.hashCode() : 0);
		return result;
	}
}
