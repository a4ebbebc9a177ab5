// Stand-in of the game server: netty-socketio 1.7.19 on 127.0.0.1 at a free port, in-process.
// It echoes each event named at its start (binary as byte[]) and pushes a payload on request.
// It answers each "heartbeat" with the same payload when its caller runs the answer from heartbeats:
// MTFPSocket times the heartbeat on Robolectric's clock, which stands still until the caller moves it.
package stubs.host;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameServer {
	private final SocketIOServer server;
	public final String url;
	public final BlockingQueue<Runnable> heartbeats = new LinkedBlockingQueue<>();

	public GameServer(String... echoedEvents) throws IOException {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		url = "http://127.0.0.1:" + port;
		server = new SocketIOServer(config);
		server.addEventListener("heartbeat", Object.class, (client, data, ack) -> heartbeats.add(() -> client.sendEvent("heartbeat", data)));
		for (String name : echoedEvents) {
			server.addEventListener(name, byte[].class, (client, data, ack) -> client.sendEvent(name, data));
		}
		server.start();
	}

	public void push(String event, Object payload) {
		server.getBroadcastOperations().sendEvent(event, payload);
	}

	public void stop() {
		server.stop();
	}
}
