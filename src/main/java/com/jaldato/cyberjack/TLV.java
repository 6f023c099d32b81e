package com.jaldato.cyberjack;

/**
 * Helper Class to extract data from TLV objects in a {@link com.jaldato.cyberjack.Data Data} object.
 */
public final class TLV {
    private final byte[] message;
    private final Data data;


    /**
     * Creates a TLV object to the given Data object
     * @param data The data to extract the TLV from
     */
    public TLV(Data data) {
        this.data = data;
        this.message = data.getMessage();
    }

    /**
     * This method works the same way as {@link #getTagData(byte)} except that
     * here the tag ID is given as a hex String.
     * @param tagHexID The ID to use as a hex String.
     * @return A byte array containing the tag data or null
     */
    public byte[] getTagData(String tagHexID) {
        // The cast keeps only the low 8 bits, e.g. "1FF" gives 0xFF. Non-hex input throws
        // NumberFormatException.
        return getTagData((byte)Integer.parseInt(tagHexID, 16));
    }

    /**
     * Returns the tag data with the given ID or null, if there is no
     * tag with that ID in the current Data object.
     * @param tagID The ID to look for.
     * @return A byte array containing the tag data or null
     */
    public byte[] getTagData(byte tagID) {
        // Each entry is a tag byte, an unsigned length byte, then that many value bytes; the step
        // skips length + 2. Example: 81 02 AA BB 82 00 has entries at index 0 and 4. If a length
        // runs past the end, arraycopy throws.
        for (int i = 0; i < message.length-1; i += BinaryHelper.uByte(message[i+1]) + 1, i++) {
            // The first matching tag wins.
            if (message[i] == tagID) {
                // tag without value
                if (message[i+1] == 0x00) {
                    // An empty array means the tag is present without a value; null means the tag
                    // is absent.
                    return new byte[] {};
                }

                int len = BinaryHelper.uByte(message[i+1]);

                byte[] ret = new byte[len];

                System.arraycopy(message, i+2, ret, 0, len);

                return ret;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "TLV to the given data: "+data;
    }

}
