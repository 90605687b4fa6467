/*
 * Exposes the internal buffer uncopied; only its first getCount() bytes hold written data.
 */
import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
	public ExposedByteArrayOutputStream(int k) {
		super(k);
	}

	public final byte[] getBuffer() {
		return this.buf;
	}

	public final int getCount() {
		return this.count;
	}
}
