// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Binary data sent along with a document.
 */
public class Attachment {

	private final byte[] value;

	/**
	 * @param value the bytes (kept, not copied)
	 */
	public Attachment(byte[] value) {
		this.value = value;
	}

	/**
	 * @return the bytes
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * Reads the bytes as 4-byte IEEE little-endian floats.
	 *
	 * @return the floats
	 * @throws SerializeException if the length is not a multiple of 4
	 */
	public float[] getAsFloatArray() throws SerializeException {
		if (value.length % 4 != 0) {
			throw new SerializeException("Length " + value.length + " is not a multiple of 4");
		}
		float[] result = new float[value.length / 4];
		ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(result);
		return result;
	}
}
