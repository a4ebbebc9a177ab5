// Stand-in of the native engine's side of MTFPSocket: it keeps each callback it receives, one line
// each: "onConnect true", "onDisconnect true", "onReceive <id> [bytes]". Callbacks come from the
// socket's threads.
package stubs.host;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "jp.co.melvinor.android.explore.MTFPSocket")
public class ShadowMTFPSocket {
	public static final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();

	@Implementation
	protected void onConnect(boolean flg) {
		callbacks.add("onConnect " + flg);
	}

	@Implementation
	protected void onDisconnect(boolean flg) {
		callbacks.add("onDisconnect " + flg);
	}

	@Implementation
	protected void onReceive(int receiveId, byte[] byteBlob, int length) {
		callbacks.add("onReceive " + receiveId + " " + Arrays.toString(Arrays.copyOf(byteBlob, length)));
	}
}
