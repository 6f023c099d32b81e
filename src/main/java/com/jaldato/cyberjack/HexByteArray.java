/*
 * Wraps a byte array that parses from hex text and prints back to it. Both constructors store the
 * array directly, while getByteArray hands out clones. Equality and hash compare content through
 * Arrays, so two wrappers of equal bytes, or both of null, are equal. Printing gives uppercase
 * two-digit groups separated by spaces. Parsing ignores spaces, an optional leading "0x" and any
 * non-hex character.
 */
package com.jaldato.cyberjack;

import android.annotation.TargetApi;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

final class HexByteArray {

    private static final String TAG = "HexByteArray";
    /**
     * May be null when null was passed or the text held no hex digits; the getters then return
     * null or an empty string.
     */
    private final byte[] byteArray;

    /**
     * Stores the given array without copying it; callers pass a clone.
     * @param byteArray
     */
    public HexByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public HexByteArray(String hexString) {
        this.byteArray = getByteArray(hexString);
    }

    public byte[] getByteArray() {
        if (this.byteArray == null) {
            Log.w(TAG, "Internal ByteArray is null.");
            return null;
        } else {
            return this.byteArray.clone();
        }
    }

    public String getHex() {
        return getHexString(this.byteArray);
    }

    @Override
    public String toString() {
        return getHex();
    }

    public static String getHexString(byte[] array, boolean appendSpaces) {
        if (array == null) {
            return "";
        }
        // Convert byte array into hex string
        final StringBuilder hexString = new StringBuilder();
        for (byte b : array) {
            final int intVal = b & 0xFF;
            if (intVal < 0x10)
                hexString.append("0");  //cover up missing 0 in front
            hexString.append(Integer.toHexString(intVal));
            if (appendSpaces)
                hexString.append(" ");
        }
        // Locale-fixed uppercasing makes {5, -1} read "05 FF", the form SmartCardReaderImpl
        // compares with "90 00".
        return hexString.toString().trim().toUpperCase(Locale.GERMAN);
    }

    public static String getHexString(byte[] array) {
        return getHexString(array, true);
    }

    @TargetApi(9)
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
        // Returns null, not an empty array, when nothing usable remains, e.g. for "" or " ".
        if (copy.isEmpty()) {
            //Empty string
            Log.w(TAG, "No valid characters. Return null.");
            return null;
        }
        int len = copy.length();
        // Padding happens at the front, so "FFF" parses as 0x0F, 0xFF and no digit is dropped.
        if (len % 2 != 0) {
            copy = 0 + copy;
            len++;
            Log.w(TAG, "Odd number of valid characters in HexString. Added 0.");
        }
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair forms one byte as high nibble times 16 plus low nibble, e.g. "9A" gives
            // 9*16 + 10 = 154, stored as (byte) -102.
            data[i / 2] = (byte) ((Character.digit(copy.charAt(i), 16) << 4)
                    + Character.digit(copy.charAt(i + 1), 16));
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HexByteArray)) return false;

        HexByteArray that = (HexByteArray) o;

        if (!Arrays.equals(byteArray, that.byteArray)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return byteArray != null ? Arrays.hashCode(byteArray) : 0;
    }
}
