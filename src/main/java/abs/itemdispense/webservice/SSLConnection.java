package abs.itemdispense.webservice;

import abs.itemdispense.ItemDispenseLog;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets the HTTPS connections of the app reach a server with a self-signed certificate: every
 * certificate and host name is accepted. This removes the protection of HTTPS against a
 * man-in-the-middle; it is meant for servers inside the customer's own network.
 */
public final class SSLConnection {

	private static final String TAG = SSLConnection.class.getName();

	private static boolean allowed;

	private SSLConnection() {
	}

	/**
	 * Install (once) a trust manager that accepts every certificate and a host name verifier
	 * that accepts every host as the defaults of HttpsURLConnection.
	 */
	public static synchronized void allowAllSSL() {

		if (allowed) {
			return;
		}
		HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);

		TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };

		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustAll, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			allowed = true;
		} catch (Exception e) {
			ItemDispenseLog.e(TAG, e);
		}
	}
}
