// Replacement of the socket.io client's entry point (IO) under its obfuscated name, for MTFPSocket.
// Hands on to io.socket:socket.io-client 1.0.2.
package b.a.b;

import io.socket.client.IO;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class b_2 {
	/** The connection options. */
	public static class a_2 {
		public boolean a; // forceNew
		public boolean c; // reconnection
		public String[] i; // transports
		public boolean j; // upgrade
		public SSLContext v; // SSL context of secure connections
	}

	public static e a(String url, a_2 options) throws Exception {
		IO.Options o = new IO.Options();
		o.forceNew = options.a;
		o.reconnection = options.c;
		o.transports = options.i;
		o.upgrade = options.j;
		// 1.0.2 takes no SSLContext: it goes through an OkHttpClient, with the default trust manager.
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		OkHttpClient client = new OkHttpClient.Builder()
				.sslSocketFactory(options.v.getSocketFactory(), (X509TrustManager) factory.getTrustManagers()[0])
				.build();
		o.callFactory = client;
		o.webSocketFactory = client;
		return new e(IO.socket(url, o));
	}
}
