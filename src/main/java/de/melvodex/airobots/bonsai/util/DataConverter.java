package de.melvodex.airobots.bonsai.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts between float arrays and their bytes as sent in attachments: 4-byte IEEE floats,
 * little-endian.
 */
public class DataConverter
{
	/**
	 * @param bytes 4 bytes per float, little-endian
	 * @return the floats
	 * @throws IllegalArgumentException if the length is not a multiple of 4
	 */
	public static float[] toFloatArray(byte[] bytes)
	{
		if (bytes.length % 4 != 0)
		{
			throw new IllegalArgumentException("Length " + bytes.length + " is not a multiple of 4");
		}
		float[] floats = new float[bytes.length / 4];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(floats);
		return floats;
	}

	/**
	 * @param floats the floats
	 * @return 4 bytes per float, little-endian
	 */
	public static byte[] toByteArray(float[] floats)
	{
		ByteBuffer buffer = ByteBuffer.allocate(floats.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		buffer.asFloatBuffer().put(floats);
		return buffer.array();
	}
}
