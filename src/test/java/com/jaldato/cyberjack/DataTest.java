/*
 * Checks how Data builds a message and its addresses from hex text or bytes, that it survives a
 * Parcel round trip, and how TLV looks up a tag's value.
 */
package com.jaldato.cyberjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	@Test
	public void buildsFromHexAndBytesWithAddresses() {
		Data fromHex = new Data(Data.DAD_READER, (byte) 5, "0a 1B");
		assertEquals("0A 1B", fromHex.getHexMessage());
		assertArrayEquals(new byte[] {0x0A, 0x1B}, fromHex.getMessage());
		assertEquals(Data.DAD_READER, fromHex.getDad());
		assertEquals(5, fromHex.getSad());
		assertEquals(fromHex, new Data(Data.DAD_READER, (byte) 5, new byte[] {0x0A, 0x1B}));
		// Without addresses, the destination defaults to DAD_CARD.
		assertEquals(Data.DAD_CARD, new Data(new byte[] {1}).getDad());
	}

	@Test
	public void parcelRoundTripGivesEqualData() {
		Data data = new Data(Data.DAD_ECHO, new byte[] {1, 2, (byte) 0xFF});
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so it is rewound before reading.
		parcel.setDataPosition(0);
		assertEquals(data, Data.CREATOR.createFromParcel(parcel));
		parcel.recycle();
	}

	@Test
	public void hexRules() {
		// A 0x prefix is dropped, an odd digit count is padded on the left (abc gives 0A BC), and
		// other characters are skipped; text with no digits gives empty hex and a null byte array.
		assertEquals("01 02", new Data("0x01 02").getHexMessage());
		assertEquals("0A BC", new Data("abc").getHexMessage());
		assertEquals("12 34", new Data("12-3z4").getHexMessage());
		assertEquals("", new Data("xyz").getHexMessage());
		assertNull(new Data("xyz").getMessage());
		assertEquals(new Data("xyz"), new Data(new Data("xyz")));
	}

	@Test
	public void tlvTagData() {
		// Entries are a tag byte, a length byte, then the value: 01 02 AA BB, then 02 00 with no
		// value, then 8F 01 CC.
		TLV tlv = new TLV(new Data("01 02 AA BB 02 00 8F 01 CC"));
		assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xBB}, tlv.getTagData((byte) 1));
		assertArrayEquals(new byte[0], tlv.getTagData((byte) 2));
		assertArrayEquals(new byte[] {(byte) 0xCC}, tlv.getTagData("8F"));
		// A missing tag gives null, unlike tag 2's empty array.
		assertNull(tlv.getTagData((byte) 3));
	}
}
