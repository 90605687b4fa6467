/*
 * Caps reads and skips from a wrapped stream at a fixed byte count, returning -1 once that many
 * bytes are consumed; read tracks the total and getBytesRead reports it.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {
	private final InputStream in;
	private int read;
	private final int length;

	public LimitedInputStream(InputStream source, long length) {
		in = source;
		this.length = (int)length;
	}

	public final int read() throws IOException {
		if (read >= length) {
			return -1;
		}
		int ch = in.read();
		read++;
		return ch;
	}

	public final int read(byte[] buffer, int offset, int count) throws IOException {
		if (read >= length) {
			return -1;
		}
		// Clamps the request to the bytes left, e.g. length 10, read 7, count 5 reads at most 3.
		if (read + count >= length) {
			count = length - read;
		}
		int canRead = in.read(buffer, offset, count);
		if (canRead > 0) {
			read += canRead;
		}
		return canRead;
	}

	public final long skip(long count) throws IOException {
		if (count + read > length) {
			count = length - read;
		}
		long skipped = in.skip(count);
		read += skipped;
		return skipped;
	}

	public final int getBytesRead() {
		return read;
	}
}
