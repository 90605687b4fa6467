/*
 * Hands the connection, then the output and input streams, to AppMidlet.close when run as a
 * thread.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class ConnectionCloser extends Thread {
	HttpConnection connection;
	OutputStream output;
	InputStream input;

	ConnectionCloser() {
	}

	public final void run() {
		AppMidlet.close(connection);
		AppMidlet.close(output);
		AppMidlet.close(input);
	}
}
