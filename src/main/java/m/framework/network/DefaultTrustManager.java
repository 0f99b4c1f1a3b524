/*
 * Implements X509TrustManager by handing every check to the platform's default X509 trust manager.
 * The constructor gets a TrustManagerFactory for the default algorithm and initialises it with a
 * null KeyStore, which loads the system's default trust anchors. It keeps the first
 * X509TrustManager the factory returns, or throws KeyStoreException if there is none.
 * SSLSocketFactoryEx creates one and installs it in its TLS context.
 */
package m.framework.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class DefaultTrustManager implements X509TrustManager {

	final SSLSocketFactoryEx owner;

	// the platform trust manager that performs the actual certificate checks
	private final X509TrustManager systemManager;

	DefaultTrustManager(SSLSocketFactoryEx owner)
			throws NoSuchAlgorithmException, KeyStoreException {
		this.owner = owner;
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default CA certificates.
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		// Only the first X509TrustManager is used; any later ones are ignored.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		if (found == null) {
			throw new KeyStoreException("no X509TrustManager available");
		}
		systemManager = found;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		systemManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A CertificateException from the platform check propagates, so the TLS handshake fails
		// for an untrusted server chain.
		systemManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return systemManager.getAcceptedIssuers();
	}
}
