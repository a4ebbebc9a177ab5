// Replacement of the socket.io client's event listener (Emitter.Listener) under its obfuscated name,
// for MTFPSocket.
package b.a.c.a_2;

public interface a_3 {
	void a(Object... args);
}
