// Points this JVM's HTTPS at DailymotionServers, so that the app's URLs stay as written: a default
// proxy selector naming the replacement as an HTTP proxy, and a trust store holding its certificate.
// Closing it restores both and stops the replacement.
package replacement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class ReplacementRoute implements AutoCloseable {

    private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

    public final MockWebServer server = new MockWebServer();
    private final ProxySelector previousSelector = ProxySelector.getDefault();
    private final String[] previousTrust = new String[TRUST.length];

    public ReplacementRoute(DailymotionServers servers) throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName(DailymotionServers.API)
                .addSubjectAlternativeName(DailymotionServers.LINKS)
                .build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.setProtocolNegotiationEnabled(false);
        server.setDispatcher(servers);
        server.start();

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("replacement", certificate.certificate());
        File file = File.createTempFile("replacement", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "replacement".toCharArray());
        }
        String[] trust = {file.getPath(), "replacement", "PKCS12"};
        for (int i = 0; i < TRUST.length; i++) {
            previousTrust[i] = System.getProperty(TRUST[i]);
            System.setProperty(TRUST[i], trust[i]);
        }
        final List<Proxy> proxy = Collections.singletonList(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort())));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return proxy;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(previousSelector);
        for (int i = 0; i < TRUST.length; i++) {
            if (previousTrust[i] == null) {
                System.clearProperty(TRUST[i]);
            } else {
                System.setProperty(TRUST[i], previousTrust[i]);
            }
        }
        server.shutdown();
    }
}
