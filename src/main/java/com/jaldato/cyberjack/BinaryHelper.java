/*
 * Static helpers that convert between Java's signed bytes and unsigned values. They turn one byte
 * into 0–255 and turn 16-bit values into and out of two-byte arrays in little- or big-endian
 * order. They also convert byte arrays to and from hex text. The big-endian forms reuse the
 * little-endian code by swapping the two bytes, and the hex parser drops spaces and stray
 * characters, logging what it skipped.
 */
package com.jaldato.cyberjack;

import android.util.Log;

final class BinaryHelper {
	private static final String TAG = "Binary Helper";
	
	private BinaryHelper() { }

	/**
	 * Maps a signed byte to its unsigned value, e.g. -1 becomes 256 + (-1) = 255; non-negative
	 * bytes pass through unchanged.
	 */
	public static int uByte(byte b) {
		if (b >= 0) {
			//positive byte
			return b;
		} else {
			//negative byte
			return 256 + b;
		}
	}

	/**
	 * Keeps only the low 16 bits, low byte first: 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] uShortLittleEndian(int len) {
		byte[] ret = new byte[2];
		ret[0] = (byte) len;
		ret[1] = (byte) (len >> 8);
		return ret;
	}

	private static byte[] switchBytes(byte[] switchMe) {
		return new byte[] { switchMe[1], switchMe[0] };
	}

	public static byte[] uShortBigEndian(int len) {
		return switchBytes(uShortLittleEndian(len));
	}

	/**
	 * Reads index 1 as the high byte and index 0 as the low one, e.g. {0x34, 0x12} gives 0x1234 =
	 * 4660; the array needs at least two elements.
	 */
	public static int fromLitteUShort(byte[] uShort) {
		int ret = uByte(uShort[1]);
		ret = ret << 8;
		ret = ret + uByte(uShort[0]);
		return ret;
	}

	public static int fromBigUShort(byte[] uShort) {
		return fromLitteUShort(switchBytes(uShort));
	}

	public static String getHexString(byte[] array, boolean appendSpaces) {
		if (array == null) {
            return "";
        }
        final StringBuilder hexString = new StringBuilder();
        for (byte b : array) {
            final int intVal = b & 0xFF;
            // Values below 0x10 get a leading zero so each byte is two lowercase digits, e.g. {5,
            // -1} gives "05 ff"; trim drops the final space.
            if (intVal < 0x10) {
                hexString.append("0");  //cover up missing 0 in front
            }
            hexString.append(Integer.toHexString(intVal));
            if (appendSpaces) {
                hexString.append(" ");
            }
        }
        return hexString.toString().trim();
	}

	public static String getHexString(byte[] array) {
		return getHexString(array, true);
	}

	public static byte[] getByteArray(String hexString) {
		if (hexString == null) {
			Log.w(TAG, "HexString is null");
			return null;
		}
		//Ignore leading 0x
		if (hexString.startsWith("0x")) {
			hexString = hexString.substring(2);
		}
		boolean foundInvalidCharacter = false;
		boolean foundSpace = false;
		String copy = "";
		for (int i = 0; i < hexString.length(); i++) {
			char current = hexString.charAt(i);
			if ((current >= '0' && current <= '9') ||
					(current >= 'A' && current <= 'F') ||
					(current >= 'a' && current <= 'f')) {
				copy += current;
			} else if (current == ' ') {
				foundSpace = true;
			} else {
				foundInvalidCharacter = true;
			}
		}
		if (foundInvalidCharacter) {
			Log.w(TAG, "Invalid characters found in HexString. Ignored.");
		}
		if (foundSpace && Preferences.D) {
			Log.i(TAG, "Ignored spaces in HexString.");
		}
		if (copy.equals("")) {
			//Empty string
			Log.w(TAG, "No valid characters. Return null.");
			return null;
		}
		int len = copy.length();
		// An odd count is padded at the front, so "ABC" becomes "0ABC" and parses to {0x0A, 0xBC}.
		if (len % 2 != 0) {
			copy = 0 + copy;
			len++;
			Log.w(TAG, "Odd number of valid characters in HexString. Added 0.");
		}
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(copy.charAt(i), 16) << 4) 
					+ Character.digit(copy.charAt(i + 1), 16));
		}
		return data;
	}
}
