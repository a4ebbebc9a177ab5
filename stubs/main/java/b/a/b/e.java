// Replacement of the socket.io client's Socket under its obfuscated name, for MTFPSocket.
// Hands on to io.socket:socket.io-client 1.0.2.
package b.a.b;

import b.a.c.a_2.a_3;
import io.socket.client.Socket;

public class e {
	private final Socket socket;

	e(Socket socket) {
		this.socket = socket;
	}

	/** on */
	public e a(String event, final a_3 listener) {
		socket.on(event, listener::a);
		return this;
	}

	/** emit */
	public e a(String event, Object... args) {
		socket.emit(event, args);
		return this;
	}

	/** connect */
	public e b() {
		socket.connect();
		return this;
	}

	/** close */
	public e c() {
		socket.close();
		return this;
	}

	/** disconnect */
	public e d() {
		socket.disconnect();
		return this;
	}
}
