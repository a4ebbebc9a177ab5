/*
 * Connects native code to the socket object made in connect, whose handlers for connect,
 * disconnect and error drive the native onConnect and onDisconnect callbacks. After each connect
 * event, a Timer passes a timestamped heartbeat to the socket every three seconds, and the
 * heartbeat handler turns the reply into a round-trip time. registerEvent attaches a
 * ReceiveListener that forwards data under a byte id to onReceive, and emit passes bytes on only
 * while connected.
 */
package jp.co.melvinor.android.explore;

import android.util.Log;

import b.a.b.b_2;
import b.a.b.e;
import b.a.c.a_2.a_3;

import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

/**
 * Connection state and the native callbacks are serialised on the static LOCK; the heartbeat
 * fields, shared with the Timer thread, are volatile.
 */
class MTFPSocket {
	native private void onConnect(boolean flg);
	native private void onDisconnect(boolean flg);
	native private void onReceive(int receiveId, byte byteBlob[], int length);
	private class ReceiveListener implements a_3 {
		private byte eventId;
		public ReceiveListener(byte eventId) {
			this.eventId = eventId;
		}
		public void a(Object... args) {
			try {
				synchronized (LOCK) {
					// Byte arrays go to onReceive as they are; a String is converted element by
					// element; anything else is logged and dropped.
					if(false == (args[0] instanceof byte[])) {
						if(false == (args[0] instanceof String)) {
							//受信データが正しくない場合
							Log.e("MTFPSocket", "[Socket] error: " + args[0]);
							return;
						}
						
						//テキスト(JSON配列)の場合
						String rawData = (String)args[0];
						org.a.a_2 jsonArrByteBlob = new org.a.a_2(rawData);
						byte byteBlob[] = new byte[jsonArrByteBlob.a()];
						for(int i = 0; i < jsonArrByteBlob.a(); i++) {
							// The byte cast keeps the low eight bits, so an element of 255 arrives
							// as -1 and one of 256 as 0.
							byteBlob[i] = (byte)jsonArrByteBlob.c(i);
						}
						onReceive(this.eventId, byteBlob, byteBlob.length);
						
					}
					else {
						//バイナリデータの場合
						byte byteBlob[] = (byte[]) args[0];
						onReceive(this.eventId, byteBlob, byteBlob.length);
					}
				}
			} catch (Exception e) {
				Log.e("MTFPSocket", "[Socket] NativeError : " + e.getMessage());
			}
		}
	}


	/**
	 * Static, so callbacks from every MTFPSocket instance are serialised against each other, not
	 * only within one connection.
	 */
	private static Object LOCK = new Object();

	private e socket;
	private boolean connected = false;
	/**
	 * Set when a heartbeat goes out and cleared by the reply, so at most one is outstanding; a
	 * lost reply stops further heartbeats until the next connect event resets it.
	 */
	private volatile boolean heartbeatPending = false;
	private volatile long heartbeatSentAt = 0;
	private volatile long roundTripTime = 0;
	
	private Timer heartbeatTimer;

	public MTFPSocket() {
	}

	private void startHeartbeat(long interval) {
		this.heartbeatPending = false;

		TimerTask r = new TimerTask() {
			@Override
			public void run() {
				if(!connected) {
				   return;
				}

				if(heartbeatPending) {
					return;
				}

				heartbeatPending = true;
				heartbeatSentAt = System.currentTimeMillis();

				socket.a("heartbeat", Long.valueOf(heartbeatSentAt));
			}
		};

		// The first tick fires immediately, then one every interval milliseconds.
		heartbeatTimer.schedule(r, 0, interval);
	}

	public boolean connect(String  url) {
		try {
			b_2.a_2 options = new b_2.a_2();
			options.a = true;
			options.c = false;
			options.i = new String[1];
			options.i[0] = "websocket";
			options.j = false;
			options.v = SSLContext.getDefault();
			socket = b_2.a(url, options);
			socket.a("connect", new a_3() {
				@Override
				public void a(Object... args) {
					synchronized (LOCK) {

						try {
							connected = true;
							onConnect(true);

							if(heartbeatTimer != null) {
								heartbeatTimer.cancel();
							}
							// A cancelled Timer cannot schedule again, so each connect event
							// cancels any old timer and creates a new one; a reconnect therefore
							// never leaves two heartbeat tasks running.
							heartbeatTimer = new Timer();
							startHeartbeat(3*1000);
						}
						catch(Exception e) {
							Log.e("MTFPSocket", "[Socket] NativeError : " + e.getMessage());
						}
					}
				}
			}).a("disconnect", new a_3() {
				@Override
				public void a(Object... args) {
					synchronized (LOCK) {
						try {
							if(connected)
							{
								connected = false;
								// onDisconnect fires only on the change out of the connected
								// state, so it is not reported twice after disconnect() or an
								// error.
								onDisconnect(true);
							}
							socket.c();

							heartbeatTimer.cancel();
						}
						catch(Exception e) {
							Log.e("MTFPSocket", "[Socket] NativeError : " + e.getMessage());
						}
					}
				}
			}).a("error", new a_3() {
				@Override
				public void a(Object... args) {
					synchronized (LOCK) {
						if(connected)
						{
							connected = false;
							onDisconnect(true);
							socket.c();
							heartbeatTimer.cancel();
						}
					}
				}
			}).a("heartbeat", new a_3() {
				@Override
				public void a(Object... args) {
					// This runs outside LOCK.
					roundTripTime = System.currentTimeMillis() - heartbeatSentAt;
					heartbeatPending = false;
				}
			});
			// Returns true only when socket.b() is non-null; any exception during setup gives
			// false.
			if (socket.b() == null ) {
				return false ;
			}
			return true;

		} catch (Exception e) {
			Log.e("MTFPSocket", "[Socket] NativeError : " + e.getMessage());
		}

		return false;
	}

	public void disconnect() {
		// Clearing the flag first stops emit and the heartbeat ticks at once, and if the
		// disconnect handler runs afterwards, it skips onDisconnect.
		connected = false;
		socket.d();
	}
	public boolean emit(String eventId, byte byteBlob[]){
		try {
			if(connected) {
				socket.a(eventId, byteBlob);
				return true;
			}
		} catch (Exception e) {
			Log.e("MTFPSocket", "[Socket] NativeError : " + e.getMessage());
		}
		return false;
	}

	public long getRoundTripTime() {
		return this.roundTripTime;
	}

	public boolean isConnecting() {
		return this.connected;
	}

	public void registerEvent(String eventName, byte eventId) {
		// socket is assigned only in connect, so connect must come first.
		socket.a(eventName,new ReceiveListener(eventId));
	}
}
