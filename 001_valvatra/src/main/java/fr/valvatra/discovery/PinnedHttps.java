/*
 * Opens an HTTPS connection to a URI, optionally pinned to a single server certificate. When a pin
 * is given, a custom trust manager accepts a server only if the SHA-256 of its leaf certificate
 * equals the pin; otherwise the JVM's default trust applies. The connection is returned
 * unconnected, with no proxy, no redirects, no caching and fixed timeouts.
 */
package fr.valvatra.discovery;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class PinnedHttps {
    public static HttpURLConnection open(URI uri, String pin) throws IOException {
        // Rejects a URI with a non-HTTPS scheme, no host, user info or a fragment, before any
        // connection object exists.
        if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null || uri.getFragment() != null)
            throw new IllegalArgumentException("HTTPS requis.");
        HttpsURLConnection connection = (HttpsURLConnection) uri.toURL().openConnection(Proxy.NO_PROXY);
        // A null or blank pin skips this block, leaving the default socket factory and trust store
        // in place.
        if (pin != null && !pin.isBlank()) try {
            // 64 hex characters decode to 32 bytes, the length of a SHA-256 digest. This
            // IllegalArgumentException is not caught by the GeneralSecurityException handler
            // below.
            if (!pin.matches("[a-fA-F0-9]{64}"))
                throw new IllegalArgumentException("Certificat serveur invalide.");
            byte[] expected = HexFormat.of().parseHex(pin);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, new TrustManager[] { new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    throw new CertificateException();
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        if (chain.length == 0)
                            throw new CertificateException();
                        chain[0].checkValidity();
                        // The leaf's validity dates must hold and the digest of its DER encoding
                        // must match the pin byte for byte. Intermediates in the chain are not
                        // examined.
                        byte[] actual = MessageDigest.getInstance("SHA-256").digest(chain[0].getEncoded());
                        if (!MessageDigest.isEqual(expected, actual))
                            throw new CertificateException("Certificat différent du serveur attendu");
                    } catch (GeneralSecurityException e) {
                        throw new CertificateException(e);
                    }
                }
            } }, null);
            connection.setSSLSocketFactory(tls.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // Algorithm or context setup failures reach callers as IOException with the cause
            // attached.
            throw new IOException("Connexion sécurisée indisponible", e);
        }
        // A 3xx response is handed to the caller as is rather than followed; timeouts are in
        // milliseconds (5 s to connect, 20 s per read).
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(5_000);
        connection.setReadTimeout(20_000);
        connection.setUseCaches(false);
        return connection;
    }
}
