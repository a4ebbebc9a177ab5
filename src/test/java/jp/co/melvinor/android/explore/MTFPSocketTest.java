/*
 * Checks MTFPSocket against a local GameServer. @Before connects and waits for onConnect, and each
 * test then drives the socket and reads the engine callbacks that ShadowMTFPSocket queues as
 * strings. @After stops the server. Callbacks arrive on other threads, so next() waits up to 10 s
 * and each test has a 30 s timeout.
 */
package jp.co.melvinor.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.host.GameServer;
import stubs.host.ShadowMTFPSocket;

@RunWith(RobolectricTestRunner.class)
public class MTFPSocketTest {
	private GameServer server;
	private final MTFPSocket socket = new MTFPSocket();

	@Before
	public void connect() throws Exception {
		ShadowMTFPSocket.callbacks.clear();
		server = new GameServer("chat", "move");
		assertTrue(socket.connect(server.url));
		assertEquals("onConnect true", next());
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String next() throws InterruptedException {
		return ShadowMTFPSocket.callbacks.poll(10, TimeUnit.SECONDS);
	}

	@Test(timeout = 30000)
	public void exchangesEventsAndTimesTheHeartbeatUntilTheServerGoesAway() throws Exception {
		// Running the answer only after the clock has moved 45 ms makes the measured round trip
		// exactly 45.
		Runnable answer = server.heartbeats.poll(10, TimeUnit.SECONDS);
		ShadowSystemClock.advanceBy(Duration.ofMillis(45));
		answer.run();
		// The round trip reads 0 until the answer has been handled, so the test polls for a
		// non-zero value.
		while (socket.getRoundTripTime() == 0) {
			Thread.sleep(10);
		}
		assertEquals(45, socket.getRoundTripTime());

		socket.registerEvent("chat", (byte) 1);
		socket.registerEvent("move", (byte) 2);
		assertTrue(socket.emit("chat", new byte[] {1, 2, 3}));
		assertEquals("onReceive 1 [1, 2, 3]", next());
		// Bytes are signed, and -1 and 127 come back unchanged.
		assertTrue(socket.emit("move", new byte[] {-1, 0, 127}));
		assertEquals("onReceive 2 [-1, 0, 127]", next());

		server.stop();
		assertEquals("onDisconnect true", next());
		assertNull(ShadowMTFPSocket.callbacks.poll(1, TimeUnit.SECONDS));
		assertFalse(socket.isConnecting());
		assertFalse(socket.emit("chat", new byte[] {1}));
	}

	@Test(timeout = 30000)
	public void takesJsonArrayTextAsBytesAndDropsOtherPayloads() throws Exception {
		socket.registerEvent("push", (byte) 7);
		// Only the third push is JSON array text. 300 arrives as (byte) 300, which is 44, and the
		// first two pushes give no callback.
		server.push("push", 42);
		server.push("push", "not json");
		server.push("push", "[1,2,300]");
		assertEquals("onReceive 7 [1, 2, 44]", next());
		// Nothing arriving within 500 ms shows the other payloads were dropped, not merely
		// delayed.
		assertNull(ShadowMTFPSocket.callbacks.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test(timeout = 30000)
	public void sendsNothingWhileNotConnectedAndDisconnectTellsTheEngineNothing() throws Exception {
		// A socket that never connected refuses to emit.
		assertFalse(new MTFPSocket().emit("chat", new byte[] {1}));
		socket.disconnect();
		assertFalse(socket.isConnecting());
		assertFalse(socket.emit("chat", new byte[] {1}));
		server.stop();
		assertNull(ShadowMTFPSocket.callbacks.poll(1, TimeUnit.SECONDS));
	}
}
