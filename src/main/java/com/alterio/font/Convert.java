/*
 * Encodes ints, floats and chars as little-endian byte arrays, lowest byte first; a float goes
 * through its IEEE 754 bit pattern.
 */
package com.alterio.font;

public class Convert {
	/**
	 * Thirteen 4-byte floats, the length of the CharacterInfo record.
	 */
	public static final byte BUFFER_SIZE = 52;

	public static byte[] getBytes(int data) {
		byte[] bytes = new byte[4];
		// For example 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data >> 8) & 0xff);
		bytes[2] = (byte) ((data >> 16) & 0xff);
		bytes[3] = (byte) ((data >> 24) & 0xff);
		return bytes;
	}

	public static byte[] getBytes(float data) {
		int intBits = Float.floatToIntBits(data);
		return getBytes(intBits);
	}

	public static byte[] getBytes(char data) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data >> 8) & 0xff);
		return bytes;
	}
}
