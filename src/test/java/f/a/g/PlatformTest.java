package f.a.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import f.w;
import f.x;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.jetty.alpn.ALPN;
import org.junit.After;
import org.junit.Test;

public class PlatformTest {

    private final Logger logger = Logger.getLogger(w.class.getName());
    private final List<LogRecord> records = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override public void publish(LogRecord record) { records.add(record); }
        @Override public void flush() { }
        @Override public void close() { }
    };

    @After
    public void tearDown() {
        logger.removeHandler(handler);
        logger.setLevel(null);
        logger.setUseParentHandlers(true);
    }

    @Test
    public void picksTheJdkAlpnPlatformOnce() {
        e_2 platform = e_2.b();
        assertSame(platform, e_2.b());
        // Java 9+ negotiates ALPN itself, and comes before the boot-class-path provider (which the
        // tests put there); Android is not here.
        assertTrue(platform instanceof b_2);
        assertNull(a_2.a());
    }

    /** A socket with the ALPN methods of Android's SSL sockets; the test plays the server's choice. */
    public static class AndroidSocket extends SSLSocket {
        byte[] protocols;
        byte[] selected;
        public void setAlpnProtocols(byte[] protocols) { this.protocols = protocols; }
        public byte[] getAlpnSelectedProtocol() { return selected; }
        @Override public String[] getSupportedCipherSuites() { return null; }
        @Override public String[] getEnabledCipherSuites() { return null; }
        @Override public void setEnabledCipherSuites(String[] suites) { }
        @Override public String[] getSupportedProtocols() { return null; }
        @Override public String[] getEnabledProtocols() { return null; }
        @Override public void setEnabledProtocols(String[] protocols) { }
        @Override public SSLSession getSession() { return null; }
        @Override public void addHandshakeCompletedListener(HandshakeCompletedListener listener) { }
        @Override public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) { }
        @Override public void startHandshake() { }
        @Override public void setUseClientMode(boolean mode) { }
        @Override public boolean getUseClientMode() { return true; }
        @Override public void setNeedClientAuth(boolean need) { }
        @Override public boolean getNeedClientAuth() { return false; }
        @Override public void setWantClientAuth(boolean want) { }
        @Override public boolean getWantClientAuth() { return false; }
        @Override public void setEnableSessionCreation(boolean flag) { }
        @Override public boolean getEnableSessionCreation() { return true; }
    }

    private static final List<x> PROTOCOLS = Arrays.asList(x.HTTP_2, x.HTTP_1_0, x.HTTP_1_1);

    @Test
    public void androidSetsAlpnOnASocketWithItsMethodsAndReadsTheSelection() throws Exception {
        e_2 android = new a_2();
        AndroidSocket socket = new AndroidSocket();
        android.a(socket, "example.test", PROTOCOLS);
        assertArrayEquals(e_2.b(PROTOCOLS), socket.protocols);
        assertNull(android.a(socket));
        socket.selected = "h2".getBytes();
        assertEquals("h2", android.a(socket));
        // A socket without those methods is left alone.
        SSLSocket plain = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        android.a(plain, "example.test", PROTOCOLS);
        assertNull(android.a(plain));
    }

    @Test
    public void jettyPutsTheProtocolsAndReadsWhatTheServerSelected() throws Exception {
        e_2 jetty = c_2.a();
        SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        jetty.a(socket, "example.test", PROTOCOLS);
        // The handshake asks the provider for the protocols, then tells it the server's choice.
        ALPN.ClientProvider provider = (ALPN.ClientProvider) ALPN.get(socket);
        assertEquals(Arrays.asList("h2", "http/1.1"), provider.protocols());
        assertNull(jetty.a(socket));
        provider.selected("h2");
        assertEquals("h2", jetty.a(socket));
        jetty.b(socket);
        assertNull(ALPN.get(socket));
    }

    @Test
    public void protocolNamesLeaveOutHttp10() {
        List<x> protocols = Arrays.asList(x.HTTP_2, x.HTTP_1_0, x.HTTP_1_1);
        assertEquals(Arrays.asList("h2", "http/1.1"), e_2.a(protocols));
        byte[] expected = "\u0002h2\u0008http/1.1".getBytes();
        assertArrayEquals(expected, e_2.b(protocols));
        assertEquals(0, e_2.b(Arrays.asList(x.HTTP_1_0)).length);
    }

    @Test
    public void logsLevelFiveAsWarningAndAddsTheFineHint() {
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        e_2 platform = new e_2();
        platform.a(5, "five", null);
        platform.a(4, "four", null);
        assertEquals(Level.WARNING, records.get(0).getLevel());
        assertEquals(Level.INFO, records.get(1).getLevel());

        Object trace = platform.a("leaked");
        assertNull(trace);
        platform.a("leaked", trace);
        assertTrue(records.get(2).getMessage().contains("set the OkHttpClient logger level to FINE"));
        assertEquals(Level.WARNING, records.get(2).getLevel());

        logger.setLevel(Level.FINE);
        trace = platform.a("leaked");
        assertNotNull(trace);
        platform.a("leaked", trace);
        assertEquals("leaked", records.get(3).getMessage());
        assertSame(trace, records.get(3).getThrown());
    }

    private static List<X509Certificate> certificates() throws Exception {
        try (InputStream in = PlatformTest.class.getResourceAsStream("certs.pem")) {
            List<X509Certificate> certs = new ArrayList<>();
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                certs.add((X509Certificate) c);
            }
            return certs; // leaf, intermediate, root, an unrelated root
        }
    }

    private static X509TrustManager trusting(X509Certificate... roots) {
        return new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            @Override public X509Certificate[] getAcceptedIssuers() { return roots; }
        };
    }

    @Test
    public void cleanerOrdersATrustedChainToItsRoot() throws Exception {
        List<X509Certificate> c = certificates();
        f.a.h.b_2 cleaner = e_2.b().a(trusting(c.get(3), c.get(2)));
        // Sent out of order, with an unrelated certificate and without the root.
        List<Certificate> sent = Arrays.asList(c.get(0), c.get(3), c.get(1));
        assertEquals(Arrays.asList(c.get(0), c.get(1), c.get(2)), cleaner.a(sent, "example.test"));
        // A chain that already ends with the trusted root does not repeat it.
        List<Certificate> full = Arrays.asList(c.get(0), c.get(1), c.get(2));
        assertEquals(full, cleaner.a(full, "example.test"));
    }

    @Test
    public void cleanerRefusesAnUntrustedChain() throws Exception {
        List<X509Certificate> c = certificates();
        f.a.h.b_2 cleaner = e_2.b().a(trusting(c.get(3)));
        try {
            cleaner.a(Arrays.asList(c.get(0), c.get(1), c.get(2)), "example.test");
            fail();
        } catch (SSLPeerUnverifiedException expected) {
        }
        // The intermediate is missing, so the trusted root can't be reached.
        f.a.h.b_2 rootOnly = e_2.b().a(trusting(c.get(2)));
        try {
            rootOnly.a(Arrays.asList(c.get(0)), "example.test");
            fail();
        } catch (SSLPeerUnverifiedException expected) {
        }
    }
}
